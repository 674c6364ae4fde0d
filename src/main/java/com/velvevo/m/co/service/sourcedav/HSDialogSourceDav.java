/*
 * Webdav front on a tree of source nodes. hInit stores the requested path. xExecute dispatches on
 * the action, which defaults to the HTTP method, loads the requested node through the subclass and
 * stores a response object in fPageResultatDav: a multistatus listing for PROPFIND, a lazily
 * opened stream for GET and HEAD, a status for COPY and MOVE, and 404 or 405 otherwise. Subclasses
 * supply the root, the loaded node, the paths, the public url and the destination lookup. Any
 * exception clears the webdav response so that the subclass error page answers.
 */
package com.velvevo.m.co.service.sourcedav;

import com.velvevo.m.bdp.item.HQCode;
import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.IWspSrc;
import com.velvevo.m.bdp.item.fs.HWorkspaceFs;
import com.velvevo.m.bdp.item.fs.WspSrcUtil;
import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.dialog.webdav.WResultatError;
import com.velvevo.m.co.dialog.webdav.WResultatGet;
import com.velvevo.m.co.dialog.webdav.WResultatPropfind;
import com.velvevo.m.co.service.HSDialog;
import com.velvevo.m.co.service.IWService;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.feature.alternateurl.SrcFeatureAlternateUrl;
import com.velvevo.src.feature.uris.SrcFeatureUris;

import eu.velvevo.fw.log.ILogMsg;
import eu.velvevo.fw.log.LogMgr;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

/**
 * Dialogue webdav sur une arborescence de noeuds sources. L'action est la méthode http (PROPFIND,
 * GET, COPY, MOVE) ; le résultat webdav est dans fPageResultatDav ; sans lui (GET d'un dossier, ou
 * erreur), la page fPageResultatNonDav répond.
 */
public abstract class HSDialogSourceDav extends HSDialog {

  /** Paramètres de la requête. */
  public static class ParamEntree {
    /** Chemin de la ressource demandée, depuis l'url du service. */
    public String fPathRessource = null;
  }

  protected ParamEntree fParamEntree = new ParamEntree();
  protected ISrcNode fSource = null;
  protected Object fPageResultatDav = null;
  /**
   * The page used when there is no webdav response. This class sets it only on error, so a folder
   * GET answers with whatever a subclass has put in it.
   */
  protected Object fPageResultatNonDav = null;
  protected ILogMsg fErrorMessage = null;

  public HSDialogSourceDav(IWService pService) {
    super(pService);
  }

  @Override
  public void hInit(HttpServletRequest pRequest, String pCdAction, String pParam) {
    super.hInit(pRequest, pCdAction, pParam);
    fParamEntree.fPathRessource = pParam;
  }

  @Override
  protected String wGetDefaultCdAction() {
    // Makes the HTTP method the action when cdaction is empty, so a plain request dispatches on
    // GET, PROPFIND and so on.
    return fRequest.getMethod();
  }

  public Object hGetPageResultatDav() {
    return fPageResultatDav;
  }

  public Object hGetPageResultat() {
    return fPageResultatDav != null ? fPageResultatDav : fPageResultatNonDav;
  }

  public String hGetRequestPathRes() {
    return fParamEntree.fPathRessource;
  }

  /** Profondeur demandée (en-tête Depth, sinon paramètre depth) : 0, ou 1 pour toute autre valeur. */
  public int hGetRequestDepth() {
    String vDepth = fRequest.getHeader("Depth");
    if (vDepth == null) vDepth = fRequest.getParameter("depth");
    // '0' gives 0, while '1', 'infinity' or no value give 1, so at most one level of children is
    // listed.
    return "0".equals(vDepth) ? 0 : 1;
  }

  public ILogMsg hGetErrorMessage() {
    return fErrorMessage;
  }

  /** Charge fSource et retourne son statut de contenu. */
  protected abstract int xLoadSource() throws Exception;

