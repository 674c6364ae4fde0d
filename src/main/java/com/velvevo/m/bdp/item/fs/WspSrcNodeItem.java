/*
 * Node of an item or, through WspSrcNodeRes, of an item's resource; it resolves item aspects and
 * its link cache through its workspace.
 */
package com.velvevo.m.bdp.item.fs;

import com.velvevo.m.bdp.item.HQCode;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.src.aspect.ISrcAspectDef;

import java.io.File;

/**
 * Item d'un workspace : un fichier (mono) ou un dossier de ressources (multi).
 */
public class WspSrcNodeItem extends WspSrcNode {

  /**
   * An empty anonymous instance, used only as an identity key in getAspect.
   */
  public static final ISrcAspectDef<IHWorkspace> WORKSPACE_ASPECT_TYPE = new ISrcAspectDef<IHWorkspace>() {
  };

  public WspSrcNodeItem(HWorkspaceFs pWsp, String pUri, File pFile) {
    super(pWsp, pUri, pFile);
  }

  /** Définition et item (pour une ressource, ceux de son item), seulement pour un noeud présent. */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T getAspect(ISrcAspectDef<T> pDefinition) throws Exception {
    if (pDefinition == ITEMDEF_ASPECT_TYPE || pDefinition == ITEM_ASPECT_TYPE) {
      // The uri is cut down to space and code, so a resource node yields its owning item; a
      // content status of 0 or below yields null.
      return getContentStatus() > 0 ? (T) getWorkspace().hGetItem(HQCode.hBuildUri(new StringBuilder(), HQCode.hGetSpaceFromUri(fUri), HQCode.hGetCodeFromUri(fUri)).toString(), null) : null;
    }
    return super.getAspect(pDefinition);
  }

  public WspSrcNodeItem xGetItemCacheData() {
    return this;
  }

  public XItemCache getItemCache() throws Exception {
    // The cache is looked up under this node's own uri, under the workspace lock; an unknown uri
    // gets an empty cache.
    return ((HWorkspaceFs) fSystem).xGetItemCache(fUri);
  }
}
