/*
 * Result row that holds only a uri, with its column values in an array that grows on demand.
 */
package com.velvevo.src.search.helpers.util;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.search.ISearchContext;
import com.velvevo.src.search.ISearchResultRow;

import java.util.Arrays;

/**
 * Ligne qui n'a que l'uri de son noeud.
 */
public class ResultRow implements ISearchResultRow.ISearchResultRowInternal {

  protected String fUri;
  protected ISearchContext.ISearchContextInternal fContext;
  /**
   * Starts empty; setData grows the array, and getData reads any slot past the end as null.
   */
  protected Object[] fData = new Object[0];

  public ResultRow(String pUri, ISearchContext.ISearchContextInternal pContext) {
    fUri = pUri;
    fContext = pContext;
  }

  public String getUri() {
    return fUri;
  }

  public ISrcNode getSrcNode() {
    return null;
  }

  public ISearchContext getContext() {
    return fContext;
  }

  public Object getData(int pIdx) {
    return pIdx < fData.length ? fData[pIdx] : null;
  }

  public void setData(int pIdx, Object pValue) {
    // The array grows to exactly pIdx + 1: setData(2, v) on an empty row gives length 3, with
    // slots 0 and 1 null.
    if (pIdx >= fData.length) fData = Arrays.copyOf(fData, pIdx + 1);
    fData[pIdx] = pValue;
  }
}
