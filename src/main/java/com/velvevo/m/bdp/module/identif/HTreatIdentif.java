/*
 * Finds the type of an item from its uri. The code taken from the uri is tried against each item
 * type of the workspace's repository in turn, and the first type whose pattern accepts it is
 * returned.
 */
package com.velvevo.m.bdp.module.identif;

import com.velvevo.m.bdp.item.HQCode;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.itemtype.HItemType;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.save.HStreamHandler;
import com.velvevo.m.bdp.transaction.IHTransaction;

/**
 * Identification du type d'un item.
 */
public class HTreatIdentif {

  /**
   * Premier type du dépôt dont le motif reconnaît le code de l'item d'uri pUri ; null si aucun.
   */
  public static IHItemType findItemType(IHWorkspace pWorkspace, String pUri, IHTransaction pTransaction, HStreamHandler pContent) throws Exception {
    String vCode = HQCode.hGetCodeFromUri(pUri);
    // An uri that yields no code matches no type.
    if (vCode == null) return null;
    // List order settles ties, and every registered type must be an HItemType for the cast to
    // succeed.
    for (IHItemType vType : pWorkspace.hGetRepository().hGetItemTypes()) {
      if (((HItemType) vType).hIsMatching(vCode)) return vType;
    }
    return null;
  }
}
