/*
 * Holds a compiled request and the source a search runs from, as an ISearchContextInternal that
 * can be passed to ISearchExecutableExp.search or ISearchFunction.evaluate.
 */
package com.velvevo.src.search.helpers.util;

import com.velvevo.src.ISrcServer;
import com.velvevo.src.search.ISearchContext;
import com.velvevo.src.search.ISearchRequestCompiled;

/**
 * Exécution d'une requête depuis une source.
 */
public class SearchContext implements ISearchContext.ISearchContextInternal {

  protected ISearchRequestCompiled fRequest;
  protected ISrcServer fSrcFrom;

  public SearchContext(ISearchRequestCompiled pRequest, ISrcServer pSrcFrom) {
    fRequest = pRequest;
    fSrcFrom = pSrcFrom;
  }

  public ISearchRequestCompiled getRequest() {
    return fRequest;
  }

  public ISrcServer getSrcFrom() {
    return fSrcFrom;
  }
}
