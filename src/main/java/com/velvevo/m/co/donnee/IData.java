/*
 * A configured value is read only through getString, which may use the dialog, the service and a
 * context object to build it.
 */
package com.velvevo.m.co.donnee;

import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.service.IWService;

/**
 * Valeur configurée, évaluée dans le contexte d'un dialogue et d'un service.
 */
public interface IData {

  /** Valeur absente, commune à IData et IServiceData. */
  public static final IServiceData NULL = new HDonneeString(null);

  public String getString(IHDialog pDialog, IWService pService, Object pContext) throws Exception;
}
