package com.velvevo.m.co.service;

import com.velvevo.m.co.dialog.IHDialog;

/**
 * Dialogue créé par un service pour une requête.
 */
public interface IWSDialog extends IHDialog {
}
