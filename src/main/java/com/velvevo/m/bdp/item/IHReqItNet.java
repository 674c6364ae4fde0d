package com.velvevo.m.bdp.item;

/**
 * Requête d'un pas du réseau d'items.
 */
public interface IHReqItNet {
}
