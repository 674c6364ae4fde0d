/*
 * Gives a source system one wrapped sub-source system, which setSubSourceSystem stores in
 * fSubSourceSystem; the field stays null until that call.
 */
package com.velvevo.src.system;

/**
 * Système qui enveloppe un sous-système.
 */
public abstract class SrcSystemWrapperBase implements ISrcSystem {

  protected ISrcSystem fSubSourceSystem = null;

  public void setSubSourceSystem(ISrcSystem pSubSourceSystem) {
    fSubSourceSystem = pSubSourceSystem;
  }
}
