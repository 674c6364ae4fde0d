/*
 * Maps each request to a dialog of a service and sends the page that the dialog selects. service
 * resolves the service code, the dialog parameter and the action, then creates and initialises the
 * dialog and checks authentication. It executes the dialog and hands the result to xService.
 * xService either lets an IHPageResultatServlet write the response or forwards to a jsp with the
 * dialog as a request attribute. The remaining public methods help code that writes responses:
 * content type, a UTF-8 writer, JavaScript string escaping and lookup of an item type's xul
 * module.
 */
package com.velvevo.i.ihmcms;

import com.velvevo.i.co.pages.IHPageResultatServlet;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.xul.HModuleXul;
import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.service.HSDialog;
import com.velvevo.m.co.service.WService;
import com.velvevo.m.co.univers.WUnivers;

import eu.velvevo.fw.log.LogMgr;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet des dialogues des services de l'univers (attribut WUnivers du contexte). Le service est
 * celui du paramètre d'init "service", sinon le premier nom du chemin ; le paramètre du dialogue est
 * le paramètre "param", sinon le reste du chemin ; l'action est le paramètre "cdaction", sinon le
 * paramètre d'init du même nom. Le dialogue exécuté, xService envoie sa page, même s'il a échoué :
 * son message est alors l'attribut "error" de la requête.
 */
public class HServletBase extends HttpServlet {

  /**
   * Request attribute under which a forwarded jsp finds the dialog.
   */
  public static final String ATT_DIALOG = "dialog";
  /** Message de l'échec du dialogue, pour sa page. */
  public static final String ATT_ERROR = "error";

  @Override
  protected void service(HttpServletRequest pReq, HttpServletResponse pResp) throws java.io.IOException {
    // A request without path info is treated like an empty path, so the parsing below needs no
    // null check.
    String vPath = pReq.getPathInfo() != null ? pReq.getPathInfo() : "";
    String vCode = getInitParameter("service");
    if (vCode == null) {
      // Without a fixed service, the first path name is the code: "/edit/a/b" gives offset 5, code
      // "edit" and remaining path "/a/b"; "/edit" gives code "edit" and path ""; an empty path
      // gives the empty code.
      int vOffs = vPath.indexOf('/', 1);
      vCode = vOffs < 0 ? vPath.substring(Math.min(1, vPath.length())) : vPath.substring(1, vOffs);
      vPath = vOffs < 0 ? "" : vPath.substring(vOffs);
    }
    WService vService = ((WUnivers) getServletContext().getAttribute(WUnivers.class.getName())).hGetService(vCode);
    if (vService == null) {
      pResp.sendError(HttpServletResponse.SC_NOT_FOUND, "Service '" + vCode + "' inconnu.");
      return;
    }
    try {
      HSDialog vDialog = (HSDialog) vService.hNewDialog();
      String vCdAction = pReq.getParameter("cdaction");
      String vParam = pReq.getParameter("param");
      vDialog.hInit(pReq, vCdAction != null ? vCdAction : getInitParameter("cdaction"), vParam != null ? vParam : vPath);
      // Authentication is checked after hInit, because the dialog learns its user from the request
      // there, and before any execution.
      if (vDialog.hNeedAuthentification() && vDialog.hGetUser() == null) {
        pResp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        return;
      }
      // The dialog itself is the fallback result, so a failed execution still renders the dialog's
      // own page, with the message under ATT_ERROR.
      IHDialog vResult = vDialog;
      try {
        vResult = vDialog.hExecute();
      } catch (Exception e) {
        LogMgr.publishException(e, "Echec du service '" + vCode + "' sur " + pReq.getRequestURI());
        pReq.setAttribute(ATT_ERROR, LogMgr.getMessage(e));
      }
      xService(pReq, pResp, vResult);
    } catch (Exception e) {
      LogMgr.publishException(e, "Echec du service '" + vCode + "' sur " + pReq.getRequestURI());
      // sendError would throw once the response is committed, for example when a page has already
      // streamed part of its output, so the failure is then only logged.
      if (!pResp.isCommitted()) pResp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, LogMgr.getMessage(e).getMessage());
    }
  }

  /**
   * Une page jsp (String) est appelée avec le dialogue en attribut "dialog" ; un
   * IHPageResultatServlet écrit lui-même la réponse.
   */
  public void xService(HttpServletRequest pReq, HttpServletResponse pResp, IHDialog pDialog) throws Exception {
    // When the page is neither an IHPageResultatServlet nor a String, nothing is written and the
    // container sends an empty response.
    Object vPage = ((HSDialog) pDialog).hGetPageResultat();
    if (vPage instanceof IHPageResultatServlet) {
      ((IHPageResultatServlet) vPage).hExecute(pDialog, pReq, pResp);
    } else if (vPage instanceof String) {
      pReq.setAttribute(ATT_DIALOG, pDialog);
      // Une page jsp n'accepte que GET, POST ou HEAD : elle répond aussi aux autres méthodes (webdav).
      pReq.getRequestDispatcher((String) vPage).forward(new HttpServletRequestWrapper(pReq) {
        // The forwarded request reports GET whatever the real method is, so methods such as
        // PROPFIND or PUT still reach the jsp.
        public String getMethod() {
          return "GET";
        }
      }, pResp);
    }
  }

  public void hSetContentType(HttpServletResponse pResp, String pContentType) {
    // Must be called before the writer or output stream is obtained to take effect.
    pResp.setContentType(pContentType);
  }

  public Writer hGetWriterUTF8(HttpServletResponse pResp) throws Exception {
    // Setting the encoding first makes the Content-Type header announce the same charset that the
    // returned writer encodes with.
    pResp.setCharacterEncoding("UTF-8");
    // The writer buffers characters, so callers must flush or close it for the output to reach the
    // response.
    return new OutputStreamWriter(pResp.getOutputStream(), StandardCharsets.UTF_8);
  }

  /** Ecrit pString échappée pour une chaîne javascript, sans les guillemets. */
  public void hWriteJsString(String pString, Writer pWriter) throws Exception {
    // A null string writes nothing, so the caller's surrounding quotes produce an empty JavaScript
    // string.
    if (pString == null) return;
    for (int i = 0; i < pString.length(); i++) {
      char vChar = pString.charAt(i);
      switch (vChar) {
        case '"': pWriter.write("\\\""); break;
        case '\'': pWriter.write("\\'"); break;
        case '\\': pWriter.write("\\\\"); break;
        case '\n': pWriter.write("\\n"); break;
        case '\r': pWriter.write("\\r"); break;
        case '\t': pWriter.write("\\t"); break;
        default:
          if (vChar < 0x20 || vChar == '<' || vChar == '>' || vChar == 0x2028 || vChar == 0x2029) pWriter.write(String.format("\\u%04x", (int) vChar));
          else pWriter.write(vChar);
      }
    }
  }

  /** Module xul du type d'item, null sans type ou sans module. */
  public HModuleXul hGetModuleXul(IHItemType pItemType) throws Exception {
    // A null type short-circuits to null; otherwise the result is whatever the type returns for
    // the class.
    return pItemType != null ? pItemType.hGetModuleByClass(HModuleXul.class) : null;
  }
}
