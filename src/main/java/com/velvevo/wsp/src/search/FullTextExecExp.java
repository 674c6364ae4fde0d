/*
 * Searches the workspace behind the search context for items whose main content contains a text.
 * search walks the node tree, asks xIsMatching about each item and collects one row per match.
 * init must run before search, since fText stays null until then. Rows go into a TreeSet ordered
 * by ISearchResultRow.COMPARATOR_URI, so rows with the same URI are kept once and the iterator
 * returns them in that order. Subclasses reuse the walk and replace only xIsMatching.
 */
package com.velvevo.wsp.src.search;

import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.IWspSrc;
import com.velvevo.m.bdp.item.fs.WspSrcNodeItem;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.ISrcServer;
import com.velvevo.src.helpers.walkers.SrcIteratorNode;
import com.velvevo.src.search.ISearchContext;
import com.velvevo.src.search.ISearchExecutor;
import com.velvevo.src.search.ISearchResultRow;
import com.velvevo.src.search.exp.FullText;
import com.velvevo.src.search.helpers.base.ExecutableExpBase;
import com.velvevo.src.search.helpers.util.ResultRow;
import com.velvevo.src.search.helpers.util.ResultRowSrcNode;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Rows are the items of the workspace whose main content holds the text.
 */
public class FullTextExecExp extends ExecutableExpBase {

  protected String fText = null;

  public FullTextExecExp(ISearchExecutor pExecutor) {
    super(pExecutor);
  }

  public FullTextExecExp init(FullText pExp, ISearchExecutor.IMakeExecutableExpContext pMakeContext) throws Exception {
    fText = pExp.getText();
    return this;
  }

  @Override
  public boolean isSearchable() throws Exception {
    return true;
  }

  @Override
  public Iterator<ISearchResultRow.ISearchResultRowInternal> search(ISearchContext.ISearchContextInternal pContext) throws Exception {
    SortedSet<ISearchResultRow.ISearchResultRowInternal> vListResult = new TreeSet<ISearchResultRow.ISearchResultRowInternal>(ISearchResultRow.COMPARATOR_URI);
    ISrcServer vSrcFrom = pContext.getSrcFrom();
    // Decides the row kind below: from an IWspSrc source a row keeps the node itself, and from any
    // other source it keeps only the node's URI.
    boolean vIsFromWspImpl = (vSrcFrom instanceof IWspSrc);
    IHWorkspace vWsp = vSrcFrom.getAspect(WspSrcNodeItem.WORKSPACE_ASPECT_TYPE);
    SrcIteratorNode vItNode = new SrcIteratorNode(vWsp.findNodeByUri(""));
    ISrcNode vNode = vItNode.nextNode();
    while (vNode != null) {
      // Spaces are entered; items are not, their resources are no items.
      if (vNode instanceof WspSrcNodeItem) {
        // An item node without an item definition adds no row, but it is still not entered.
        IHItemDef vItemDef = vNode.getAspect(IWspSrc.ITEMDEF_ASPECT_TYPE);
        if (vItemDef != null && xIsMatching(vItemDef))
          vListResult.add(vIsFromWspImpl ? new ResultRowSrcNode(vNode, pContext) : new ResultRow(vNode.getSrcUri(), pContext));
        vNode = vItNode.nextSiblingOrUncle();
      } else
        vNode = vItNode.nextNode();
    }
    return vListResult.iterator();
  }

  /** True when the main content of the item holds the text. */
  protected boolean xIsMatching(IHItemDef pItemDef) throws Exception {
    // try-with-resources closes the stream even when reading fails, and it accepts a null stream
    // without trying to close it.
    try (InputStream vIn = pItemDef.hGetWorkspace().hGetRepository().hGetContentAccess().hReadStream(pItemDef, null, null, null)) {
      // The whole content is decoded as UTF-8 in memory. contains is a literal, case-sensitive
      // match, and a missing content counts as no match.
      return vIn != null && new String(vIn.readAllBytes(), StandardCharsets.UTF_8).contains(fText);
    }
  }
}
