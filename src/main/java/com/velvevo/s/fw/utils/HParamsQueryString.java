/*
 * Splits a query string on '&', then splits each part at its first '=' and decodes the name and
 * the value. The values of a name are gathered in order, and names are kept in order of first
 * appearance.
 */
package com.velvevo.s.fw.utils;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Query string décodé (UTF-8) : chaque paramètre peut avoir plusieurs valeurs, un paramètre sans
 * '=' a la valeur "".
 */
public class HParamsQueryString {

  protected Map<String, List<String>> fParams = new LinkedHashMap<>();

  public HParamsQueryString(String pQs) {
    this(pQs, StandardCharsets.UTF_8);
  }

  public HParamsQueryString(String pQs, Charset pCharset) {
    if (pQs == null) return;
    for (String vPart : pQs.split("&")) {
      // Empty parts, from "&&" or a trailing '&', are skipped.
      if (vPart.length() == 0) continue;
      int vOffs = vPart.indexOf('=');
      String vName = URLDecoder.decode(vOffs < 0 ? vPart : vPart.substring(0, vOffs), pCharset);
      // "a=1&a=2&b&x=y=z" gives a with 1 and 2, b with an empty value, and x with "y=z".
      // URLDecoder turns '+' into a space and throws on a malformed '%' escape.
      String vValue = vOffs < 0 ? "" : URLDecoder.decode(vPart.substring(vOffs + 1), pCharset);
      fParams.computeIfAbsent(vName, k -> new ArrayList<>()).add(vValue);
    }
  }

  public Set<String> hGetNames() {
    return fParams.keySet();
  }

  public String hGetValue(String pName) {
    List<String> vValues = fParams.get(pName);
    return vValues != null ? vValues.get(0) : null;
  }

  public String[] hGetValues(String pName) {
    List<String> vValues = fParams.get(pName);
    return vValues != null ? vValues.toArray(new String[vValues.size()]) : null;
  }
}
