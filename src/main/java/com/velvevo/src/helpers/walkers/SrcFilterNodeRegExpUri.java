/*
 * Accepts or rejects nodes by matching their whole uri against a regular expression.
 */
package com.velvevo.src.helpers.walkers;

import com.velvevo.src.ISrcNode;

import java.util.regex.Pattern;

/**
 * Filtre de noeuds sur leur uri : avec pAccept à false, les noeuds dont l'uri correspond sont
 * exclus ; à true, seuls ceux-là sont gardés.
 */
public class SrcFilterNodeRegExpUri {

  protected Pattern fPattern;
  protected boolean fAccept;

  public SrcFilterNodeRegExpUri(Pattern pPattern, boolean pAccept) {
    fPattern = pPattern;
    fAccept = pAccept;
  }

  public boolean isAccepted(ISrcNode pNode) {
    // matches() needs the full uri to match. With ".*\\.tmp" and pAccept false, "/a.tmp" matches,
    // so the node is rejected.
    return fPattern.matcher(pNode.getSrcUri()).matches() == fAccept;
  }
}
