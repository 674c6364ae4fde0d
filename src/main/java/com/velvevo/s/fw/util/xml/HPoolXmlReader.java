/*
 * Shared singleton pool of SAX readers, with one unbounded stack per combination of namespace
 * awareness and validation. hGetXmlReader reuses a pooled reader or builds one from a new factory.
 * The caller uses the reader alone and returns it with hFreeXmlReader, which clears its handlers
 * and pushes it back. Both methods are synchronized on the singleton.
 */
package com.velvevo.s.fw.util.xml;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Réserve de lecteurs SAX, par combinaison (namespaces, validation).
 */
public class HPoolXmlReader {

  protected static final HPoolXmlReader sInstance = new HPoolXmlReader();

  @SuppressWarnings("unchecked")
  protected final Deque<XMLReader>[] fPools = new Deque[] { new ArrayDeque<>(), new ArrayDeque<>(), new ArrayDeque<>(), new ArrayDeque<>() };

  public static HPoolXmlReader hGet() {
    return sInstance;
  }

  public synchronized XMLReader hGetXmlReader(boolean pNamespaces, boolean pValidating) throws Exception {
    // Pool index: namespaces adds 2 and validation adds 1, so a namespace-aware, non-validating
    // reader uses pool 2.
    XMLReader vReader = fPools[(pNamespaces ? 2 : 0) + (pValidating ? 1 : 0)].poll();
    if (vReader == null) {
      SAXParserFactory vFactory = SAXParserFactory.newInstance();
      vFactory.setNamespaceAware(pNamespaces);
      vFactory.setValidating(pValidating);
      vReader = vFactory.newSAXParser().getXMLReader();
      vReader.setFeature("http://xml.org/sax/features/namespace-prefixes", pNamespaces);
    }
    return vReader;
  }

  /** Le lecteur rendu perd ses handlers. */
  public synchronized void hFreeXmlReader(XMLReader pReader) throws Exception {
    DefaultHandler vEmpty = new DefaultHandler();
    pReader.setContentHandler(vEmpty);
    pReader.setDTDHandler(vEmpty);
    pReader.setErrorHandler(vEmpty);
    pReader.setProperty("http://xml.org/sax/properties/lexical-handler", null);
    // The pool is found from the reader's own features, so the reader goes back to the pool it was
    // made for.
    boolean vNs = pReader.getFeature("http://xml.org/sax/features/namespaces");
    boolean vValid = pReader.getFeature("http://xml.org/sax/features/validation");
    fPools[(vNs ? 2 : 0) + (vValid ? 1 : 0)].push(pReader);
  }
}
