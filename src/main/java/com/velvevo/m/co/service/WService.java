/*
 * Serializable service of a univers. wInit must run before the code or the univers are read.
 * Because the univers is transient, it is null in a deserialized copy.
 */
package com.velvevo.m.co.service;

import com.velvevo.m.co.univers.WUnivers;

import java.io.Serializable;

/**
 * Service d'un univers, qui crée un dialogue par requête.
 */
public abstract class WService implements IWService, Serializable {

  protected transient WUnivers fUnivers = null;
  protected String fCode = null;

  public void wInit(WUnivers pUnivers, String pCode) throws Exception {
    fUnivers = pUnivers;
    fCode = pCode;
  }

  public WUnivers hGetUnivers() {
    return fUnivers;
  }

  public String hGetCode() {
    return fCode;
  }

  /**
   * Gives the quoted code followed by the runtime class name.
   */
  @Override
  public String toString() {
    return "le service '" + fCode + "' (" + getClass().getName() + ")";
  }

  private static final long serialVersionUID = 1L;
}
