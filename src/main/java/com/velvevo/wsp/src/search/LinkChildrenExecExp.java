/*
 * Adds a row for each item that the start item refers to, read from its item cache, with no
 * recursion into those items. The cache gives its attributes as one flat array with four slots per
 * attribute, and only entries whose first slot is "Ref" are used.
 */
package com.velvevo.wsp.src.search;

import com.velvevo.m.bdp.item.fs.WspSrcNodeItem;
import com.velvevo.m.bdp.item.fs.XItemCache;
import com.velvevo.src.search.ISearchContext;
import com.velvevo.src.search.ISearchExecutor;
import com.velvevo.src.search.ISearchResultRow;
import com.velvevo.src.search.exp.LinkChildren;
import com.velvevo.src.search.helpers.util.ResultRow;
import com.velvevo.src.search.helpers.util.ResultRowSrcNode;

import java.util.SortedSet;

/**
 * One-step form of LinkDescExecExp: rows are the start node plus the items its "Ref" attributes
 * point to, with no recursion.
 */
public class LinkChildrenExecExp extends LinkDescExecExp {

  public LinkChildrenExecExp(ISearchExecutor pExecutor) {
    super(pExecutor);
  }

  public LinkChildrenExecExp init(LinkChildren pExp, ISearchExecutor.IMakeExecutableExpContext pMakeContext) throws Exception {
    fStartPath = pExp.getStartPath();
    return this;
  }

  @Override
  protected void xAddLinks(SortedSet<ISearchResultRow.ISearchResultRowInternal> pListResult, WspSrcNodeItem pStart, boolean pIsFromWspImpl, ISearchContext.ISearchContextInternal pContext) throws Exception {
    XItemCache vItemCache = pStart.xGetItemCacheData().getItemCache();
    synchronized (vItemCache.getWsp()) {
      Object[] vAttrs = vItemCache.hGetAttrs();
      // With no attributes, nothing is added.
      if (vAttrs != null)
        for (int i = 0; i < vAttrs.length; i += 4) {
          // == compares references, so an entry matches only when its kind is the same String
          // instance as the interned literal "Ref".
          if (vAttrs[i] == "Ref") {
            WspSrcNodeItem vPtdSrc = ((XItemCache.XRef) vAttrs[i + 3]).fPtd.getSource();
            // Two references to the same item give one row, because the set keeps one row per
            // comparator key.
            pListResult.add(pIsFromWspImpl ? new ResultRowSrcNode(vPtdSrc, pContext) : new ResultRow(vPtdSrc.getSrcUri(), pContext));
          }
        }
    }
  }
}
