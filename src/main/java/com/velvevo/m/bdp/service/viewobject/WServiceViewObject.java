/*
 * Holds the configuration of a view service: six service-data codes, filled by the loader through
 * the setters and each IServiceData.NULL until set. It creates a fresh HSDialogViewObject for each
 * request. It resolves its repository lazily from the repository code on the first hGetRepository
 * call and keeps it for later calls.
 */
package com.velvevo.m.bdp.service.viewobject;

import com.velvevo.m.bdp.item.IHRepository;
import com.velvevo.m.bdp.service.repos.WServiceRepos;
import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.donnee.IServiceData;
import com.velvevo.m.co.service.IWSDialog;
import com.velvevo.m.co.service.WService;

import eu.velvevo.fw.log.LogMgr;

public class WServiceViewObject extends WService {
  
  protected IServiceData fCodeServiceRepos = IServiceData.NULL;
  protected IServiceData fCodeServiceViewSpace = IServiceData.NULL;
  protected IServiceData fCodeServiceEnregDav = IServiceData.NULL;
  protected IServiceData fCodeModule = IServiceData.NULL;
  protected IServiceData fCodeModulePreview = IServiceData.NULL;
  protected IServiceData fCodeServiceTabHisto = IServiceData.NULL;

  /**
   * Transient, so a deserialized service starts without a repository and resolves it again on
   * first use.
   */
  protected transient IHRepository fRepos = null;
  
  public IWSDialog hNewDialog() {
    return new HSDialogViewObject(this);
  }

  public final IServiceData hGetCodeModule() {
    return fCodeModule;
  }
  public final IServiceData hGetCodeModulePreview() {
    return fCodeModulePreview;
  }
  /**
   * Only the first resolution evaluates the repository code, using the given dialog, and looks the
   * service up in the universe. Later calls return the cached repository whatever dialog is
   * passed.
   */
  public final IHRepository hGetRepository(final IHDialog pDialog) throws Exception {
    if (fRepos == null) {
      String vCode=null;
      try {
        vCode = fCodeServiceRepos.getString(pDialog, this, null);
        // A service that is not a WServiceRepos fails the cast; that error, like any lookup
        // failure, is rethrown with the code and service named.
        fRepos = ((WServiceRepos)hGetUnivers().hGetService(vCode)).getRepository();
      } catch (Exception e) {
        throw (Exception) LogMgr.addMessage(e, "Le code de service '" + vCode + "' défini dans " + this + " n'est pas du type '" + WServiceRepos.class.getName() + "'.");
      }
      // Reached when lookup succeeded but returned no repository; nothing is cached then, so the
      // next call retries.
      if (fRepos == null)
        throw LogMgr.newException("Le service de code '" + vCode + "' défini dans " + this + " n'existe pas dans cet univers.");
    }
    return fRepos;
  }

  public final IServiceData hGetCodeServiceViewSpace() {
    return fCodeServiceViewSpace;
  }

  public final IServiceData hGetCodeServiceTabHisto() {
    return fCodeServiceTabHisto;
  }

  public final IServiceData hGetCodeServiceEnregDav() {
    return fCodeServiceEnregDav;
  }

  public final void xSetCodeServiceRepository(IServiceData pCodeServiceRepos) throws Exception {
    fCodeServiceRepos = pCodeServiceRepos;
  }

  public final void xSetCodeServiceViewSpace(IServiceData pCodeServiceViewSpace) throws Exception {
    fCodeServiceViewSpace = pCodeServiceViewSpace;
  }
  public final void xSetCodeServiceEnregDav(IServiceData pCodeServiceEnregDav) throws Exception {
    fCodeServiceEnregDav = pCodeServiceEnregDav;
  }
  public final void xSetCodeServiceTabHisto(IServiceData pCodeServiceTabHisto) throws Exception {
    fCodeServiceTabHisto = pCodeServiceTabHisto;
  }
  public final void xSetCodeModule(IServiceData pCodeModule) throws Exception {
    fCodeModule = pCodeModule;
  }
  public final void xSetCodeModulePreview(IServiceData pCodeModule) throws Exception {
    fCodeModulePreview = pCodeModule;
  }
  
  private static final long serialVersionUID = -918628364422195778L;
}
