/*
 * Result row: a node uri plus column values, indexed by the request's getIndexForKeyData. The
 * internal view lets executors fill columns and reach the row's node and context.
 */
package com.velvevo.src.search;

import com.velvevo.src.ISrcNode;

import java.util.Comparator;

/**
 * Ligne de résultat : l'uri d'un noeud et la valeur de chaque colonne de la requête.
 */
public interface ISearchResultRow {

  /** Range les lignes par uri ; deux lignes de même uri sont égales. */
  public static final Comparator<ISearchResultRow> COMPARATOR_URI = Comparator.comparing(ISearchResultRow::getUri);

  /**
   * This is also the key for COMPARATOR_URI, which uses plain String order, so case matters.
   */
  public String getUri();

  /** Valeur de la colonne pIdx, null si elle n'est pas remplie. */
  public Object getData(int pIdx);

  /** Ligne vue des exécuteurs. */
  public interface ISearchResultRowInternal extends ISearchResultRow {

    /** Noeud de la ligne, null pour une ligne qui n'a que son uri. */
    public ISrcNode getSrcNode();

    public ISearchContext getContext();

    public void setData(int pIdx, Object pValue);
  }
}
