/*
 * Saves a resource of an item by writing the buffered content through the content access of the
 * item's repository, within the given transaction. Validation checks the item's status.
 */
package com.velvevo.m.bdp.module.save;

import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.HModule;
import com.velvevo.m.bdp.transaction.IHTransaction;

import eu.velvevo.fw.log.LogMgr;

/**
 * Enregistrement d'un item par l'accès au contenu de son dépôt.
 */
public class HModuleSave extends HModule implements IHModuleSave {

  public HModuleSave(IHItemType pItemType, String pCdModule) {
    super(pItemType, pCdModule);
  }

  public void hSaveItem(IHItemDef pItem, String pUriRes, HStreamHandler pContent, String pAccount, int pClientId, IHTransaction pTransaction) throws Exception {
    // The content is opened with false and written to resource pUriRes of the item.
    pItem.hGetWorkspace().hGetRepository().hGetContentAccess().hWrite(pItem, pUriRes, pContent.hGetInputStream(false), pTransaction);
  }

  /** Un item est valide quand son contenu est présent. */
  public void hValidateItem(IHItemDef pItem, String pUriRes, String pAccount, int pClientId, IHTransaction pTransaction) throws Exception {
    // A status of zero or less means the item has no content. For example, status 0 raises the
    // exception while status 1 passes.
    if (pItem.hGetStatus() <= 0) throw LogMgr.newException("L'item " + pItem + " n'a pas de contenu.");
  }
}
