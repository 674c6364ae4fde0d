/*
 * Finds nodes from paths and gives XSLT a way to find included stylesheets inside the source tree.
 * Every path goes through xResolve, which resolves it as a URI so that "." and ".." are collapsed,
 * and the resulting uri is then looked up with the node's own findNodeByUri. The resolver reads
 * back as bases the ids that getXmlSystemId writes, so both must use the same SYSTEMID_SCHEME
 * prefix.
 */
package com.velvevo.src.feature.paths;

import com.velvevo.src.ISrcNode;

import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Chemins dans une arborescence de sources. Un chemin qui commence par "/" part de la racine, les
 * autres du dossier de départ. Le systemId xml d'un noeud est "srcnode:" suivi de son uri.
 */
public class SrcFeaturePaths {

  public static final String SYSTEMID_SCHEME = "srcnode:";

  /**
   * Noeud de chemin pPath depuis pFrom : depuis pFrom lui-même, ou depuis son dossier parent si
   * pFromParent.
   */
  public static ISrcNode findNodeByPath(ISrcNode pFrom, String pPath, boolean pFromParent) throws Exception {
    String vBase = pFrom.getSrcUri();
    // Dropping the last segment turns a file uri into its folder: "/a/b.xml" gives "/a", and a uri
    // with no '/' gives "", which is the root.
    if (pFromParent) vBase = vBase.substring(0, Math.max(vBase.lastIndexOf('/'), 0));
    return pFrom.findNodeByUri(xResolve(vBase, pPath));
  }

  public static String getXmlSystemId(ISrcNode pNode) {
    // The root has an empty uri, so its id is "srcnode:/"; the resolver strips this back to "/"
    // and from there to the root folder.
    return SYSTEMID_SCHEME + (pNode.getSrcUri().isEmpty() ? "/" : pNode.getSrcUri());
  }

  /**
   * Résout les inclusions et imports xsl depuis le noeud de leur base (pNode pour la feuille de
   * départ), les hrefs absolus par pParent s'il est donné.
   */
  public static URIResolver newSrcNodeResolver(final ISrcNode pNode, final URIResolver pParent) {
    return new URIResolver() {
      public Source resolve(String pHref, String pBase) {
        try {
          // A base made by getXmlSystemId is stripped back to a node uri. Any other base,
          // including null for the first stylesheet, falls back to pNode.
          String vBase = pBase != null && pBase.startsWith(SYSTEMID_SCHEME) ? pBase.substring(SYSTEMID_SCHEME.length()) : pNode.getSrcUri();
          if (pParent != null && URI.create(pHref).isAbsolute()) return pParent.resolve(pHref, pBase);
          ISrcNode vNode = pNode.findNodeByUri(xResolve(vBase.substring(0, Math.max(vBase.lastIndexOf('/'), 0)), pHref));
          return new StreamSource(vNode.newInputStream(false), getXmlSystemId(vNode));
        } catch (Exception e) {
          // Any failure, such as a node that cannot be found, gives null, which under JAXP lets
          // the processor fall back to its default resolution.
          return null;
        }
      }
    };
  }

  /** Le fragment (après '#') de pPath, ou null. */
  public static String extractFragment(String pPath) {
    int vOffs = pPath.indexOf('#');
    return vOffs >= 0 ? pPath.substring(vOffs + 1) : null;
  }

  public static String extractPathWithoutFragment(String pPath, String pFragment) {
    // pFragment must be the fragment taken from this same pPath: "a.xml#top" with "top" keeps 9 -
    // 3 - 1 = 5 characters, which is "a.xml".
    return pFragment != null ? pPath.substring(0, pPath.length() - pFragment.length() - 1) : pPath;
  }

  public static String appendFragment(String pUrl, String pFragment) {
    return pUrl + '#' + pFragment;
  }

  /** Uri de pPath depuis le dossier d'uri pBaseUri, "." et ".." résolus. */
  protected static String xResolve(String pBaseUri, String pPath) {
    // Spaces are escaped so that URI.create accepts them, and getPath decodes them again. With
    // base "/a/b" and path "../c", the URI "x:/a/b/" resolves to "/a/c".
    String vPath = URI.create("x:" + (pBaseUri.isEmpty() ? "" : pBaseUri) + "/").resolve(pPath.replace(" ", "%20")).getPath();
    // A resolved URI with no path keeps pPath as given. A trailing '/' is removed so that folder
    // uris take the form findNodeByUri expects.
    if (vPath == null) vPath = pPath;
    if (vPath.endsWith("/")) vPath = vPath.substring(0, vPath.length() - 1);
    return vPath;
  }
}
