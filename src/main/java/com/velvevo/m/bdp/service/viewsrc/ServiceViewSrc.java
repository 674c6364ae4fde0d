/*
 * Service behind source browsing. It creates DialogViewSrc dialogs, lends them the repository of a
 * configured WServiceRepos service and supplies the public URL used as the root of WebDAV links.
 * Both settings are data values set by ServiceLoaderViewSrc and evaluated per dialog. The
 * repository is resolved once and cached in a transient field, so it is looked up again after
 * deserialisation.
 */
package com.velvevo.m.bdp.service.viewsrc;

import com.velvevo.m.bdp.item.IHRepository;
import com.velvevo.m.bdp.service.repos.WServiceRepos;
import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.donnee.IData;
import com.velvevo.m.co.donnee.IServiceData;
import com.velvevo.m.co.service.IWSDialog;
import com.velvevo.m.co.service.WService;

import eu.velvevo.fw.log.LogMgr;

public class ServiceViewSrc extends WService {

  protected IData fUrlService = IServiceData.NULL;

  protected IServiceData fCodeServiceRepos=IServiceData.NULL;

  protected transient IHRepository fRepos=null;

  /**
   * The code is evaluated against the calling dialog and the matching service is cast to
   * WServiceRepos. Failures in that lookup or cast are rethrown with a message naming the code,
   * and a null repository raises a separate error; once set, the repository is reused for every
   * dialog.
   */
  public final IHRepository hGetRepository(IHDialog pDialog) throws Exception{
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

  /**
   * A configured URL value, evaluated for this dialog, takes precedence; otherwise the absolute
   * URL of this service is built by the HTTP servlet context.
   */
  public String hGetUrlService(IHDialog pDialog) throws Exception {
    if (fUrlService != IData.NULL)
      return fUrlService.getString(pDialog, this, null);
    else
      return hGetUnivers().hGetContextExecHttpServlet().hBuildUrlAbsService(this);
  }

  public final IServiceData hGetCodeServiceRepos() {
    return fCodeServiceRepos;
  }

  public final IWSDialog hNewDialog(){
    return new DialogViewSrc(this);
  }

  public final void xSetUrlService(IServiceData pUrlService) {
    fUrlService = pUrlService;
  }

  public final void xSetCodeServiceRepository(IServiceData pCodeServiceRepos) throws Exception{
    fCodeServiceRepos = pCodeServiceRepos;
  }

}
