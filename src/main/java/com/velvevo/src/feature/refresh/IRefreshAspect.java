/*
 * Aspect through which a node reloads itself; TYPE is the key to pass to getAspect.
 */
package com.velvevo.src.feature.refresh;

import com.velvevo.src.aspect.ISrcAspectDef;

public interface IRefreshAspect {

  public static final ISrcAspectDef<IRefreshAspect> TYPE = new ISrcAspectDef<IRefreshAspect>() {
  };

  /** Recharge le noeud ; false s'il ne peut l'être. */
  public boolean refresh() throws Exception;
}
