/*
 * Maps each renamed item, keyed by its old space and old code joined with '/', to its new space
 * and code. Lookups for items not in the map give back the old values unchanged.
 */
package com.velvevo.m.bdp.module.rename;

import com.velvevo.m.bdp.item.UriHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Plan de renommage : l'ancien espace et l'ancien code de chaque item renommé, vers les nouveaux. Un
 * code qui désigne un sous-item ("code#id") est renommé comme son item, en gardant "#id".
 */
public class HRenamingPlan implements IHRenamingPlan {

  protected Map<String, String[]> fRenamings = new HashMap<>();
  protected String fCurrentSpace = null;
  protected String fCurrentCode = null;

  public HRenamingPlan hAddRenaming(String pOldSpace, String pOldCode, String pNewSpace, String pNewCode) {
    // A second renaming of the same space and code replaces the first one.
    fRenamings.put(pOldSpace + '/' + pOldCode, new String[] { pNewSpace, pNewCode });
    return this;
  }

  /** Item en cours de traitement. */
  public void hSetCurrentItem(String pSpace, String pCode) {
    fCurrentSpace = pSpace;
    fCurrentCode = pCode;
  }

  public String hGetNewSpace(String pOldSpace, String pOldCode) {
    String[] vNew = fRenamings.get(pOldSpace + '/' + UriHelper.extractUriFromRefUri(pOldCode));
    return vNew != null ? vNew[0] : pOldSpace;
  }

  public String hGetNewCode(String pOldSpace, String pOldCode) {
    String vCode = UriHelper.extractUriFromRefUri(pOldCode);
    String[] vNew = fRenamings.get(pOldSpace + '/' + vCode);
    // Whatever follows the extracted item code is kept. For example, if extractUriFromRefUri gives
    // 'doc' for 'doc#p1' and 'doc' is renamed 'new', the result is 'new#p1'.
    return vNew != null ? vNew[1] + pOldCode.substring(vCode.length()) : pOldCode;
  }
}
