/*
 * Search expression for items outside the start folder that link to the folder or to anything
 * under it.
 */
package com.velvevo.src.search.exp;

import com.velvevo.src.search.ISearchExp;
import com.velvevo.src.search.ISearchFunction;

/**
 * Les items hors du dossier de départ qui pointent vers lui ou vers un item sous lui.
 */
public class LinkParentsOutOfFolder implements ISearchExp {

  /**
   * Held unevaluated, as a function of the search context.
   */
  protected ISearchFunction fStartPath;

  public LinkParentsOutOfFolder(ISearchFunction pStartPath) {
    fStartPath = pStartPath;
  }

  /** Uri du noeud de départ. */
  public ISearchFunction getStartPath() {
    return fStartPath;
  }
}
