/*
 * Base for executable expressions that must reach back to the executor that made them, kept in
 * fExecutor for subclasses.
 */
package com.velvevo.src.search.helpers.base;

import com.velvevo.src.search.ISearchExecutableExp;
import com.velvevo.src.search.ISearchExecutor;

/**
 * Base d'une expression exécutable : garde l'exécuteur qui l'a créée.
 */
public abstract class ExecutableExpBase implements ISearchExecutableExp {

  protected ISearchExecutor fExecutor;

  public ExecutableExpBase(ISearchExecutor pExecutor) {
    fExecutor = pExecutor;
  }
}
