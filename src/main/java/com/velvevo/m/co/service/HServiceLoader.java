/*
 * Common base for service loaders. Subclasses create fCurrentService on the root element, and
 * closing the root registers that service in the univers.
 */
package com.velvevo.m.co.service;

import com.velvevo.m.co.donnee.HDonneeString;
import com.velvevo.m.co.donnee.IServiceData;
import com.velvevo.m.co.univers.HMgrLoader;
import com.velvevo.m.co.univers.WUnivers;

import org.xml.sax.Attributes;

/**
 * Loader de la définition d'un service : la racine crée le service (fCurrentService), qui est
 * ajouté à l'univers à la fermeture de la racine.
 */
public abstract class HServiceLoader extends HMgrLoader {

  protected WService fCurrentService = null;
  /** Univers prescrit pour le service, à la place de fUnivers ; null par défaut. */
  protected WUnivers fPrescription = null;

  /** Valeur donnée par l'attribut value de l'élément. */
  protected IServiceData xNewDonnee(Attributes pAttributes) {
    // A missing value attribute gives a value whose getString returns null.
    return new HDonneeString(pAttributes.getValue("value"));
  }

  @Override
  protected void xEndElement(String pUri, String pLocalName, String pQName) throws Exception {
    // If the root had no usable code, no service exists and nothing is registered.
    if (isRootElt() && fCurrentService != null) fUnivers.wAddService(fCurrentService);
  }
}
