/*
 * Xul module of an item type. The package and model come from configuration and are returned alike
 * for every resource, whatever pUriRes is.
 */
package com.velvevo.m.bdp.module.xul;

import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.HModule;

/**
 * Interface (xul) d'un type d'item : le paquet et le modèle qui affichent ses ressources
 * (attributs package et model).
 */
public class HModuleXul extends HModule {

  public String fPackage = null;
  public String fModel = null;

  public HModuleXul(IHItemType pItemType, String pCdModule) {
    super(pItemType, pCdModule);
  }

  public String hGetPackage(String pUriRes) {
    return fPackage;
  }

  public String hGetModel(String pUriRes) {
    return fModel;
  }
}
