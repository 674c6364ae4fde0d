package com.velvevo.s.updt;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * Lecteur de la déclaration &lt;res&gt; d'une ressource de mise à jour.
 */
public interface IUpdtContentHanlder {

  /**
   * Lit l'élément res ouvert (pUri, pLocalName, pQName, pAtts) : prend la main sur pReader pour son
   * contenu et, à sa fermeture, la rend à pParent en lui passant l'événement de fin.
   */
  public void parseResourceDefinition(XMLReader pReader, ContentHandler pParent, String pUri, String pLocalName, String pQName, Attributes pAtts) throws Exception;
}
