/*
 * Builds the data for a page summarising one space of a workspace. xExecute reads the "<workspace
 * code>/<space>" parameter, gets the workspace from the service's repository and checks the user's
 * Read right. It then walks the space's nodes to count items and sub-spaces and, for the Ref
 * action, collects the URIs outside the space linked to its items. The results sit in fields that
 * the JSP chosen by hGetPageResultat reads through the hGet accessors, so those are only filled
 * after xExecute. A null workspace after execution means access was refused and becomes a 403
 * result.
 */
package com.velvevo.m.bdp.service.viewspace;

import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.fs.WspSrcNodeItem;
import com.velvevo.m.bdp.item.fs.WspSrcNodeSpace;
import com.velvevo.m.bdp.item.fs.XItemCache;
import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.dialog.webdav.WResultatError;
import com.velvevo.m.co.service.HSDialog;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.feature.uris.SrcFeatureUris;
import com.velvevo.src.helpers.walkers.SrcIteratorNode;

import eu.velvevo.fw.log.LogMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletResponse;

public class HSDialogViewSpace extends HSDialog{

  /**
   * viewspace_resume.jsp
   */
  public static final String CDACTION_RESUME="Resume";

  /**
   * viewspace_ref.jsp
   */
  public static final String CDACTION_REF="Ref";

  public static String sPageResultatResume = "/serv/viewspace_resume.jsp";

  public static String sPageResultatRef = "/serv/viewspace_ref.jsp";


  protected IHWorkspace fWorkspace=null;

  protected String fUri=null;

  protected String fSpace=null;

  protected String fUriPrefix=null;

  protected int fNbItems=0;

  protected int fNbSpaces=0;

  /**
   * Sorted, duplicate-free URIs of items outside the space that point to an item inside it; empty
   * after Resume, null before xExecute.
   */
  protected List fPointers=null;

  /**
   * Sorted, duplicate-free URIs outside the space that the space's items point to; empty after
   * Resume, null before xExecute.
   */
  protected List fPointeds=null;

  public HSDialogViewSpace(WServiceViewSpace pService) {
    super(pService);
  }

  /**
   * A null workspace here means the Read check failed in xExecute, so a 403 is returned; only the
   * Ref action gets the ref page, every other action gets the resume page.
   */
  public final Object hGetPageResultat(){
    if (fWorkspace == null) {
      return new WResultatError(HttpServletResponse.SC_FORBIDDEN);
    } else if (hGetCdAction().equals(CDACTION_REF)) {
      return sPageResultatRef;
    } else {
      return sPageResultatResume;
    }
  }

  public final String hGetUriPrefix(){
    return fUriPrefix;
  }

  public final String hGetSpace() {
    return fSpace;
  }

  public final String hGetUri(){
    return fUri;
  }

  public final IHWorkspace hGetWorkspace(){
    return fWorkspace;
  }

  public final int hGetNbItems() {
    return fNbItems;
  }

  public final int hGetNbSpaces() {
    return fNbSpaces;
  }

  public final List hGetPointers() {
    return fPointers;
  }

  public final List hGetPointeds() {
    return fPointeds;
  }

  protected final String wGetDefaultCdAction() {
    return CDACTION_RESUME;
  }

  protected final IHDialog xExecute() throws Exception{

    String vCdAction = hGetCdAction();
    if (vCdAction.equals(CDACTION_RESUME) || vCdAction.equals(CDACTION_REF)){
      // The param is "<workspace code>/<space>"
      String vParam = hGetParam();
      // A parameter with no '/' or with '/' first gives an offset of 0 or less, so no workspace is
      // looked up and the exception below is raised with a null prefix. Example: "wsp/a/b" gives
      // prefix "wsp" and space "a/b".
      int vOffset = vParam.indexOf('/');
      fUri = vParam;
      if (vOffset > 0) {
        fUriPrefix = vParam.substring(0,vOffset);
        fWorkspace = ((WServiceViewSpace) fService).hGetRepository(this).hGetWorkspace(fUriPrefix,true);
      }
      if (fWorkspace == null) {
        throw LogMgr.newException("Le workspace '" + fUriPrefix + "' est inconnu.");
      }
      // Clearing the workspace makes hGetPageResultat answer 403; counts stay at zero and both
      // lists stay null.
      if (!fWorkspace.hCheckRight(hGetUser(), "Read")) {
        fWorkspace=null;
        return this;
      }
      // With "wsp/a/b" the space URI becomes "/a/b"; with "wsp/" it becomes "/", the workspace
      // root.
      fSpace = vParam.substring(vOffset  + 1);
      String vUriSpace = "/" + fSpace;
      SrcIteratorNode vIt = new SrcIteratorNode(fWorkspace.findNodeByUri(vUriSpace));
      Set<String> vPointers = new TreeSet<>();
      Set<String> vPointeds = new TreeSet<>();
      // Items and sub-spaces under the space, at any depth; an item's own resources are not walked.
      for (ISrcNode vNode = vIt.nextNode(); vNode != null; vNode = vNode instanceof WspSrcNodeItem ? vIt.nextSiblingOrUncle() : vIt.nextNode()) {
        // The strict length test keeps the starting space out of the count: walking "/a" counts
        // "/a/b" but not "/a" itself.
        if (vNode instanceof WspSrcNodeSpace && vNode.getSrcUri().length() > vUriSpace.length()) fNbSpaces++;
        // Only item nodes with a content status above zero are counted and inspected; spaces and
        // other nodes only steer the walk.
        if (!(vNode instanceof WspSrcNodeItem) || vNode.getContentStatus() <= 0) continue;
        fNbItems++;
        if (vCdAction.equals(CDACTION_REF)) {
          XItemCache vCache = ((WspSrcNodeItem) vNode).getItemCache();
          // The pointer chain and the attribute array are both read while holding the monitor of
          // the cache's workspace object.
          synchronized (vCache.getWsp()) {
            for (XItemCache.XLink vPointer = vCache.getFirstPointer(); vPointer != null; vPointer = vPointer.fNextPointer) {
              // Pointers from items inside the space are dropped, so only references coming from
              // outside are listed.
              if (!SrcFeatureUris.isAncestor(vUriSpace, vPointer.fItem.getUri())) vPointers.add(vPointer.fItem.getUri());
            }
            Object[] vAttrs = vCache.hGetAttrs();
            // Attributes come in groups of four with the reference at offset 3; an array of length
            // 8 yields the references at 3 and 7, and a null array yields none.
            for (int i = 0; vAttrs != null && i < vAttrs.length; i += 4) {
              String vUriPtd = ((XItemCache.XRef) vAttrs[i + 3]).fPtd.getUri();
              if (!SrcFeatureUris.isAncestor(vUriSpace, vUriPtd)) vPointeds.add(vUriPtd);
            }
          }
        }
      }
      // The TreeSets have already sorted and de-duplicated the URIs; they are copied into lists
      // for the page.
      fPointers = new ArrayList(vPointers);
      fPointeds = new ArrayList(vPointeds);
    } else {
      // Actions other than Resume and Ref are left to the parent dialog.
      return super.xExecute();
    }
    return this;
  }




}
