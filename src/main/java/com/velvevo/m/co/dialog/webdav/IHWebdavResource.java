/*
 * Webdav resource, seen through its display name.
 */
package com.velvevo.m.co.dialog.webdav;

import java.util.Comparator;

/**
 * Ressource webdav.
 */
public interface IHWebdavResource {

  /**
   * Orders resources by display name, using natural String order.
   */
  @SuppressWarnings("rawtypes")
  public static final Comparator COMPARATOR_ON_DISPLAYNAME = Comparator.comparing((IHWebdavResource pRes) -> pRes.hGetDisplayName());

  public String hGetDisplayName();
}
