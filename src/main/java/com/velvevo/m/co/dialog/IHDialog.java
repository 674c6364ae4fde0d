package com.velvevo.m.co.dialog;

/**
 * Dialogue : le traitement d'une requête.
 */
public interface IHDialog {
}
