/*
 * Context of one query run; its internal view adds the source the search starts from.
 */
package com.velvevo.src.search;

import com.velvevo.src.ISrcServer;

/**
 * Contexte d'exécution d'une requête.
 */
public interface ISearchContext {

  public ISearchRequestCompiled getRequest();

  /** Contexte vu des expressions exécutables. */
  public interface ISearchContextInternal extends ISearchContext {

    /** Source d'où la recherche est lancée. */
    public ISrcServer getSrcFrom();
  }
}
