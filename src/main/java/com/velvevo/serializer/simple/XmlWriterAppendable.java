/*
 * Writes tags straight to the Appendable. writeOpenTag and writeCloseTag give "<x>" and "</x>",
 * while writeStartTag opens a tag that attributes fill and writeEndEmptyTag closes. The return
 * types narrow to this class, so chains keep access to the open and close calls.
 */
package com.velvevo.serializer.simple;

import java.io.IOException;

/**
 * Ecrit le xml directement dans un Appendable, sans tampon.
 */
public class XmlWriterAppendable implements IXmlWriter {

  protected Appendable fOut;

  public XmlWriterAppendable(Appendable pOut) {
    fOut = pOut;
  }

  public XmlWriterAppendable writeOpenTag(String pName) throws IOException {
    fOut.append('<').append(pName).append('>');
    return this;
  }

  public XmlWriterAppendable writeStartTag(String pName) throws IOException {
    fOut.append('<').append(pName);
    return this;
  }

  public XmlWriterAppendable writeAttribute(String pName, String pValue) throws IOException {
    fOut.append(' ').append(pName).append("=\"");
    for (int i = 0; i < pValue.length(); i++) {
      char vChar = pValue.charAt(i);
      // Escapes the four characters that could end the quoted value or start markup: a"b&c is
      // written a&quot;b&amp;c. Names are written as given.
      switch (vChar) {
        case '<': fOut.append("&lt;"); break;
        case '>': fOut.append("&gt;"); break;
        case '&': fOut.append("&amp;"); break;
        case '"': fOut.append("&quot;"); break;
        default: fOut.append(vChar);
      }
    }
    fOut.append('"');
    return this;
  }

  public XmlWriterAppendable writeEndEmptyTag() throws IOException {
    fOut.append("/>");
    return this;
  }

  public XmlWriterAppendable writeCloseTag(String pName) throws IOException {
    fOut.append("</").append(pName).append('>');
    return this;
  }
}
