/*
 * Serves one view request for an item in a workspace. The dialog's parameter is a
 * workspace-qualified URI, optionally followed by a query string. xParseUri splits it into
 * workspace, item code, sub-item id and query string, and checks read rights. xExecute then
 * dispatches on the action code: it loads an item or item definition for a JSP page, streams item
 * or facet content, returns a file path, or loads an item network. Callers read the outcome
 * through hGetPageResultat, which prefers a stream result over the page path; the getters only
 * return loaded values after xExecute has run.
 */
package com.velvevo.m.bdp.service.viewobject;

import com.velvevo.i.co.pages.IHPageResultatServlet;
import com.velvevo.m.bdp.facet.IFacet;
import com.velvevo.m.bdp.item.HItemDef;
import com.velvevo.m.bdp.item.HItemDefVersNet;
import com.velvevo.m.bdp.item.HQCode;
import com.velvevo.m.bdp.item.IHItem;
import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.item.IHReqItNet;
import com.velvevo.m.bdp.item.IHReqItNetBase;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.IWspSrc;
import com.velvevo.m.bdp.item.UriHelper;
import com.velvevo.m.bdp.itemcontent.IHResource;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.ISgnModule;
import com.velvevo.m.bdp.module.pres.IHModulePres;
import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.dialog.webdav.WResultatError;
import com.velvevo.m.co.service.HSDialog;
import com.velvevo.s.co.transform.HTransformParams;
import com.velvevo.s.fw.utils.HParamsQueryString;
import com.velvevo.serializer.simple.XmlWriterAppendable;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.feature.alternateurl.SrcFeatureAlternateUrl;

import eu.velvevo.fw.log.ILogMsg;
import eu.velvevo.fw.log.LogMgr;

