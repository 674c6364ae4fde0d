/*
 * Node of an item network: an item with a mutable list of links, each pairing the query type with
 * the linked item's own node. Nodes nest down to the requested depth.
 */
package com.velvevo.m.bdp.item;

import java.util.ArrayList;
import java.util.List;

/**
 * Un item et son réseau : pour chaque requête, les items liés, chacun avec son propre réseau
 * jusqu'à la profondeur demandée.
 */
public class HItemDefVersNet {

  public static class XNetLink {
    /** Type de la requête : 1 RefDesc, -1 RefAsc, 2 LinkDesc, -2 LinkAsc. */
    public final int fType;
    public final HItemDefVersNet fItem;

    public XNetLink(int pType, HItemDefVersNet pItem) {
      fType = pType;
      fItem = pItem;
    }

    public int hGetType() {
      return fType;
    }

    public HItemDefVersNet hGetItem() {
      return fItem;
    }
  }

  protected IHItemDef fItemDef;
  /**
   * Filled by whoever builds the network; the getter exposes this same list, not a copy.
   */
  protected List<XNetLink> fLinks = new ArrayList<>();

  public HItemDefVersNet(IHItemDef pItemDef) {
    fItemDef = pItemDef;
  }

  public IHItemDef hGetItemDef() {
    return fItemDef;
  }

  public List<XNetLink> hGetLinks() {
    return fLinks;
  }
}
