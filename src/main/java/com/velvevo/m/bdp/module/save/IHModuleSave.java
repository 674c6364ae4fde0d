package com.velvevo.m.bdp.module.save;

import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.transaction.IHTransaction;

/**
 * Module d'enregistrement des items d'un type.
 */
public interface IHModuleSave {

  /** Enregistre pContent comme ressource pUriRes (null : contenu principal) de l'item. */
  public void hSaveItem(IHItemDef pItem, String pUriRes, HStreamHandler pContent, String pAccount, int pClientId, IHTransaction pTransaction) throws Exception;

  /** Valide l'item une fois toutes ses ressources écrites. */
  public void hValidateItem(IHItemDef pItem, String pUriRes, String pAccount, int pClientId, IHTransaction pTransaction) throws Exception;
}
