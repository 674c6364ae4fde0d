/*
 * Search function that returns one fixed value, whatever the context.
 */
package com.velvevo.src.search.func;

import com.velvevo.src.search.ISearchContext;
import com.velvevo.src.search.ISearchFunction;

/**
 * Fonction constante.
 */
public class ImmutableFunc implements ISearchFunction {

  /**
   * Shared instance for the empty string; one object can serve everywhere because its value never
   * changes.
   */
  public static final ImmutableFunc EMPTYSTRING = new ImmutableFunc("");

  protected Object fValue;

  public ImmutableFunc(Object pValue) {
    fValue = pValue;
  }

  /**
   * pContext is never read, so null is accepted.
   */
  public Object evaluate(ISearchContext pContext) {
    return fValue;
  }
}
