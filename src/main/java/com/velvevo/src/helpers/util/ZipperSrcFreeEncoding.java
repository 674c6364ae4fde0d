/*
 * Streams a node tree as a zip archive. xAddNode filters each node: a folder becomes an empty
 * entry ending in "/", written before its children, and a file's content is copied into its entry.
 * xAddChildren sends each child of a folder back to xAddNode with the name prefix grown by one
 * level.
 */
package com.velvevo.src.helpers.util;

import com.velvevo.s.fw.utils.stream.HStream;
import com.velvevo.s.fw.utils.stream.HVirtualStream;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.helpers.walkers.SrcFilterNodeRegExpUri;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip des descendants d'un noeud, sous le dossier pRootFolderName s'il est donné, ou du noeud
 * lui-même s'il est un fichier ; les noeuds que le filtre refuse sont laissés de côté avec leurs descendants. Les noms des entrées sont en UTF-8.
 */
public class ZipperSrcFreeEncoding extends HVirtualStream {

  protected ISrcNode fRoot;
  protected String fRootFolderName;
  protected SrcFilterNodeRegExpUri fFilter;

  public ZipperSrcFreeEncoding(ISrcNode pRoot, String pRootFolderName, SrcFilterNodeRegExpUri pFilter) {
    fRoot = pRoot;
    fRootFolderName = pRootFolderName;
    fFilter = pFilter;
  }

  @Override
  public void hWriteIn(OutputStream pStream) throws Exception {
    ZipOutputStream vZip = new ZipOutputStream(pStream);
    // A file root becomes one entry under its own name, and fRootFolderName is ignored. A folder
    // root gets no entry of its own: with "site", its child "img" becomes "site/img/".
    if (fRoot.getContentStatus() == 1) xAddNode(vZip, fRoot, "");
    else xAddChildren(vZip, fRoot, fRootFolderName != null ? fRootFolderName + "/" : "");
    // finish completes the archive without closing pStream, which stays with the caller.
    vZip.finish();
  }

  protected void xAddChildren(ZipOutputStream pZip, ISrcNode pFolder, String pPrefix) throws Exception {
    for (ISrcNode vChild : pFolder.listChildrenNodes()) xAddNode(pZip, vChild, pPrefix);
  }

  protected void xAddNode(ZipOutputStream pZip, ISrcNode pNode, String pPrefix) throws Exception {
    // A rejected folder is left out together with everything under it.
    if (fFilter != null && !fFilter.isAccepted(pNode)) return;
    int vStatus = pNode.getContentStatus();
    // Any status other than 2 or 1, such as -1 for a missing node, adds nothing.
    if (vStatus == 2) {
      pZip.putNextEntry(new ZipEntry(pPrefix + pNode.getSrcName() + "/"));
      pZip.closeEntry();
      xAddChildren(pZip, pNode, pPrefix + pNode.getSrcName() + "/");
    } else if (vStatus == 1) {
      ZipEntry vEntry = new ZipEntry(pPrefix + pNode.getSrcName());
      vEntry.setTime(pNode.getLastModif());
      pZip.putNextEntry(vEntry);
      try (InputStream vIn = pNode.newInputStream(false)) {
        HStream.hWrite(vIn, pZip);
      }
      pZip.closeEntry();
    }
  }
}
