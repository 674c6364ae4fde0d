/*
 * Builds the repository service from a SAX parse of its configuration. The root element creates a
 * WServiceRepos. Each itemType element creates an HItemType, adds it to the repository and makes
 * it current. Each module element inside it gets its loader, and the module that loader creates is
 * added to the current type. Every element nested in a module goes to that module's loader.
 * Closing a module ends that routing, closing an itemType links its modules, and closing the root
 * adds the service to the univers.
 */
package com.velvevo.m.bdp.service.repos;

import com.velvevo.m.bdp.itemtype.HItemType;
import com.velvevo.m.bdp.module.HModule;
import com.velvevo.m.bdp.module.HModuleLoader;
import com.velvevo.m.co.service.HServiceLoader;

import eu.velvevo.fw.log.LogMgr;

import java.io.File;

import org.xml.sax.Attributes;

/**
 * Loader du service du dépôt : la racine (attribut code) crée le service ; chaque élément itemType
 * (uri, sgn, match : motif sur le code des items) déclare un type d'item, et ses éléments module ses
 * modules, créés par leur loader (attribut loader, HModuleLoader par défaut). Les modules d'un type
 * sont liés à la fin de son élément.
 */
public class ServiceLoaderRepos extends HServiceLoader {

  public static final String TAG_ITEMTYPE = "itemType";
  public static final String TAG_MODULE = "module";

  protected HItemType fCurrentItemType = null;
  protected HModuleLoader fCurrentModuleLoader = null;
  protected HModule fCurrentModule = null;

  @Override
  protected boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception {
    // The folder of the configuration file, handed to the module loaders so they can resolve
    // relative files.
    File vDirConf = new File(fCurrentDocSource).getAbsoluteFile().getParentFile();
    if (isRootElt()) {
      String vCode = pAttributes.getValue("code");
      if (vCode == null) {
        LogMgr.publishException("Le tag '" + pLocalName + "' du document source [" + fCurrentDocSource + "] n'a pas pas d'attribut 'code'.");
      } else {
        fCurrentService = new WServiceRepos();
        fCurrentService.wInit(fUnivers, vCode);
      }
    } else if (pLocalName == TAG_ITEMTYPE) {
      fCurrentItemType = new HItemType(pAttributes.getValue("uri"), pAttributes.getValue("sgn"), pAttributes.getValue("match"));
      ((WServiceRepos) fCurrentService).getRepository().hGetItemTypes().add(fCurrentItemType);
    } else if (pLocalName == TAG_MODULE) {
      String vLoader = pAttributes.getValue("loader");
      // A loader named by its class must be an HModuleLoader with a public no-argument
      // constructor.
      fCurrentModuleLoader = vLoader != null ? (HModuleLoader) Class.forName(vLoader).getDeclaredConstructor().newInstance() : new HModuleLoader();
      fCurrentModule = fCurrentModuleLoader.wNewModule(fCurrentItemType, pAttributes, vDirConf);
      fCurrentItemType.wAddModule(fCurrentModule);
    } else if (fCurrentModule != null) {
      fCurrentModuleLoader.wChildElement(fCurrentModule, pLocalName, pAttributes, vDirConf);
    } else {
      return super.xStartElement(pUri, pLocalName, pQName, pAttributes);
    }
    return true;
  }

  @Override
  protected void xEndElement(String pUri, String pLocalName, String pQName) throws Exception {
    // Clearing the module sends later sibling elements to the generic handling instead of the
    // previous module's loader.
    if (pLocalName == TAG_MODULE) fCurrentModule = null;
    else if (pLocalName == TAG_ITEMTYPE) fCurrentItemType.wLinkModules();
    super.xEndElement(pUri, pLocalName, pQName);
  }
}
