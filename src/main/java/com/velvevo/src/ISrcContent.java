package com.velvevo.src;

/**
 * Contenu d'une source : le type commun des noeuds et de ce qu'un noeud enveloppe.
 */
public interface ISrcContent {
}
