package com.velvevo.m.bdp.module;

/**
 * Module choisi par la signature des items.
 */
public interface ISgnModule extends IHModule {

  /** Vrai si ce module sert les items de signature pSgn. */
  public boolean hIsSgnMatching(String pSgn);
}
