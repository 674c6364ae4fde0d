/*
 * Rewrites item references held in an item's XML content by following a renaming plan. hRename
 * records the current item on the plan, wraps the input in a WRenamedUiiStream set to the
 * attribute given by fAttRefUiiNs and fAttRefUiiLocalName, and calls preCompute on it before
 * returning it. hRenameItem reads the source item's main content, passes it through hRename, works
 * out the item type, and saves the renamed content into the destination item through that type's
 * save module.
 */
package com.velvevo.m.bdp.module.rename.uii;

import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.HModule;
import com.velvevo.m.bdp.module.identif.HTreatIdentif;
import com.velvevo.m.bdp.module.rename.IHModuleRename;
import com.velvevo.m.bdp.module.rename.IHRenamingPlan;
import com.velvevo.m.bdp.module.save.HStreamHandler;
import com.velvevo.m.bdp.transaction.IHTransaction;
import com.velvevo.m.co.user.IWUser;
import com.velvevo.s.fw.utils.stream.IHStream;

import eu.velvevo.fw.log.LogMgr;

import java.io.InputStream;

/**
 * Module de renommage des uii (contenues dans un flux xml) d’un item.
 * 
 */
public class HModuleRenameUii extends HModule implements IHModuleRename {
  
  /** Namespace de l’attribut "ref uii v3" dans le contenu */
  public static final String ATT_REFUII_NS = "http://www.utc.fr/ics/scenari/v3/core";

  /** Namespace de l’attribut "ref uii v3" dans le contenu */
  protected String fAttRefUiiNs = ATT_REFUII_NS;
  
  /** Nom local (sans espace de noms) de l’attribut porteur de l’uii à modifier */
  public String fAttRefUiiLocalName = "refUri"; 
  

  public HModuleRenameUii(IHItemType pItemType, String pCdModule) {
    super(pItemType, pCdModule);
  }

  /* (non-Javadoc)
   * @see com.velvevo.m.bdp.module.rename.IHModuleRename#hRename(com.velvevo.m.bdp.module.rename.IHRenamingPlan, java.lang.String, java.lang.String, java.io.InputStream)
   */
  @Override
  public IHStream hRename(IHRenamingPlan pRenamingPlan, String pOldSpaceCurrentItem, String pOldCodeCurrentItem, InputStream pStream) throws Exception {
    // The current item is set on the shared plan before the stream is built, so it is already in
    // place when preCompute runs.
    pRenamingPlan.hSetCurrentItem(pOldSpaceCurrentItem, pOldCodeCurrentItem);
    WRenamedUiiStream vStream = new WRenamedUiiStream(pStream, pRenamingPlan, pOldSpaceCurrentItem, pOldCodeCurrentItem, fAttRefUiiNs, fAttRefUiiLocalName);    
    vStream.preCompute();
    return vStream;
  }

  /* (non-Javadoc)
   * @see com.velvevo.m.bdp.module.rename.IHModuleRename#hRenameItem(com.velvevo.m.bdp.module.rename.IHRenamingPlan, com.velvevo.m.bdp.item.IHItemDef, com.velvevo.m.bdp.item.IHItemDef, com.velvevo.m.co.user.IWUser, int, com.velvevo.m.bdp.transaction.IHTransaction)
   */
  @Override
  public void hRenameItem(IHRenamingPlan pRenamingPlan, IHItemDef pItemSrc, IHItemDef pItemDst, IWUser pUser, int pClientId, IHTransaction pTransaction) throws Exception {
    InputStream vStreamSrc = null;
    HStreamHandler vStream = null;
    try {
      // A null resource uri selects the item's main content; this read passes a null transaction
      // even when pTransaction is given.
      vStreamSrc = pItemSrc.hGetWorkspace().hGetRepository().hGetContentAccess().hReadStream(pItemSrc, null, null, null);
      IHStream vRenamedStream = hRename(pRenamingPlan, pItemDst.hGetSpace(), pItemDst.hGetCode(), vStreamSrc);
      // The same handler is given first to findItemType and then to hSaveItem, and it is released
      // in finally with hCloseAndPurgeCache.
      vStream = new HStreamHandler(vRenamedStream.hGetInputStream(true));      
      IHItemType vItemType;
      // Renaming in place takes the type from the source item's uri; otherwise the type is found
      // from the destination uri and the renamed content.
      if(pItemSrc == pItemDst) {
        vItemType = pItemSrc.hGetWorkspace().hGetItemType(pItemSrc.getUriSs());
      } else {
        vItemType = HTreatIdentif.findItemType(pItemDst.hGetWorkspace(), pItemDst.getUri(), null, vStream);
      }
      // The save runs in pTransaction exactly as received, which may be null, and passes a null
      // account when pUser is null.
      vItemType.hGetModuleSave().hSaveItem(pItemDst,null, vStream, pUser ==null ? null : pUser.hGetAccount(), pClientId, pTransaction);
    } catch(Exception e) {
      // The cause is wrapped with a message naming the source item; the cast relies on addMessage
      // returning an Exception.
      throw (Exception) LogMgr.addMessage(e, "Echec au renommage de l'item "+pItemSrc);
    } finally {
      // A failure while closing the source stream is ignored, so it cannot replace an exception
      // already thrown in the try block.
      if(vStreamSrc != null) {
        try {
          vStreamSrc.close();
        } catch(Exception ee) {          
        }
      }
      if(vStream != null) {
        vStream.hCloseAndPurgeCache();
      }
    }
  }

}
