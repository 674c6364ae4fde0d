/*
 * Lists the items that point directly at a start item by replacing the link walk inherited from
 * LinkAscExecExp with one pass over the item's pointer list.
 */
package com.velvevo.wsp.src.search;

import com.velvevo.m.bdp.item.fs.WspSrcNodeItem;
import com.velvevo.m.bdp.item.fs.XItemCache;
import com.velvevo.src.search.ISearchContext;
import com.velvevo.src.search.ISearchExecutor;
import com.velvevo.src.search.ISearchResultRow;
import com.velvevo.src.search.exp.LinkParents;
import com.velvevo.src.search.helpers.util.ResultRow;
import com.velvevo.src.search.helpers.util.ResultRowSrcNode;

import java.util.SortedSet;

public class LinkParentsExecExp extends LinkAscExecExp {

  public LinkParentsExecExp(ISearchExecutor pExecutor) {
    super(pExecutor);
  }

  /**
   * Stores the start path in the inherited field and returns this for chained construction.
   */
  public LinkParentsExecExp init(LinkParents pExp, ISearchExecutor.IMakeExecutableExpContext pMakeContext) throws Exception {
    fStartPath = pExp.getStartPath();
    return this;
  }

  @Override
  protected void xAddLinks(SortedSet<ISearchResultRow.ISearchResultRowInternal> pListResult, WspSrcNodeItem pStart, boolean pIsFromWspImpl, ISearchContext.ISearchContextInternal pContext) throws Exception {
    XItemCache vItemCache = pStart.xGetItemCacheData().getItemCache();
    // The workspace lock is held while the pointer chain is read, so it is not walked mid-change
    // by code that locks the same object.
    synchronized (vItemCache.getWsp()) {
      for (XItemCache.XLink vPointer = vItemCache.getFirstPointer(); vPointer != null; vPointer = vPointer.fNextPointer) {
        WspSrcNodeItem vPtgSrc = vPointer.fItem.getSource();
        ISearchResultRow.ISearchResultRowInternal vResult = pIsFromWspImpl ? new ResultRowSrcNode(vPtgSrc, pContext) : new ResultRow(vPtgSrc.getSrcUri(), pContext);
        // No recursion here, so only first-level parents are added; a duplicate URI is dropped by
        // the set.
        pListResult.add(vResult);
      }
    }
  }
}
