/*
 * Transformation parameters: a type plus name/value pairs kept in a TreeMap. A query string is
 * read through HParamsQueryString, keeping the first value of each name. toString writes the pairs
 * back UTF-8 encoded in name order, without the type.
 */
package com.velvevo.s.co.transform;

import com.velvevo.s.fw.utils.HParamsQueryString;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Paramètres d'une transformation, d'un type donné (par exemple "facet"). Rangés par nom, si bien
 * que toString donne le même texte pour les mêmes paramètres.
 */
public class HTransformParams {

  protected String fType;
  protected Map<String, String> fParams = new TreeMap<>();

  public static HTransformParams hNewParamsTransformOfType(String pType) {
    HTransformParams vRes = new HTransformParams();
    vRes.fType = pType;
    return vRes;
  }

  /**
   * Le type est pKnownType quand le query string porte ce paramètre, sinon le nom de son premier
   * paramètre.
   */
  public static HTransformParams hNewParamsTransformByQueryString(String pQs, String pCharset, String pKnownType) {
    HTransformParams vRes = new HTransformParams();
    HParamsQueryString vQs = new HParamsQueryString(pQs, Charset.forName(pCharset));
    for (String vName : vQs.hGetNames()) {
      // Names come in query order, so the first name seen becomes the provisional type.
      if (vRes.fType == null) vRes.fType = vName;
      vRes.fParams.put(vName, vQs.hGetValue(vName));
    }
    // With pKnownType "facet": "a=1&facet=2" gives "facet", "a=1&b=2" gives "a", and an empty or
    // null query gives "facet".
    if (vRes.fType == null || vRes.fParams.containsKey(pKnownType)) vRes.fType = pKnownType;
    return vRes;
  }

  public String hGetTransformType() {
    return fType;
  }

  public void hPut(String pName, String pValue) {
    fParams.put(pName, pValue);
  }

  public String hGetValueParam(String pName) {
    return fParams.get(pName);
  }

  public int hCountParams() {
    return fParams.size();
  }

  @Override
  public String toString() {
    StringBuilder vBuf = new StringBuilder();
    for (Map.Entry<String, String> vEntry : fParams.entrySet()) {
      if (vBuf.length() > 0) vBuf.append('&');
      // URLEncoder turns a space into '+', so the params b="x y" and a="1" give "a=1&b=x+y".
      vBuf.append(URLEncoder.encode(vEntry.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(vEntry.getValue(), StandardCharsets.UTF_8));
    }
    return vBuf.toString();
  }
}
