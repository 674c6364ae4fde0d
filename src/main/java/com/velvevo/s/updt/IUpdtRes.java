package com.velvevo.s.updt;

import java.io.File;

/**
 * Ressource d'un IUpdtProvider.
 */
public interface IUpdtRes {

  /** Vrai si la ressource est installée en local. */
  public boolean isLocallyAvailable() throws Exception;

  /**
   * Installe la ressource en local ; si pWait, rend la main une fois l'installation finie ; si
   * pForce, la réinstalle même si elle est déjà locale.
   */
  public void install(boolean pWait, boolean pForce) throws Exception;

  /** Fichier ou dossier local de la ressource. */
  public File getLocalFile() throws Exception;
}
