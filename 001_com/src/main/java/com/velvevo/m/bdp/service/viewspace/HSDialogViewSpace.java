package com.velvevo.m.bdp.service.viewspace;

import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.dialog.webdav.WResultatError;
import com.velvevo.m.co.service.HSDialog;

import eu.velvevo.fw.log.LogMgr;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class HSDialogViewSpace extends HSDialog{

  /**
   * viewspace_resume.jsp
   */
  public static final String CDACTION_RESUME="Resume";

  /**
   * viewspace_ref.jsp
   */
  public static final String CDACTION_REF="Ref";

  public static String sPageResultatResume = "/serv/viewspace_resume.jsp";

  public static String sPageResultatRef = "/serv/viewspace_ref.jsp";


  protected IHWorkspace fWorkspace=null;

  protected String fUri=null;

  protected String fSpace=null;

  protected String fUriPrefix=null;

  protected int fNbItems=0;

  protected int fNbSpaces=0;

  protected List fPointers=null;

  protected List fPointeds=null;

  public HSDialogViewSpace(WServiceViewSpace pService) {
    super(pService);
  }

  public final Object hGetPageResultat(){
    if (fWorkspace == null) {
      return new WResultatError(HttpServletResponse.SC_FORBIDDEN);
    } else if (hGetCdAction().equals(CDACTION_REF)) {
      return sPageResultatRef;
    } else {
      return sPageResultatResume;
    }
  }

  public final String hGetUriPrefix(){
    return fUriPrefix;
  }

  public final String hGetSpace() {
    return fSpace;
  }

  public final String hGetUri(){
    return fUri;
  }

  public final IHWorkspace hGetWorkspace(){
    return fWorkspace;
  }

  public final List hGetPointers() {
    return fPointers;
  }

  public final List hGetPointeds() {
    return fPointeds;
  }

  protected final String wGetDefaultCdAction() {
    return CDACTION_RESUME;
  }

  protected final IHDialog xExecute() throws Exception{

    String vCdAction = hGetCdAction();
    if (vCdAction.equals(CDACTION_RESUME) || vCdAction.equals(CDACTION_REF)){
      // The param is "<workspace code>/<space>"
      String vParam = hGetParam();
      int vOffset = vParam.indexOf('/');
      fUri = vParam;
      if (vOffset > 0) {
        fUriPrefix = vParam.substring(0,vOffset);
        fWorkspace = ((WServiceViewSpace) fService).hGetRepository(this).hGetWorkspace(fUriPrefix,true);
      }
      if (fWorkspace == null) {
        throw LogMgr.newException("Le workspace '" + fUriPrefix + "' est inconnu.");
      }
      if (!fWorkspace.hCheckRight(hGetUser(), "Read")) {
        fWorkspace=null;
        return this;
      }
      fSpace = vParam.substring(vOffset  + 1);
      if (vCdAction.equals(CDACTION_RESUME)){
      }
    } else {
      return super.xExecute();
    }
    return this;
  }




}
