/*
 * Source node that knows its workspace and declares aspect keys to obtain an item definition or an
 * item.
 */
package com.velvevo.m.bdp.item;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.aspect.ISrcAspectDef;

/**
 * Noeud source d'un workspace.
 */
public interface IWspSrc extends ISrcNode {

  /**
   * Each constant is a distinct anonymous instance whose type argument fixes what the aspect
   * returns.
   */
  public static final ISrcAspectDef<IHItemDef> ITEMDEF_ASPECT_TYPE = new ISrcAspectDef<IHItemDef>() {
  };

  public static final ISrcAspectDef<IHItem> ITEM_ASPECT_TYPE = new ISrcAspectDef<IHItem>() {
  };

  public IHWorkspace getWorkspace();
}
