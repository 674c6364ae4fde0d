/*
 * Source system. Its tree is entered through getStartSrcNode, and publishDefinition writes the
 * element from which a loader such as FsBasicSystemLoader rebuilds it.
 */
package com.velvevo.src.system;

import com.velvevo.src.ISrcNode;

import org.xml.sax.ContentHandler;

/**
 * Système de sources : une arborescence de noeuds, décrite par un élément source que son loader
 * relit.
 */
public interface ISrcSystem {

  public ISrcNode getStartSrcNode() throws Exception;

  /** Ecrit l'élément &lt;source type="..."&gt; qui permet de recharger ce système. */
  public void publishDefinition(ContentHandler pHandler) throws Exception;
}
