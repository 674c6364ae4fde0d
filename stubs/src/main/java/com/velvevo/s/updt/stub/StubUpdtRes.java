// STUB: stands in for a resource of the update server, which cannot be had here. Installing copies
// it from the stub's server folder into its local folder.
package com.velvevo.s.updt.stub;

import com.velvevo.s.updt.IUpdtRes;

import eu.velvevo.fw.log.LogMgr;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Ressource du StubUpdtProvider : fServerFile (null si le serveur n'a pas été consulté), installée
 * dans fLocalFile.
 */
public class StubUpdtRes implements IUpdtRes {

  protected File fServerFile;
  protected File fLocalFile;

  public StubUpdtRes(File pServerFile, File pLocalFile) {
    fServerFile = pServerFile;
    fLocalFile = pLocalFile;
  }

  public boolean isLocallyAvailable() {
    return fLocalFile.exists();
  }

  /** La copie est toujours synchrone : pWait est ignoré. */
  public void install(boolean pWait, boolean pForce) throws Exception {
    if (!pForce && isLocallyAvailable()) return;
    if (fServerFile == null || !fServerFile.exists()) throw LogMgr.newException("Ressource '" + fLocalFile.getName() + "' absente du serveur.");
    xDelete(fLocalFile);
    xCopy(fServerFile, fLocalFile);
  }

  public File getLocalFile() {
    return fLocalFile;
  }

  protected static void xCopy(File pFrom, File pTo) throws Exception {
    if (pFrom.isDirectory()) {
      pTo.mkdirs();
      for (String vName : pFrom.list()) xCopy(new File(pFrom, vName), new File(pTo, vName));
    } else {
      pTo.getParentFile().mkdirs();
      Files.copy(pFrom.toPath(), pTo.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  protected static void xDelete(File pFile) {
    File[] vChildren = pFile.listFiles();
    if (vChildren != null) for (File vChild : vChildren) xDelete(vChild);
    pFile.delete();
  }
}
