/*
 * Walks a subtree in pre-order: nextNode goes down into the current node's children, and
 * nextSiblingOrUncle skips them.
 */
package com.velvevo.src.helpers.walkers;

import com.velvevo.src.ISrcNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Parcours en profondeur du sous-arbre d'un noeud, celui-ci en premier. Les deux méthodes
 * retournent null une fois le sous-arbre parcouru.
 */
public class SrcIteratorNode {

  protected ISrcNode fStart;
  protected ISrcNode fCurrent = null;
  /** Frères restant à parcourir, à chaque niveau au-dessus du noeud courant. */
  protected Deque<Iterator<ISrcNode>> fSiblings = new ArrayDeque<>();

  public SrcIteratorNode(ISrcNode pStart) {
    fStart = pStart;
  }

  public ISrcNode nextNode() throws Exception {
    if (fCurrent == null) {
      fCurrent = fStart;
      fStart = null;
      return fCurrent;
    }
    // Children are listed only when the walk moves down. For /r with children a and b, where a has
    // child x, successive calls give /r, a, x, b and then null.
    fSiblings.push(fCurrent.listChildrenNodes().iterator());
    return nextSiblingOrUncle();
  }

  public ISrcNode nextSiblingOrUncle() throws Exception {
    while (!fSiblings.isEmpty()) {
      if (fSiblings.peek().hasNext()) return fCurrent = fSiblings.peek().next();
      fSiblings.pop();
    }
    // From here fStart is null as well, so later calls to nextNode keep returning null.
    return fCurrent = null;
  }
}
