/*
 * Base node of a workspace tree, backed by a file: it reports its owning workspace, both directly
 * and as the aspect keyed by WspSrcNodeItem.WORKSPACE_ASPECT_TYPE.
 */
package com.velvevo.m.bdp.item.fs;

import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.IWspSrc;
import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.fs.basic.FsBasicSrcNode;

import java.io.File;

/**
 * Noeud d'un workspace sur le système de fichiers.
 */
public class WspSrcNode extends FsBasicSrcNode implements IWspSrc {

  public WspSrcNode(HWorkspaceFs pWsp, String pUri, File pFile) {
    super(pWsp, pUri, pFile);
  }

  public IHWorkspace getWorkspace() {
    return (HWorkspaceFs) fSystem;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getAspect(ISrcAspectDef<T> pDefinition) throws Exception {
    // Aspect keys are compared by identity, so only that exact instance returns the workspace; any
    // other key goes to the file-system node.
    if (pDefinition == WspSrcNodeItem.WORKSPACE_ASPECT_TYPE) return (T) fSystem;
    return super.getAspect(pDefinition);
  }
}
