/*
 * Builds a service's absolute url by plain concatenation, so fUrlServices must end with its
 * separator: "/s/" and code "ed" give "/s/ed".
 */
package com.velvevo.m.co.univers;

import com.velvevo.m.co.service.IWService;

/**
 * Contexte d'exécution http : l'url sous laquelle les services répondent.
 */
public class HContextExecHttpServlet {

  protected String fUrlServices;

  public HContextExecHttpServlet(String pUrlServices) {
    fUrlServices = pUrlServices;
  }

  public String hBuildUrlAbsService(IWService pService) {
    return fUrlServices + pService.hGetCode();
  }
}
