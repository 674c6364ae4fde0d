/*
 * Typed aspect lookup: the definition's type parameter fixes the type of the result, for example
 * String for a file path.
 */
package com.velvevo.src;

import com.velvevo.src.aspect.ISrcAspectDef;

/**
 * Fournit des aspects, chacun désigné par sa définition ; null quand il n'a pas cet aspect.
 */
public interface ISrcServer {

  public <T> T getAspect(ISrcAspectDef<T> pDefinition) throws Exception;
}
