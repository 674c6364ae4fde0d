package com.velvevo.m.bdp.service.viewobject;

import com.velvevo.m.co.service.HServiceLoader;

import eu.velvevo.fw.log.LogMgr;

import org.xml.sax.Attributes;

/**
 * Reads the definition of a view-object service. The root element creates the service, and each
 * known child tag sets one of its codes.
 */
public class HServiceLoaderViewObject extends HServiceLoader {

  /**
   * Tag contenant le code du service repository à utiliser.
   */
  public static final  String TAG_CODESERVICE_REPOSITORY = "codeServiceRepository";
 
  /**
   * Tag contenant le code du service de vue d'espace à utiliser.
   */
  public static final  String TAG_CODESERVICE_VIEWSPACE = "codeServiceVueEspace";
 
  /**
   * Tag contenant le code du service d'enregistrement DAV à utiliser.
   */
  public static final  String TAG_CODESERVICE_ENREGDAV = "codeServiceEnreg";
 
  /**
   * Tag contenant le code du module à utiliser.
   */
  public static final  String TAG_CODEMODULE = "codeModule";
 
  /**
   * Tag contenant le code du module d'aperçu à utiliser.
   */
  public static final  String TAG_CODEMODULEPREVIEW = "codeModuleApercu";
 
  /**
   * Tag contenant le code du service d'historique d'item à utiliser.
   */
  public static final  String TAG_CODESERVICE_TABHISTO = "codeServiceTabHisto";
 

  @Override
  final protected boolean xStartElement(final String pUri, final String pLocalName, final String pQName, Attributes pAttributes)
  throws Exception {
    boolean vResult = true;
    // The child tags cast fCurrentService to WServiceViewObject, so they rely on a root element
    // having created one.
    if (isRootElt()) {
      String vCode = pAttributes.getValue("code");
      // Without a code attribute, an error is only published and no service is created.
      if (vCode != null) {
        try {
          fCurrentService = new WServiceViewObject();
          fCurrentService.wInit(fUnivers, vCode);
        } catch (Exception e) {
          // The failure is published, not rethrown, so loading goes on with the next elements.
          LogMgr.publishException(e, "Le chargement du service '" + vCode + "' a échoué lors de la lecture de la source '" + fCurrentDocSource + "'.");
        }
      } else
        LogMgr.publishException("Le tag '" + pLocalName + "' du document source [" + fCurrentDocSource + "] n'a pas pas d'attribut '" + "code" + "'.");
    }
    else if(TAG_CODESERVICE_REPOSITORY == pLocalName) {
      ((WServiceViewObject)fCurrentService).xSetCodeServiceRepository(xNewDonnee(pAttributes));
    }
    else if(TAG_CODESERVICE_VIEWSPACE == pLocalName) {
      ((WServiceViewObject)fCurrentService).xSetCodeServiceViewSpace(xNewDonnee(pAttributes));
    }
    else if(TAG_CODEMODULE == pLocalName) {
      ((WServiceViewObject)fCurrentService).xSetCodeModule(xNewDonnee(pAttributes));
    }
    else if(TAG_CODEMODULEPREVIEW == pLocalName) {
      ((WServiceViewObject)fCurrentService).xSetCodeModulePreview(xNewDonnee(pAttributes));
    }
    else if(TAG_CODESERVICE_ENREGDAV == pLocalName) {
      ((WServiceViewObject)fCurrentService).xSetCodeServiceEnregDav(xNewDonnee(pAttributes));
    }
    else if(TAG_CODESERVICE_TABHISTO == pLocalName) {
      ((WServiceViewObject)fCurrentService).xSetCodeServiceTabHisto(xNewDonnee(pAttributes));
    }
    else {
      // Any other tag is handled by the base loader.
      vResult = super.xStartElement(pUri, pLocalName, pQName, pAttributes);
    }
    return vResult;
  }
  

}
