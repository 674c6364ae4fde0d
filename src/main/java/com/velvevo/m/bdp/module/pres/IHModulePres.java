/*
 * Gives the title under which an item type is presented.
 */
package com.velvevo.m.bdp.module.pres;

public interface IHModulePres {

  public String hGetTitleItemType();
}
