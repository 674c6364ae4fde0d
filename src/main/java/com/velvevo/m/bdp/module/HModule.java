/*
 * Base class of item type modules, holding the owning type and the module code that hGetModule
 * compares.
 */
package com.velvevo.m.bdp.module;

import com.velvevo.m.bdp.itemtype.IHItemType;

/**
 * Module nommé d'un type d'item.
 */
public class HModule implements IHModule {

  protected IHItemType fItemType;
  protected String fCdModule;

  public HModule(IHItemType pItemType, String pCdModule) {
    fItemType = pItemType;
    fCdModule = pCdModule;
  }

  public String hGetCodeModule() {
    return fCdModule;
  }

  /** Appelé une fois tous les modules du type d'item chargés. */
  public void wLinkModules() throws Exception {
  }
}
