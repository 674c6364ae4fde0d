/*
 * Holds the link graph of one workspace item: hAddRef records an outgoing reference in the item's
 * attribute array and pushes the same XRef onto the target's pointer chain, so both directions
 * share one object. HWorkspaceFs.xGetItemCache builds the graph, and xFillNet and hMoveItem read
 * it.
 */
package com.velvevo.m.bdp.item.fs;

/**
 * Liens d'un item du workspace : ses références sortantes, en groupes de 4 dans hGetAttrs ("Ref",
 * espace de noms, nom, XRef), et la chaîne des références qui pointent vers lui. Protégé par le
 * verrou du workspace.
 */
public class XItemCache {

  /** Maillon de la chaîne des pointeurs d'un item : fItem pointe vers lui. */
  public static class XLink {
    /**
     * Next link in the target's chain; null ends it.
     */
    public XLink fNextPointer = null;
    public XItemCache fItem = null;
  }

  /** Référence de fItem vers fPtd. */
  public static class XRef extends XLink {
    /**
     * Item the reference points to; the XRef is also the link in that item's pointer chain.
     */
    public XItemCache fPtd = null;
  }

  protected HWorkspaceFs fWsp;
  protected String fUri;
  protected Object[] fAttrs = null;
  protected XLink fFirstPointer = null;

  public XItemCache(HWorkspaceFs pWsp, String pUri) {
    fWsp = pWsp;
    fUri = pUri;
  }

  public HWorkspaceFs getWsp() {
    return fWsp;
  }

  public String getUri() {
    return fUri;
  }

  public Object[] hGetAttrs() {
    return fAttrs;
  }

  public XLink getFirstPointer() {
    return fFirstPointer;
  }

  public WspSrcNodeItem getSource() throws Exception {
    return (WspSrcNodeItem) fWsp.findNodeByUri(fUri);
  }

  /** Ajoute la référence de cet item vers pPtd. */
  public void hAddRef(String pNs, String pName, XItemCache pPtd) {
    XRef vRef = new XRef();
    vRef.fItem = this;
    vRef.fPtd = pPtd;
    // The new reference is pushed at the head of the target's chain, so the chain lists the newest
    // pointer first.
    vRef.fNextPointer = pPtd.fFirstPointer;
    pPtd.fFirstPointer = vRef;
    int vLen = fAttrs == null ? 0 : fAttrs.length;
    // The array grows by one group of four per reference by copying the old one; a repeated
    // reference adds another group rather than being merged.
    Object[] vAttrs = new Object[vLen + 4];
    if (vLen > 0) System.arraycopy(fAttrs, 0, vAttrs, 0, vLen);
    vAttrs[vLen] = "Ref";
    vAttrs[vLen + 1] = pNs;
    vAttrs[vLen + 2] = pName;
    vAttrs[vLen + 3] = vRef;
    fAttrs = vAttrs;
  }
}
