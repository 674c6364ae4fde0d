/*
 * Interface for the binary content of an item or resource: its stream, length, last modification
 * date and content type.
 */
package com.velvevo.m.bdp.itemcontent;

import java.io.InputStream;
import java.util.Date;

/**
 * Contenu binaire d'un item ou d'une de ses ressources.
 */
public interface IHResource {

  public InputStream hGetInputStream() throws Exception;

  public long hGetLength() throws Exception;

  public Date hGetLastModif() throws Exception;

  public String hGetContentType() throws Exception;
}
