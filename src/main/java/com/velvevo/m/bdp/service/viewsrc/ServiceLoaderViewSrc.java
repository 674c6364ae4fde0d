/*
 * Reads the XML description of a source-browsing service and builds a ServiceViewSrc from it. The
 * root element's code attribute creates and initialises the service. The child elements
 * codeServiceRepository and urlService then pass it the repository code and the public URL as data
 * values, and all other elements go to the parent loader. The child tags depend on the root having
 * already created fCurrentService.
 */
package com.velvevo.m.bdp.service.viewsrc;

import com.velvevo.m.co.service.HServiceLoader;

import eu.velvevo.fw.log.LogMgr;

import org.xml.sax.Attributes;

public class ServiceLoaderViewSrc extends HServiceLoader {

  public static final String TAG_CODESERVICEREPOSITORY = "codeServiceRepository";

  public static final String TAG_URLSERVICE = "urlService";

  protected final boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception{
    boolean vResult=true;
    if (isRootElt()){
      String vCode=pAttributes.getValue("code");
      // A missing code only publishes an error; no service is created and parsing goes on.
      if (vCode==null)
        LogMgr.publishException("Le tag '"+pLocalName+"' du document source [" + fCurrentDocSource + "] n'a pas pas d'attribut '"+"code"+"'.");
      else
        try {
          fCurrentService = new ServiceViewSrc();
          // The service is initialised from the prescription when one is set, otherwise from the
          // universe.
          if (fPrescription != null) {
            fCurrentService.wInit(fPrescription, vCode);
          } else {
            fCurrentService.wInit(fUnivers, vCode);
          }
        } catch (Exception e) {
          LogMgr.publishException(e, "Le chargement du service '" + vCode + "' a échoué lors de la lecture de la source '"+ fCurrentDocSource+"'.");
        }
    }
    else if (pLocalName==TAG_CODESERVICEREPOSITORY)
      ((ServiceViewSrc)fCurrentService).xSetCodeServiceRepository(xNewDonnee(pAttributes));
    else if (pLocalName==TAG_URLSERVICE)
      ((ServiceViewSrc)fCurrentService).xSetUrlService(xNewDonnee(pAttributes));
    else
      vResult=super.xStartElement(pUri, pLocalName, pQName, pAttributes);
    // True unless the parent loader returned otherwise for an element it handled.
    return vResult;
  }

}
