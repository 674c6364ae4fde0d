/*
 * Presentation module of an item type, holding the title read from configuration and returning it
 * unchanged.
 */
package com.velvevo.m.bdp.module.pres;

import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.HModule;

/**
 * Présentation d'un type d'item : son titre (attribut title).
 */
public class HModulePres extends HModule implements IHModulePres {

  /**
   * Stays null until configured, and hGetTitleItemType then returns null.
   */
  public String fTitle = null;

  public HModulePres(IHItemType pItemType, String pCdModule) {
    super(pItemType, pCdModule);
  }

  public String hGetTitleItemType() {
    return fTitle;
  }
}
