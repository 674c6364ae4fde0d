package eu.velvevo.modeling.xpath

import com.velvevo.m.co.xpath.dom.ZXPath
import com.velvevo.src.ISrcNode
import com.velvevo.src.feature.paths.SrcFeaturePaths

import org.apache.xpath.Expression
import org.apache.xpath.XPathContext
import org.apache.xpath.functions.WrongNumberArgsException
import org.apache.xpath.objects.XObject
import org.apache.xpath.objects.XString

/**
 * Transforme un chemin pour l'exprimer depuis un root que l'on choisit.
 * arg 0 - [path] : le chemin à transformer exprimé dans un chemin dont le root est le srcNode.
 * arg 1 - [fromSrcNode] : noeud depuis lequel on veut exprimer la ref url.
 */
class XPathRefUri : ZXPath() {
    var path: Expression? = null

    var fromSrcNode: Expression? = null

    override fun checkNumberArgs(argNum: Int) {
        if (argNum != 2) throw WrongNumberArgsException("2")
    }

    override fun setArg(pArg: Expression?, pArgNum: Int) {
        when (pArgNum) {
            0 -> path = pArg
            1 -> fromSrcNode = pArg
            else -> throw WrongNumberArgsException("2")
        }
    }

    override fun xExecute(pCtx: XPathContext?): XObject? {
        // The non-null assertions rely on checkNumberArgs requiring exactly two arguments, both
        // assigned through setArg.
        val textPath = path!!.execute(pCtx)?.str()
        val objFromNode = fromSrcNode!!.execute(pCtx).`object`()
        // Empty string whenever the second argument does not evaluate to an ISrcNode or the path
        // is null or empty; no reference is computed then.
        return if (objFromNode is ISrcNode && textPath?.isEmpty() == false) {
            // The fragment is split off before resolving, so getSrcRef only sees the path part; it
            // is appended back afterwards only when non-empty.
            val fragment = SrcFeaturePaths.extractFragment(textPath)
            val pathWithoutFragment = SrcFeaturePaths.extractPathWithoutFragment(textPath, fragment)
            var url = XPathSsSrcRef.getSrcRef(pathWithoutFragment, objFromNode)
            if (fragment != null && fragment.isNotEmpty()) url = SrcFeaturePaths.appendFragment(url, fragment)
            XString(url)
        } else {
            XString.EMPTYSTRING
        }
    }

    override fun serialize(pOut: StringBuilder) {
        pOut.append("pathToRefUri(")
        path?.serialize(pOut)
        pOut.append(",")
        fromSrcNode?.serialize(pOut)
        pOut.append(")")
    }
}
