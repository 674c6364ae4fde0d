/*
 * Contract for a module that derives content from an item or sub-item according to transform
 * parameters.
 */
package com.velvevo.m.bdp.facet;

import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.s.co.transform.HTransformParams;
import com.velvevo.src.ISrcNode;

/**
 * Module qui produit une facette (un contenu dérivé) d'un item ou d'un sous-item.
 */
public interface IFacet {

  public ISrcNode getFacet(IHItemDef pItem, String pIdSubItem, HTransformParams pQueryString) throws Exception;
}
