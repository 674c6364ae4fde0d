/*
 * Builds a module by reflection from the attributes of its configuration element, then copies the
 * remaining attributes into the module's public fields.
 */
package com.velvevo.m.bdp.module;

import com.velvevo.m.bdp.itemtype.IHItemType;

import java.io.File;
import java.lang.reflect.Field;

import org.xml.sax.Attributes;

/**
 * Loader d'un élément module d'un type d'item : crée le module de la classe "class", de code
 * "code" (et de motif de signature "sgn" s'il est donné), puis donne chaque autre attribut au
 * champ public "f" + nom de l'attribut. Un élément module peut nommer un autre loader (attribut
 * "loader").
 */
public class HModuleLoader {

  public HModule wNewModule(IHItemType pItemType, Attributes pAtts, File pDirConf) throws Exception {
    Class<?> vClass = Class.forName(pAtts.getValue("class"));
    String vCode = pAtts.getValue("code");
    String vSgn = pAtts.getValue("sgn");
    // With sgn, the class needs a public constructor taking type, code and signature; otherwise
    // one taking type and code. The result must be an HModule.
    HModule vModule = (HModule) (vSgn != null ? vClass.getConstructor(IHItemType.class, String.class, String.class).newInstance(pItemType, vCode, vSgn)
        : vClass.getConstructor(IHItemType.class, String.class).newInstance(pItemType, vCode));
    for (int i = 0; i < pAtts.getLength(); i++) {
      String vName = pAtts.getLocalName(i);
      // These attributes are used to create the module or to choose its loader, so they are never
      // copied into fields.
      if (vName.equals("class") || vName.equals("code") || vName.equals("sgn") || vName.equals("loader")) continue;
      wSetAttribute(vModule, vName, pAtts.getValue(i), pDirConf);
    }
    return vModule;
  }

  /** Donne la valeur d'un attribut au champ public "f" + nom de l'attribut du module. */
  public void wSetAttribute(HModule pModule, String pName, String pValue, File pDirConf) throws Exception {
    // The attribute's local name is capitalized and prefixed, so maxSize goes to the field
    // fMaxSize. The field must be public and accept a String; pDirConf is not used here.
    Field vField = pModule.getClass().getField("f" + Character.toUpperCase(pName.charAt(0)) + pName.substring(1));
    vField.set(pModule, pValue);
  }

  /** Elément fils de l'élément du module. */
  public void wChildElement(HModule pModule, String pLocalName, Attributes pAtts, File pDirConf) throws Exception {
  }
}
