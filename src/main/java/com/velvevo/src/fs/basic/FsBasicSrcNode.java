/*
 * Node of an FsBasicSystem backed by one java.io.File, which may not exist yet. Content, dates and
 * streams come straight from the file. Navigation goes back through the shared system, so every
 * node is built from its uri in the same way.
 */
package com.velvevo.src.fs.basic;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.feature.alternateurl.SrcFeatureAlternateUrl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Noeud d'un FsBasicSystem : un fichier ou un dossier.
 */
public class FsBasicSrcNode implements ISrcNode {

  protected FsBasicSystem fSystem;
  /**
   * Uri relative to the system root: "" for the root, "/a/b" below it.
   */
  protected String fUri;
  protected File fFile;

  public FsBasicSrcNode(FsBasicSystem pSystem, String pUri, File pFile) {
    fSystem = pSystem;
    fUri = pUri;
    fFile = pFile;
  }

  public File getFile() {
    return fFile;
  }

  @SuppressWarnings("unchecked")
  public <T> T getAspect(ISrcAspectDef<T> pDefinition) throws Exception {
    // The canonical file path is the only aspect given; every other definition gets null.
    if (pDefinition == SrcFeatureAlternateUrl.FILEPATH_ASPECT_TYPE) return (T) fFile.getCanonicalPath();
    return null;
  }

  public int getContentStatus() {
    // Returns 1 for a file, 2 for a folder, and -1 when nothing exists at the path;
    // ZipperSrcFreeEncoding uses these codes to choose what to zip.
    return fFile.isFile() ? 1 : fFile.isDirectory() ? 2 : -1;
  }

  public String getSrcUri() {
    return fUri;
  }

  public String getSrcName() {
    return fFile.getName();
  }

  public int getContentSize() {
    return (int) fFile.length();
  }

  public long getLastModif() {
    return fFile.lastModified();
  }

  public long getLastModifWithChildren() {
    return xLastModif(fFile);
  }

  protected static long xLastModif(File pFile) {
    long vRes = pFile.lastModified();
    File[] vChildren = pFile.listFiles();
    // listFiles gives null for a plain file, which ends the recursion. A folder therefore gets the
    // newest date found anywhere beneath it.
    if (vChildren != null) for (File vChild : vChildren) vRes = Math.max(vRes, xLastModif(vChild));
    return vRes;
  }

  public String getContentType() {
    String vType = URLConnection.guessContentTypeFromName(fFile.getName());
    // The type is guessed from the file name alone; an unknown extension gets the generic binary
    // type.
    return vType != null ? vType : "application/octet-stream";
  }

  public InputStream newInputStream(boolean pEnsureBuffered) throws Exception {
    InputStream vIn = new FileInputStream(fFile);
    return pEnsureBuffered ? new BufferedInputStream(vIn) : vIn;
  }

  public OutputStream newOutputStream(boolean pEnsureBuffered) throws Exception {
    // Missing parent folders are created first, so a node for a new path can be written at once.
    fFile.getParentFile().mkdirs();
    OutputStream vOut = new FileOutputStream(fFile);
    return pEnsureBuffered ? new BufferedOutputStream(vOut) : vOut;
  }

  public ISrcNode findNodeByUri(String pUri) throws Exception {
    return fSystem.findNodeByUri(pUri);
  }

  public List<ISrcNode> listChildrenNodes() throws Exception {
    List<ISrcNode> vRes = new ArrayList<>();
    String[] vNames = fFile.list();
    if (vNames != null) {
      Arrays.sort(vNames);
      // list gives null for a plain file, which leaves the list empty. Names are sorted to give a
      // stable order, and the root "" yields child uris such as "/name".
      for (String vName : vNames) vRes.add(fSystem.findNodeByUri(fUri + "/" + vName));
    }
    return vRes;
  }
}
