/*
 * Parses an item's content as XML with SAX, keeping the text of the first title element and every
 * attribute that matches the given namespace and local name. HWorkspaceFs.xGetItemCache creates
 * one scanner per item node, calls hScan once and reads fRefs. Results accumulate in fields, so a
 * second hScan would add to the first one's results.
 */
package com.velvevo.m.bdp.item.fs;

import com.velvevo.s.fw.util.xml.HPoolXmlReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lecture du contenu xml d'un item : son titre (le texte du premier élément "title") et ses
 * références (les attributs de nom fRefName dans l'espace de noms fRefNs).
 */
public class XItemScan extends DefaultHandler {

  protected String fRefNs;
  protected String fRefName;
  public StringBuilder fTitle = null;
  /**
   * Depth of the title element while its text is being read, otherwise -1.
   */
  protected int fTitleDepth = -1;
  protected int fDepth = 0;
  /** Références trouvées : espace de noms, nom et valeur. */
  public List<String[]> fRefs = new ArrayList<>();

  public XItemScan(String pRefNs, String pRefName) {
    fRefNs = pRefNs;
    fRefName = pRefName;
  }

  /** Lit pIn ; un contenu qui n'est pas du xml ne donne ni titre ni référence. */
  public XItemScan hScan(InputStream pIn) throws Exception {
    // A pooled reader is borrowed and returned after parsing; this handler receives both content
    // and error events, and as a DefaultHandler it throws only on fatal errors.
    XMLReader vReader = HPoolXmlReader.hGet().hGetXmlReader(true, false);
    vReader.setContentHandler(this);
    vReader.setErrorHandler(this);
    // The stream is always closed here and any parse failure is swallowed, so the references and
    // title found before the failure are kept.
    try (InputStream vIn = pIn) {
      vReader.parse(new InputSource(vIn));
    } catch (Exception e) {
      // Contenu non xml.
    }
    HPoolXmlReader.hGet().hFreeXmlReader(vReader);
    return this;
  }

  @Override
  public void startElement(String pUri, String pLocalName, String pQName, Attributes pAtts) {
    fDepth++;
    // Only the first title element starts a title; later ones are ignored because fTitle is then
    // set.
    if (fTitle == null && pLocalName.equals("title")) {
      fTitle = new StringBuilder();
      fTitleDepth = fDepth;
    }
    // The attribute is matched by namespace uri and local name on every element, in document
    // order.
    int vIdx = pAtts.getIndex(fRefNs, fRefName);
    if (vIdx >= 0) fRefs.add(new String[] { fRefNs, fRefName, pAtts.getValue(vIdx) });
  }

  @Override
  public void endElement(String pUri, String pLocalName, String pQName) {
    // The depth is compared before it drops: a title opened at depth 2 sets fTitleDepth to 2, and
    // its own end tag compares 2 with 2 and stops the capture, while end tags of nested elements
    // do not.
    if (fDepth-- == fTitleDepth) fTitleDepth = -1;
  }

  @Override
  public void characters(char[] pChars, int pStart, int pLength) {
    // Text of elements nested in the title is captured too, since capture lasts until the title's
    // own end tag.
    if (fTitleDepth > 0) fTitle.append(pChars, pStart, pLength);
  }
}
