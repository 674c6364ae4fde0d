/*
 * Presents a folder as a workspace source tree whose nodes are typed by their uri, and answers
 * item queries on it. A cache of links between items is rebuilt from the XML content of every item
 * whenever the tree's last-modification stamp changes. xFillNet reads that cache to build item
 * networks, and hMoveItem reads it to find the items to rewrite after a rename. Writes go through
 * HTransactionFs transactions, which this class opens, commits by discarding backups and rolls
 * back by restoring them. The link cache is guarded by this object's monitor.
 */
package com.velvevo.m.bdp.item.fs;

import com.velvevo.m.bdp.facet.IFacetCache;
import com.velvevo.m.bdp.item.HItemDef;
import com.velvevo.m.bdp.item.HItemDefVersNet;
import com.velvevo.m.bdp.item.HQCode;
import com.velvevo.m.bdp.item.HReqItNet;
import com.velvevo.m.bdp.item.IHItem;
import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.item.IHRepository;
import com.velvevo.m.bdp.item.IHReqItNet;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.UriHelper;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.IHModule;
import com.velvevo.m.bdp.module.rename.HRenamingPlan;
import com.velvevo.m.bdp.module.rename.IHModuleRename;
import com.velvevo.m.bdp.module.rename.IHRenamingPlan;
import com.velvevo.m.bdp.module.rename.uii.HModuleRenameUii;
import com.velvevo.m.bdp.transaction.IHTransaction;
import com.velvevo.m.co.user.IWUser;
import com.velvevo.s.co.transform.HTransformParams;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.fs.basic.FsBasicSrcNode;
import com.velvevo.src.fs.basic.FsBasicSystem;
import com.velvevo.src.helpers.walkers.SrcIteratorNode;
import com.velvevo.src.search.ISearchDataProvider;
import com.velvevo.src.search.ISearchExecutableExp;
import com.velvevo.src.search.ISearchExp;
import com.velvevo.src.search.ISearchResultRow;
import com.velvevo.src.search.helpers.util.SearchContext;
import com.velvevo.src.search.helpers.util.SearchRequestCompiled;
import com.velvevo.wsp.src.search.SearchExecutorWsp;

import eu.velvevo.fw.log.LogMgr;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Workspace sur un dossier du dépôt : ses sous-dossiers sont des espaces, ses fichiers et dossiers
 * dont le nom porte une extension sont des items.
 */
public class HWorkspaceFs extends FsBasicSystem implements IHWorkspace {

  /** Code du module de renommage des types d'items. */
  public static final String CODEMODULE_RENAME = "rename";

  protected HRepositoryFs fRepository;
  protected String fCode;
  /** Liens des items, par uri, et la date des fichiers qu'ils reflètent. */
  protected Map<String, XItemCache> fItemCaches = null;
  /**
   * Stamp of the tree when fItemCaches was built; -1, together with the null map, forces a build
   * on first use.
   */
  protected long fItemCachesStamp = -1;
  /**
   * Created with this workspace; hSearch uses it both to compile expressions and to find the data
   * providers of result columns.
   */
  protected SearchExecutorWsp fSearchExecutor = new SearchExecutorWsp(this);

  public HWorkspaceFs(HRepositoryFs pRepository, String pCode, File pDir) {
    super(pRepository);
    fRepository = pRepository;
    fCode = pCode;
    // The folder root is set after the super constructor, which receives only the repository.
    fRoot = pDir;
  }

  public String hGetCode() {
    return fCode;
  }

  public IHRepository hGetRepository() {
    return fRepository;
  }

  @Override
  protected ISrcNode xNewNode(String pUri, File pFile) {
    // The root uri and space uris fall to the default branch, so both become WspSrcNodeSpace; a
    // resource node is also a WspSrcNodeItem, by subclassing.
    switch (WspSrcUtil.getWspNodeType(pUri)) {
      case item: return new WspSrcNodeItem(this, pUri, pFile);
      case resource: return new WspSrcNodeRes(this, pUri, pFile);
      default: return new WspSrcNodeSpace(this, pUri, pFile);
    }
  }

  public IHItemType hGetItemType(String pUriSs) {
    return fRepository.hGetItemType(pUriSs);
  }

  public boolean hGetUseHistory() {
    return false;
  }

  /** Les droits ne sont pas gérés ici : tout utilisateur a tous les droits. */
  public boolean hCheckRight(IWUser pUser, String pRight) {
    return true;
  }

