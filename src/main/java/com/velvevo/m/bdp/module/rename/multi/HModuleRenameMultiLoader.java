/*
 * Reads the configuration of an HModuleRenameMulti, routing its attributes and renameRes children
 * to the module. The module passed in must be of that class, or the casts fail.
 */
package com.velvevo.m.bdp.module.rename.multi;

import com.velvevo.m.bdp.module.HModule;
import com.velvevo.m.bdp.module.HModuleLoader;

import java.io.File;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

/**
 * Loader de HModuleRenameMulti : l'attribut renameMainUriResAsItem, et un élément renameRes
 * (uriRes : motif des uris de ressources ; codeModule : leur module de renommage) par entrée.
 */
public class HModuleRenameMultiLoader extends HModuleLoader {

  @Override
  public void wSetAttribute(HModule pModule, String pName, String pValue, File pDirConf) throws Exception {
    // Boolean.parseBoolean gives true only for 'true' in any case; any other value gives false.
    if (pName.equals("renameMainUriResAsItem")) ((HModuleRenameMulti) pModule).wSetRenameMainUriResAsItem(Boolean.parseBoolean(pValue));
    else super.wSetAttribute(pModule, pName, pValue, pDirConf);
  }

  @Override
  public void wChildElement(HModule pModule, String pLocalName, Attributes pAtts, File pDirConf) throws Exception {
    // uriRes is compiled as a regular expression, so an invalid or missing pattern throws. Child
    // elements other than renameRes are ignored.
    if (pLocalName.equals("renameRes")) ((HModuleRenameMulti) pModule).wAddRenameRes(new HModuleRenameMulti.RenameRes(Pattern.compile(pAtts.getValue("uriRes")), pAtts.getValue("codeModule")));
  }
}
