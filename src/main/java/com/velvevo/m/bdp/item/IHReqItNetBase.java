/*
 * Network query that is set in one call from a type, a name and a namespace.
 */
package com.velvevo.m.bdp.item;

/**
 * Requête de réseau : références (1 descendantes, -1 ascendantes) ou liens (2 descendants, -2
 * ascendants), filtrés par nom et espace de noms (nom null : tout l'espace de noms ; les deux null :
 * tout ; un espace de noms vide vaut tous).
 */
public interface IHReqItNetBase extends IHReqItNet {

  public void hSetValues(int pType, String pName, String pNamespace);
}
