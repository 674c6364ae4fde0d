// STUB: stands in for the update server's reader of resource declarations, which cannot be had
// here. It reads back the <res key="..."/> that StubUpdtProvider.writeXml writes.
package com.velvevo.s.updt.stub;

import com.velvevo.s.updt.IUpdtContentHanlder;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lit un élément res : garde sa clé, passe son contenu, puis rend le lecteur au parent.
 */
public class StubUpdtContentHandler extends DefaultHandler implements IUpdtContentHanlder {

  protected XMLReader fReader;
  protected ContentHandler fParent;
  protected String fKeyRes;
  protected int fDepth;

  public void parseResourceDefinition(XMLReader pReader, ContentHandler pParent, String pUri, String pLocalName, String pQName, Attributes pAtts) {
    fReader = pReader;
    fParent = pParent;
    fKeyRes = pAtts.getValue("key");
    fDepth = 1;
    pReader.setContentHandler(this);
  }

  @Override
  public void startElement(String pUri, String pLocalName, String pQName, Attributes pAtts) {
    fDepth++;
  }

  @Override
  public void endElement(String pUri, String pLocalName, String pQName) throws SAXException {
    if (--fDepth > 0) return;
    fReader.setContentHandler(fParent);
    fParent.endElement(pUri, pLocalName, pQName);
  }
}
