/*
 * Interface for reading, writing and listing the content of items and their resources, all within
 * a given transaction. hMoveItem lists the resources with hListUriRes, reads each one with
 * hReadStream and writes it to the destination with hWrite.
 */
package com.velvevo.m.bdp.itemcontent;

import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.transaction.IHTransaction;
import com.velvevo.s.co.transform.HTransformParams;

import java.io.InputStream;
import java.util.List;

/**
 * Accès au contenu des items. Une ressource pUriRes null désigne le contenu principal de l'item.
 */
public interface IHContentAccess {

  /** Chemin du fichier local du contenu, null s'il n'y en a pas. */
  public String hGetUrlFileFormat(IHItemDef pItem, String pUriRes, HTransformParams pParams, IHTransaction pTransaction) throws Exception;

  /** Contenu, null s'il n'existe pas. */
  public IHResource hGetResource(IHItemDef pItem, String pUriRes, HTransformParams pParams, IHTransaction pTransaction) throws Exception;

  /**
   * hMoveItem closes the stream it gets here with try-with-resources.
   */
  public InputStream hReadStream(IHItemDef pItem, String pUriRes, HTransformParams pParams, IHTransaction pTransaction) throws Exception;

  /** Ecrit pStream dans la ressource ; pStream null crée un dossier ("/" : l'item multi lui-même). */
  public void hWrite(IHItemDef pItem, String pUriRes, InputStream pStream, IHTransaction pTransaction) throws Exception;

  /**
   * Ajoute à pList les uris des ressources de l'item sous pUriResParent (null : toutes), dossiers
   * compris (terminés par "/") sauf si pFilesOnly.
   */
  public void hListUriRes(List<String> pList, IHItemDef pItem, String pUriResParent, boolean pFilesOnly, IHTransaction pTransaction) throws Exception;
}
