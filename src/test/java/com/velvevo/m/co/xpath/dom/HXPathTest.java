/*
 * Tests the pathToRefUri XPath function of HXPath against a node of a filesystem workspace created
 * anew in a temp folder. It covers relative paths to sibling and child folders, fragments, empty
 * results for an empty path or a second argument that is not a node, and the rejection of a wrong
 * argument count.
 */
package com.velvevo.m.co.xpath.dom;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velvevo.m.bdp.item.fs.HRepositoryFs;

/** pathToRefUri par l'XPath du programme, $n étant un noeud d'un workspace. */
public class HXPathTest {

  @TempDir
  File fDir;

  /**
   * Creates folder w before asking HRepositoryFs for workspace w and resolves /space/x/c.xml in
   * it; $s binds the same uri as a plain string, not a node.
   */
  String xEval(String pExpr) throws Exception {
    new File(fDir, "w").mkdir();
    Object vNode = new HRepositoryFs(fDir).hGetWorkspace("w", true).findNodeByUri("/space/x/c.xml");
    return new HXPath(pExpr).hEval(Map.of("n", vNode, "s", "/space/x/c.xml")).str();
  }

  @Test
  public void relative() throws Exception {
    assertEquals("../a/b.xml", xEval("pathToRefUri('/space/a/b.xml', $n)"));
    assertEquals("y/d.xml", xEval("pathToRefUri('/space/x/y/d.xml', $n)"));
  }

  @Test
  public void fragment() throws Exception {
    assertEquals("../a/b.xml#id", xEval("pathToRefUri('/space/a/b.xml#id', $n)"));
    // An empty fragment after # is dropped.
    assertEquals("../a/b.xml", xEval("pathToRefUri('/space/a/b.xml#', $n)"));
  }

  @Test
  public void emptyOrNoNode() throws Exception {
    assertEquals("", xEval("pathToRefUri('', $n)"));
    // A string in place of a node yields an empty result rather than an error.
    assertEquals("", xEval("pathToRefUri('/space/a/b.xml', $s)"));
  }

  @Test
  public void wrongNumberArgs() {
    for (String vExpr : new String[] {"pathToRefUri($n)", "pathToRefUri('a', $n, 1)"}) {
      // The argument count is checked when the expression is built, before any evaluation.
      TransformerException vE = assertThrows(TransformerException.class, () -> new HXPath(vExpr));
      assertTrue(vE.getMessage().endsWith("XPathRefUri only allows 2 arguments"), vE.getMessage());
    }
  }
}
