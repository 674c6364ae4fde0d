/*
 * Reuses the walk and rows of FullTextExecExp but matches on the item type alone. init stores the
 * uriSs of the ItemSrcType expression, and xIsMatching compares it with each item's uriSs, so no
 * content is read.
 */
package com.velvevo.wsp.src.search;

import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.src.search.ISearchExecutor;
import com.velvevo.wsp.src.search.exp.ItemSrcType;

/**
 * Rows are the items of the workspace of one item type: the walk of FullTextExecExp, with the
 * item type as filter.
 */
public class ItemSrcTypeExecExp extends FullTextExecExp {

  protected String fUriSs = null;

  public ItemSrcTypeExecExp(ISearchExecutor pExecutor) {
    super(pExecutor);
  }

  public ItemSrcTypeExecExp init(ItemSrcType pExp, ISearchExecutor.IMakeExecutableExpContext pMakeContext) throws Exception {
    fUriSs = pExp.getUriSs();
    return this;
  }

  @Override
  protected boolean xIsMatching(IHItemDef pItemDef) throws Exception {
    // Exact, case-sensitive comparison. fText stays null in this class, because only this method
    // uses a stored value.
    return fUriSs.equals(pItemDef.getUriSs());
  }
}
