/*
 * Compiles stylesheets with the inherited xalan factory, then wraps the resulting Templates so
 * that each Transformer it creates gets a DefaultErrorHandler built with true, which throws on
 * errors instead of only reporting them. Output properties pass through unchanged. Only
 * transformers obtained through newTemplates are wrapped; the other factory methods keep their
 * inherited behaviour.
 */
package com.velvevo.xsldom.xalan.processor;

import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;

import org.apache.xml.utils.DefaultErrorHandler;

/**
 * Fabrique xalan dont les transformations lèvent leurs erreurs (source mal formée, xsl:message
 * terminate...) : le xalan d'origine ne fait que les afficher et rend un résultat partiel.
 */
public class TransformerFactoryImpl extends org.apache.xalan.processor.TransformerFactoryImpl {

  @Override
  public Templates newTemplates(Source pSource) throws TransformerConfigurationException {
    // The stylesheet is compiled once here, and each newTransformer call below makes a fresh
    // transformer from it.
    final Templates vTemplates = super.newTemplates(pSource);
    return new Templates() {
      public Transformer newTransformer() throws TransformerConfigurationException {
        Transformer vTransformer = vTemplates.newTransformer();
        vTransformer.setErrorListener(new DefaultErrorHandler(true));
        return vTransformer;
      }

      public Properties getOutputProperties() {
        return vTemplates.getOutputProperties();
      }
    };
  }
}