  public IHItemDef hGetItemDef(String pUri, IHTransaction pTransaction) throws Exception {
    return hGetItem(pUri, pTransaction);
  }

  public IHItem hGetItem(String pUri, IHTransaction pTransaction) throws Exception {
    // A new HItemDef is built on every call without checking that the item exists; pTransaction is
    // not used.
    return new HItemDef(this, pUri);
  }

  public IHItem hCreateItem(IHTransaction pTransaction, String pSpace, String pCode) throws Exception {
    // The uri is built from space and code alone; nothing is written until content is stored
    // through the transaction.
    return new HItemDef(this, HQCode.hBuildUri(new StringBuilder(), pSpace, pCode).toString());
  }

  /** Réseau de l'item : pour chaque requête, les items liés, sur pDepth niveaux de plus. */
  public HItemDefVersNet hGetItemDefVersNet(String pSpace, String pCode, IHReqItNet[] pReqs, int pDepth, IHTransaction pTransaction) throws Exception {
    HItemDefVersNet vNet = new HItemDefVersNet(hGetItemDef(HQCode.hBuildUri(new StringBuilder(), pSpace, pCode).toString(), pTransaction));
    // The root's uri is marked visited first, so a link back to it is listed but not expanded
    // again.
    Set<String> vVisited = new HashSet<>();
    vVisited.add(vNet.hGetItemDef().getUri());
    // The cache graph is read under the workspace lock, which xGetItemCache also takes, so no
    // rebuild can replace it during the walk.
    synchronized (this) {
      xFillNet(vNet, pReqs, pDepth, vVisited);
    }
    return vNet;
  }

  protected void xFillNet(HItemDefVersNet pNet, IHReqItNet[] pReqs, int pDepth, Set<String> pVisited) throws Exception {
    // An unknown uri gets an empty cache, so an item with no links yields a network without links
    // rather than an error.
    XItemCache vCache = xGetItemCache(pNet.hGetItemDef().getUri());
    for (IHReqItNet vReqItNet : pReqs) {
      HReqItNet vReq = (HReqItNet) vReqItNet;
      // Linked items are deduplicated in first-found order, so two matching references to one
      // target give a single link.
      Set<XItemCache> vLinked = new java.util.LinkedHashSet<>();
      // A positive request type follows outgoing references: each entry of the attribute array
      // takes four slots, with the namespace at i+1, the name at i+2 and the XRef at i+3. A type
      // of zero matches nothing.
      if (vReq.fType > 0 && vCache.hGetAttrs() != null) {
        Object[] vAttrs = vCache.hGetAttrs();
        for (int i = 0; i < vAttrs.length; i += 4) {
          if (vReq.hIsMatching((String) vAttrs[i + 1], (String) vAttrs[i + 2])) vLinked.add(((XItemCache.XRef) vAttrs[i + 3]).fPtd);
        }
      } else if (vReq.fType < 0) {
        // A negative type follows incoming references: for each link in this item's pointer chain,
        // the pointing item's attributes are searched for the entry holding that very link, by
        // identity, so that its namespace and name can be matched. The pointing item always has
        // attributes, since hAddRef fills both sides at once.
        for (XItemCache.XLink vPointer = vCache.getFirstPointer(); vPointer != null; vPointer = vPointer.fNextPointer) {
          Object[] vAttrs = vPointer.fItem.hGetAttrs();
          for (int i = 0; i < vAttrs.length; i += 4) {
            if (vAttrs[i + 3] == vPointer && vReq.hIsMatching((String) vAttrs[i + 1], (String) vAttrs[i + 2])) vLinked.add(vPointer.fItem);
          }
        }
      }
      for (XItemCache vItem : vLinked) {
        HItemDefVersNet vSub = new HItemDefVersNet(hGetItemDef(vItem.getUri(), null));
        pNet.hGetLinks().add(new HItemDefVersNet.XNetLink(vReq.fType, vSub));
        // Every linked item is listed, but it is expanded only while depth remains and only the
        // first time it is met. With pDepth 0 only the root's direct links are listed; with pDepth
        // 1 each of those also gets its own links, which stay unexpanded.
        if (pDepth > 0 && pVisited.add(vItem.getUri())) xFillNet(vSub, pReqs, pDepth - 1, pVisited);
      }
    }
  }

