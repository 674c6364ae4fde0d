/*
 * Moves items through WebDAV MOVE requests to the running server, then checks the files on disk,
 * including the references rewritten in other items and in resources. The tests use spaces s4 to
 * s8, so the s1 and s2 files that other tests rely on stay as written. The last test instead
 * builds its own repository object over the same folder, with a pack type whose rename module has
 * a rule for xml resources, and checks that the failed move leaves nothing behind.
 */
package com.velvevo.m.bdp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvevo.i.ihmcms.ServerTestBase;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.fs.HRepositoryFs;
import com.velvevo.m.bdp.item.fs.HWorkspaceFs;
import com.velvevo.m.bdp.itemtype.HItemType;
import com.velvevo.m.bdp.module.rename.multi.HModuleRenameMulti;

import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RenameTest extends ServerTestBase {
  static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

  static int move(String pFrom, String pTo) throws Exception {
    // Destination must be the full URL of the target.
    return http("MOVE", "/service/viewsrc/w" + pFrom, "Destination", sUrl + "/service/viewsrc/w" + pTo).statusCode();
  }

  @Test
  void moveOfAnXmlItemRewritesItsReferences() throws Exception {
    // Only the sc:refUri placeholder changes after the move; the unprefixed refUri, the comment,
    // the declaration and the spacing must come back unchanged.
    String vPointer = DECL + "<doc " + NS + ">\n  <x sc:refUri=\"%s\"/><y refUri=\"/s4/q.xml\"/><!-- c -->\n</doc>";
    write("s4/p.xml", String.format(vPointer, "/s4/q.xml"));
    // q refers to itself, so its own content must follow the move.
    write("s4/q.xml", DECL + "<q " + NS + "><z sc:refUri=\"/s4/q.xml\"/></q>");
    // 201 Created answers a move to a new location.
    assertEquals(201, move("/s4/q.xml", "/s5/r.xml"));
    assertFalse(Files.exists(sWsp.resolve("s4/q.xml")));
    assertEquals(DECL + "<q " + NS + "><z sc:refUri=\"/s5/r.xml\"/></q>", read("s5/r.xml"));
    assertEquals(String.format(vPointer, "/s5/r.xml"), read("s4/p.xml"));
  }

  @Test
  void moveOfAMultiItemMovesItsResources() throws Exception {
    write("s4/k.pack/k.pack", "main");
    // The resource refers to its own pack, so moving the pack must rewrite the reference to the
    // new pack path.
    write("s4/k.pack/r/d.xml", DECL + "<d " + NS + "><x sc:refUri=\"/s4/k.pack\"/></d>");
    assertEquals(201, move("/s4/k.pack", "/s5/l.pack"));
    assertEquals("main", read("s5/l.pack/l.pack"));
    assertEquals(DECL + "<d " + NS + "><x sc:refUri=\"/s5/l.pack\"/></d>", read("s5/l.pack/r/d.xml"));
    assertFalse(Files.exists(sWsp.resolve("s4/k.pack")));
  }

  @Test
  void moveOfAnItemWithNoRenameModuleRewritesSubItemReferencesInResources() throws Exception {
    write("s7/t.wav", "wav");
    write("s7/z.pack/z.pack", "main");
    // The fragment after # must survive the rewrite.
    write("s7/z.pack/r.xml", DECL + "<r " + NS + "><x sc:refUri=\"/s7/t.wav#id\"/></r>");
    assertEquals(201, move("/s7/t.wav", "/s8/u.wav"));
    assertEquals("wav", read("s8/u.wav"));
    assertFalse(Files.exists(sWsp.resolve("s7/t.wav")));
    assertEquals(DECL + "<r " + NS + "><x sc:refUri=\"/s8/u.wav#id\"/></r>", read("s7/z.pack/r.xml"));
    // Moving a resource out of a pack leaves the pack's main file in place and makes the resource
    // a plain file.
    assertTrue(move("/s7/z.pack/r.xml", "/s7/r9.xml") == 201 && Files.exists(sWsp.resolve("s7/z.pack/z.pack")) && Files.isRegularFile(sWsp.resolve("s7/r9.xml")));
  }

  @Test
  void aFailingRenameIsRolledBack() throws Exception {
    // A second repository object over the folder the server uses, carrying only the type declared
    // here.
    HRepositoryFs vRepos = new HRepositoryFs(sWsp.getParent().toFile());
    HItemType vType = new HItemType("/types/pack", "pack", ".*\\.pack");
    HModuleRenameMulti vModule = new HModuleRenameMulti(vType, "rename");
    // m.pack holds the xml resource r/d.xml, so this rule applies during the move; the test
    // expects the move to throw with Stream renaming not allowed.
    vModule.wAddRenameRes(new HModuleRenameMulti.RenameRes(Pattern.compile(".*\\.xml"), "rename"));
    vType.wAddModule(vModule);
    vType.wLinkModules();
    vRepos.hGetItemTypes().add(vType);
    IHWorkspace vWsp = vRepos.hGetWorkspace("w", true);
    Exception vError = assertThrows(Exception.class, () -> ((HWorkspaceFs) vWsp).hMoveItem(vWsp.hGetItemDef("/s2/m.pack", null), vWsp.hCreateItem(null, "/s6", "n.pack"), null));
    assertTrue(vError.getMessage().contains("Stream renaming not allowed"), vError.getMessage());
    // The target space s6 must not exist afterwards, and the source pack keeps its main file.
    assertFalse(Files.exists(sWsp.resolve("s6")));
    assertEquals("main", read("s2/m.pack/m.pack"));
  }
}
