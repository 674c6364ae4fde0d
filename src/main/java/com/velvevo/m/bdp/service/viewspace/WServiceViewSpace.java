/*
 * Creates HSDialogViewSpace dialogs and lends them the repository owned by another service, named
 * by a configured code. The repository is resolved on first request and cached in a transient
 * field, so it is looked up again after deserialisation. xSetCodeServiceRepository has to run
 * before the first lookup, because the cached repository is never cleared.
 */
package com.velvevo.m.bdp.service.viewspace;

import com.velvevo.m.bdp.item.IHRepository;
import com.velvevo.m.bdp.service.repos.WServiceRepos;
import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.donnee.IServiceData;
import com.velvevo.m.co.service.IWSDialog;
import com.velvevo.m.co.service.WService;

import eu.velvevo.fw.log.LogMgr;

public class WServiceViewSpace extends WService{

  protected IServiceData fCodeServiceRepos=IServiceData.NULL;

  protected transient IHRepository fRepos=null;

  public final IWSDialog hNewDialog(){
    return new HSDialogViewSpace(this);
  }

  /**
   * Resolves the repository from the configured repository service code on first use.
   */
  public final IHRepository hGetRepository(IHDialog pDialog) throws Exception{
    // The code is evaluated against the calling dialog and the matching service is cast to
    // WServiceRepos. Any failure in that lookup or cast is rethrown with a message naming the
    // code, and a null repository raises a separate error.
    if (fRepos == null) {
      String vCode=null;
      try {
        vCode = fCodeServiceRepos.getString(pDialog,this,null);
        fRepos = ((WServiceRepos) hGetUnivers().hGetService(vCode)).getRepository();
      } catch (Exception e) {
        throw (Exception) LogMgr.addMessage(e,"Le code de service '"+vCode+"' défini dans "+ this+" n'est pas du type '"+WServiceRepos.class.getName()+"'.");
      }
      if (fRepos == null)
        throw LogMgr.newException("Le service de code '"+vCode+"' défini dans "+ this+" n'existe pas dans cet univers.");
    }
    return fRepos;
  }

  public final void xSetCodeServiceRepository(IServiceData pCodeServiceRepos) throws Exception{
    fCodeServiceRepos = pCodeServiceRepos;
  }

  private static final long serialVersionUID = -918628364422195778l;

}
