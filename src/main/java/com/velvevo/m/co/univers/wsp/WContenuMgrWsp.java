/*
 * Plain public settings with their defaults: 1000 components, 100 component types and 100 services
 * kept in memory, no type update check and no domain manager code.
 */
package com.velvevo.m.co.univers.wsp;

/**
 * Gestionnaire du contenu des workspaces de l'univers : tailles des caches en mémoire, vérification
 * des mises à jour des types, et code du service gestionnaire des domaines.
 */
public class WContenuMgrWsp {

  public boolean fCheckUpdateCompTypes = false;
  public int fMaxSizeInMemComp = 1000;
  public int fMaxSizeInMemCompType = 100;
  public int fMaxSizeInMemService = 100;
  public String fCodeServiceDomainMgr = null;
}
