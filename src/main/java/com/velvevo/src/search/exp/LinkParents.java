/*
 * Search expression for the start node and the items that link to it directly.
 */
package com.velvevo.src.search.exp;

import com.velvevo.src.search.ISearchExp;
import com.velvevo.src.search.ISearchFunction;

/**
 * Le noeud de départ et les items qui pointent directement vers lui.
 */
public class LinkParents implements ISearchExp {

  /**
   * Held unevaluated, as a function of the search context.
   */
  protected ISearchFunction fStartPath;

  public LinkParents(ISearchFunction pStartPath) {
    fStartPath = pStartPath;
  }

  /** Uri du noeud de départ. */
  public ISearchFunction getStartPath() {
    return fStartPath;
  }
}
