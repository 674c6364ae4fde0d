/*
 * Source system over one folder of the file system. initRoot must run before any lookup, because
 * findNodeByUri builds each node's File from fRoot. publishDefinition writes the source element
 * that FsBasicSystemLoader reads to build an equivalent system.
 */
package com.velvevo.src.fs.basic;

import com.velvevo.s.fw.util.xml.HXmlParserAttributes;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.system.ISrcSystem;

import java.io.File;

import org.xml.sax.ContentHandler;

/**
 * Système de sources sur un dossier du système de fichiers.
 */
public class FsBasicSystem implements ISrcSystem {

  protected Object fOwner;
  protected File fRoot = null;
  /** null tant que la vérification de la casse n'a pas été fixée. */
  protected Boolean fCheckCase = null;
  protected int fElapseMsScanUpdates = Integer.MAX_VALUE;

  public FsBasicSystem(Object pOwner) {
    fOwner = pOwner;
  }

  public void initRoot(String pAbsPath) throws Exception {
    fRoot = new File(pAbsPath);
  }

  public boolean isCheckCaseAuto() {
    return fCheckCase == null;
  }

  public boolean isCheckCase() {
    // The automatic mode (null) reads as false here.
    return fCheckCase != null && fCheckCase;
  }

  public void setCheckCase(boolean pCheckCase) {
    fCheckCase = pCheckCase;
  }

  public int getElapseMsScanUpdates() {
    return fElapseMsScanUpdates;
  }

  public void setElapseMsScanUpdates(int pElapseMsScanUpdates) {
    fElapseMsScanUpdates = pElapseMsScanUpdates;
  }

  public ISrcNode getStartSrcNode() throws Exception {
    return findNodeByUri("");
  }

  /** Noeud d'uri pUri ("" pour la racine, sinon "/a/b"), existant ou non. */
  public ISrcNode findNodeByUri(String pUri) throws Exception {
    // Normalizes the uri: "/a/" becomes "/a" and "/" becomes "", so the root has only one form.
    // The node is built whether or not the file exists.
    String vUri = pUri.length() > 1 && pUri.endsWith("/") ? pUri.substring(0, pUri.length() - 1) : pUri.equals("/") ? "" : pUri;
    return xNewNode(vUri, vUri.isEmpty() ? fRoot : new File(fRoot, vUri));
  }

  protected ISrcNode xNewNode(String pUri, File pFile) throws Exception {
    return new FsBasicSrcNode(this, pUri, pFile);
  }

  public void publishDefinition(ContentHandler pHandler) throws Exception {
    HXmlParserAttributes vAtts = new HXmlParserAttributes(2);
    vAtts.hAdd("", "type", "type", FsBasicSystemLoader.class.getName());
    // The path is written as stored; FsBasicSystemLoader makes it absolute again when it reads the
    // element back.
    vAtts.hAdd("", "path", "path", fRoot.getPath());
    pHandler.startElement("", "source", "source", vAtts);
    pHandler.endElement("", "source", "source");
  }
}
