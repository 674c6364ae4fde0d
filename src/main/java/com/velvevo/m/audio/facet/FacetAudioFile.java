/*
 * Serves an audio item either as its own file or as a cut produced by sox. A request whose
 * parameters go beyond the facet name is turned into a cache entry keyed by item, sub-item and
 * parameters. Sox runs only when that entry is stale. A successful run is committed with
 * saveCache, while a failure discards the entry and rethrows. Both paths return a SourceFacet with
 * a negative max age, meaning none is given.
 */
package com.velvevo.m.audio.facet;

import com.velvevo.m.bdp.facet.Facet;
import com.velvevo.m.bdp.facet.IFacetCache;
import com.velvevo.m.bdp.facet.SourceFacet;
import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.s.audio.Util;
import com.velvevo.s.audio.transform.TransformerSox;
import com.velvevo.s.co.transform.HTransformParams;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.fs.basic.FsBasicFactory;

import java.io.File;

/**
 * Facette d'un item fichier audio : le fichier lui-même ; avec d'autres paramètres que "facet"
 * (start, end, fadeIn, fadeOut, volume, encod), sa coupe par sox, gardée dans le cache des
 * facettes.
 */
public class FacetAudioFile extends Facet {

  public FacetAudioFile(IHItemType pItemType, String pCdModule, String pRegExpSgn) {
    super(pItemType, pCdModule, pRegExpSgn);
  }

  public ISrcNode getFacet(IHItemDef pItem, String pIdSubItem, HTransformParams pQueryString) throws Exception {
    // Canonical path of the item's main content; null when that file does not exist, and then
    // there is no facet.
    String vPath = pItem.hGetWorkspace().hGetRepository().hGetContentAccess().hGetUrlFileFormat(pItem, null, null, null);
    if (vPath == null) return null;
    // One parameter or none, the facet name itself, means the untouched file is returned with its
    // own content type.
    if (pQueryString == null || pQueryString.hCountParams() <= 1) {
      ISrcNode vNode = FsBasicFactory.newNodeFromCanonicalFile(new File(vPath));
      return new SourceFacet(vNode, -99, vNode.getContentType());
    }
    String vEncod = TransformerSox.getEncod(pQueryString.hGetValueParam("encod"));
    // The cache entry already lists the item as a dependency, so an edit to the source audio makes
    // it stale.
    IFacetCache vFacetCache = pItem.hGetWorkspace().getFacetCache(pItem, pIdSubItem, pQueryString);
    if (!vFacetCache.isUpToDate()) {
      try {
        // Missing parameters take defaults: start 0, end -1, fades 0 and volume 1.
        TransformerSox.soxTransform(new File(vPath), vFacetCache.getFileCache(), Util.parseTc(pQueryString.hGetValueParam("start"), 0), Util.parseTc(pQueryString.hGetValueParam("end"), -1),
            Util.parseTc(pQueryString.hGetValueParam("fadeIn"), 0), Util.parseTc(pQueryString.hGetValueParam("fadeOut"), 0), Util.parseFloat(pQueryString.hGetValueParam("volume"), 1), vEncod);
        vFacetCache.saveCache();
      } catch (Exception e) {
        // Discards the cache and dependency files so that a partial output is never seen as up to
        // date.
        vFacetCache.cancelCache();
        throw e;
      }
    }
    return new SourceFacet(FsBasicFactory.newNodeFromCanonicalFile(vFacetCache.getFileCache()), -99, vEncod == "wav" ? "audio/x-wav" : "audio/x-mp3");
  }
}
