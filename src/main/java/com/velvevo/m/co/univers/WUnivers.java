/*
 * Holds the services by code, the content manager and the http context. wLoad reads each xml file
 * of the configuration folder twice: first as a DOM, only to read the root's type attribute, which
 * is a class name, and then through a new instance of that HMgrLoader, which fills this object
 * through the w setters. Settings come from system properties first, then from the environment.
 */
package com.velvevo.m.co.univers;

import com.velvevo.m.co.service.WService;
import com.velvevo.m.co.univers.wsp.WContenuMgrWsp;
import com.velvevo.s.updt.IUpdtProvider;
import com.velvevo.s.updt.stub.StubUpdtProvider;

import eu.velvevo.fw.log.LogMgr;
import eu.velvevo.updt.src.IUpdtProviderHandler;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Univers : les services et le gestionnaire de contenu, chargés d'un dossier de configuration où
 * chaque fichier xml nomme son loader (attribut type de sa racine).
 */
public class WUnivers implements IUpdtProviderHandler {

  protected Map<String, WService> fServices = new LinkedHashMap<>();
  protected WContenuMgrWsp fContenuMgr = null;
  protected HContextExecHttpServlet fContextExec = null;
  /** Fournisseur des ressources de mise à jour (stub : le serveur de mises à jour manque ici). */
  protected IUpdtProvider fUpdtProvider = new StubUpdtProvider();

  /** Charge chaque fichier xml de pDirConf ; un fichier qui échoue est signalé, les autres chargés. */
  public void wLoad(File pDirConf) {
    // listFiles returns null when the folder is missing, is not a folder, or cannot be read.
    File[] vFiles = pDirConf.listFiles((d, n) -> n.endsWith(".xml"));
    if (vFiles == null) {
      LogMgr.publishException("Le dossier de configuration '" + pDirConf + "' n'existe pas.");
      return;
    }
    // Sorting by path makes files load in name order, so a later file can replace a service of the
    // same code.
    Arrays.sort(vFiles);
    for (File vFile : vFiles) {
      try {
        String vType = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(vFile).getDocumentElement().getAttribute("type");
        // The class needs a no-argument constructor; a missing class, or one that is not an
        // HMgrLoader, throws and is logged below like any other failure.
        HMgrLoader vLoader = (HMgrLoader) Class.forName(vType).getDeclaredConstructor().newInstance();
        vLoader.hLoad(this, vFile);
      } catch (Exception e) {
        LogMgr.publishException(e, "Le chargement de la configuration '" + vFile + "' a échoué.");
      }
    }
  }

  /** Réglage pName : propriété système, sinon variable d'environnement (en majuscules, '.' en '_'). */
  public static String hGetSetting(String pName, String pDefault) {
    String vValue = System.getProperty(pName);
    // For example, "velvevo.audio.sox" is looked up in the environment as VELVEVO_AUDIO_SOX.
    if (vValue == null) vValue = System.getenv(pName.toUpperCase().replace('.', '_'));
    return vValue != null ? vValue : pDefault;
  }

  public WService hGetService(String pCode) {
    return fServices.get(pCode);
  }

  public void wAddService(WService pService) {
    // Services are keyed by code: a second service with the same code replaces the first and keeps
    // its place in the LinkedHashMap order.
    fServices.put(pService.hGetCode(), pService);
  }

  public WContenuMgrWsp hGetContenuMgr() {
    return fContenuMgr;
  }

  public void wSetContenuMgr(WContenuMgrWsp pContenuMgr) {
    fContenuMgr = pContenuMgr;
  }

  public HContextExecHttpServlet hGetContextExecHttpServlet() {
    return fContextExec;
  }

  public void wSetContextExecHttpServlet(HContextExecHttpServlet pContextExec) {
    fContextExec = pContextExec;
  }

  public IUpdtProvider getUpdtProvider() {
    return fUpdtProvider;
  }
}
