/*
 * Compiled request in which column i is the data key at position i of the constructor arguments.
 */
package com.velvevo.src.search.helpers.util;

import com.velvevo.src.search.ISearchExp;
import com.velvevo.src.search.ISearchRequestCompiled;

import java.util.Arrays;

/**
 * Requête compilée : une expression et les clés des données voulues, une colonne par clé dans
 * l'ordre donné.
 */
public class SearchRequestCompiled implements ISearchRequestCompiled.ISearchRequestCompiledInternal {

  protected ISearchExp fExp;
  protected String[] fKeysData;

  public SearchRequestCompiled(ISearchExp pExp, String... pKeysData) {
    fExp = pExp;
    // The varargs array is stored as is, and getKeysData returns that same array.
    fKeysData = pKeysData;
  }

  public ISearchExp getExp() {
    return fExp;
  }

  public String[] getKeysData() {
    return fKeysData;
  }

  public int getIndexForKeyData(String pKeyData) {
    // A linear search: -1 when the key is absent, and the first position when a key repeats. Keys
    // ("size", "date") give "date" index 1.
    return Arrays.asList(fKeysData).indexOf(pKeyData);
  }
}
