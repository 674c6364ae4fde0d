/*
 * SAX attribute list filled by chained hAdd calls, each typed CDATA, and emptied by hReset so the
 * same instance serves the next element.
 */
package com.velvevo.s.fw.util.xml;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Liste d'attributs SAX réutilisable.
 */
public class HXmlParserAttributes extends AttributesImpl {

  public HXmlParserAttributes(int pCapacity) {
    super();
  }

  public HXmlParserAttributes hAdd(String pUri, String pLocalName, String pQName, String pValue) {
    addAttribute(pUri, pLocalName, pQName, "CDATA", pValue);
    return this;
  }

  public void hReset() {
    clear();
  }
}
