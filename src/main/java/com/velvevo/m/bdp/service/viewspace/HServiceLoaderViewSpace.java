/*
 * Builds the view-space service from its configuration. The root element, which needs a code,
 * creates a WServiceViewSpace. A codeServiceRepository element passes its value attribute as the
 * code of the repository service. Other elements go to the generic loader, and the inherited end
 * handler adds the service to the univers.
 */
package com.velvevo.m.bdp.service.viewspace;

import com.velvevo.m.co.service.HServiceLoader;

import eu.velvevo.fw.log.LogMgr;

import org.xml.sax.Attributes;

/**
 * Loader du service de vue d'espace : la racine crée le service, codeServiceRepository donne le
 * code du service du dépôt.
 */
public class HServiceLoaderViewSpace extends HServiceLoader {

  public static final String TAG_CODESERVICE_REPOSITORY = "codeServiceRepository";

  @Override
  protected boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception {
    if (isRootElt()) {
      String vCode = pAttributes.getValue("code");
      if (vCode == null) {
        // Without a code, no service is created and nothing is added at the end.
        LogMgr.publishException("Le tag '" + pLocalName + "' du document source [" + fCurrentDocSource + "] n'a pas pas d'attribut 'code'.");
      } else {
        fCurrentService = new WServiceViewSpace();
        fCurrentService.wInit(fUnivers, vCode);
      }
    } else if (pLocalName == TAG_CODESERVICE_REPOSITORY) {
      ((WServiceViewSpace) fCurrentService).xSetCodeServiceRepository(xNewDonnee(pAttributes));
    } else {
      return super.xStartElement(pUri, pLocalName, pQName, pAttributes);
    }
    return true;
  }
}
