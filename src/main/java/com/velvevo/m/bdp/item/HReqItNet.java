/*
 * Mutable network query with a type, a name and a namespace, set together by hSetValues and tested
 * by hIsMatching against a relation's namespace and name.
 */
package com.velvevo.m.bdp.item;

/**
 * Requête de réseau d'items (voir IHReqItNetBase).
 */
public class HReqItNet implements IHReqItNetBase {

  public int fType;
  public String fName;
  public String fNamespace;

  public void hSetValues(int pType, String pName, String pNamespace) {
    fType = pType;
    fName = pName;
    fNamespace = pNamespace;
  }

  /** Vrai si une relation de cet espace de noms et de ce nom répond à la requête. */
  public boolean hIsMatching(String pNamespace, String pName) {
    // A null or empty namespace accepts every namespace; a null name accepts every name within the
    // accepted namespaces.
    return (fNamespace == null || fNamespace.isEmpty() || fNamespace.equals(pNamespace)) && (fName == null || fName.equals(pName));
  }
}
