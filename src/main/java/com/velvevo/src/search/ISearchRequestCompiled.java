package com.velvevo.src.search;

/**
 * Requête compilée : une expression et les clés des données voulues en colonnes.
 */
public interface ISearchRequestCompiled {

  /** Requête vue des exécuteurs. */
  public interface ISearchRequestCompiledInternal extends ISearchRequestCompiled {

    /** Colonne de la donnée pKeyData, négative si la requête ne la demande pas. */
    public int getIndexForKeyData(String pKeyData);
  }
}
