/*
 * Builds workspace-specific executable search expressions and supplies per-row item data for five
 * data keys. makeExecutableExp maps each supported expression class to its executor and
 * initialises it. getDataProvider returns one shared provider for the item keys. When that
 * provider is asked for one key, it fills the row's columns for every item key the request uses,
 * reading the item definition, its item type and that type's XUL module, and returns the value for
 * the key asked.
 */
package com.velvevo.wsp.src.search;

import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.item.IWspSrc;
import com.velvevo.m.bdp.item.fs.HWorkspaceFs;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.xul.HModuleXul;
import com.velvevo.src.search.ISearchDataProvider;
import com.velvevo.src.search.ISearchExecutableExp;
import com.velvevo.src.search.ISearchExecutor;
import com.velvevo.src.search.ISearchExp;
import com.velvevo.src.search.ISearchRequestCompiled;
import com.velvevo.src.search.ISearchResultRow;
import com.velvevo.src.search.exp.FullText;
import com.velvevo.src.search.exp.LinkAsc;
import com.velvevo.src.search.exp.LinkChildren;
import com.velvevo.src.search.exp.LinkDesc;
import com.velvevo.src.search.exp.LinkParents;
import com.velvevo.src.search.exp.LinkParentsOutOfFolder;
import com.velvevo.wsp.src.search.exp.ItemSrcType;

public class SearchExecutorWsp implements ISearchExecutor {

  public static final String DATAKEY_TITLE    = "item_title";
  public static final String DATAKEY_ITEMSTATUS    = "item_status";
  public static final String DATAKEY_ITEMSGN    = "item_sgn";
  public static final String DATAKEY_UIPACK    = "item_uiPack";
  public static final String DATAKEY_UIMODEL   = "item_uiModel";

  /**
   * Shared by every key and every row, and holds no per-row state.
   */
  protected static ISearchDataProvider sItemDataProvider = new ISearchDataProvider() {

    @Override
    public Object getData(String pKeyData, ISearchResultRow.ISearchResultRowInternal pRow) throws Exception {
      // Returns null when the node has no item definition or its type cannot be found.
      IHItemDef vItemDef = pRow.getSrcNode().getAspect(IWspSrc.ITEMDEF_ASPECT_TYPE);
      Object vResult = null;
      if (vItemDef != null) {
        IHItemType vItemType = vItemDef.hGetWorkspace().hGetItemType(vItemDef.getUriSs());
        if (vItemType != null) {
          ISearchRequestCompiled.ISearchRequestCompiledInternal vReq = (ISearchRequestCompiled.ISearchRequestCompiledInternal) pRow.getContext().getRequest();
          // A negative index means the request does not use this key, so no column is written.
          int vIdx = vReq.getIndexForKeyData(DATAKEY_TITLE);
          if (vIdx >= 0) {
            pRow.setData(vIdx, vItemDef.hGetTitle());
            if (pKeyData.equals(DATAKEY_TITLE))
              vResult = vItemDef.hGetTitle();
          }
          vIdx = vReq.getIndexForKeyData(DATAKEY_ITEMSTATUS);
          if (vIdx >= 0) {
            Integer vSt = vItemDef.hGetStatus();
            pRow.setData(vIdx, vSt);
            if (pKeyData.equals(DATAKEY_ITEMSTATUS))
              vResult = vSt;
          }
          vIdx = vReq.getIndexForKeyData(DATAKEY_ITEMSGN);
          if (vIdx >= 0) {
            pRow.setData(vIdx, vItemDef.hGetSignature());
            if (pKeyData.equals(DATAKEY_ITEMSGN))
              vResult = vItemDef.hGetSignature();
          }
          vIdx = vReq.getIndexForKeyData(DATAKEY_UIMODEL);
          int vIdx2 = vReq.getIndexForKeyData(DATAKEY_UIPACK);
          if (vIdx >= 0 || vIdx2 >= 0) {
            // Both UI keys come from the type's XUL module; without one their columns are left
            // unset and null is returned for them.
            HModuleXul vModule = vItemType.hGetModuleByClass(HModuleXul.class);
            if (vModule != null) {
              if (vIdx >= 0)
                pRow.setData(vIdx, vModule.hGetModel(null));
              if (vIdx2 >= 0)
                pRow.setData(vIdx2, vModule.hGetPackage(null));
              if (pKeyData.equals(DATAKEY_UIMODEL))
                vResult = vModule.hGetModel(null);
              if (pKeyData.equals(DATAKEY_UIPACK))
                vResult = vModule.hGetPackage(null);
            }
          }
        }
      }
      return vResult;
    }
  };

  /**
   * Workspace given at construction.
   */
  protected HWorkspaceFs fWsp = null;

  public SearchExecutorWsp(HWorkspaceFs pWsp) {
    super();
    this.fWsp = pWsp;
  }

  @Override
  public boolean isCoalescable(ISearchExecutor pOtherExecutor, ISearchExp pExp, IMakeExecutableExpContext pMakeContext) throws Exception {
    return false;
  }

  @Override
  public boolean isOptimizedForBooleanExp() {
    return false;
  }

  @Override
  public ISearchExecutableExp makeExecutableExp(ISearchExp pExp, IMakeExecutableExpContext pMakeContext) throws Exception {
    // Matching is on the exact class, so a subclass of a supported expression falls through to
    // null.
    Class<?> vClass = pExp.getClass();
    if (vClass == ItemSrcType.class)
      return new ItemSrcTypeExecExp(this).init((ItemSrcType) pExp, pMakeContext);
    if (vClass == FullText.class)
      return new FullTextExecExp(this).init((FullText) pExp, pMakeContext);
    if (vClass == LinkDesc.class)
      return new LinkDescExecExp(this).init((LinkDesc) pExp,pMakeContext);
    if (vClass == LinkChildren.class)
      return new LinkChildrenExecExp(this).init((LinkChildren) pExp,pMakeContext);
    if (vClass == LinkAsc.class)
      return new LinkAscExecExp(this).init((LinkAsc) pExp,pMakeContext);
    if (vClass == LinkParents.class)
      return new LinkParentsExecExp(this).init((LinkParents) pExp,pMakeContext);
    if (vClass == LinkParentsOutOfFolder.class)
      return new LinkParentsOutOfFolderExecExp(this).init((LinkParentsOutOfFolder) pExp,pMakeContext);
    // Null signals that this executor cannot run the expression.
    return null;
  }


  @Override
  public ISearchDataProvider getDataProvider(String pKeyData) throws Exception {
    // Any other key gets null, so only these five are served here.
    if (pKeyData.equals(DATAKEY_TITLE) || pKeyData.equals(DATAKEY_ITEMSGN) || pKeyData.equals(DATAKEY_ITEMSTATUS) || pKeyData.equals(DATAKEY_UIMODEL) || pKeyData.equals(DATAKEY_UIPACK))
      return sItemDataProvider;
    return null;
  }


}
