/*
 * Holds an item type's uri, signature and code pattern, plus its modules, which are added in load
 * order and then linked once all are loaded. Modules are found by code, by signature or by class,
 * each lookup returning the first match in insertion order. Compilation problems are kept in a
 * list and logged as they are added.
 */
package com.velvevo.m.bdp.itemtype;

import com.velvevo.m.bdp.item.base.HProblem;
import com.velvevo.m.bdp.module.HModule;
import com.velvevo.m.bdp.module.IHModule;
import com.velvevo.m.bdp.module.ISgnModule;
import com.velvevo.m.bdp.module.pres.IHModulePres;
import com.velvevo.m.bdp.module.save.HModuleSave;
import com.velvevo.m.bdp.module.save.IHModuleSave;

import eu.velvevo.fw.log.LogMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Type d'item déclaré dans la configuration du dépôt : il reconnaît ses items par un motif sur leur
 * code.
 */
public class HItemType implements IHItemType {

  protected String fUriSs;
  protected String fSgn;
  /**
   * Compiled once in the constructor, so an invalid pattern fails there.
   */
  protected Pattern fMatch;
  protected List<IHModule> fModules = new ArrayList<>();
  protected List<HProblem> fProblems = new ArrayList<>();
  /**
   * Created with the type under the code "save", and returned by hGetModuleSave when no declared
   * module implements IHModuleSave.
   */
  protected IHModuleSave fDefaultSave = new HModuleSave(this, "save");

  public HItemType(String pUriSs, String pSgn, String pMatch) {
    fUriSs = pUriSs;
    fSgn = pSgn;
    fMatch = Pattern.compile(pMatch);
  }

  public String getUriSs() {
    return fUriSs;
  }

  public String hGetItemTypeSignature() {
    return fSgn;
  }

  public boolean hIsMatching(String pCode) {
    // The whole code must match: a pattern .*\.xml matches a.xml but not a.xml.bak.
    return fMatch.matcher(pCode).matches();
  }

  public void wAddModule(IHModule pModule) {
    fModules.add(pModule);
  }

  /** Lie les modules entre eux, une fois tous chargés. */
  public void wLinkModules() throws Exception {
    // Each module must be an HModule, or the cast fails.
    for (IHModule vModule : fModules) ((HModule) vModule).wLinkModules();
  }

  public IHModule hGetModule(String pCode) {
    // If two modules share a code, the first one added wins.
    for (IHModule vModule : fModules) if (vModule.hGetCodeModule().equals(pCode)) return vModule;
    return null;
  }

  public IHModulePres hGetModulePres() {
    return hGetModuleByClass(IHModulePres.class);
  }

  public ISgnModule hGetSgnModule(String pCode, String pSgn) {
    for (IHModule vModule : fModules) {
      // All three conditions must hold: the module serves signatures, has the code and accepts
      // pSgn.
      if (vModule instanceof ISgnModule && vModule.hGetCodeModule().equals(pCode) && ((ISgnModule) vModule).hIsSgnMatching(pSgn)) return (ISgnModule) vModule;
    }
    return null;
  }

  public <T> T hGetModuleByClass(Class<T> pClass) {
    for (IHModule vModule : fModules) if (pClass.isInstance(vModule)) return pClass.cast(vModule);
    return null;
  }

  /** Le module d'enregistrement déclaré, sinon celui par défaut. */
  public IHModuleSave hGetModuleSave() {
    IHModuleSave vSave = hGetModuleByClass(IHModuleSave.class);
    return vSave != null ? vSave : fDefaultSave;
  }

  public void wAddCompilProblem(HProblem pProblem) {
    fProblems.add(pProblem);
    // A level of exactly "Error" logs as an error; any other level, null included, logs as a
    // warning.
    LogMgr.publishException(new Exception(pProblem.fMessage, pProblem.fCause), "Type d'item '" + fUriSs + "' : " + pProblem, "Error".equals(pProblem.fLevel) ? eu.velvevo.fw.log.ILogMsg.LogType.Error : eu.velvevo.fw.log.ILogMsg.LogType.Warning);
  }

  public List<HProblem> hGetProblems() {
    return fProblems;
  }
}
