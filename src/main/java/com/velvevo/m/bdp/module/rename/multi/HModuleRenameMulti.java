package com.velvevo.m.bdp.module.rename.multi;

import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.base.HProblem;
import com.velvevo.m.bdp.itemcontent.IHContentAccess;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.HModule;
import com.velvevo.m.bdp.module.IHModule;
import com.velvevo.m.bdp.module.identif.HTreatIdentif;
import com.velvevo.m.bdp.module.rename.IHModuleRename;
import com.velvevo.m.bdp.module.rename.IHRenamingPlan;
import com.velvevo.m.bdp.transaction.IHTransaction;
import com.velvevo.m.co.user.IWUser;
import com.velvevo.s.fw.utils.stream.IHStream;

import eu.velvevo.fw.log.LogMgr;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Module de renommage de ressources multiples d’un item, qui peut appeler des modules de renommage pour les ressources selon leur uri.
 * 
 */
public class HModuleRenameMulti extends HModule implements IHModuleRename{
  
  /**
   * Description d’un type de ressource à renommer.
   *
   */
  public static class RenameRes {    
    /** Pattern de l’uri des ressources à renommer dans cette entrée de la liste. */
    public Pattern fUriResPattern;
    /** Code du module de renommage à utiliser pour les ressources traitées par le module courant. */
    public String fCodeModule;
    /** Instance du module de renommage à utiliser pour les ressources traitées par le module courant. */
    public IHModuleRename fModule = null;
    
    public RenameRes(Pattern pUriResPattern, String pCodeModule) {
      super();
      fUriResPattern = pUriResPattern;
      fCodeModule = pCodeModule;
    }
    
  }
  
  /** Description de toutes les ressources gérées par ce module. */
  protected List<RenameRes> fListRenamings;
  
  /** Indique si la ressource principale de l’item (uri "/" + code de l’item) est renommée avec l’item. */
  protected boolean fRenameMainUriResAsItem = true;
  
  
  public HModuleRenameMulti(IHItemType pItemType, String pCdModule) {
    super(pItemType, pCdModule);
    fListRenamings = new ArrayList<>();
  }

  /* (non-Javadoc)
   * @see com.velvevo.m.bdp.module.rename.IHModuleRename#hRename(com.velvevo.m.bdp.module.rename.IHRenamingPlan, java.lang.String, java.lang.String, java.io.InputStream)
   */
  @Override
  public IHStream hRename (IHRenamingPlan pRenamingPlan, String pOldSpaceCurrentItem, String pOldCodeCurrentItem, InputStream pStream) throws Exception {
    // Always fails, because a multi-resource item has no single stream to rewrite. Callers must go
    // through hRenameItem.
    throw new Exception("Stream renaming not allowed on item multi-res.");
  }

