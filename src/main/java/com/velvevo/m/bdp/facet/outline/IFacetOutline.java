package com.velvevo.m.bdp.facet.outline;

/**
 * Module "outline" d'un type d'item.
 */
public interface IFacetOutline {
}
