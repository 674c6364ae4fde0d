/*
 * Gives one file as a node, by making a new FsBasicSystem rooted at the file's parent folder.
 */
package com.velvevo.src.fs.basic;

import com.velvevo.src.ISrcNode;

import java.io.File;

public class FsBasicFactory {

  /** Noeud du fichier pFile, dans un système dont la racine est son dossier. */
  public static ISrcNode newNodeFromCanonicalFile(File pFile) throws Exception {
    FsBasicSystem vSystem = new FsBasicSystem(null);
    vSystem.initRoot(pFile.getParent());
    // The node's uri is therefore "/" followed by the file name, for example "/report.xml".
    return vSystem.findNodeByUri("/" + pFile.getName());
  }
}
