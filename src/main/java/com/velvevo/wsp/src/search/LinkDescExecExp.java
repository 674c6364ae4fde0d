/*
 * Lists an item and every item reachable from it by following references, one result row per URI.
 * search resolves the evaluated start URI in the workspace, adds a row for that node, then calls
 * xAddLinks, which walks the item cache's "Ref" attributes depth first. Rows sit in a URI-ordered
 * set, so each URI appears once and the set's add result decides whether recursion continues.
 */
package com.velvevo.wsp.src.search;

import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.IWspSrc;
import com.velvevo.m.bdp.item.fs.WspSrcNodeItem;
import com.velvevo.m.bdp.item.fs.WspSrcNodeRes;
import com.velvevo.m.bdp.item.fs.XItemCache;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.ISrcServer;
import com.velvevo.src.search.ISearchContext;
import com.velvevo.src.search.ISearchExecutor;
import com.velvevo.src.search.ISearchFunction;
import com.velvevo.src.search.ISearchResultRow;
import com.velvevo.src.search.exp.LinkDesc;
import com.velvevo.src.search.func.ImmutableFunc;
import com.velvevo.src.search.helpers.base.ExecutableExpBase;
import com.velvevo.src.search.helpers.util.ResultRow;
import com.velvevo.src.search.helpers.util.ResultRowSrcNode;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class LinkDescExecExp extends ExecutableExpBase {

  /**
   * Evaluates to the empty string until init replaces it with the expression's start path.
   */
  protected ISearchFunction fStartPath = ImmutableFunc.EMPTYSTRING;

  public LinkDescExecExp(ISearchExecutor pExecutor) {
    super(pExecutor);
  }

  /**
   * Returns this so the executor can build and initialise in one expression.
   */
  public LinkDescExecExp init(LinkDesc pExp, ISearchExecutor.IMakeExecutableExpContext pMakeContext) throws Exception {
    fStartPath = pExp.getStartPath();
    return this;
  }

  @Override
  public boolean isSearchable() throws Exception {
    return true;
  }

  @Override
  public Iterator<ISearchResultRow.ISearchResultRowInternal> search(ISearchContext.ISearchContextInternal pContext) throws Exception {
    // The URI comparator makes two rows with the same URI equal, so a second add of the same item
    // returns false.
    SortedSet<ISearchResultRow.ISearchResultRowInternal> vListResult = new TreeSet<ISearchResultRow.ISearchResultRowInternal>(ISearchResultRow.COMPARATOR_URI);
    String vUri = fStartPath.evaluate(pContext).toString();
    ISrcServer vSrcFrom = pContext.getSrcFrom();
    // A workspace-backed source yields node rows; any other source yields rows built from the URI
    // alone.
    boolean vIsFromWspImpl = (vSrcFrom instanceof IWspSrc);
    IHWorkspace vWsp = vSrcFrom.getAspect(WspSrcNodeItem.WORKSPACE_ASPECT_TYPE);
    ISrcNode vStartNode = vWsp.findNodeByUri(vUri);
    ISearchResultRow.ISearchResultRowInternal vResult = vIsFromWspImpl ? new ResultRowSrcNode(vStartNode, pContext) : new ResultRow(vUri, pContext);
    vListResult.add(vResult);
    // Resource nodes pass the item test but are excluded, so only plain items are expanded.
    if (vStartNode instanceof WspSrcNodeItem && !(vStartNode instanceof WspSrcNodeRes))
      xAddLinks(vListResult, (WspSrcNodeItem) vStartNode, vIsFromWspImpl, pContext);
    return vListResult.iterator();
  }

  protected void xAddLinks(SortedSet<ISearchResultRow.ISearchResultRowInternal> pListResult, WspSrcNodeItem pStart, boolean pIsFromWspImpl, ISearchContext.ISearchContextInternal pContext) throws Exception {
    XItemCache vItemCache = pStart.xGetItemCacheData().getItemCache();
    // Java monitors are reentrant, so nested calls that lock the same workspace object do not
    // block.
    synchronized (vItemCache.getWsp()) {
      Object[] vAttrs = vItemCache.hGetAttrs();
      if (vAttrs != null)
        // Attributes come in groups of 4: the type first, the reference object last.
        for (int i = 0; i < vAttrs.length; i += 4) {
          String vType = (String) vAttrs[i];
          if (vType == "Ref") {
            XItemCache.XRef vRef = (XItemCache.XRef) vAttrs[i + 3];
            WspSrcNodeItem vPtdSrc = vRef.fPtd.getSource();
            ISearchResultRow.ISearchResultRowInternal vResult = pIsFromWspImpl ? new ResultRowSrcNode(vPtdSrc, pContext) : new ResultRow(vPtdSrc.getSrcUri(), pContext);
            // Recursing only on a new URI stops cycles: with A referencing B and B referencing A,
            // B is added and expanded, then adding A again returns false and the walk ends.
            if (pListResult.add(vResult))
              xAddLinks(pListResult, vPtdSrc, pIsFromWspImpl, pContext);
          }
        }
    }
  }

}