import java.io.ByteArrayInputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class HSDialogViewObject extends HSDialog {

  /**
   * Action codes compared by xExecute; any other code is handed to the superclass.
   */
  public static final String CDACTION_GETITEM = "GetItem";
  public static final String CDACTION_GETITEMDEF = "GetItemDef";
  public static final String CDACTION_DOWNLOAD = "Download";
  public static final String CDACTION_SHOWCONTENT = "ShowContent";
  public static final String CDACTION_FILEPATH = "GetFilePath";
  public static final String CDACTION_GETITEMNET = "GetItemNet";

  /**
   * When false, GetFilePath answers with a 403 error result instead of the path text.
   */
  public static boolean sAllowSendFilePath = true;

  public static String sPageResultatGetItem = "/serv/viewobject_getitem.jsp";
  public static String sPageResultatGetItemDef = "/serv/viewobject_getitemdef.jsp";
  public static String sPageResultatGetItemNet = "/serv/viewobject_getitemnet.jsp";
  public static String sPageResultatError = "/serv/viewobject_error.jsp";

  /**
   * Two-digit day, month and year plus 24-hour time; one instance is shared by all dialogs, hence
   * the lock in hFormatDate.
   */
  public static SimpleDateFormat sFormatDate = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

  protected IHWorkspace fWorkspace = null;
  protected String fWspCd = null;
  protected String fUri = null;
  protected String fIdSubItem = null;
  protected String fCodeItem = null;
  protected String fQS = null;
  protected IHItemDef fItem = null;
  protected HItemDefVersNet fItemDefVersNet = null;
  protected IHPageResultatServlet fResultatStream = null;
  /**
   * Starts on the error page, so an action branch that never sets a page leaves the error page as
   * the result.
   */
  protected String fPageResultat = sPageResultatError;
  /** Si la récupération d'un document échoue. On peut récupérer le message d'anomalie ici. */
  protected ILogMsg fErrorMessage = null;
  /**
   * Stays 500 unless xParseUri refuses access, which sets it to 403.
   */
  protected int fErrorCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;

  public HSDialogViewObject(WServiceViewObject pService) {
    super(pService);
  }

  public final Object hGetPageResultat() {
    // A stream result, when one was built, always wins over the page path.
    if (fResultatStream != null) return fResultatStream;
    return fPageResultat;
  }
  /**
   * Retourne l'espace portant l'item consulté, même s'il n'est pas encore ajouté.<br>
   * null si l'item ne peut être retrouvé. 
   */
  public final String hGetSpace() {
    if (fItem != null) return fItem.hGetSpace();
    // Without a loaded item, the space is derived from the URI alone.
    return HQCode.hGetSpaceFromUri(fUri);
  }
  
  /**
   * Retourne le code de l'item consulté, même s'il n'est pas encore ajouté.<br>
   * null si l'item ne peut être retrouvé. 
   */
  public final String hGetCodeItem() {
    if (fItem != null) return fItem.hGetCode();
    return HQCode.hGetCodeFromUri(fUri);
  }

  /**
   * Recomputed from fUri on each call; it is null-safe only as far as HQCode is.
   */
  public final String hGetUriRes() {
    return HQCode.hGetUriResFromUri(fUri);
  }

  public final String hGetIdSubItem() {
    return fIdSubItem;
  }

  public final String getFullUri() {
    return fUri;
  }

  public IHItem hGetItem() throws Exception {
    return (IHItem) fItem;
  }

  public HItemDefVersNet hGetItemDefVersNet() throws Exception {
    return fItemDefVersNet;
  }

  public IHItemDef hGetItemDef() throws Exception {
    return fItem;
  }

  public ILogMsg hGetErrorMessage() throws Exception {
    return fErrorMessage;
  }

  public int hGetErrorCode() throws Exception {
    return fErrorCode;
  }

  public String hFormatDate(Date pDate) throws Exception {
    // Shared by every dialog, and SimpleDateFormat is not thread-safe.
    synchronized (sFormatDate) {
      return sFormatDate.format(pDate);
    }
  }

  public final IHWorkspace hGetWorkspace() {
    return fWorkspace;
  }

  /**
   * Needs fWorkspace, which only xParseUri sets.
   */
  public boolean hIsHistoryActivated() throws Exception {
    return fWorkspace.hGetUseHistory();
  }

  /**
   * Writes nothing when there is no item. Otherwise it opens a data element, writes the item, and,
   * unless the item status is -1, adds resource details. With no item type it writes an empty res
   * with len 0. Otherwise it writes an optional ss title and, when content status is 1, a res with
   * uri, size and last update.
   */
  public void hWriteDataItem(final Writer pWriter) throws Exception {
    IHItem vItem = hGetItem();
    if (vItem == null) return;
    int vStatusItem = vItem.hGetStatus();

    // The XML writer and hWriteItem share pWriter, so the item output lands inside the open data
    // element; the open and close calls must bracket it.
    XmlWriterAppendable vXmlWriter = new XmlWriterAppendable(pWriter);
    vXmlWriter.writeOpenTag("data");
    vItem.hWriteItem(pWriter);
    
    // On regarde si une ressource est disponible
    if (vStatusItem != -1) {
      ISrcNode vItemSrc = vItem.getSrcNode();
      int vSrcStatus = vItemSrc.getContentStatus();
      IHItemType vItemType = vItem.hGetItemType();
      if (vItemType == null) {
        vXmlWriter.writeStartTag("res");
        vXmlWriter.writeAttribute("len", "0");
        vXmlWriter.writeEndEmptyTag();
      } else {
        IHModulePres vModulePres = vItemType.hGetModulePres();
        // title
        if (vModulePres != null && vModulePres.hGetTitleItemType() != null) {
          vXmlWriter.writeStartTag("ss");
          vXmlWriter.writeAttribute("title", vModulePres.hGetTitleItemType());
          vXmlWriter.writeEndEmptyTag();
        }
        // Ressource
        if (vSrcStatus == 1) {
          String vUriRes = hGetUriRes();
          vXmlWriter.writeStartTag("res");
          if (vUriRes != null) vXmlWriter.writeAttribute("uri", vUriRes);
          vXmlWriter.writeAttribute("len", Integer.toString(vItemSrc.getContentSize()));
          // The date covers the node and its children and goes through the shared, locked
          // formatter.
          vXmlWriter.writeAttribute("updt", hFormatDate(new Date(vItemSrc.getLastModifWithChildren())));
          vXmlWriter.writeEndEmptyTag();
        }
      }
    }
    vXmlWriter.writeCloseTag("data");
  }

  @Override
  protected final String wGetDefaultCdAction() {
    // Action the base dialog falls back to when the request names none.
    return CDACTION_GETITEMDEF;
  }

  @Override
  protected IHDialog xExecute() throws Exception {
    IHDialog vResult = this;
    String vCdAction = hGetCdAction();
    if (vCdAction.equals(CDACTION_GETITEM)) {
      // A false return means read rights were refused; the error page and a 403 code are already
      // set.
      if (xParseUri("Read")) {
        if (fCodeItem != null) {
          ISrcNode vSrc = fWorkspace.findNodeByUri(fUri);
          // Uses the existing item aspect, or else builds an item object for the code. The page
          // therefore gets an item even when none exists yet in the workspace.
          fItem = (IHItemDef) vSrc.getAspect(IWspSrc.ITEM_ASPECT_TYPE);
          if (fItem == null) {
            fItem = fWorkspace.hCreateItem(null, HQCode.hGetSpaceFromUri(fUri), fCodeItem);
          }
        }
        fPageResultat = sPageResultatGetItem;
      }

    } else if (CDACTION_DOWNLOAD.equals(vCdAction) || vCdAction.equals(CDACTION_SHOWCONTENT) || vCdAction.equals(CDACTION_FILEPATH)) {
      // Accès direct au contenu (ou au chemin de fichier) d'un item à partir de son uri
      try {
        if (xParseUri("Read")) {
          // The exception is caught below, which leads to the error result chosen in finally.
          if (fCodeItem == null) throw LogMgr.newException("L'uri définissant cet item est incorrecte.");
          ISrcNode vSrc = fWorkspace.findNodeByUri(fUri);
          IHItemDef vItemDef = vSrc.getAspect(IWspSrc.ITEMDEF_ASPECT_TYPE);
          // A missing definition or a status of zero or below is answered with a 404 stream.
          if (vItemDef == null || vItemDef.hGetStatus() <= 0) {
            fResultatStream = new WResultatError(HttpServletResponse.SC_NOT_FOUND);
          } else {
            // Query string éventuelle (par exemple "rep0/index.html?transformcontent")
            HTransformParams vQs = null;
            // An empty or absent query string leaves vQs null, which selects the plain content
            // path below.
            if ((fQS != null) && (fQS.length() > 0)) {
              vQs = HTransformParams.hNewParamsTransformByQueryString(fQS, "UTF-8", "facet");
            }
            // C'est un appel de facette
            if (vQs != null && vQs.hGetTransformType().equals("facet")) {
              IHItemType vItemType = fWorkspace.hGetItemType(vItemDef.getUriSs());
              if (vItemType != null) {
                // Uses the sub-item's signature when a sub-item id was given, otherwise the
                // definition's own signature.
                ISgnModule vSgnModule = vItemType.hGetSgnModule(vQs.hGetValueParam("facet"), (fIdSubItem != null) ? fWorkspace.hGetItem(fUri, null).hGetSubItemSgn(fIdSubItem) : vItemDef.hGetSignature());
                if (vSgnModule instanceof IFacet) {
                  IFacet vFacetModule = (IFacet) vSgnModule;
                  ISrcNode vSrcFacet = vFacetModule.getFacet(vItemDef, fIdSubItem, vQs);
                  if (vSrcFacet != null && vSrcFacet.getContentStatus() == 1) {
                    if (vCdAction.equals(CDACTION_FILEPATH)) {
                      if (sAllowSendFilePath) {
                        String vPath = SrcFeatureAlternateUrl.getFilePath(vSrcFacet); 
                        // A null path gives an empty text body of length 0.
                        byte[]  vRes = vPath != null ? vPath.getBytes("utf8") : new byte[]{};
                        fResultatStream = new HResultatStream(new ByteArrayInputStream(vRes), vRes.length, vSrcFacet.getLastModifWithChildren(), null, "text/plain");
                      } else {
                        fResultatStream = new WResultatError(HttpServletResponse.SC_FORBIDDEN);
                      }
                    } else {
                      // Only Download gets a file name; ShowContent passes null, so the content is
                      // not named as a download.
                      String vName = xGetFileNameForDownload(vCdAction);
                      fResultatStream = new HResultatStream(vSrcFacet.newInputStream(false), vSrcFacet.getContentSize(), vSrcFacet.getLastModif(), vName, vSrcFacet.getContentType());
                    }
                  }
                }
              }
              if (fResultatStream == null) fResultatStream = new WResultatError(HttpServletResponse.SC_NOT_FOUND);
            } else {
              
              if (vCdAction.equals(CDACTION_FILEPATH)) {
                if (sAllowSendFilePath) {
                  // The path comes from the repository's content access rather than a source node,
                  // so the current time stands in as the modification time.
                  String vPath = fWorkspace.hGetRepository().hGetContentAccess().hGetUrlFileFormat(vItemDef, hGetUriRes(), vQs, null);
                  byte[]  vRes = vPath != null ? vPath.getBytes("utf8") : new byte[]{};
                  fResultatStream = new HResultatStream(new ByteArrayInputStream(vRes), vRes.length, System.currentTimeMillis(), null, "text/plain");
                } else {
                  fResultatStream = new WResultatError(HttpServletResponse.SC_FORBIDDEN);
                }
              } else {
                // No resource means a 404 stream.
                IHResource vRes = fWorkspace.hGetRepository().hGetContentAccess().hGetResource(vItemDef, hGetUriRes(), vQs, null);
                if (vRes != null) {
                  String vName = xGetFileNameForDownload(vCdAction);
                  fResultatStream = new HResultatStream(vRes.hGetInputStream(), vRes.hGetLength(), vRes.hGetLastModif().getTime(), vName, vRes.hGetContentType());
                } else {
                  fResultatStream = new WResultatError(HttpServletResponse.SC_NOT_FOUND);
                }
              }
            }
          }
        }
      } catch (Exception e) {
        // Failures are logged with the raw parameter and kept in fErrorMessage for the error page
        // or error stream.
        LogMgr.addMessage(e, "Echec à la récupération du contenu de l'item d'uri : " + hGetParam());
        fErrorMessage = LogMgr.getMessage(e);
      } finally {
        // Reached after an exception or a refused access with no result built. Download then
        // always gets a 404 stream carrying any stored message, while ShowContent and GetFilePath
        // fall back to the error page.
        if (fResultatStream == null) {
          if (CDACTION_DOWNLOAD.equals(vCdAction)) {
            fResultatStream = new WResultatError(HttpServletResponse.SC_NOT_FOUND, fErrorMessage);
          } else {
            fPageResultat = sPageResultatError;
          }
        }
      }
    } else if (CDACTION_GETITEMDEF.equals(vCdAction)) {
      if (xParseUri("Read")) {
        if (fCodeItem != null) {
          // With a code, the concrete definition is loaded by URI; without one, an abstract
          // definition bound only to the workspace is used.
          fItem = fWorkspace.hGetItemDef(fUri, null);
        } else {
          // Définition abstraite d'item
          fItem = new HItemDef(fWorkspace, null);
        }
        fPageResultat = sPageResultatGetItemDef;
      }
    } else if (CDACTION_GETITEMNET.equals(vCdAction)) {
      // Without an item code no page is set, so the initial error page remains.
      if (xParseUri("Read") && (fCodeItem != null)) {
        IHReqItNet[] vReqs = null;
        int vDepth = 0;
        if (fQS != null) {
          HParamsQueryString vParams = new HParamsQueryString(fQS);
          List vListReq = new ArrayList();
          // Request type per parameter: RefDesc 1, RefAsc -1, LinkDesc 2, LinkAsc -2. Requests
          // keep this order, and within each type the order of the values.
          xFillListReqItemNet(vListReq, vParams, "RefDesc", 1);
          xFillListReqItemNet(vListReq, vParams, "RefAsc", -1);
          xFillListReqItemNet(vListReq, vParams, "LinkDesc", 2);
          xFillListReqItemNet(vListReq, vParams, "LinkAsc", -2);
          if (vListReq.size() > 0) {
            vReqs = new IHReqItNet[vListReq.size()];
            vListReq.toArray(vReqs);
          }
          // Profondeur
          String vDep = vParams.hGetValue("Depth");
          // A non-numeric value such as "abc" is logged and leaves the depth at 0; a missing or
          // empty value also gives 0.
          if (vDep != null && !vDep.equals("")) {
            try {
              vDepth = Integer.parseInt(vDep);
            } catch (Exception e) {
              // On force à 0 si valeur non correcte
              LogMgr.publishException(e);
            }
          }
        }
        // Aucune requête : par défaut, une requête de références et une requête de liens
        if (vReqs == null) {
          // Used when the query string is absent or names no requests: one type-1 and one type-2
          // request, each with null name and namespace.
          vReqs = new IHReqItNet[2];
          vReqs[0] = fWorkspace.hGetRepository().hCreateReqItemNet(IHReqItNetBase.class);
          ((IHReqItNetBase) vReqs[0]).hSetValues(1, null, null);
          vReqs[1] = fWorkspace.hGetRepository().hCreateReqItemNet(IHReqItNetBase.class);
          ((IHReqItNetBase) vReqs[1]).hSetValues(2, null, null);
        }
        fItemDefVersNet = fWorkspace.hGetItemDefVersNet(HQCode.hGetSpaceFromUri(fUri), fCodeItem, vReqs, vDepth, null);
        fPageResultat = sPageResultatGetItemNet;
      }
    } else
      vResult = super.xExecute();
    return vResult;
  }

  /**
   * Returns a name only for Download. It is the text after the last slash of the resource URI,
   * e.g. "rep0/index.html" gives "index.html". A slash at index 0, or none, keeps the whole
   * string, e.g. "/a" stays "/a". Without a resource URI, the item code is used.
   */
  private String xGetFileNameForDownload(String pCdAction) {
    String vName = null;
    if (pCdAction.equals(CDACTION_DOWNLOAD)) {
      String vUriRes = hGetUriRes();
      if (vUriRes == null) {
        vName = fCodeItem;
      } else {
        int vOffsName = vUriRes.lastIndexOf('/');
        if (vOffsName > 0) {
          vName = vUriRes.substring(vOffsName + 1);
        } else
          vName = vUriRes;
      }
    }
    return vName;
  }

  /**
   * Splits the parameter at its first '?', e.g. "w/x?y=1" gives the URI part "w/x" and fQS "y=1".
   * A '?' at index 0 is not treated as a separator. The workspace is resolved and the right is
   * checked before any URI fields are set, so a refusal leaves fUri and fCodeItem as they were.
   * Returns false on refusal and throws for an unknown workspace.
   */
  protected boolean xParseUri(String pWspAccess) throws Exception {
    String vParam = hGetParam();
    // Extrait le query string s'il existe
    String vFullUri = vParam;
    int vOffset = vParam.indexOf('?');
    if (vOffset > 0) {
      vFullUri = vParam.substring(0, vOffset);
      fQS = vParam.substring(vOffset + 1);
    }
    fWspCd = UriHelper.extractWspCdFromFullUri(vFullUri);
    String vRefUri = UriHelper.extractRefUriFromFullUri(vFullUri);
    fWorkspace = ((WServiceViewObject) fService).hGetRepository(this).hGetWorkspace(fWspCd, true);
    if (fWorkspace == null) throw LogMgr.newException("Le workspace '" + fWspCd + "' est inconnu.");
    // Check les droits
    if ((pWspAccess != null) && !fWorkspace.hCheckRight(hGetUser(), pWspAccess)) {
      fErrorCode = HttpServletResponse.SC_FORBIDDEN;
      fPageResultat = sPageResultatError;
      return false;
    }
    fUri = UriHelper.extractUriFromRefUri(vRefUri);
    fIdSubItem = UriHelper.extractIdSubItemFromRefUri(vRefUri);
    fCodeItem = HQCode.hGetCodeFromUri(fUri);
    return true;
  }

  /**
   * Ajoute à la liste une requête de réseau d'items par valeur du paramètre (forme "ns$nom" ou "ns").
   */
  protected void xFillListReqItemNet(List pListToAppend, HParamsQueryString pQs, String pParam, int pType) throws Exception {
    String[] vQCode = pQs.hGetValues(pParam);
    if (vQCode != null) {
      for (int i = 0; i < vQCode.length; i++) {
        String vNameNs = vQCode[i];
        String vName = null;
        int vOffs = vQCode[i].indexOf('$');
        if (vOffs >= 0) {
          vName = vNameNs.substring(vOffs + 1);
          vNameNs = vNameNs.substring(0, vOffs);
        }
        IHReqItNetBase vReq = fWorkspace.hGetRepository().hCreateReqItemNet(IHReqItNetBase.class);
        vReq.hSetValues(pType, vName, vNameNs);
        pListToAppend.add(vReq);
      }
    }
  }

}
