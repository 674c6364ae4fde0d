/*
 * Immutable problem record with level, code, message and optional cause; toString renders it as
 * "Error [code] message".
 */
package com.velvevo.m.bdp.item.base;

/**
 * Problème relevé au chargement d'un type d'item : niveau ("Warning", "Error"), code et message.
 */
public class HProblem {

  public final String fLevel;
  public final String fCode;
  public final String fMessage;
  public final Throwable fCause;

  public HProblem(String pLevel, String pCode, String pMessage, Throwable pCause) {
    fLevel = pLevel;
    fCode = pCode;
    fMessage = pMessage;
    fCause = pCause;
  }

  @Override
  public String toString() {
    return fLevel + " [" + fCode + "] " + fMessage;
  }
}
