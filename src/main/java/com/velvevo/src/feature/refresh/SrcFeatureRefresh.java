/*
 * Refreshes a node through its IRefreshAspect, when the node has one.
 */
package com.velvevo.src.feature.refresh;

import com.velvevo.src.ISrcNode;

public class SrcFeatureRefresh {

  /** Rafraîchit pNode par son aspect IRefreshAspect ; un noeud sans cet aspect est à jour. */
  public static boolean refresh(ISrcNode pNode) throws Exception {
    IRefreshAspect vAspect = pNode.getAspect(IRefreshAspect.TYPE);
    // A missing aspect counts as success, so false comes only from an aspect that refuses.
    return vAspect == null || vAspect.refresh();
  }
}
