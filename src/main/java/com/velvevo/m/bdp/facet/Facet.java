/*
 * Base class for facet modules that are selected by matching an item's signature against a regular
 * expression compiled once per module.
 */
package com.velvevo.m.bdp.facet;

import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.HModule;
import com.velvevo.m.bdp.module.ISgnModule;

import java.util.regex.Pattern;

/**
 * Module de facette, pour les items dont la signature répond au motif donné.
 */
public abstract class Facet extends HModule implements IFacet, ISgnModule {

  protected Pattern fRegExpSgn;

  public Facet(IHItemType pItemType, String pCdModule, String pRegExpSgn) {
    super(pItemType, pCdModule);
    fRegExpSgn = Pattern.compile(pRegExpSgn);
  }

  public boolean hIsSgnMatching(String pSgn) {
    // The whole signature must match, not just a part of it, and a null signature never matches.
    return pSgn != null && fRegExpSgn.matcher(pSgn).matches();
  }
}
