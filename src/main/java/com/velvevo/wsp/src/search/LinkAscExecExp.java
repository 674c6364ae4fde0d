/*
 * Collects every item that points to the start item, then every item pointing to each of those, by
 * recursing over the pointer list that the workspace's item cache keeps for each item. The rows
 * land in the set handed in, and the boolean returned by add decides whether to go one level
 * further. For example, if C points to B and B points to A, starting at A adds B, then C, then C's
 * pointers; a pointer back to A or B adds nothing more.
 */
package com.velvevo.wsp.src.search;

import com.velvevo.m.bdp.item.fs.WspSrcNodeItem;
import com.velvevo.m.bdp.item.fs.XItemCache;
import com.velvevo.src.search.ISearchContext;
import com.velvevo.src.search.ISearchExecutor;
import com.velvevo.src.search.ISearchResultRow;
import com.velvevo.src.search.exp.LinkAsc;
import com.velvevo.src.search.helpers.util.ResultRow;
import com.velvevo.src.search.helpers.util.ResultRowSrcNode;

import java.util.SortedSet;

/**
 * Mirror of LinkDescExecExp: rows are the start node plus every item pointing to it, transitively,
 * through the pointer chain of each item visited. Only the link step differs, so the search itself
 * is LinkDescExecExp's.
 */
public class LinkAscExecExp extends LinkDescExecExp {

  public LinkAscExecExp(ISearchExecutor pExecutor) {
    super(pExecutor);
  }

  public LinkAscExecExp init(LinkAsc pExp, ISearchExecutor.IMakeExecutableExpContext pMakeContext) throws Exception {
    fStartPath = pExp.getStartPath();
    return this;
  }

  @Override
  protected void xAddLinks(SortedSet<ISearchResultRow.ISearchResultRowInternal> pListResult, WspSrcNodeItem pStart, boolean pIsFromWspImpl, ISearchContext.ISearchContextInternal pContext) throws Exception {
    XItemCache vItemCache = pStart.xGetItemCacheData().getItemCache();
    // Reading the pointer list holds the workspace object's monitor. Java monitors are reentrant,
    // so a recursive call that takes the same lock does not block itself.
    synchronized (vItemCache.getWsp()) {
      // Pointers form a singly linked list through fNextPointer that ends at null, so an item that
      // nothing points to adds no row.
      for (XItemCache.XLink vPointer = vItemCache.getFirstPointer(); vPointer != null; vPointer = vPointer.fNextPointer) {
        WspSrcNodeItem vPtgSrc = vPointer.fItem.getSource();
        // Row choice: a node row for a workspace source, a URI row otherwise.
        ISearchResultRow.ISearchResultRowInternal vResult = pIsFromWspImpl ? new ResultRowSrcNode(vPtgSrc, pContext) : new ResultRow(vPtgSrc.getSrcUri(), pContext);
        // An item already in the set is not walked again, so cycles end.
        if (pListResult.add(vResult))
          xAddLinks(pListResult, vPtgSrc, pIsFromWspImpl, pContext);
      }
    }
  }
}
