/*
 * Workspace over a tree of source nodes, reached by URI. It resolves items and item types and
 * checks user rights. Writes go through transactions: hTransactionOpen, then hTransactionCommit or
 * hTransactionRollback with the same object. Item lookups and creation take that transaction.
 * getFacetCache gives the cache entry of a facet, and hGetItemDefVersNet builds item networks from
 * queries down to a depth.
 */
package com.velvevo.m.bdp.item;

import com.velvevo.m.bdp.facet.IFacetCache;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.transaction.IHTransaction;
import com.velvevo.m.co.user.IWUser;
import com.velvevo.s.co.transform.HTransformParams;
import com.velvevo.src.ISrcNode;

/**
 * Workspace : des espaces et des items, sur une arborescence de sources.
 */
public interface IHWorkspace {

  public String hGetCode();

  public IHRepository hGetRepository();

  /** Noeud d'uri pUri ("" pour la racine), existant ou non. */
  public ISrcNode findNodeByUri(String pUri) throws Exception;

  public IHItemType hGetItemType(String pUriSs) throws Exception;

  public boolean hGetUseHistory() throws Exception;

  public boolean hCheckRight(IWUser pUser, String pRight) throws Exception;

  public IHItemDef hGetItemDef(String pUri, IHTransaction pTransaction) throws Exception;

  public IHItem hGetItem(String pUri, IHTransaction pTransaction) throws Exception;

  /** Item de l'espace et du code donnés, qui n'existe pas encore. */
  public IHItem hCreateItem(IHTransaction pTransaction, String pSpace, String pCode) throws Exception;

  /**
   * Each element of pReqs adds one kind of link, and pDepth limits how far linked items get
   * networks of their own.
   */
  public HItemDefVersNet hGetItemDefVersNet(String pSpace, String pCode, IHReqItNet[] pReqs, int pDepth, IHTransaction pTransaction) throws Exception;

  /**
   * Called by facets before producing output; the entry is keyed by item, sub-item and parameters.
   */
  public IFacetCache getFacetCache(IHItemDef pItem, String pIdSubItem, HTransformParams pParams) throws Exception;

  /**
   * The returned transaction must end with exactly one of commit or rollback.
   */
  public IHTransaction hTransactionOpen() throws Exception;

  public void hTransactionCommit(IHTransaction pTransaction) throws Exception;

  public void hTransactionRollback(IHTransaction pTransaction) throws Exception;
}
