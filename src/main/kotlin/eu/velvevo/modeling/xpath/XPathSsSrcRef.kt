/*
 * Computes the relative reference between two nodes of the same source system from their
 * root-based paths, and gives XPath expressions a text form.
 */
package eu.velvevo.modeling.xpath

import com.velvevo.m.co.xpath.dom.ZXPath
import com.velvevo.src.ISrcNode
import org.apache.xpath.Expression

/**
 * Références entre noeuds d'un même système de sources.
 */
object XPathSsSrcRef {
    /**
     * Référence relative, depuis le dossier du noeud [fromNode], du chemin [path] donné depuis la
     * racine de son système (par exemple "../a/b.xml").
     */
    @JvmStatic
    fun getSrcRef(path: String, fromNode: ISrcNode): String {
        val target = path.split('/').filter { it.isNotEmpty() }
        // The node's own name is dropped so that the reference starts from its folder.
        val base = fromNode.srcUri.split('/').filter { it.isNotEmpty() }.dropLast(1)
        var common = 0
        // target.size - 1 keeps the last target segment out of the common part, so the file name
        // is always written. From /c/d.xml to /a/b.xml: base is [c], target is [a, b.xml], common
        // is 0, and the result is ../a/b.xml. From /a/x.xml to /a/b.xml, common is 1 and the
        // result is b.xml.
        while (common < base.size && common < target.size - 1 && base[common] == target[common]) common++
        return "../".repeat(base.size - common) + target.drop(common).joinToString("/")
    }
}

/** Texte d'une expression : celui qu'écrit une fonction du programme, sinon sa valeur. */
fun Expression.serialize(pOut: StringBuilder) {
    // In the ZXPath branch the call resolves to ZXPath's member serialize, because members take
    // precedence over extensions, so this function does not call itself.
    if (this is ZXPath) serialize(pOut) else pOut.append(toString())
}
