/*
 * One compiled XPath expression, evaluated on demand. All instances share one function table that
 * holds xalan's functions plus pathToRefUri. Each evaluation builds a fresh XPathContext whose
 * variables come from the caller's map.
 */
package com.velvevo.m.co.xpath.dom;

import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.xml.dtm.DTM;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.apache.xpath.compiler.FunctionTable;
import org.apache.xpath.jaxp.JAXPVariableStack;
import org.apache.xpath.objects.XObject;

import eu.velvevo.modeling.xpath.XPathRefUri;

/**
 * XPath du programme : compile une expression avec les fonctions de xalan et celles du programme
 * (pathToRefUri...), et l'évalue ; une variable $nom vaut l'objet de ce nom dans une map (un
 * ISrcNode par exemple).
 */
public class HXPath {

  /** Fonctions de xalan, plus celles du programme sous le nom qu'écrit leur serialize. */
  protected static final FunctionTable sFunctions = new FunctionTable();
  static {
    // The function is installed once, at class load, before any HXPath compiles, so every
    // expression can call pathToRefUri.
    sFunctions.installFunction("pathToRefUri", XPathRefUri.class);
  }

  protected final XPath fXPath;

  /** Compile pExpr ; une erreur de syntaxe ou de nombre d'arguments lève une TransformerException. */
  public HXPath(String pExpr) throws TransformerException {
    fXPath = new XPath(pExpr, null, null, XPath.SELECT, null, sFunctions);
  }

  /** Evalue l'expression sans noeud contexte ; $nom vaut pVars.get(nom), erreur si absent. */
  public XObject hEval(Map<String, ?> pVars) throws TransformerException {
    XPathContext vCtx = new XPathContext();
    // Variables are looked up by local part only; the namespace of the variable name plays no
    // part.
    vCtx.setVarStack(new JAXPVariableStack(pName -> pVars.get(pName.getLocalPart())));
    // DTM.NULL gives no context node, and the fresh context built per call shares nothing between
    // evaluations.
    return fXPath.execute(vCtx, DTM.NULL, null);
  }
}
