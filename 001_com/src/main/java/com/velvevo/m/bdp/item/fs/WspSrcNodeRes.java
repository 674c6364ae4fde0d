package com.velvevo.m.bdp.item.fs;

import com.velvevo.src.aspect.ISrcAspectDef;

import java.io.File;

/**
 * Ressource (fichier ou dossier) d'un item multi ; elle n'est pas un item.
 */
public class WspSrcNodeRes extends WspSrcNodeItem {

  public WspSrcNodeRes(HWorkspaceFs pWsp, String pUri, File pFile) {
    super(pWsp, pUri, pFile);
  }

  @Override
  public <T> T getAspect(ISrcAspectDef<T> pDefinition) throws Exception {
    if (pDefinition == ITEMDEF_ASPECT_TYPE || pDefinition == ITEM_ASPECT_TYPE) return null;
    return super.getAspect(pDefinition);
  }
}
