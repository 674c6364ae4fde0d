/*
 * Result row that also carries its node, so executors can read the node's content for columns.
 */
package com.velvevo.src.search.helpers.util;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.search.ISearchContext;

/**
 * Ligne qui porte son noeud ; son uri est celle du noeud.
 */
public class ResultRowSrcNode extends ResultRow {

  protected ISrcNode fSrcNode;

  public ResultRowSrcNode(ISrcNode pSrcNode, ISearchContext.ISearchContextInternal pContext) {
    // The row's uri is copied from the node once, when the row is built.
    super(pSrcNode.getSrcUri(), pContext);
    fSrcNode = pSrcNode;
  }

  @Override
  public ISrcNode getSrcNode() {
    return fSrcNode;
  }
}
