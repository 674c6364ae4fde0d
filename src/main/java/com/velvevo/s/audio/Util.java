/*
 * Parses audio parameter strings into floats, falling back to the caller's default instead of
 * throwing on null or badly formed text.
 */
package com.velvevo.s.audio;

/**
 * Lecture des valeurs des paramètres audio.
 */
public class Util {

  /**
   * Time code en secondes : "90", "1.5", "01:30" ou "00:00:01.500" (chaque ':' compte 60 de plus) ;
   * pDefault si pTc est null ou mal formé.
   */
  public static float parseTc(String pTc, float pDefault) {
    if (pTc == null) return pDefault;
    try {
      float vRes = 0;
      // Each part multiplies the running total by 60: "00:00:01.500" gives (0×60+0)×60+1.5 = 1.5.
      // split with -1 keeps empty parts, so "1:" fails to parse and returns pDefault.
      for (String vPart : pTc.trim().split(":", -1)) vRes = vRes * 60 + Float.parseFloat(vPart);
      return vRes;
    } catch (NumberFormatException e) {
      return pDefault;
    }
  }

  /** Nombre de pValue ; pDefault s'il est null ou mal formé. */
  public static float parseFloat(String pValue, float pDefault) {
    if (pValue == null) return pDefault;
    try {
      return Float.parseFloat(pValue.trim());
    } catch (NumberFormatException e) {
      return pDefault;
    }
  }
}
