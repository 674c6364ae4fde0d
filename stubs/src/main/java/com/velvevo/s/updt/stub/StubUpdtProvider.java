// STUB: stands in for the update server, which cannot be had here. Resources are served from a
// local folder (the "server" folder); see the settings below.
package com.velvevo.s.updt.stub;

import com.velvevo.m.co.univers.WUnivers;
import com.velvevo.s.updt.IUpdtContentHanlder;
import com.velvevo.s.updt.IUpdtProvider;
import com.velvevo.s.updt.IUpdtRes;
import com.velvevo.serializer.simple.IXmlWriter;

import eu.velvevo.fw.log.LogMgr;

import java.io.File;

/**
 * Fournisseur de mises à jour de remplacement : une ressource est le dossier (ou fichier) nommé par
 * sa clé dans le dossier serveur, installée par copie dans le dossier local. Réglages
 * (WUnivers.hGetSetting) : velvevo.updt.stub.serverDir (défaut : java.io.tmpdir/velvevo-updt/server) et
 * velvevo.updt.stub.localDir (défaut : java.io.tmpdir/velvevo-updt/local).
 */
public class StubUpdtProvider implements IUpdtProvider {

  protected File fServerDir;
  protected File fLocalDir;

  public StubUpdtProvider() {
    File vDefault = new File(System.getProperty("java.io.tmpdir"), "velvevo-updt");
    fServerDir = new File(WUnivers.hGetSetting("velvevo.updt.stub.serverDir", new File(vDefault, "server").getPath()));
    fLocalDir = new File(WUnivers.hGetSetting("velvevo.updt.stub.localDir", new File(vDefault, "local").getPath()));
  }

  public void writeXml(String pKeyRes, IXmlWriter pWriter) throws Exception {
    pWriter.writeStartTag("res").writeAttribute("key", pKeyRes).writeEndEmptyTag();
  }

  public IUpdtContentHanlder createContentHandler() {
    return new StubUpdtContentHandler();
  }

  /** Le stub n'a qu'une version et ne suit pas l'avancement : pVersion et pMonitor sont ignorés. */
  public IUpdtRes lookForUpdates(String pKeyRes, boolean pAskServer, boolean pMandatory, String pVersion, Object pMonitor) throws Exception {
    File vServerFile = pKeyRes != null && pAskServer ? new File(fServerDir, pKeyRes) : null;
    File vLocalFile = pKeyRes != null ? new File(fLocalDir, pKeyRes) : null;
    if (vLocalFile == null || !vLocalFile.exists() && (vServerFile == null || !vServerFile.exists())) {
      if (pMandatory) throw LogMgr.newException("Ressource de mise à jour '" + pKeyRes + "' introuvable dans " + fServerDir + ".");
      return null;
    }
    return new StubUpdtRes(vServerFile, vLocalFile);
  }
}
