/*
 * Search expression that holds only the text to look for; executors read it through getText.
 */
package com.velvevo.src.search.exp;

import com.velvevo.src.search.ISearchExp;

/**
 * Les items dont le contenu contient un texte.
 */
public class FullText implements ISearchExp {

  protected String fText;

  public FullText(String pText) {
    fText = pText;
  }

  public String getText() {
    return fText;
  }
}
