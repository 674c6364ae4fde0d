/*
 * Read-only view of an item: workspace, URI, type URI, title, status, signature, space and code.
 */
package com.velvevo.m.bdp.item;

/**
 * Définition d'un item : workspace, espace, code, type, titre, statut et signature.
 */
public interface IHItemDef {

  public IHWorkspace hGetWorkspace();

  /** Uri de l'item dans son workspace ("/espace/code"), null pour une définition abstraite. */
  public String getUri();

  /** Uri du type d'item, null si l'item n'a pas de type connu. */
  public String getUriSs();

  public String hGetTitle();

  /** 1 : contenu mono-fichier ; 2 : contenu multi-ressources ; 0 ou moins : absent. */
  public int hGetStatus();

  public String hGetSignature();

  public String hGetSpace();

  public String hGetCode();
}
