/*
 * Search expression for the start node and everything reachable from its links, at any depth.
 */
package com.velvevo.src.search.exp;

import com.velvevo.src.search.ISearchExp;
import com.velvevo.src.search.ISearchFunction;

/**
 * Le noeud de départ et les items qu'il référence, transitivement.
 */
public class LinkDesc implements ISearchExp {

  /**
   * Held unevaluated, as a function of the search context.
   */
  protected ISearchFunction fStartPath;

  public LinkDesc(ISearchFunction pStartPath) {
    fStartPath = pStartPath;
  }

  /** Uri du noeud de départ. */
  public ISearchFunction getStartPath() {
    return fStartPath;
  }
}