  /**
   * Liens de l'item d'uri pUri. Ils sont relus de tous les items du workspace dès qu'un fichier a
   * changé ; ceux des ressources d'un item multi sont ceux de l'item.
   */
  public synchronized XItemCache xGetItemCache(String pUri) throws Exception {
    // The stamp covers every file under the root, so any change anywhere throws the whole cache
    // away and rescans all items.
    long vStamp = getStartSrcNode().getLastModifWithChildren();
    if (fItemCaches == null || vStamp != fItemCachesStamp) {
      fItemCaches = new HashMap<>();
      fItemCachesStamp = vStamp;
      SrcIteratorNode vIt = new SrcIteratorNode(getStartSrcNode());
      for (ISrcNode vNode = vIt.nextNode(); vNode != null; vNode = vIt.nextNode()) {
        // Only item and resource nodes whose content status is exactly 1 are scanned.
        if (!(vNode instanceof WspSrcNodeItem) || vNode.getContentStatus() != 1) continue;
        // The uri keeps only space and code, so a resource's references are added to the cache of
        // the item that owns it.
        String vUri = HQCode.hBuildUri(new StringBuilder(), HQCode.hGetSpaceFromUri(vNode.getSrcUri()), HQCode.hGetCodeFromUri(vNode.getSrcUri())).toString();
        XItemCache vCache = fItemCaches.computeIfAbsent(vUri, k -> new XItemCache(this, k));
        // Each refUri attribute in the rename namespace becomes a candidate link; hScan closes the
        // stream it is given.
        for (String[] vRef : new XItemScan(HModuleRenameUii.ATT_REFUII_NS, "refUri").hScan(vNode.newInputStream(true)).fRefs) {
          String vUriPtd = UriHelper.extractUriFromRefUri(vRef[2]);
          // A reference counts only if its target node has a content status above 0. The target's
          // cache is created here, so its pointer chain exists even before that item is scanned.
          if (findNodeByUri(vUriPtd).getContentStatus() > 0) vCache.hAddRef(vRef[0], vRef[1], fItemCaches.computeIfAbsent(vUriPtd, k -> new XItemCache(this, k)));
        }
      }
    }
    // The requested uri is added to the map if absent, so callers always receive a cache, empty
    // for an item with no links.
    return fItemCaches.computeIfAbsent(pUri, k -> new XItemCache(this, k));
  }

  /**
   * Renomme l'item pSrc en pDst par le module de renommage (code "rename") de son type (sans lui,
   * ses fichiers sont copiés tels quels), puis réécrit, chacun par son propre module, les items qui
   * pointaient vers lui ; le tout dans une transaction, annulée en cas d'échec.
   */
  public void hMoveItem(IHItemDef pSrc, IHItemDef pDst, IWUser pUser) throws Exception {
    // The rename module is looked up from the source item's type before anything is written.
    IHModuleRename vModule = xGetModuleRename(pSrc);
    IHRenamingPlan vPlan = new HRenamingPlan().hAddRenaming(pSrc.hGetSpace(), pSrc.hGetCode(), pDst.hGetSpace(), pDst.hGetCode());
    List<IHItemDef> vPointers = new ArrayList<>();
    // Pointing items are collected before the transaction starts, because the rename changes files
    // and the next cache read would rebuild without the links to the old uri. Self-references are
    // skipped, since the moved item is handled by the rename itself.
    synchronized (this) {
      for (XItemCache.XLink vPointer = xGetItemCache(pSrc.getUri()).getFirstPointer(); vPointer != null; vPointer = vPointer.fNextPointer) {
        if (!vPointer.fItem.getUri().equals(pSrc.getUri())) vPointers.add(hGetItemDef(vPointer.fItem.getUri(), null));
      }
    }
    // The transaction comes from the destination workspace, and the cast further down requires it
    // to be an HTransactionFs.
    IHTransaction vTransaction = pDst.hGetWorkspace().hTransactionOpen();
    try {
      if (vModule != null) vModule.hRenameItem(vPlan, pSrc, pDst, pUser, 0, vTransaction);
      else {
        // Without a rename module, content is copied as is: the list starts with an empty uri,
        // then receives every resource uri of the item, folders included, and each is read and
        // written to the destination.
        List<String> vUrisRes = new ArrayList<>(List.of(""));
        fRepository.hGetContentAccess().hListUriRes(vUrisRes, pSrc, null, false, vTransaction);
        for (String vUriRes : vUrisRes) {
          try (InputStream vIn = fRepository.hGetContentAccess().hReadStream(pSrc, vUriRes, null, vTransaction)) {
            fRepository.hGetContentAccess().hWrite(pDst, vUriRes, vIn, vTransaction);
          }
        }
      }
      ((HTransactionFs) vTransaction).hDelete(((FsBasicSrcNode) findNodeByUri(pSrc.getUri())).getFile());
      for (IHItemDef vItem : vPointers) {
        IHModuleRename vModulePointer = xGetModuleRename(vItem);
        // Each pointing item is rewritten in place, as both source and target, by its own type's
        // rename module with the same plan; an item whose type has no such module keeps its old
        // reference.
        if (vModulePointer != null) vModulePointer.hRenameItem(vPlan, vItem, vItem, pUser, 0, vTransaction);
      }
      pDst.hGetWorkspace().hTransactionCommit(vTransaction);
    } catch (Exception e) {
      // Any failure in renaming, copying, deleting or rewriting undoes all files written so far
      // before the exception is rethrown.
      pDst.hGetWorkspace().hTransactionRollback(vTransaction);
      throw e;
    }
  }

