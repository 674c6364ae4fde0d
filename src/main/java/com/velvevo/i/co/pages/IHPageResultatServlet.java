/*
 * Declares the hook by which a dialog's result page writes the HTTP response itself, instead of
 * being forwarded to a jsp.
 */
package com.velvevo.i.co.pages;

import com.velvevo.m.co.dialog.IHDialog;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Résultat d'un dialogue qui écrit lui-même la réponse http.
 */
public interface IHPageResultatServlet {

  public void hExecute(IHDialog pDialog, HttpServletRequest pRequest, HttpServletResponse pResponse) throws Exception;
}
