/*
 * Repository on a root folder where each sub-folder is a workspace, created lazily and kept by
 * code. It also gives access to item content: a mono item is a file, and a multi item is a folder
 * whose main resource is the file named like the item's code. Every content method resolves its
 * path through xGetFile from the item's node file and a resource path. Writes under a transaction
 * first hand the target file to the transaction for backup. hListUriRes returns resource paths
 * relative to the item folder, depth first and sorted.
 */
package com.velvevo.m.bdp.item.fs;

import com.velvevo.m.bdp.item.HReqItNet;
import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.item.IHRepository;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.itemcontent.IHContentAccess;
import com.velvevo.m.bdp.itemcontent.IHResource;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.transaction.IHTransaction;
import com.velvevo.s.co.transform.HTransformParams;
import com.velvevo.src.fs.basic.FsBasicSrcNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dépôt sur un dossier : chacun de ses sous-dossiers est un workspace. Il donne aussi l'accès au
 * contenu des items : le fichier d'un item mono, et pour un item multi (un dossier) ses ressources,
 * dont la principale porte le code de l'item.
 */
public class HRepositoryFs implements IHRepository, IHContentAccess {

  protected File fRoot;
  protected Map<String, HWorkspaceFs> fWorkspaces = new HashMap<>();
  /**
   * Declared item types in trial order; the getter returns this list itself, so it is filled from
   * outside.
   */
  protected List<IHItemType> fItemTypes = new ArrayList<>();

  public HRepositoryFs(File pRoot) {
    fRoot = pRoot;
  }

  public synchronized IHWorkspace hGetWorkspace(String pCode, boolean pLoad) {
    // A code must be a single name without a leading dot, so ".", "..", hidden folders and nested
    // paths are refused; a code without a folder also gives null.
    if (pCode == null || pCode.isEmpty() || pCode.contains("/") || pCode.startsWith(".")) return null;
    File vDir = new File(fRoot, pCode);
    if (!vDir.isDirectory()) return null;
    // Synchronized with computeIfAbsent, so every caller shares one HWorkspaceFs per code.
    return fWorkspaces.computeIfAbsent(pCode, k -> new HWorkspaceFs(this, k, vDir));
  }

  public IHContentAccess hGetContentAccess() {
    return this;
  }

  public List<IHItemType> hGetItemTypes() {
    return fItemTypes;
  }

  public IHItemType hGetItemType(String pUriSs) {
    // The first type with an equal type URI wins; a null pUriSs matches none.
    for (IHItemType vType : fItemTypes) if (vType.getUriSs().equals(pUriSs)) return vType;
    return null;
  }

  public <T> T hCreateReqItemNet(Class<T> pClass) {
    // Always creates an HReqItNet; pClass must be a type it implements, or the cast throws
    // ClassCastException.
    return pClass.cast(new HReqItNet());
  }

  /** Fichier de la ressource pUriRes de l'item (null : son contenu principal). */
  protected File xGetFile(IHItemDef pItem, String pUriRes) throws Exception {
    File vItemFile = ((FsBasicSrcNode) pItem.hGetWorkspace().findNodeByUri(pItem.getUri())).getFile();
    // For a folder item, for example ".../a/b.c", the main content is ".../a/b.c/b.c"; a mono item
    // is its own file.
    if (pUriRes == null) return vItemFile.isDirectory() ? new File(vItemFile, pItem.hGetCode()) : vItemFile;
    String vUriRes = pUriRes.startsWith("/") ? pUriRes.substring(1) : pUriRes;
    // A leading slash is dropped; an empty resource path designates the item's file or folder
    // itself.
    return vUriRes.isEmpty() ? vItemFile : new File(vItemFile, vUriRes);
  }

  public String hGetUrlFileFormat(IHItemDef pItem, String pUriRes, HTransformParams pParams, IHTransaction pTransaction) throws Exception {
    File vFile = xGetFile(pItem, pUriRes);
    // Null when the file does not exist; the canonical path resolves ".." and links.
    return vFile.exists() ? vFile.getCanonicalPath() : null;
  }

  public IHResource hGetResource(IHItemDef pItem, String pUriRes, HTransformParams pParams, IHTransaction pTransaction) throws Exception {
    final File vFile = xGetFile(pItem, pUriRes);
    // Folders and missing files have no resource.
    if (!vFile.isFile()) return null;
    return new IHResource() {
      public InputStream hGetInputStream() throws Exception {
        return new FileInputStream(vFile);
      }

      public long hGetLength() {
        return vFile.length();
      }

      public Date hGetLastModif() {
        return new Date(vFile.lastModified());
      }

      public String hGetContentType() {
        String vType = URLConnection.guessContentTypeFromName(vFile.getName());
        // Falls back to a generic binary type when the file name gives none.
        return vType != null ? vType : "application/octet-stream";
      }
    };
  }

  public InputStream hReadStream(IHItemDef pItem, String pUriRes, HTransformParams pParams, IHTransaction pTransaction) throws Exception {
    File vFile = xGetFile(pItem, pUriRes);
    return vFile.isFile() ? new FileInputStream(vFile) : null;
  }

  public void hWrite(IHItemDef pItem, String pUriRes, InputStream pStream, IHTransaction pTransaction) throws Exception {
    File vFile = xGetFile(pItem, pUriRes);
    // The backup is taken before any change, so a rollback can restore the previous state.
    if (pTransaction != null) ((HTransactionFs) pTransaction).hBackup(vFile);
    // A null stream means a folder is created, not a file.
    if (pStream == null) {
      vFile.mkdirs();
    } else {
      vFile.getParentFile().mkdirs();
      // Parent folders are created first, and an existing file is overwritten.
      Files.copy(pStream, vFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  public void hListUriRes(List<String> pList, IHItemDef pItem, String pUriResParent, boolean pFilesOnly, IHTransaction pTransaction) throws Exception {
    File vItemFile = xGetFile(pItem, "");
    // The offset is the length of the item folder path, so listed paths keep their leading
    // separator: ".../b.c/img/x.png" is listed as "/img/x.png".
    xListUriRes(pList, pUriResParent != null ? xGetFile(pItem, pUriResParent) : vItemFile, vItemFile.getPath().length(), pFilesOnly);
  }

  protected void xListUriRes(List<String> pList, File pDir, int pOffset, boolean pFilesOnly) {
    String[] vNames = pDir.list();
    // A missing folder or a plain file lists nothing.
    if (vNames == null) return;
    // Sorting by name makes the output order independent of the file system.
    Arrays.sort(vNames);
    for (String vName : vNames) {
      File vFile = new File(pDir, vName);
      String vUriRes = vFile.getPath().substring(pOffset).replace(File.separatorChar, '/');
      if (vFile.isDirectory()) {
        // Folders get a trailing slash and come just before their own contents; with pFilesOnly
        // only files are listed, though folders are still descended.
        if (!pFilesOnly) pList.add(vUriRes + "/");
        xListUriRes(pList, vFile, pOffset, pFilesOnly);
      } else pList.add(vUriRes);
    }
  }
}
