/*
 * Source-browsing dialog built on the WebDAV source dialog. It maps a request path such as
 * "/<workspace>/<path>" to a node of a workspace in the service's repository. For GetAsZip it
 * returns that node as a zip download; all other actions get the inherited WebDAV behaviour.
 * fSource is parsed lazily and shared by xLoadSource, xGetRoot and xGetPathFromRoot, so the first
 * of them to run fixes the node for the dialog, while GetAsZip always parses it again.
 */
package com.velvevo.m.bdp.service.viewsrc;

import com.velvevo.m.bdp.item.IHRepository;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.IWspSrc;
import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.dialog.webdav.WResultatError;
import com.velvevo.m.co.dialog.webdav.WResultatGet;
import com.velvevo.m.co.service.IWService;
import com.velvevo.m.co.service.sourcedav.HSDialogSourceDav;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.helpers.util.ZipperSrcFreeEncoding;
import com.velvevo.src.helpers.walkers.SrcFilterNodeRegExpUri;

import eu.velvevo.fw.log.LogMgr;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

public class DialogViewSrc extends HSDialogSourceDav {

  /**
   * Matches source URIs that begin with "/~"; it is the filter handed to the zipper in GetAsZip.
   */
  protected static final SrcFilterNodeRegExpUri sExcludeTildeUri = new SrcFilterNodeRegExpUri(Pattern.compile("^\\/~.*"), false);
  public static final String CDACTION_GETASZIP = "GetAsZip";


  public static String sPage = "/serv/viewsrc.jsp";

  public DialogViewSrc(IWService pService) {
    super(pService);
    fPageResultatNonDav = sPage;
  }

  public ISrcNode getSource(){
    return fSource;
  }

  public boolean hNeedAuthentification(){
    return true;
  }

  protected int xLoadSource() throws Exception{
    if (fSource == null){
      fSource = xParseUrl(fParamEntree.fPathRessource);
    }
    return fSource.getContentStatus();
  }

  protected ISrcNode xGetRoot() throws Exception{
    if (fSource == null) {
      fSource = xParseUrl(fParamEntree.fPathRessource);
    }
    // The root is the node with the empty URI in the same workspace as the source.
    return fSource.findNodeByUri("");
  }

  protected String xGetPathFromRoot() throws Exception{
    if (fSource == null) {
      fSource = xParseUrl(fParamEntree.fPathRessource);
    }
    return fSource.getSrcUri();
  }

  protected String xGetPublicRootUrl() throws Exception{
    return ((ServiceViewSrc)fService).hGetUrlService(this);
  }

  protected IHDialog xExecute() throws Exception {
    if (CDACTION_GETASZIP.equals(hGetCdAction())) {
    	fSource = xParseUrl(fParamEntree.fPathRessource);
	    int vStatus = fSource.getContentStatus();
	    // Only nodes with content status 1 or 2 are zipped; any other status answers 409 Conflict.
	    if (vStatus != 1 && vStatus != 2) {
	      fPageResultatDav = new WResultatError(HttpServletResponse.SC_CONFLICT);
	    } else {
	      WResultatGet vResult = new WResultatGet();
	      // The workspace root has an empty URI and gets no root folder name; any other node
	      // passes its own name.
	      String vRootFolder = fSource.getSrcUri().length() == 0 ? null : fSource.getSrcName();
	      vResult.hSetStream(new ZipperSrcFreeEncoding(fSource, vRootFolder, sExcludeTildeUri));
	      vResult.hSetDownloadNameFile(fSource.getSrcName().concat(".zip"));
	      vResult.hSetContentType("application/zip");
	      long vDate = fSource.getLastModif();
	      // Last-modified values of zero or below are sent as 0.
	      vResult.hSetLastModifDate(vDate > 0 ? vDate : 0);
	      fPageResultatDav = vResult;
	    }
	    return this;
    }
    return super.xExecute();
  }

  protected String xGetPageResultatErreur(){
    return sPage;
  }

  /**
   * Example: "/wsp/a/b/" loses its trailing slash, the code is "wsp" and the node URI is "/a/b".
   * Both "/wsp" and "wsp" give code "wsp" and the workspace root. The repository is fetched before
   * the URL is checked, so a repository misconfiguration is reported first.
   */
  protected ISrcNode xParseUrl(String pUrl) throws Exception{
    String vUrl = pUrl;
    IHRepository vRepos = ((ServiceViewSrc)fService).hGetRepository(this);
    // A null, empty or "/" path names no workspace and is rejected.
    if (vUrl == null || vUrl.length() == 0 || (vUrl.length() == 1 && vUrl.charAt(0) == '/'))
      throw LogMgr.newException("No workspace defined in url.");
    if (vUrl.charAt(vUrl.length() - 1) == '/')
      vUrl = vUrl.substring(0, vUrl.length() - 1);
    int vOffStart = (vUrl.charAt(0) == '/') ? 1 : 0;
    int vOffs = vUrl.indexOf('/', vOffStart);
    String vCodeWsp = null;
    if (vOffs > 0){
      vCodeWsp = vUrl.substring(vOffStart, vOffs);
      vOffStart = vOffs;
    }
    else{
      vCodeWsp = (vOffStart > 0) ? vUrl.substring(vOffStart) : vUrl;
      vOffStart = vUrl.length();
    }
    IHWorkspace vWorkspace = vRepos.hGetWorkspace(vCodeWsp, true);
    if (vWorkspace == null) {
      throw LogMgr.newException("Workspace '" + vCodeWsp + "' unknown.");
    } else if (vOffStart >= vUrl.length()) {
      return vWorkspace.findNodeByUri("");
    } else {
      return vWorkspace.findNodeByUri(vUrl.substring(vOffStart));
    }
  }

  protected ISrcNode xGetDst(String pDstPath) throws Exception{
    return xParseUrl(pDstPath);
  }

  /**
   * Nodes of different workspaces are never nested; the workspaces are compared by identity, and
   * both nodes must implement IWspSrc.
   */
  protected boolean xIsDstInSrc(ISrcNode pDst, ISrcNode pSource) {
    if (((IWspSrc)pDst).getWorkspace() != ((IWspSrc)pSource).getWorkspace())
      return false;

    return super.xIsDstInSrc(pDst, pSource);
  }
}
