/*
 * Cache entry contract. Callers check isUpToDate, write into getFileCache when the entry is stale,
 * then call saveCache on success or cancelCache on failure.
 */
package com.velvevo.m.bdp.facet;

import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.s.co.transform.HTransformParams;

import java.io.File;

/**
 * Entrée du cache des facettes, pour un item, un sous-item et des paramètres. Elle est périmée
 * quand une de ses dépendances a changé.
 */
public interface IFacetCache {

  public boolean isUpToDate() throws Exception;

  public File getFileCache() throws Exception;

  /**
   * pLastModif is the date recorded now; the entry stays valid while the dependency still reports
   * the same date.
   */
  public void addDependance(IHItemDef pItem, String pIdSubItem, HTransformParams pParams, long pLastModif) throws Exception;

  public void saveCache() throws Exception;

  public void cancelCache() throws Exception;
}
