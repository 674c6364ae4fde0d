/*
 * Reads a workspace content-manager description from SAX events and builds a WContenuMgrWsp from
 * it. The root element creates the manager, registers it on fUnivers and reads the update-check
 * flag. Every later element writes into that same instance, so the root must be seen first. A
 * memoryMgr element supplies three integer memory limits. The text of codeServiceDomainMgr is
 * gathered by characters and stored when that element closes.
 */
package com.velvevo.m.co.univers.wsp;

import com.velvevo.m.co.donnee.HDonneeUtils;
import com.velvevo.m.co.univers.HMgrLoader;

import eu.velvevo.fw.log.ILogMsg;
import eu.velvevo.fw.log.LogMgr;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HContenuMgrWspLoader extends HMgrLoader {

  public static final String TAG_MEM = "memoryMgr";
  public static final String TAG_MEM_ATT_MAXINMEMCOMPTYPE = "maxInMemCompType";
  public static final String TAG_MEM_ATT_MAXINMEMCOMP = "maxInMemComp";
  public static final String TAG_MEM_ATT_MAXINMEMSERVICE = "maxInMemService";
  public static final String TAG_ATT_CHECKBSUPDATES = "checkBsUpdates";
  public static final String TAG_CODESERVICE_DOMAINMGR = "codeServiceDomainMgr";

  private WContenuMgrWsp fContentMgr = null;

  @Override
  protected boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception {
    if (isRootElt()) {
      fContentMgr = new WContenuMgrWsp();
      fUnivers.wSetContenuMgr(fContentMgr);
      fContentMgr.fCheckUpdateCompTypes = HDonneeUtils.hGetBooleanEvalFalse(pAttributes.getValue(TAG_ATT_CHECKBSUPDATES));
    } else if (TAG_MEM == pLocalName) {
      String vVal = pAttributes.getValue(TAG_MEM_ATT_MAXINMEMCOMP);
      // An absent or empty attribute leaves the manager's existing limit untouched. A non-numeric
      // value such as "12k" is logged as a warning and likewise leaves it unchanged.
      if (vVal != null && vVal.length() > 0) {
        try {
          fContentMgr.fMaxSizeInMemComp = Integer.parseInt(vVal);
        } catch (Exception e) {
          LogMgr.publishException(e, "Valeur incorrecte de l'attribut '" + TAG_MEM_ATT_MAXINMEMCOMP + "' : " + vVal, ILogMsg.LogType.Warning);
        }
      }
      vVal = pAttributes.getValue(TAG_MEM_ATT_MAXINMEMCOMPTYPE);
      if (vVal != null && vVal.length() > 0) {
        try {
          fContentMgr.fMaxSizeInMemCompType = Integer.parseInt(vVal);
        } catch (Exception e) {
          LogMgr.publishException(e, "Valeur incorrecte de l'attribut '" + TAG_MEM_ATT_MAXINMEMCOMPTYPE + "' : " + vVal, ILogMsg.LogType.Warning);
        }
      }
      vVal = pAttributes.getValue(TAG_MEM_ATT_MAXINMEMSERVICE);
      if (vVal != null && vVal.length() > 0) {
        try {
          fContentMgr.fMaxSizeInMemService = Integer.parseInt(vVal);
        } catch (Exception e) {
          LogMgr.publishException(e, "Valeur incorrecte de l'attribut '" + TAG_MEM_ATT_MAXINMEMSERVICE + "' : " + vVal, ILogMsg.LogType.Warning);
        }
      }
    } else if (TAG_CODESERVICE_DOMAINMGR == pLocalName) {
      // Discards text gathered from earlier elements, since characters appends for every element,
      // not only this one.
      fCurrentString = null;
    }
    return true;
  }

  /**
   * Text accumulated by characters; null means nothing has been collected since the last reset.
   */
  protected String fCurrentString = null;

  @Override
  protected void xEndElement(String pNamespaceURI, String pLocalName, String pQName) throws Exception {
    if (TAG_CODESERVICE_DOMAINMGR == pLocalName) {
      // An empty element produces no characters call, so the buffer stays null and the previous
      // domain value is kept.
      if (fCurrentString != null) {
        fContentMgr.fCodeServiceDomainMgr = fCurrentString;
        // Cleared so that text arriving after this element starts a fresh buffer.
        fCurrentString = null;
      }
    }
  }

  @Override
  public void characters(char[] pChar, int pStart, int pLength) throws SAXException {
    // Text may arrive in several chunks, so it is accumulated
    if (fCurrentString == null) {
      fCurrentString = new String(pChar, pStart, pLength);
    } else {
      fCurrentString = fCurrentString.concat(new String(pChar, pStart, pLength));
    }
  }
}
