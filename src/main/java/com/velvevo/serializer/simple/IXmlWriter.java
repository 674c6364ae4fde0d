/*
 * Each call returns the writer for chaining: writeStartTag, then writeAttribute any number of
 * times, then writeEndEmptyTag.
 */
package com.velvevo.serializer.simple;

/**
 * Ecriture d'un flux xml par balises : "&lt;x", ' a="v"', "/&gt;".
 */
public interface IXmlWriter {

  public IXmlWriter writeStartTag(String pName) throws Exception;

  public IXmlWriter writeAttribute(String pName, String pValue) throws Exception;

  public IXmlWriter writeEndEmptyTag() throws Exception;
}
