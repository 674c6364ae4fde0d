/*
 * Search expression for the start node and the items it links to directly.
 */
package com.velvevo.src.search.exp;

import com.velvevo.src.search.ISearchExp;
import com.velvevo.src.search.ISearchFunction;

/**
 * Le noeud de départ et les items qu'il référence directement.
 */
public class LinkChildren implements ISearchExp {

  /**
   * Held unevaluated, as a function of the search context.
   */
  protected ISearchFunction fStartPath;

  public LinkChildren(ISearchFunction pStartPath) {
    fStartPath = pStartPath;
  }

  /** Uri du noeud de départ. */
  public ISearchFunction getStartPath() {
    return fStartPath;
  }
}
