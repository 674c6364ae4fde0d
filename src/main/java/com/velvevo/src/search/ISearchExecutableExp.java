/*
 * Runnable form of a search expression, made by an executor; search yields its result rows within
 * a context.
 */
package com.velvevo.src.search;

import java.util.Iterator;

/**
 * Expression prête à être exécutée dans un contexte de recherche.
 */
public interface ISearchExecutableExp {

  /** Vrai si l'expression produit elle-même ses lignes. */
  public boolean isSearchable() throws Exception;

  public Iterator<ISearchResultRow.ISearchResultRowInternal> search(ISearchContext.ISearchContextInternal pContext) throws Exception;
}
