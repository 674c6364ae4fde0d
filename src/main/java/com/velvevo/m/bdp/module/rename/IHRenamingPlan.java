/*
 * Renaming plan contract: the current item is set first, then old spaces and codes are translated
 * into new ones.
 */
package com.velvevo.m.bdp.module.rename;

/**
 * Plan de renommage : nouvel espace et nouveau code de chaque item renommé ; ceux des autres items
 * restent.
 */
public interface IHRenamingPlan {

  public void hSetCurrentItem(String pSpace, String pCode);

  public String hGetNewSpace(String pOldSpace, String pOldCode);

  public String hGetNewCode(String pOldSpace, String pOldCode);
}
