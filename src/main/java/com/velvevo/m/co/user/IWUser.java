package com.velvevo.m.co.user;

/**
 * Utilisateur d'un dialogue.
 */
public interface IWUser {

  /** Compte de l'utilisateur, tel qu'il est enregistré avec ce qu'il écrit. */
  public String hGetAccount();
}
