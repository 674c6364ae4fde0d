/*
 * Wraps a source node so that it reports a chosen mime type; max age is stored alongside it,
 * negative when none is given.
 */
package com.velvevo.m.bdp.facet;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.helpers.base.SrcNodeWrapper;

/**
 * Contenu d'une facette : un noeud, avec son type mime et la durée (en secondes) pendant laquelle
 * un client peut le garder, négative si elle n'est pas donnée.
 */
public class SourceFacet extends SrcNodeWrapper {

  protected int fMaxAge;
  protected String fMimeType;

  public SourceFacet(ISrcNode pNode, int pMaxAge, String pMimeType) {
    super(pNode);
    fMaxAge = pMaxAge;
    fMimeType = pMimeType;
  }

  @Override
  public String getContentType() {
    return fMimeType;
  }

  @Override
  protected ISrcNode xCreateSrcNode(ISrcNode pSubSource) {
    // Sub-nodes are returned unwrapped, so only this node reports the overridden mime type.
    return pSubSource;
  }
}
