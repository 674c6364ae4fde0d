/*
 * Finds items outside a folder that point at any item inside it. search evaluates the start URI,
 * walks the subtree under the start node with SrcIteratorNode, and for each plain item gathers its
 * pointers through xAddLinks. That method drops pointers whose source lies under the start URI.
 * Results go into a URI-ordered set, so each URI appears once and the start node itself is not
 * added as a row.
 */
package com.velvevo.wsp.src.search;

import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.IWspSrc;
import com.velvevo.m.bdp.item.fs.WspSrcNodeItem;
import com.velvevo.m.bdp.item.fs.WspSrcNodeRes;
import com.velvevo.m.bdp.item.fs.WspSrcNodeSpace;
import com.velvevo.m.bdp.item.fs.XItemCache;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.ISrcServer;
import com.velvevo.src.feature.uris.SrcFeatureUris;
import com.velvevo.src.helpers.walkers.SrcIteratorNode;
import com.velvevo.src.search.ISearchContext;
import com.velvevo.src.search.ISearchExecutor;
import com.velvevo.src.search.ISearchFunction;
import com.velvevo.src.search.ISearchResultRow;
import com.velvevo.src.search.exp.LinkParentsOutOfFolder;
import com.velvevo.src.search.func.ImmutableFunc;
import com.velvevo.src.search.helpers.base.ExecutableExpBase;
import com.velvevo.src.search.helpers.util.ResultRow;
import com.velvevo.src.search.helpers.util.ResultRowSrcNode;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class LinkParentsOutOfFolderExecExp extends ExecutableExpBase {

  /**
   * Stays the empty string until init sets it.
   */
  protected ISearchFunction fStartPath = ImmutableFunc.EMPTYSTRING;

  public LinkParentsOutOfFolderExecExp(ISearchExecutor pExecutor) {
    super(pExecutor);
  }

  public LinkParentsOutOfFolderExecExp init(LinkParentsOutOfFolder pExp, ISearchExecutor.IMakeExecutableExpContext pMakeContext) throws Exception {
    fStartPath = pExp.getStartPath();
    return this;
  }

  @Override
  public boolean isSearchable() throws Exception {
    return true;
  }

  @Override
  public Iterator<ISearchResultRow.ISearchResultRowInternal> search(ISearchContext.ISearchContextInternal pContext) throws Exception {
    SortedSet<ISearchResultRow.ISearchResultRowInternal> vListResult = new TreeSet<ISearchResultRow.ISearchResultRowInternal>(ISearchResultRow.COMPARATOR_URI);
    String vUri = fStartPath.evaluate(pContext).toString();
    ISrcServer vSrcFrom = pContext.getSrcFrom();
    boolean vIsFromWspImpl = (vSrcFrom instanceof IWspSrc);
    IHWorkspace vWsp = vSrcFrom.getAspect(WspSrcNodeItem.WORKSPACE_ASPECT_TYPE);
    ISrcNode vStartNode = vWsp.findNodeByUri(vUri);
    SrcIteratorNode vItNode = new SrcIteratorNode(vStartNode);
    ISrcNode vCurrentNode = vItNode.nextNode();
    while (vCurrentNode != null) {
      Class<?> vClass = vCurrentNode.getClass();
      // Exact class tests are used, so subclasses of these node types fall to the last branch.
      if (vClass == WspSrcNodeSpace.class) {
        // Space nodes are entered so the items under them are reached.
        vCurrentNode = vItNode.nextNode();
        continue;
      } else if (vClass == WspSrcNodeItem.class) {
        xAddLinks(vListResult, (WspSrcNodeItem) vCurrentNode, vIsFromWspImpl, pContext, vUri);
        // After an item is handled its children are skipped, moving on to the next sibling or a
        // sibling of an ancestor.
        vCurrentNode = vItNode.nextSiblingOrUncle();
      } else
        vCurrentNode = vItNode.nextSiblingOrUncle();
    }

    // The start node is handled again when it is a plain item; rows it adds that already exist are
    // dropped by the set.
    if (vStartNode instanceof WspSrcNodeItem && !(vStartNode instanceof WspSrcNodeRes))
      xAddLinks(vListResult, (WspSrcNodeItem) vStartNode, vIsFromWspImpl, pContext, vUri);
    return vListResult.iterator();
  }

  protected void xAddLinks(SortedSet<ISearchResultRow.ISearchResultRowInternal> pListResult, WspSrcNodeItem pStart, boolean pIsFromWspImpl, ISearchContext.ISearchContextInternal pContext, String pUriFolder) throws Exception {
    XItemCache vItemCache = pStart.xGetItemCacheData().getItemCache();
    synchronized (vItemCache.getWsp()) {
      for (XItemCache.XLink vPointer = vItemCache.getFirstPointer(); vPointer != null; vPointer = vPointer.fNextPointer) {
        // The start URI is passed as pUriFolder, so a pointer from an item under that folder is
        // ignored and only links from outside remain.
        if (!SrcFeatureUris.isAncestor(pUriFolder, vPointer.fItem.getUri())) {
          WspSrcNodeItem vPtgSrc = vPointer.fItem.getSource();
          ISearchResultRow.ISearchResultRowInternal vResult = pIsFromWspImpl ? new ResultRowSrcNode(vPtgSrc, pContext) : new ResultRow(vPtgSrc.getSrcUri(), pContext);
          pListResult.add(vResult);
        }
      }
    }
  }
}
