/*
 * Search expression that carries only an item type's uriSs, which ItemSrcTypeExecExp.init reads
 * once through getUriSs.
 */
package com.velvevo.wsp.src.search.exp;

import com.velvevo.src.search.ISearchExp;

/**
 * Les items d'un type d'item, désigné par son uri.
 */
public class ItemSrcType implements ISearchExp {

  protected String fUriSs;

  public ItemSrcType(String pUriSs) {
    fUriSs = pUriSs;
  }

  public String getUriSs() {
    return fUriSs;
  }
}
