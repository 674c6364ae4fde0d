/*
 * Splits full URIs "workspace/space/code#sub" into parts. "w/a/b.c#x" gives workspace "w", refUri
 * "/a/b.c#x", URI "/a/b.c" and sub-item "x". A leading slash before the workspace code is ignored.
 */
package com.velvevo.m.bdp.item;

/**
 * Uri complète "codeWorkspace/espace/code#sousItem", et refUri "/espace/code#sousItem".
 */
public class UriHelper {

  public static String extractWspCdFromFullUri(String pFullUri) {
    int vStart = pFullUri.startsWith("/") ? 1 : 0;
    int vOffs = pFullUri.indexOf('/', vStart);
    // With no slash the whole string is the workspace code: "/w" gives "w".
    return vOffs < 0 ? pFullUri.substring(vStart) : pFullUri.substring(vStart, vOffs);
  }

  public static String extractRefUriFromFullUri(String pFullUri) {
    int vOffs = pFullUri.indexOf('/', pFullUri.startsWith("/") ? 1 : 0);
    // A workspace alone yields the empty refUri.
    return vOffs < 0 ? "" : pFullUri.substring(vOffs);
  }

  public static String extractUriFromRefUri(String pRefUri) {
    int vOffs = pRefUri.indexOf('#');
    return vOffs < 0 ? pRefUri : pRefUri.substring(0, vOffs);
  }

  /** Identifiant du sous-item, null si la refUri n'en a pas. */
  public static String extractIdSubItemFromRefUri(String pRefUri) {
    int vOffs = pRefUri.indexOf('#');
    // A trailing '#' counts as no sub-item and gives null.
    return vOffs < 0 || vOffs == pRefUri.length() - 1 ? null : pRefUri.substring(vOffs + 1);
  }
}
