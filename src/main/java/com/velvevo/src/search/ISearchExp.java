package com.velvevo.src.search;

/**
 * Expression de recherche : une valeur que l'exécuteur traduit en expression exécutable.
 */
public interface ISearchExp {
}
