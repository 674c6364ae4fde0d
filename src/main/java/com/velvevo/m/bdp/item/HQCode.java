/*
 * Parses qualified item URIs by locating the item code, the first path name that contains a dot.
 * For "/a/b.c/d", xOffsetCode skips "a" and returns 3. That gives space "/a", code "b.c" and
 * resource "d". For "/b.c" the space is "" and there is no resource. URIs that do not start with
 * '/' or have no dotted name designate no item, and the getters return null. hValidUriSpace uses
 * the same scan to reject space URIs that contain a code.
 */
package com.velvevo.m.bdp.item;

/**
 * Uris qualifiées des items d'un workspace : "/espace/sous-espace/code.ext/ressource". Les noms
 * d'espaces n'ont pas de point ; le code d'un item en a un (son extension) ; ce qui le suit est une
 * ressource de l'item.
 */
public class HQCode {

  /**
   * 0 si pUri est une uri d'espace valide ("/a" ou, si pSubSpaces, "/a/b") ; 1 si elle est vide ou
   * mal formée ; 2 si elle porte un code d'item.
   */
  public static int hValidUriSpace(String pUri, boolean pSubSpaces) {
    // Rejects null, "/", a missing leading slash, a trailing slash and empty names: "/a/" and
    // "a/b" give 1.
    if (pUri == null || pUri.length() < 2 || pUri.charAt(0) != '/' || pUri.endsWith("/") || pUri.contains("//")) return 1;
    // Without sub-spaces any second slash fails, so "/a/b" gives 1 while "/a" passes.
    if (!pSubSpaces && pUri.indexOf('/', 1) > 0) return 1;
    // A dotted name marks a code: "/a/b.c" gives 2 and "/a/b" gives 0.
    return xOffsetCode(pUri) >= 0 ? 2 : 0;
  }

  /** Espace de l'item de pUri ("" à la racine), null si pUri ne désigne pas d'item. */
  public static String hGetSpaceFromUri(String pUri) {
    int vOffs = xOffsetCode(pUri);
    // The slash before the code is dropped; for "/b.c" the offset is 1 and the space is "".
    return vOffs >= 0 ? pUri.substring(0, vOffs - 1) : null;
  }

  /** Code de l'item de pUri, null si pUri ne désigne pas d'item. */
  public static String hGetCodeFromUri(String pUri) {
    int vOffs = xOffsetCode(pUri);
    if (vOffs < 0) return null;
    int vEnd = pUri.indexOf('/', vOffs);
    // Stops at the next slash, so "/a/b.c/d" gives "b.c".
    return vEnd < 0 ? pUri.substring(vOffs) : pUri.substring(vOffs, vEnd);
  }

  /** Ressource de l'item dans pUri (par exemple "rep0/index.html"), null s'il n'y en a pas. */
  public static String hGetUriResFromUri(String pUri) {
    int vOffs = xOffsetCode(pUri);
    int vEnd = vOffs < 0 ? -1 : pUri.indexOf('/', vOffs);
    // A trailing slash alone is no resource: "/a/b.c/" gives null, while "/a/b.c/x/y" gives "x/y".
    return vEnd < 0 || vEnd == pUri.length() - 1 ? null : pUri.substring(vEnd + 1);
  }

  public static StringBuilder hBuildUri(StringBuilder pBuf, String pSpace, String pCode) {
    // Nothing is validated; an empty space gives "/code".
    return pBuf.append(pSpace).append('/').append(pCode);
  }

  /** Début du code d'item dans pUri : le premier nom qui porte un point ; -1 s'il n'y en a pas. */
  protected static int xOffsetCode(String pUri) {
    if (pUri == null || pUri.length() == 0 || pUri.charAt(0) != '/') return -1;
    int vStart = 1;
    while (vStart < pUri.length()) {
      int vEnd = pUri.indexOf('/', vStart);
      if (vEnd < 0) vEnd = pUri.length();
      // The dot must lie within the current name: for "/a/b.c", at vStart 1 the search from index
      // 1 finds no dot, and at vStart 3 it finds one at 4, so 3 is returned.
      if (pUri.lastIndexOf('.', vEnd - 1) >= vStart) return vStart;
      vStart = vEnd + 1;
    }
    return -1;
  }
}
