/*
 * Contract of a module attached to an item type, known by its module code.
 */
package com.velvevo.m.bdp.module;

/**
 * Module d'un type d'item.
 */
public interface IHModule {

  public String hGetCodeModule();
}
