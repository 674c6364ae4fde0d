/*
 * Repository of workspaces looked up by code. It holds the ordered list of declared item types and
 * the content access, and creates network queries.
 */
package com.velvevo.m.bdp.item;

import com.velvevo.m.bdp.itemcontent.IHContentAccess;
import com.velvevo.m.bdp.itemtype.IHItemType;

import java.util.List;

/**
 * Dépôt des workspaces.
 */
public interface IHRepository {

  /** Workspace de code pCode, null s'il est inconnu. */
  public IHWorkspace hGetWorkspace(String pCode, boolean pLoad) throws Exception;

  public IHContentAccess hGetContentAccess() throws Exception;

  /** Types d'items déclarés, dans l'ordre où ils sont essayés. */
  public List<IHItemType> hGetItemTypes();

  public IHItemType hGetItemType(String pUriSs);

  /**
   * Returns a new query object cast to pClass.
   */
  public <T> T hCreateReqItemNet(Class<T> pClass) throws Exception;
}
