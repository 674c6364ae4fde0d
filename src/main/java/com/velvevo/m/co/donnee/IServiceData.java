package com.velvevo.m.co.donnee;

/**
 * Valeur de la configuration d'un service.
 */
public interface IServiceData extends IData {
}
