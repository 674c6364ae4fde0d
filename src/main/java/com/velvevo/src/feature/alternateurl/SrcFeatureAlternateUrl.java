/*
 * Gives access to a node's local file path through a single aspect definition. Because definitions
 * are compared by identity, callers must pass this very constant.
 */
package com.velvevo.src.feature.alternateurl;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.aspect.ISrcAspectDef;

public class SrcFeatureAlternateUrl {

  /** Chemin du fichier local d'un noeud. */
  public static final ISrcAspectDef<String> FILEPATH_ASPECT_TYPE = new ISrcAspectDef<String>() {
    public boolean canReadContent() {
      return true;
    }
  };

  /** Chemin du fichier local du noeud, ou null s'il n'en a pas. */
  public static String getFilePath(ISrcNode pNode) throws Exception {
    return pNode.getAspect(FILEPATH_ASPECT_TYPE);
  }
}
