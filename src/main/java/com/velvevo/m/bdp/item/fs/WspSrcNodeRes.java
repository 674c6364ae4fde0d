/*
 * Resource node; it extends WspSrcNodeItem, so its item aspects resolve to the owning item.
 */
package com.velvevo.m.bdp.item.fs;

import java.io.File;

/**
 * Ressource (fichier ou dossier) d'un item multi.
 */
public class WspSrcNodeRes extends WspSrcNodeItem {

  public WspSrcNodeRes(HWorkspaceFs pWsp, String pUri, File pFile) {
    super(pWsp, pUri, pFile);
  }
}
