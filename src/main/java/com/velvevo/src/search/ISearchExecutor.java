/*
 * Executor taking part in a query. It turns the expressions it handles into executable ones, says
 * which other executors it can combine with, and supplies values for the data keys it knows. A
 * null result means the expression or key is left to another executor.
 */
package com.velvevo.src.search;

/**
 * Exécuteur de recherche : traduit les expressions qu'il sait traiter et fournit les données des
 * colonnes qu'il connaît.
 */
public interface ISearchExecutor {

  /** Contexte de la traduction d'une expression. */
  public interface IMakeExecutableExpContext {
  }

  /** Vrai si pExp peut être exécutée avec celles de pOtherExecutor. */
  public boolean isCoalescable(ISearchExecutor pOtherExecutor, ISearchExp pExp, IMakeExecutableExpContext pMakeContext) throws Exception;

  public boolean isOptimizedForBooleanExp();

  /** Expression exécutable de pExp, null si cet exécuteur ne la traite pas. */
  public ISearchExecutableExp makeExecutableExp(ISearchExp pExp, IMakeExecutableExpContext pMakeContext) throws Exception;

  /** Fournisseur de la donnée de clé pKeyData, null si cet exécuteur ne la connaît pas. */
  public ISearchDataProvider getDataProvider(String pKeyData) throws Exception;
}