  protected IHModuleRename xGetModuleRename(IHItemDef pItem) throws Exception {
    IHItemType vType = pItem.hGetWorkspace().hGetItemType(pItem.getUriSs());
    // A type without a module of that code, or whose module is not an IHModuleRename, gives null,
    // which hMoveItem treats as a plain copy.
    IHModule vModule = vType != null ? vType.hGetModule(CODEMODULE_RENAME) : null;
    return vModule instanceof IHModuleRename ? (IHModuleRename) vModule : null;
  }

  /**
   * Recherche pExp depuis la racine du workspace : une ligne par noeud trouvé, rangées par uri, avec
   * en colonne i la donnée de clé pKeysData[i] (null si l'exécuteur ne la fournit pas).
   */
  public List<ISearchResultRow> hSearch(ISearchExp pExp, String... pKeysData) throws Exception {
    SearchRequestCompiled vRequest = new SearchRequestCompiled(pExp, pKeysData);
    ISearchExecutableExp vExp = fSearchExecutor.makeExecutableExp(pExp, null);
    // A null or non-searchable expression is an error rather than an empty result.
    if (vExp == null || !vExp.isSearchable()) throw LogMgr.newException("Expression de recherche non exécutable : " + pExp);
    List<ISearchResultRow> vRows = new ArrayList<>();
    // Rows come in the order that the executor's iterator yields them.
    for (Iterator<ISearchResultRow.ISearchResultRowInternal> vIt = vExp.search(new SearchContext(vRequest, getStartSrcNode())); vIt.hasNext();) {
      ISearchResultRow.ISearchResultRowInternal vRow = vIt.next();
      for (int i = 0; i < pKeysData.length; i++) {
        // A key with no data provider leaves its column untouched.
        ISearchDataProvider vProvider = fSearchExecutor.getDataProvider(pKeysData[i]);
        if (vProvider != null) vRow.setData(i, vProvider.getData(pKeysData[i], vRow));
      }
      vRows.add(vRow);
    }
    return vRows;
  }

  public IFacetCache getFacetCache(IHItemDef pItem, String pIdSubItem, HTransformParams pParams) throws Exception {
    return new HFacetCacheFs(this, pItem, pIdSubItem, pParams);
  }

  public IHTransaction hTransactionOpen() {
    // Each call returns a fresh, empty transaction; nothing is locked or written when it opens.
    return new HTransactionFs();
  }

  /**
   * Commit only drops the backups, since each write has already gone to disk; a later rollback of
   * the same transaction then restores nothing.
   */
  public void hTransactionCommit(IHTransaction pTransaction) {
    ((HTransactionFs) pTransaction).fBackups.clear();
  }

  /**
   * Rollback restores backed-up contents in reverse order, deletes what did not exist before, then
   * empties the backups.
   */
  public void hTransactionRollback(IHTransaction pTransaction) throws Exception {
    ((HTransactionFs) pTransaction).hRollback();
  }

  /** Supprime un fichier ou un dossier et tout son contenu. */
  public static void hDelete(File pFile) {
    // Children are deleted before their folder, since a non-empty folder cannot be deleted.
    // Nothing is backed up, and a path that cannot be deleted is left in place without an error.
    File[] vChildren = pFile.listFiles();
    if (vChildren != null) for (File vChild : vChildren) hDelete(vChild);
    pFile.delete();
  }
}
