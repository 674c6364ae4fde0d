/*
 * Base of the configuration loaders. hLoad borrows a namespace-aware, non-validating SAX reader
 * from the pool, makes this object its content handler, parses the file and gives the reader back.
 * startElement and endElement keep the nesting depth and pass each event to the xStartElement and
 * xEndElement hooks. Any other exception from a hook is wrapped in a SAXException, so parsing
 * stops on it.
 */
package com.velvevo.m.co.univers;

import com.velvevo.s.fw.util.xml.HPoolXmlReader;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loader d'un fichier de configuration de l'univers. Les noms locaux passés à xStartElement et
 * xEndElement sont internés.
 */
public abstract class HMgrLoader extends DefaultHandler {

  protected WUnivers fUnivers = null;
  protected String fCurrentDocSource = null;
  protected int fDepth = 0;

  public void hLoad(WUnivers pUnivers, File pFile) throws Exception {
    fUnivers = pUnivers;
    fCurrentDocSource = pFile.getPath();
    XMLReader vReader = HPoolXmlReader.hGet().hGetXmlReader(true, false);
    vReader.setContentHandler(this);
    try {
      // The file's URI is the system id, so relative references in the document resolve against
      // the file's location.
      vReader.parse(new InputSource(pFile.toURI().toString()));
    } finally {
      // This runs in finally, so a failed parse still returns the reader to its pool.
      HPoolXmlReader.hGet().hFreeXmlReader(vReader);
    }
  }

  public boolean isRootElt() {
    return fDepth == 1;
  }

  @Override
  public void startElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws SAXException {
    // The depth is counted before the hook, so xStartElement of the root sees isRootElt() true;
    // endElement decrements only after its hook, so the root's end sees it too.
    fDepth++;
    try {
      xStartElement(pUri, pLocalName.intern(), pQName, pAttributes);
    } catch (SAXException e) {
      throw e;
    } catch (Exception e) {
      throw new SAXException(e);
    }
  }

  @Override
  public void endElement(String pUri, String pLocalName, String pQName) throws SAXException {
    try {
      xEndElement(pUri, pLocalName.intern(), pQName);
    } catch (SAXException e) {
      throw e;
    } catch (Exception e) {
      throw new SAXException(e);
    }
    fDepth--;
  }

  protected boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception {
    return false;
  }

  protected void xEndElement(String pUri, String pLocalName, String pQName) throws Exception {
  }
}
