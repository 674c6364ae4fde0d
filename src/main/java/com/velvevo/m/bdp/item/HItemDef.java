/*
 * Item definition by URI in a workspace. The type is resolved once in the constructor, while the
 * status and title are read again from the source node on every call. An item built without a URI
 * has no type and is treated as absent. hWriteItem gathers these values into one empty "item"
 * element. The space and code come from HQCode parsing of the URI.
 */
package com.velvevo.m.bdp.item;

import com.velvevo.m.bdp.item.fs.XItemScan;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.identif.HTreatIdentif;
import com.velvevo.m.bdp.module.rename.uii.HModuleRenameUii;
import com.velvevo.serializer.simple.XmlWriterAppendable;
import com.velvevo.src.ISrcNode;

import java.io.Writer;

/**
 * Item d'uri donnée dans un workspace, présent ou non ; sans uri, c'est une définition abstraite
 * d'item. Son type est identifié à la construction ; son statut, son titre et sa signature sont lus
 * de son contenu et de son type.
 */
public class HItemDef implements IHItem {

  protected IHWorkspace fWorkspace;
  protected String fUri;
  /**
   * Stays null for an abstract definition or when identification finds no type.
   */
  protected IHItemType fItemType = null;

  public HItemDef(IHWorkspace pWorkspace, String pUri) throws Exception {
    fWorkspace = pWorkspace;
    fUri = pUri;
    // Identification runs once, so a later change to the content does not change the type of this
    // object.
    if (pUri != null) fItemType = HTreatIdentif.findItemType(pWorkspace, pUri, null, null);
  }

  public IHWorkspace hGetWorkspace() {
    return fWorkspace;
  }

  public String getUri() {
    return fUri;
  }

  public String getUriSs() {
    return fItemType != null ? fItemType.getUriSs() : null;
  }

  public IHItemType hGetItemType() {
    return fItemType;
  }

  public String hGetSpace() {
    return fUri != null ? HQCode.hGetSpaceFromUri(fUri) : null;
  }

  public String hGetCode() {
    return fUri != null ? HQCode.hGetCodeFromUri(fUri) : null;
  }

  public ISrcNode getSrcNode() throws Exception {
    return fWorkspace.findNodeByUri(fUri);
  }

  public int hGetStatus() {
    try {
      // Any status other than 1 (mono) or 2 (multi), as well as any read failure, is reported as
      // -1, meaning absent.
      int vStatus = fUri != null ? getSrcNode().getContentStatus() : -1;
      return vStatus == 1 || vStatus == 2 ? vStatus : -1;
    } catch (Exception e) {
      return -1;
    }
  }

  /** Texte du premier élément "title" du contenu xml, null s'il n'y en a pas. */
  public String hGetTitle() {
    try {
      // Only mono-file content is scanned; multi-resource items and absent items have no title.
      if (hGetStatus() != 1) return null;
      StringBuilder vTitle = new XItemScan(HModuleRenameUii.ATT_REFUII_NS, "refUri").hScan(getSrcNode().newInputStream(true)).fTitle;
      // Surrounding whitespace of the title text is removed; a failed scan gives null rather than
      // an exception.
      return vTitle != null ? vTitle.toString().trim() : null;
    } catch (Exception e) {
      return null;
    }
  }

  /** Signature du type de l'item, null sans type. */
  public String hGetSignature() {
    return fItemType != null ? fItemType.hGetItemTypeSignature() : null;
  }

  /** Les sous-items ont la signature de leur item. */
  public String hGetSubItemSgn(String pIdSubItem) {
    // Every sub-item id gives the item's signature, so signature-based module selection is the
    // same for a sub-item as for its item.
    return hGetSignature();
  }

  public void hWriteItem(Writer pWriter) throws Exception {
    XmlWriterAppendable vWriter = new XmlWriterAppendable(pWriter);
    vWriter.writeStartTag("item");
    // Space and code are written only for a concrete item; status is always written, -1 when
    // absent.
    if (fUri != null) vWriter.writeAttribute("uri", fUri).writeAttribute("space", hGetSpace()).writeAttribute("code", hGetCode());
    vWriter.writeAttribute("status", Integer.toString(hGetStatus()));
    if (getUriSs() != null) vWriter.writeAttribute("uriSs", getUriSs());
    String vTitle = hGetTitle();
    if (vTitle != null) vWriter.writeAttribute("title", vTitle);
    if (hGetSignature() != null) vWriter.writeAttribute("sgn", hGetSignature());
    vWriter.writeEndEmptyTag();
  }

  @Override
  public String toString() {
    // The workspace code and URI are concatenated, for example workspace "w" and URI "/a/b.c" give
    // 'w/a/b.c'.
    return "'" + fWorkspace.hGetCode() + (fUri != null ? fUri : "") + "'";
  }
}
