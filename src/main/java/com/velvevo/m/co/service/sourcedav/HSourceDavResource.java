/*
 * Wraps a source node with the href it is served under, for a WebDAV listing. The display name is
 * read once, when the object is built, while the uri and the date are asked of the node on each
 * call.
 */
package com.velvevo.m.co.service.sourcedav;

import com.velvevo.m.co.dialog.webdav.IHWebdavResource;
import com.velvevo.src.ISrcNode;

import java.util.Date;

/**
 * Ressource webdav d'un noeud source, avec son url.
 */
public class HSourceDavResource implements IHWebdavResource {

  protected ISrcNode fSource;
  protected String fHref;
  protected String fDisplayName;

  public HSourceDavResource(ISrcNode pSource, String pHref) throws Exception {
    fSource = pSource;
    fHref = pHref;
    fDisplayName = pSource.getSrcName();
  }

  public ISrcNode hGetSource() {
    return fSource;
  }

  public String hGetHref() {
    return fHref;
  }

  /** Uri du noeud depuis la racine de son arborescence. */
  public String hGetUriInRoot() {
    return fSource.getSrcUri();
  }

  public String hGetDisplayName() {
    return fDisplayName;
  }

  /** Date de dernière modification, null si elle est inconnue. */
  public Date hGetModifDate() throws Exception {
    long vDate = fSource.getLastModif();
    // A date of 0 or below counts as unknown: 0 gives null, and 1500 gives a Date 1.5 seconds
    // after the epoch.
    return vDate > 0 ? new Date(vDate) : null;
  }
}
