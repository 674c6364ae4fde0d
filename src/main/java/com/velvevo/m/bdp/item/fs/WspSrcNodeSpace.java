/*
 * Node type that xNewNode gives to the workspace root and to every space uri.
 */
package com.velvevo.m.bdp.item.fs;

import java.io.File;

/**
 * Racine ou espace d'un workspace.
 */
public class WspSrcNodeSpace extends WspSrcNode {

  public WspSrcNodeSpace(HWorkspaceFs pWsp, String pUri, File pFile) {
    super(pWsp, pUri, pFile);
  }
}
