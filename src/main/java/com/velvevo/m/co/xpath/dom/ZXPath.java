/*
 * Base of the program's XPath functions. xalan calls execute, which hands the whole context to the
 * subclass's xExecute. fixupVariables does nothing here, so no slot remapping is applied to the
 * arguments.
 */
package com.velvevo.m.co.xpath.dom;

import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathContext;
import org.apache.xpath.functions.Function;
import org.apache.xpath.objects.XObject;

/**
 * Base des fonctions XPath du programme : execute appelle xExecute, et serialize écrit l'appel de
 * la fonction.
 */
public abstract class ZXPath extends Function {

  @Override
  public XObject execute(XPathContext pCtx) throws TransformerException {
    return xExecute(pCtx);
  }

  protected abstract XObject xExecute(XPathContext pCtx) throws TransformerException;

  /** Les arguments sont propres à chaque fonction : leurs variables se résolvent par leur nom. */
  @Override
  public void fixupVariables(@SuppressWarnings("rawtypes") Vector pVars, int pGlobalsSize) {
  }

  public abstract void serialize(StringBuilder pOut);
}
