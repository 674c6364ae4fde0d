/*
 * Service known by its code, which creates one dialog per request.
 */
package com.velvevo.m.co.service;

/**
 * Service nommé d'un univers.
 */
public interface IWService {

  public String hGetCode();

  public IWSDialog hNewDialog();
}
