/*
 * File-based facet cache entry. The constructor derives two paths: an output file named by the
 * encoded sub-item and parameters under sDirCache/workspace/uri, and a sibling "~dep" file. It
 * records the item itself as the first dependency, with the current date of its node tree. A
 * producer can add more dependencies before saveCache writes the list, one tab-separated line per
 * dependency: uri, sub-item, parameters, date. isUpToDate re-reads that list and recomputes each
 * date. Plain dependencies use the node date. Dependencies with parameters regenerate the facet of
 * that item through its type's signature module, so checking an entry can itself trigger other
 * cache entries. cancelCache deletes both files.
 */
package com.velvevo.m.bdp.item.fs;

import com.velvevo.m.bdp.facet.IFacet;
import com.velvevo.m.bdp.facet.IFacetCache;
import com.velvevo.m.bdp.item.IHItem;
import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.ISgnModule;
import com.velvevo.m.co.univers.WUnivers;
import com.velvevo.s.co.transform.HTransformParams;
import com.velvevo.src.ISrcNode;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Entrée du cache des facettes d'un workspace : un fichier par item, sous-item et paramètres, sous
 * le dossier sDirCache, et à côté la liste de ses dépendances (uri, sous-item, paramètres, date),
 * dont l'item lui-même. L'entrée est à jour tant que chaque dépendance a gardé sa date : celle de
 * l'item sans paramètres, sinon celle de la facette de l'item pour ces paramètres.
 */
public class HFacetCacheFs implements IFacetCache {

  /** Dossier du cache (réglage "velvevo.facetCache.dir"). */
  public static String sDirCache = WUnivers.hGetSetting("velvevo.facetCache.dir", new File(System.getProperty("java.io.tmpdir"), "velvevo-facets").getPath());

  protected HWorkspaceFs fWsp;
  protected File fFile;
  /** Dépendances : le nom encodé de l'entrée ne contient jamais '~'. */
  protected File fDepFile;
  /**
   * Accumulated in memory and only written by saveCache; nothing reaches disk before that.
   */
  protected StringBuilder fDeps = new StringBuilder();

  public HFacetCacheFs(HWorkspaceFs pWsp, IHItemDef pItem, String pIdSubItem, HTransformParams pParams) throws Exception {
    fWsp = pWsp;
    // Null sub-item and parameters give "?", encoded "%3F"; URLEncoder leaves only letters, digits
    // and ".-*_" unencoded, so "~" in the suffix below can never come from the name.
    String vName = URLEncoder.encode((pIdSubItem != null ? pIdSubItem : "") + "?" + (pParams != null ? pParams : ""), StandardCharsets.UTF_8);
    // The item URI starts with '/', so workspace "w" and URI "/a/b.c" give the folder
    // sDirCache/w/a/b.c.
    fFile = new File(new File(sDirCache, pWsp.hGetCode() + pItem.getUri()), vName);
    fDepFile = new File(fFile.getPath() + "~dep");
    // The first dependency has no parameters, so its date is later compared with the node date,
    // not with a facet date.
    addDependance(pItem, pIdSubItem, null, pWsp.findNodeByUri(pItem.getUri()).getLastModifWithChildren());
  }

  public boolean isUpToDate() throws Exception {
    // A missing output or dependency file, for example after cancelCache or an interrupted save,
    // counts as stale.
    if (!fFile.isFile() || !fDepFile.isFile()) return false;
    for (String vLine : Files.readAllLines(fDepFile.toPath(), StandardCharsets.UTF_8)) {
      // The -1 limit keeps empty fields, so an empty sub-item or empty parameters still yield four
      // columns.
      String[] vDep = vLine.split("\t", -1);
      HTransformParams vParams = vDep[2].isEmpty() ? null : HTransformParams.hNewParamsTransformByQueryString(vDep[2], "UTF-8", "facet");
      // The dates must be equal; a date that changed in either direction makes the entry stale.
      if (xGetLastModif(vDep[0], vDep[1].isEmpty() ? null : vDep[1], vParams) != Long.parseLong(vDep[3])) return false;
    }
    return true;
  }

  /** Date actuelle d'une dépendance : celle de l'item, ou de sa facette, 0 si elle n'existe pas. */
  protected long xGetLastModif(String pUri, String pIdSubItem, HTransformParams pParams) throws Exception {
    if (pParams == null) return fWsp.findNodeByUri(pUri).getLastModifWithChildren();
    IHItem vItem = fWsp.hGetItem(pUri, null);
    IHItemType vItemType = fWsp.hGetItemType(vItem.getUriSs());
    // The module is chosen by the "facet" parameter and the signature of the sub-item, or of the
    // item when there is no sub-item.
    ISgnModule vModule = vItemType != null ? vItemType.hGetSgnModule(pParams.hGetValueParam("facet"), pIdSubItem != null ? vItem.hGetSubItemSgn(pIdSubItem) : vItem.hGetSignature()) : null;
    ISrcNode vFacet = vModule instanceof IFacet ? ((IFacet) vModule).getFacet(vItem, pIdSubItem, pParams) : null;
    // A facet that cannot be found, has no module or has a status other than 1 gives 0.
    return vFacet != null && vFacet.getContentStatus() == 1 ? vFacet.getLastModifWithChildren() : 0;
  }

  public File getFileCache() {
    // Creates the folders so that the caller can write the file directly.
    fFile.getParentFile().mkdirs();
    return fFile;
  }

  public void addDependance(IHItemDef pItem, String pIdSubItem, HTransformParams pParams, long pLastModif) {
    // One line per dependency, in the format that isUpToDate splits.
    fDeps.append(pItem.getUri()).append('\t').append(pIdSubItem != null ? pIdSubItem : "").append('\t').append(pParams != null ? pParams : "").append('\t').append(pLastModif).append('\n');
  }

  public void saveCache() throws Exception {
    // The call is made only for its side effect of creating the folders before writing.
    getFileCache();
    Files.writeString(fDepFile.toPath(), fDeps, StandardCharsets.UTF_8);
  }

  public void cancelCache() {
    fFile.delete();
    fDepFile.delete();
  }
}
