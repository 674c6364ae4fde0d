/*
 * Loaded item: adds to the definition its XML description, its source node, its type and its
 * sub-item signatures.
 */
package com.velvevo.m.bdp.item;

import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.src.ISrcNode;

import java.io.Writer;

/**
 * Item chargé : sa définition, son noeud source et son type.
 */
public interface IHItem extends IHItemDef {

  /** Ecrit la description xml de l'item. */
  public void hWriteItem(Writer pWriter) throws Exception;

  public ISrcNode getSrcNode() throws Exception;

  public IHItemType hGetItemType() throws Exception;

  /** Signature du sous-item d'identifiant pIdSubItem. */
  public String hGetSubItemSgn(String pIdSubItem) throws Exception;
}
