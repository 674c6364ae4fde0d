/*
 * Reads a configured flag leniently.
 */
package com.velvevo.m.co.donnee;

public class HDonneeUtils {

  /** Vrai pour "true", "yes", "oui" ou "1" ; faux sinon, et pour null. */
  public static boolean hGetBooleanEvalFalse(String pValue) {
    if (pValue == null) return false;
    String vValue = pValue.trim().toLowerCase();
    // The value is trimmed and lowercased first, so ' Yes ' gives true, while 'on' or '2' give
    // false.
    return vValue.equals("true") || vValue.equals("yes") || vValue.equals("oui") || vValue.equals("1");
  }
}
