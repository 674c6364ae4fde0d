package com.velvevo.m.bdp.transaction;

/**
 * Transaction d'écriture dans un workspace, ouverte, validée ou annulée par lui.
 */
public interface IHTransaction {
}
