/*
 * Configured value that returns the same string, which may be null, whatever the dialog, service
 * or context.
 */
package com.velvevo.m.co.donnee;

import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.service.IWService;

/**
 * Valeur constante.
 */
public class HDonneeString implements IServiceData {

  protected String fValue;

  public HDonneeString(String pValue) {
    fValue = pValue;
  }

  public String getString(IHDialog pDialog, IWService pService, Object pContext) {
    return fValue;
  }
}
