/*
 * Tests whether one uri is another or lies under it, comparing whole path segments.
 */
package com.velvevo.src.feature.uris;

public class SrcFeatureUris {

  /** Vrai si pUri est pAncestorUri ou se trouve sous lui. */
  public static boolean isAncestor(String pAncestorUri, String pUri) {
    if (!pUri.startsWith(pAncestorUri)) return false;
    // A prefix counts only at a segment boundary: "/a" is an ancestor of "/a/b" but not of "/ab".
    // The empty uri is an ancestor of every uri.
    return pUri.length() == pAncestorUri.length() || pAncestorUri.isEmpty() || pAncestorUri.endsWith("/") || pUri.charAt(pAncestorUri.length()) == '/';
  }
}
