/*
 * Base for nodes that decorate another node. Content, dates and streams pass straight to the
 * sub-node. Nodes found by navigation are wrapped again through xCreateSrcNode, so a walk that
 * starts from a wrapper stays among wrappers. Subclasses add aspects through getAspectForThis and
 * can hide the sub-node's aspects through isAspectFromSubSourceAllowed.
 */
package com.velvevo.src.helpers.base;

import com.velvevo.src.ISrcContent;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.aspect.ISrcAspectDef;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Noeud qui enveloppe un sous-noeud : il lui délègue son contenu, et enveloppe de même les noeuds
 * qu'il trouve par lui.
 */
public abstract class SrcNodeWrapper implements ISrcNode {

  protected ISrcNode fSubSrcNode;

  protected SrcNodeWrapper(ISrcContent pSubSource) {
    // pSubSource must also be an ISrcNode; any other ISrcContent fails here with a
    // ClassCastException.
    fSubSrcNode = (ISrcNode) pSubSource;
  }

  public ISrcNode getSubSrcNode() {
    return fSubSrcNode;
  }

  /** L'aspect que donne ce noeud, sinon, si c'est permis, celui du sous-noeud. */
  @SuppressWarnings("unchecked")
  public <T> T getAspect(ISrcAspectDef<T> pDefinition) throws Exception {
    Object vResult = getAspectForThis(pDefinition);
    // This node's own aspect wins. The sub-node is asked only when this node has none and the
    // subclass allows it.
    if (vResult == null && isAspectFromSubSourceAllowed(pDefinition)) vResult = fSubSrcNode.getAspect(pDefinition);
    return (T) vResult;
  }

  protected Object getAspectForThis(ISrcAspectDef<?> pDefinition) throws Exception {
    return null;
  }

  protected boolean isAspectFromSubSourceAllowed(ISrcAspectDef<?> pDefinition) throws Exception {
    return true;
  }

  /**
   * Wraps each node that findNodeByUri and listChildrenNodes get from the sub-node.
   */
  protected abstract ISrcNode xCreateSrcNode(ISrcNode pSubSource) throws Exception;

  public int getContentStatus() throws Exception {
    return fSubSrcNode.getContentStatus();
  }

  public String getSrcUri() {
    return fSubSrcNode.getSrcUri();
  }

  public String getSrcName() throws Exception {
    return fSubSrcNode.getSrcName();
  }

  public int getContentSize() throws Exception {
    return fSubSrcNode.getContentSize();
  }

  public long getLastModif() throws Exception {
    return fSubSrcNode.getLastModif();
  }

  public long getLastModifWithChildren() throws Exception {
    return fSubSrcNode.getLastModifWithChildren();
  }

  public String getContentType() throws Exception {
    return fSubSrcNode.getContentType();
  }

  public InputStream newInputStream(boolean pEnsureBuffered) throws Exception {
    return fSubSrcNode.newInputStream(pEnsureBuffered);
  }

  public OutputStream newOutputStream(boolean pEnsureBuffered) throws Exception {
    return fSubSrcNode.newOutputStream(pEnsureBuffered);
  }

  public ISrcNode findNodeByUri(String pUri) throws Exception {
    return xCreateSrcNode(fSubSrcNode.findNodeByUri(pUri));
  }

  public List<ISrcNode> listChildrenNodes() throws Exception {
    List<ISrcNode> vResult = new ArrayList<>();
    // Children keep the order the sub-node gives them.
    for (ISrcNode vChild : fSubSrcNode.listChildrenNodes()) vResult.add(xCreateSrcNode(vChild));
    return vResult;
  }
}
