package com.velvevo.src.search;

/**
 * Calcule la valeur d'une colonne pour une ligne.
 */
public interface ISearchDataProvider {

  /** Valeur de la donnée pKeyData pour pRow, null si elle n'en a pas. */
  public Object getData(String pKeyData, ISearchResultRow.ISearchResultRowInternal pRow) throws Exception;
}