  /* (non-Javadoc)
   * @see com.velvevo.m.bdp.module.rename.IHModuleRename#hRenameItem(com.velvevo.m.bdp.module.rename.IHRenamingPlan, com.velvevo.m.bdp.item.IHItemDef, com.velvevo.m.bdp.item.IHItemDef, com.velvevo.m.co.user.IWUser, int, com.velvevo.m.bdp.transaction.IHTransaction)
   */
  @Override
  public void hRenameItem(IHRenamingPlan pRenamingPlan, IHItemDef pItemSrc, IHItemDef pItemDst, IWUser pUser, int pClientId, IHTransaction pTransaction) throws Exception {
    IHWorkspace vDestWsp = pItemDst.hGetWorkspace();
    IHContentAccess vContentAccess = vDestWsp.hGetRepository().hGetContentAccess();
    // A transaction is opened here only when the caller gave none. Commit and rollback below are
    // done only in that case, so a caller's transaction stays under the caller's control.
    IHTransaction vTransaction = pTransaction != null ? pTransaction : pItemDst.hGetWorkspace().hTransactionOpen();
    try {
      IHItemType vItemType;
      // When renaming in place, the type comes from the existing item. Otherwise it is found from
      // the destination uri, with no content stream.
      if(pItemSrc == pItemDst) {
        vItemType = pItemSrc.hGetWorkspace().hGetItemType(pItemSrc.getUriSs());
      } else {
        vItemType = HTreatIdentif.findItemType(vDestWsp, pItemDst.getUri(), null, null);
      }
      // Cas où l'on suppose que l'uri main est pointée par l'uii de l'item
      String vUriResMain = (fRenameMainUriResAsItem && pItemSrc != pItemDst ? "/"+pItemSrc.hGetCode() : null);      
      List<String> vListUriRes = new ArrayList<>(); 
      vContentAccess.hListUriRes(vListUriRes, pItemSrc, null, false, vTransaction);
      // With no listed resources, "/" is written with null content. The content read at a null uri
      // is then copied to "/" + new code, but only when the item changes.
      if(vListUriRes.size() == 0) {
        vContentAccess.hWrite(pItemDst, "/", null, vTransaction);
        if(fRenameMainUriResAsItem && pItemSrc != pItemDst) {
          InputStream vStream = vContentAccess.hReadStream(pItemSrc, null, null, vTransaction);
          if(vStream != null) {
            try {
              vContentAccess.hWrite(pItemDst, "/"+pItemDst.hGetCode(), vStream, vTransaction);
            } finally {
              vStream.close();
            }
          }
        }
      } else {
        // Les ressources sont des fichiers, qu'il faudrait peutêtre renommer si gérées par un module de renommage.
        for(int j=0 ; j<vListUriRes.size() ; j++) {
          String vUriRes = vListUriRes.get(j);
          InputStream vStreamSrc = null;
          InputStream vStream = null;
          try {
            // Uris ending in "/" are folders. They are never read, and are recreated on the
            // destination only when it differs from the source.
            if(!vUriRes.endsWith("/")) {
              // The first entry whose pattern matches wins, so list order is priority. Entries
              // whose module did not link (fModule null) are skipped.
              for(int i = 0 ; i < fListRenamings.size() ; i++) {
                RenameRes vRenameRes = fListRenamings.get(i);
                if(vRenameRes.fModule != null) {
                  if(vRenameRes.fUriResPattern.matcher(vUriRes).matches()) {
                    vStreamSrc = vContentAccess.hReadStream(pItemSrc, vUriRes, null, vTransaction);
                    IHStream vRenamedStream = vRenameRes.fModule.hRename(pRenamingPlan, pItemSrc.hGetSpace(), pItemSrc.hGetCode(), vStreamSrc);
                    vStream = vRenamedStream.hGetInputStream(true);
                    break;
                  }
                }
              }
              // No module matched. The resource is copied unchanged only to a different item. In
              // place it is left untouched.
              if(vStream == null && pItemSrc != pItemDst) {
                vStream = vContentAccess.hReadStream(pItemSrc, vUriRes, null, vTransaction);
              }
              if(vStream != null) {
                String vUriResDest = vUriResMain != null && vUriRes.equals(vUriResMain) ? "/"+pItemDst.hGetCode() : vUriRes;
                vContentAccess.hWrite(pItemDst, vUriResDest, vStream, vTransaction);
              }
            } else if(pItemSrc != pItemDst) {
              vContentAccess.hWrite(pItemDst, vUriRes, null, vTransaction);
            }
          } catch(Exception e) {
            // Wraps the failure with the source item. It then reaches the outer catch, which rolls
            // back an owned transaction.
            throw (Exception) LogMgr.addMessage(e, "Echec au renommage de l'item "+pItemSrc);
          } finally {
            // Close errors on the source are swallowed so the renamed stream below is still
            // closed. Its close errors do propagate.
            if(vStreamSrc != null) {
              try {
                vStreamSrc.close();
              } catch(Exception ee) {              
              }
            }
            if(vStream != null) {
              vStream.close();
            }
          }
        }
      }
      
      // Validation de l’item en final.
      vItemType.hGetModuleSave().hValidateItem(pItemDst, null, pUser ==null ? null : pUser.hGetAccount(), pClientId, vTransaction);
      
      // validation de la transaction (commit auto)
      if(pTransaction == null)
        vDestWsp.hTransactionCommit(vTransaction);
    } catch(Exception e) {
      // Rolls back only a transaction opened here. The exception is rethrown either way.
      if(pTransaction == null)
        vDestWsp.hTransactionRollback(vTransaction);
      throw e;
    }
   
    
  }

  /* (non-Javadoc)
   * @see com.velvevo.m.bdp.module.HModule#wLinkModules()
   */
  @Override
  public void wLinkModules () {
    // Vérifier que le module indiqué est bien un module de renommage et le mémoriser.
    try {
      // Resolves each entry's module code against the item type. Undefined or non-rename modules
      // give a warning and leave fModule null, so that entry is ignored when renaming.
      for(int i = 0 ; i < fListRenamings.size() ; i++) {
        RenameRes vRenameRes = fListRenamings.get(i);
        
        IHModule vModule = fItemType.hGetModule(vRenameRes.fCodeModule);
        if(vModule == null) {
          fItemType.wAddCompilProblem(new HProblem("Warning","system.module.renameMulti", "Module '"+vRenameRes.fCodeModule+"' used in module '"+hGetCodeModule()+"' is undefined.", null));
          continue;
        } if(!(vModule instanceof IHModuleRename)) {
          fItemType.wAddCompilProblem(new HProblem("Warning","system.module.renameMulti", "Module '"+vRenameRes.fCodeModule+"' used in module '"+hGetCodeModule()+"' is not a Rename module.", null));
          continue;
        }
        vRenameRes.fModule = (IHModuleRename)vModule;
      }
    } catch(Exception e) {
      // Any exception stops linking the remaining entries and is recorded as an Error problem
      // instead of being thrown.
      fItemType.wAddCompilProblem(new HProblem("Error","system.module.renameMulti", e.getMessage(), null));
    }
  }

  
  /**
   * Entries are tried in the order they are added here.
   */
  public void wAddRenameRes(RenameRes pRenameRes) {
    fListRenamings.add(pRenameRes);
  }

  /**
   * When false, the main resource keeps its uri on rename.
   */
  public void wSetRenameMainUriResAsItem(boolean pRenameMainUriResAsItem) {
    fRenameMainUriResAsItem = pRenameMainUriResAsItem;
  }

  
  
  
}
