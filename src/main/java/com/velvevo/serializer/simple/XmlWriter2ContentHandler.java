/*
 * Turns IXmlWriter calls into SAX events. writeStartTag records the name, and writeAttribute
 * gathers the attributes. writeEndEmptyTag then fires startElement and endElement together, with
 * no namespace and the name as both local and qualified name.
 */
package com.velvevo.serializer.simple;

import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Traduit les écritures d'un IXmlWriter en événements SAX vers un ContentHandler.
 */
public class XmlWriter2ContentHandler implements IXmlWriter {

  protected ContentHandler fHandler;
  protected String fCurrentTag = null;
  protected AttributesImpl fAtts = new AttributesImpl();

  public XmlWriter2ContentHandler(ContentHandler pHandler) {
    fHandler = pHandler;
  }

  public IXmlWriter writeStartTag(String pName) {
    fCurrentTag = pName;
    // The single attribute list is reused, so a handler must not keep it past startElement.
    fAtts.clear();
    return this;
  }

  public IXmlWriter writeAttribute(String pName, String pValue) {
    fAtts.addAttribute("", pName, pName, "CDATA", pValue);
    return this;
  }

  public IXmlWriter writeEndEmptyTag() throws Exception {
    fHandler.startElement("", fCurrentTag, fCurrentTag, fAtts);
    fHandler.endElement("", fCurrentTag, fCurrentTag);
    return this;
  }
}