  protected abstract ISrcNode xGetRoot() throws Exception;

  /** Uri de fSource depuis sa racine. */
  protected abstract String xGetPathFromRoot() throws Exception;

  /** Url publique du service, à laquelle s'ajoutent les chemins des ressources. */
  protected abstract String xGetPublicRootUrl() throws Exception;

  protected abstract String xGetPageResultatErreur();

  protected abstract ISrcNode xGetDst(String pDstPath) throws Exception;

  @Override
  protected IHDialog xExecute() throws Exception {
    try {
      String vMethod = hGetCdAction();
      if (vMethod.equals("PROPFIND")) {
        // A content status of zero or less means the node does not exist.
        if (xLoadSource() <= 0) {
          fPageResultatDav = new WResultatError(404);
        } else {
          WResultatPropfind vResult = new WResultatPropfind();
          // One trailing slash is dropped, and the url base is the request path without its part
          // below the root. For example, '/a/b/c/' with path from root '/b/c' keeps '/a/b/c', cuts
          // its last 4 characters and leaves '/a'. This relies on the request path ending with the
          // path from root.
          String vPath = hGetRequestPathRes().endsWith("/") ? hGetRequestPathRes().substring(0, hGetRequestPathRes().length() - 1) : hGetRequestPathRes();
          String vUrlBase = xGetPublicRootUrl() + xEncodePath((vPath.startsWith("/") ? "" : "/") + vPath.substring(0, vPath.length() - xGetPathFromRoot().length()));
          // The requested node goes first, as WResultatPropfind expects.
          vResult.hGetListRessources().add(new HSourceDavResource(fSource, xGetHref(vUrlBase, fSource)));
          if (hGetRequestDepth() > 0) {
            for (ISrcNode vChild : fSource.listChildrenNodes()) vResult.hGetListRessources().add(new HSourceDavResource(vChild, xGetHref(vUrlBase, vChild)));
          }
          fPageResultatDav = vResult;
        }
      } else if (vMethod.equals("GET") || vMethod.equals("HEAD")) {
        int vStatus = xLoadSource();
        if (vStatus == 1) {
          WResultatGet vResult = new WResultatGet();
          final ISrcNode vSource = fSource;
          // The stream is opened only when the response is written, from the node held in a final
          // local.
          vResult.hSetStream(pBuffered -> vSource.newInputStream(pBuffered));
          vResult.hSetContentType(fSource.getContentType());
          vResult.hSetLastModifDate(fSource.getLastModif());
          fPageResultatDav = vResult;
        } else if (vStatus != 2) {
          fPageResultatDav = new WResultatError(404);
        }
      } else if (vMethod.equals("COPY") || vMethod.equals("MOVE")) {
        fPageResultatDav = xCopyMove(vMethod.equals("MOVE"));
      } else {
        fPageResultatDav = new WResultatError(405);
      }
    } catch (Exception e) {
      LogMgr.publishException(e);
      fErrorMessage = LogMgr.getMessage(e);
      fPageResultatDav = null;
      fPageResultatNonDav = xGetPageResultatErreur();
    }
    return this;
  }

  protected String xGetHref(String pUrlBase, ISrcNode pNode) throws Exception {
    // Folders get a trailing slash, so a source uri '/b' with status 2 gives the base followed by
    // '/b/'.
    return pUrlBase + xEncodePath(pNode.getSrcUri()) + (pNode.getContentStatus() == 2 ? "/" : "");
  }

  /** pPath encodé pour une url, nom par nom. */
  protected static String xEncodePath(String pPath) {
    // Splitting with limit -1 keeps empty names, so leading and trailing slashes survive: '/a b/é'
    // becomes '/a%20b/%C3%A9'.
    return Arrays.stream(pPath.split("/", -1)).map(vName -> URLEncoder.encode(vName, StandardCharsets.UTF_8).replace("+", "%20")).collect(Collectors.joining("/"));
  }

