/*
 * Renaming module contract. hRename reads a stream of the item being renamed and returns it with
 * its references rewritten by the plan. hRenameItem copies a source item into its destination
 * item.
 */
package com.velvevo.m.bdp.module.rename;

import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.transaction.IHTransaction;
import com.velvevo.m.co.user.IWUser;
import com.velvevo.s.fw.utils.stream.IHStream;

import java.io.InputStream;

/**
 * Module de renommage : réécrit les références d'un flux, ou copie un item sous son nouveau nom.
 */
public interface IHModuleRename {

  public IHStream hRename(IHRenamingPlan pRenamingPlan, String pOldSpaceCurrentItem, String pOldCodeCurrentItem, InputStream pStream) throws Exception;

  public void hRenameItem(IHRenamingPlan pRenamingPlan, IHItemDef pItemSrc, IHItemDef pItemDst, IWUser pUser, int pClientId, IHTransaction pTransaction) throws Exception;
}
