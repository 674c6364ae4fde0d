/*
 * Every capability defaults to false, and a definition overrides only those it grants, as
 * FILEPATH_ASPECT_TYPE does for canReadContent.
 */
package com.velvevo.src.aspect;

/**
 * Définition d'un aspect de noeud, comparée par identité. Indique si l'aspect touche au contenu ou
 * aux propriétés du noeud.
 */
public interface ISrcAspectDef<T> {

  public default boolean canReadContent() {
    return false;
  }

  public default boolean canWriteContent() {
    return false;
  }

  public default boolean canReadProperties() {
    return false;
  }

  public default boolean canWriteProperties() {
    return false;
  }
}