  /**
   * Copie ou déplace fSource vers la destination (en-tête Destination) : refusé (403) dans la
   * source elle-même, et (412) sur une destination existante avec Overwrite: F. Un item déplacé
   * vers une uri d'item est renommé par son workspace (HWorkspaceFs.hMoveItem).
   */
  protected WResultatError xCopyMove(boolean pMove) throws Exception {
    if (xLoadSource() <= 0) return new WResultatError(404);
    // URI.getPath decodes the destination path, and the public root path is removed when it is a
    // prefix, leaving the path for xGetDst. A missing header makes URI.create throw, which
    // xExecute turns into the error page.
    String vDstPath = URI.create(fRequest.getHeader("Destination")).getPath();
    String vRootPath = URI.create(xGetPublicRootUrl()).getPath();
    if (vDstPath.startsWith(vRootPath)) vDstPath = vDstPath.substring(vRootPath.length());
    ISrcNode vDst = xGetDst(vDstPath);
    if (xIsDstInSrc(vDst, fSource)) return new WResultatError(403);
    boolean vExists = vDst.getContentStatus() > 0;
    // When Overwrite is absent or 'T', an existing destination is replaced; only 'F' refuses it.
    if (vExists && "F".equalsIgnoreCase(fRequest.getHeader("Overwrite"))) return new WResultatError(412);
    IHItemDef vItem = fSource.getAspect(IWspSrc.ITEMDEF_ASPECT_TYPE);
    // Only a MOVE from an item node that carries an item definition to an item node of a workspace
    // goes through the workspace. The destination item is created from the space and code of its
    // uri, then the source workspace, which must be an HWorkspaceFs, moves the item.
    if (pMove && vItem != null && WspSrcUtil.getWspNodeType(fSource.getSrcUri()) == WspSrcUtil.WspNodeType.item && vDst instanceof IWspSrc && WspSrcUtil.getWspNodeType(vDst.getSrcUri()) == WspSrcUtil.WspNodeType.item) {
      IHWorkspace vDstWsp = ((IWspSrc) vDst).getWorkspace();
      IHItemDef vDstItem = vDstWsp.hCreateItem(null, HQCode.hGetSpaceFromUri(vDst.getSrcUri()), HQCode.hGetCodeFromUri(vDst.getSrcUri()));
      ((HWorkspaceFs) vItem.hGetWorkspace()).hMoveItem(vItem, vDstItem, hGetUser());
      return new WResultatError(vExists ? 204 : 201);
    }
    File vSrcFile = new File(SrcFeatureAlternateUrl.getFilePath(fSource));
    Path vDstFile = new File(SrcFeatureAlternateUrl.getFilePath(vDst)).toPath();
    // An existing destination is deleted first, since Files.move without options fails on an
    // existing target. The parent folders are then created.
    if (vExists) HWorkspaceFs.hDelete(vDstFile.toFile());
    Files.createDirectories(vDstFile.getParent());
    if (pMove) {
      Files.move(vSrcFile.toPath(), vDstFile);
    } else {
      try (Stream<Path> vPaths = Files.walk(vSrcFile.toPath())) {
        // Files.walk lists each folder before its content, so folders exist before their files are
        // copied, and the root maps to the destination itself. For example, a source holding
        // 'y/z.txt' yields dst, dst/y and dst/y/z.txt.
        for (Path vPath : (Iterable<Path>) vPaths::iterator) Files.copy(vPath, vDstFile.resolve(vSrcFile.toPath().relativize(vPath).toString()), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    // 201 for a new destination, 204 for a replaced one.
    return new WResultatError(vExists ? 204 : 201);
  }

  /** Vrai si pDst est pSource ou se trouve sous lui. */
  protected boolean xIsDstInSrc(ISrcNode pDst, ISrcNode pSource) {
    return SrcFeatureUris.isAncestor(pSource.getSrcUri(), pDst.getSrcUri());
  }
}
