/*
 * Base of a service dialog. hInit receives the request, hExecute then runs xExecute, which
 * subclasses override for their actions, and hGetPageResultat says what answers. hInit must come
 * first, because the action, the parameter and the user all come from it.
 */
package com.velvevo.m.co.service;

import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.user.HUser;
import com.velvevo.m.co.user.IWUser;

import javax.servlet.http.HttpServletRequest;

/**
 * Dialogue d'un service : l'action demandée (cdaction), son paramètre et l'utilisateur. xExecute
 * traite l'action, puis hGetPageResultat donne la page jsp ou le résultat qui répond.
 */
public abstract class HSDialog implements IHDialog, IWSDialog {

  protected IWService fService;
  protected HttpServletRequest fRequest = null;
  protected String fCdAction = null;
  protected String fParam = null;
  protected IWUser fUser = null;

  public HSDialog(IWService pService) {
    fService = pService;
  }

  /** Reçoit la requête : l'action, le paramètre et l'utilisateur. */
  public void hInit(HttpServletRequest pRequest, String pCdAction, String pParam) {
    fRequest = pRequest;
    fCdAction = pCdAction;
    fParam = pParam;
    // getRemoteUser is null for an unauthenticated request, and the user is then built from null.
    fUser = new HUser(pRequest.getRemoteUser());
  }

  /** L'action demandée, sinon celle par défaut. */
  public String hGetCdAction() {
    // A null or empty action falls back to wGetDefaultCdAction, which returns '' here and the HTTP
    // method in webdav dialogs.
    return fCdAction != null && fCdAction.length() > 0 ? fCdAction : wGetDefaultCdAction();
  }

  public String hGetParam() {
    // Never null: a missing parameter reads as ''.
    return fParam != null ? fParam : "";
  }

  public IWUser hGetUser() {
    return fUser;
  }

  public IWService hGetService() {
    return fService;
  }

  public boolean hNeedAuthentification() {
    return false;
  }

  public IHDialog hExecute() throws Exception {
    return xExecute();
  }

  protected String wGetDefaultCdAction() {
    return "";
  }

  /** Action inconnue : rien n'est fait, la page du dialogue répond. */
  protected IHDialog xExecute() throws Exception {
    return this;
  }

  /** Chemin de la page jsp qui répond, ou IHPageResultatServlet qui écrit la réponse. */
  public abstract Object hGetPageResultat();
}
