package com.velvevo.s.updt;

import com.velvevo.serializer.simple.IXmlWriter;

/**
 * Fournisseur de ressources de mise à jour : les cherche sur son serveur et les installe en local.
 */
public interface IUpdtProvider {

  /** Ecrit l'élément &lt;res key="..."&gt; qui déclare la ressource pKeyRes. */
  public void writeXml(String pKeyRes, IXmlWriter pWriter) throws Exception;

  /** Lecteur d'une déclaration &lt;res&gt; écrite par writeXml. */
  public IUpdtContentHanlder createContentHandler() throws Exception;

  /**
   * La ressource pKeyRes : sa version locale, ou si pAskServer celle du serveur. Null si elle est
   * introuvable, ou une exception si pMandatory. pVersion : version voulue, null pour la dernière ;
   * pMonitor : suivi de l'avancement, null pour aucun.
   */
  public IUpdtRes lookForUpdates(String pKeyRes, boolean pAskServer, boolean pMandatory, String pVersion, Object pMonitor) throws Exception;
}
