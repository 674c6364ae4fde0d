/*
 * Answers with a bare HTTP status. Codes below 400, such as 201 or 204 after a copy, are set as
 * they are, and error codes go through sendError.
 */
package com.velvevo.m.co.dialog.webdav;

import com.velvevo.i.co.pages.IHPageResultatServlet;
import com.velvevo.m.co.dialog.IHDialog;

import eu.velvevo.fw.log.ILogMsg;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Réponse réduite à un statut http, avec le message journalisé s'il y en a un.
 */
public class WResultatError implements IHPageResultatServlet {

  protected int fStatus;
  protected ILogMsg fMessage;

  public WResultatError(int pStatus) {
    this(pStatus, null);
  }

  public WResultatError(int pStatus, ILogMsg pMessage) {
    fStatus = pStatus;
    fMessage = pMessage;
  }

  public int hGetStatus() {
    return fStatus;
  }

  public void hExecute(IHDialog pDialog, HttpServletRequest pRequest, HttpServletResponse pResponse) throws Exception {
    // For example, 404 with a message passes the message text to sendError, while 404 without one
    // sends only the code.
    if (fStatus < 400) pResponse.setStatus(fStatus);
    else if (fMessage != null) pResponse.sendError(fStatus, fMessage.getMessage());
    else pResponse.sendError(fStatus);
  }
}
