/*
 * Interface for an item type: its uri, its signature and its module lookups. HWorkspaceFs calls
 * hGetModule to find the "rename" module of an item's type.
 */
package com.velvevo.m.bdp.itemtype;

import com.velvevo.m.bdp.item.base.HProblem;
import com.velvevo.m.bdp.module.IHModule;
import com.velvevo.m.bdp.module.ISgnModule;
import com.velvevo.m.bdp.module.pres.IHModulePres;
import com.velvevo.m.bdp.module.save.IHModuleSave;

/**
 * Type d'item (modèle) : son uri, sa signature et ses modules.
 */
public interface IHItemType {

  public String getUriSs();

  public String hGetItemTypeSignature();

  /** Module de code pCode, null s'il n'est pas défini. */
  public IHModule hGetModule(String pCode) throws Exception;

  public IHModulePres hGetModulePres() throws Exception;

  /** Module de code pCode qui sert la signature pSgn, null s'il n'y en a pas. */
  public ISgnModule hGetSgnModule(String pCode, String pSgn) throws Exception;

  /** Premier module de la classe pClass, null s'il n'y en a pas. */
  public <T> T hGetModuleByClass(Class<T> pClass) throws Exception;

  /**
   * HItemType returns a default module when no declared module implements IHModuleSave.
   */
  public IHModuleSave hGetModuleSave() throws Exception;

  public void wAddCompilProblem(HProblem pProblem);
}
