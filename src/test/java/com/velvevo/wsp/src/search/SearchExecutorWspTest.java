/*
 * Runs search expressions through HWorkspaceFs.hSearch over a small filesystem workspace built in
 * setUp, and checks the uris found and the item_* data columns. put writes each item as a document
 * with a title and one sc:refUri link, which gives the link graph of the class comment. uris joins
 * result uris with spaces in result order, and cols joins a row's data for KEYS with |. Every
 * expected uri list is in uri order, and link searches include the start item itself.
 */
package com.velvevo.wsp.src.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.velvevo.m.bdp.item.fs.HRepositoryFs;
import com.velvevo.m.bdp.item.fs.HWorkspaceFs;
import com.velvevo.m.bdp.itemtype.HItemType;
import com.velvevo.m.bdp.module.rename.uii.HModuleRenameUii;
import com.velvevo.m.bdp.module.xul.HModuleXul;
import com.velvevo.src.search.ISearchExp;
import com.velvevo.src.search.ISearchResultRow;
import com.velvevo.src.search.exp.*;
import com.velvevo.src.search.func.ImmutableFunc;
import com.velvevo.wsp.src.search.exp.ItemSrcType;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Workspace: a -> b -> c -> a (a cycle), d -> b; d's type has no XUL module. */
class SearchExecutorWspTest {

  /**
   * Data keys asked of each row; cols reads them back by index in this order.
   */
  static final String[] KEYS = { "item_title", "item_status", "item_sgn", "item_uiPack", "item_uiModel" };

  @TempDir
  File fDir;
  HWorkspaceFs fWsp;

  @BeforeEach
  void setUp() throws Exception {
    HRepositoryFs vRepos = new HRepositoryFs(fDir);
    // Only xml items get a type with a XUL module carrying package pack and model model; the txt
    // type has none, so its ui columns stay null.
    HItemType vType = new HItemType("/x.model", "sgnX", ".*\\.xml");
    HModuleXul vXul = new HModuleXul(vType, "xul");
    vXul.fPackage = "pack";
    vXul.fModel = "model";
    vType.wAddModule(vXul);
    vRepos.hGetItemTypes().add(vType);
    vRepos.hGetItemTypes().add(new HItemType("/t.model", "sgnT", ".*\\.txt"));
    // The titles are also the text that FullText searches: only a's title holds apple.
    put("/s1/a.xml", "A apple", "/s2/b.xml");
    put("/s2/b.xml", "B", "/s2/c.xml");
    put("/s2/c.xml", "C", "/s1/a.xml");
    put("/s2/d.txt", "D", "/s2/b.xml");
    fWsp = (HWorkspaceFs) vRepos.hGetWorkspace("w", true);
  }

  void put(String pUri, String pTitle, String pRef) throws Exception {
    File vFile = new File(fDir, "w" + pUri);
    vFile.getParentFile().mkdirs();
    // Binds the sc prefix to HModuleRenameUii.ATT_REFUII_NS, so the refUri attribute is in that
    // namespace.
    Files.writeString(vFile.toPath(), "<doc xmlns:sc='" + HModuleRenameUii.ATT_REFUII_NS + "'><title>" + pTitle + "</title><x sc:refUri='" + pRef + "'/></doc>");
  }

  String uris(ISearchExp pExp) throws Exception {
    return fWsp.hSearch(pExp).stream().map(ISearchResultRow::getUri).collect(Collectors.joining(" "));
  }

  static String cols(ISearchResultRow pRow) {
    return IntStream.range(0, KEYS.length).mapToObj(i -> String.valueOf(pRow.getData(i))).collect(Collectors.joining("|"));
  }

  static ImmutableFunc f(String pUri) {
    return new ImmutableFunc(pUri);
  }

  @Test
  void linkDescAndChildren() throws Exception {
    // Descendants of a follow a to b to c and stop where c points back to a, so the cycle ends the
    // walk; children are a and its direct target b only.
    assertEquals("/s1/a.xml /s2/b.xml /s2/c.xml", uris(new LinkDesc(f("/s1/a.xml"))));
    assertEquals("/s1/a.xml /s2/b.xml", uris(new LinkChildren(f("/s1/a.xml"))));
  }

  @Test
  void multiItemLinksAreThoseOfItsResources() throws Exception {
    put("/s3/m.pack/r/d.xml", "M", "/s2/c.xml");
    // The multi item m.pack has the link of its resource r/d.xml, so c.xml is its child.
    assertEquals("/s2/c.xml /s3/m.pack", uris(new LinkChildren(f("/s3/m.pack"))));
  }

  @Test
  void linkAscAndParents() throws Exception {
    // Ancestors of c: b points to it, a and d point to b, and c points to a.
    assertEquals("/s1/a.xml /s2/b.xml /s2/c.xml /s2/d.txt", uris(new LinkAsc(f("/s2/c.xml"))));
    // Direct parents of c are only b, plus c itself.
    assertEquals("/s2/b.xml /s2/c.xml", uris(new LinkParents(f("/s2/c.xml"))));
  }

  @Test
  void linkParentsOutOfFolder() throws Exception {
    // Only items outside the folder that point into it count: a for s2 (a points to b), c for s1
    // (c points to a).
    assertEquals("/s1/a.xml", uris(new LinkParentsOutOfFolder(f("/s2"))));
    assertEquals("/s2/c.xml", uris(new LinkParentsOutOfFolder(f("/s1"))));
  }

  @Test
  void fullTextAndItemSrcType() throws Exception {
    assertEquals("/s1/a.xml", uris(new FullText("apple")));
    assertEquals("/s2/d.txt", uris(new ItemSrcType("/t.model")));
  }

  @Test
  void itemDataColumns() throws Exception {
    List<ISearchResultRow> vRows = fWsp.hSearch(new LinkParents(f("/s2/b.xml")), KEYS);
    // Row 0 is a: its title, status 1, the xml type's signature, and the XUL package and model.
    assertEquals("A apple|1|sgnX|pack|model", cols(vRows.get(0)));
    // Row 2 is d, whose txt type has no XUL module, so the ui columns are null.
    assertEquals("D|1|sgnT|null|null", cols(vRows.get(2)));
    // The first row for folder /s2 carries no item data at all.
    assertEquals("null|null|null|null|null", cols(fWsp.hSearch(new LinkDesc(f("/s2")), KEYS).get(0)));
    // Only item_sgn is fetched here, so index 1 of the row is null, and the title provider of a
    // new SearchExecutorWsp is expected to give null for it.
    ISearchResultRow vRow = fWsp.hSearch(new LinkChildren(f("/s1/a.xml")), "item_sgn").get(0);
    assertNull(new SearchExecutorWsp(fWsp).getDataProvider("item_title").getData("item_title", (ISearchResultRow.ISearchResultRowInternal) vRow));
    assertEquals("sgnX|null", vRow.getData(0) + "|" + vRow.getData(1));
  }
}
