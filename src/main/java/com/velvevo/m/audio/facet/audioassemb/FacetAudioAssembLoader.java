/*
 * Reads the module attributes of FacetAudioAssemb from configuration. "xsl" is resolved against
 * the configuration folder and compiled once into reusable Templates. Every other attribute is
 * handled by the base loader.
 */
package com.velvevo.m.audio.facet.audioassemb;

import com.velvevo.m.bdp.module.HModule;
import com.velvevo.m.bdp.module.HModuleLoader;
import com.velvevo.xsldom.xalan.processor.TransformerFactoryImpl;

import java.io.File;

import javax.xml.transform.stream.StreamSource;

/**
 * Loader du module FacetAudioAssemb : l'attribut xsl, chemin relatif au dossier de configuration,
 * donne la feuille qui transforme le xml d'un item en éléments track et segment.
 */
public class FacetAudioAssembLoader extends HModuleLoader {

  @Override
  public void wSetAttribute(HModule pModule, String pName, String pValue, File pDirConf) throws Exception {
    if (pName.equals("xsl")) {
      ((FacetAudioAssemb) pModule).fXsl = new TransformerFactoryImpl().newTemplates(new StreamSource(new File(pDirConf, pValue)));
    } else {
      // Any other attribute name is left to the generic loader.
      super.wSetAttribute(pModule, pName, pValue, pDirConf);
    }
  }
}
