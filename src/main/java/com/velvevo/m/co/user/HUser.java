/*
 * Keeps the account given by the caller, or "anonymous" when it is null; the value does not change
 * after construction.
 */
package com.velvevo.m.co.user;

/**
 * Utilisateur d'une requête : son utilisateur authentifié par le conteneur, sinon "anonymous".
 * L'authentification elle-même n'est pas faite ici.
 */
public class HUser implements IWUser {

  public static final String ANONYMOUS = "anonymous";

  protected String fAccount;

  public HUser(String pAccount) {
    fAccount = pAccount != null ? pAccount : ANONYMOUS;
  }

  public String hGetAccount() {
    return fAccount;
  }
}
