/*
 * Decimal text of an int: 42 gives "42", and -7 gives "-7".
 */
package com.velvevo.s.fw.utils;

public class HCharSeqUtil {

  public static String hGetIntToString(int pValue) {
    return Integer.toString(pValue);
  }
}
