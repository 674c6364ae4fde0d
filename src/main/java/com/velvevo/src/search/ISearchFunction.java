/*
 * Value computed from a search context, such as a start uri.
 */
package com.velvevo.src.search;

/**
 * Valeur calculée dans le contexte d'une recherche.
 */
public interface ISearchFunction {

  public Object evaluate(ISearchContext pContext) throws Exception;
}
