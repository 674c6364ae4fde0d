/*
 * Search expression for the start node and everything that reaches it through links, directly or
 * not.
 */
package com.velvevo.src.search.exp;

import com.velvevo.src.search.ISearchExp;
import com.velvevo.src.search.ISearchFunction;

/**
 * Le noeud de départ et les items qui pointent vers lui, transitivement.
 */
public class LinkAsc implements ISearchExp {

  /**
   * Held as a function rather than a uri; evaluate needs a search context to produce it.
   */
  protected ISearchFunction fStartPath;

  public LinkAsc(ISearchFunction pStartPath) {
    fStartPath = pStartPath;
  }

  /** Uri du noeud de départ. */
  public ISearchFunction getStartPath() {
    return fStartPath;
  }
}
