/*
 * Classifies a workspace uri for xNewNode by asking HQCode for its code and resource parts.
 */
package com.velvevo.m.bdp.item.fs;

import com.velvevo.m.bdp.item.HQCode;

public class WspSrcUtil {

  public enum WspNodeType {
    wsp, space, item, resource
  }

  /** Nature d'une uri de workspace : sa racine, un espace, un item ou une ressource d'item. */
  public static WspNodeType getWspNodeType(String pSrcUri) {
    // An empty uri and "/" both name the root.
    if (pSrcUri.isEmpty() || pSrcUri.equals("/")) return WspNodeType.wsp;
    if (HQCode.hGetCodeFromUri(pSrcUri) == null) return WspNodeType.space;
    // A uri with a code but no resource part is an item.
    return HQCode.hGetUriResFromUri(pSrcUri) == null ? WspNodeType.item : WspNodeType.resource;
  }
}
