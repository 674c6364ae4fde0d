/*
 * A node answers for its own content and metadata and reaches any other node of its tree by uri
 * through findNodeByUri. Its aspects come through ISrcServer. Only getSrcUri declares no
 * exception.
 */
package com.velvevo.src;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Noeud d'une arborescence de sources (fichier ou dossier). L'uri "" est la racine, les autres
 * commencent par "/".
 */
public interface ISrcNode extends ISrcContent, ISrcServer {

  /** 1 : fichier avec contenu ; 2 : dossier ; autre : absent. */
  public int getContentStatus() throws Exception;

  public String getSrcUri();

  public String getSrcName() throws Exception;

  public int getContentSize() throws Exception;

  /**
   * HSourceDavResource reads a value of 0 or below as an unknown date.
   */
  public long getLastModif() throws Exception;

  /** Dernière modification du noeud et de ses descendants ; -1 si inconnue. */
  public long getLastModifWithChildren() throws Exception;

  public String getContentType() throws Exception;

  public InputStream newInputStream(boolean pEnsureBuffered) throws Exception;

  public OutputStream newOutputStream(boolean pEnsureBuffered) throws Exception;

  /** Noeud d'uri pUri depuis la racine de la même arborescence, existant ou non. */
  public ISrcNode findNodeByUri(String pUri) throws Exception;

  /** Noeuds fils, rangés par nom ; vide pour un fichier ou un noeud absent. */
  public List<ISrcNode> listChildrenNodes() throws Exception;
}
