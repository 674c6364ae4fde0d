/*
 * Exercises the viewSrc script view and the /service/viewsrc service of the test server over its
 * fixture workspace w. The script test matches fragments of the generated JavaScript and skips the
 * dt values. The webdav test counts D:response elements per PROPFIND depth and checks GET, COPY,
 * error texts and URL escaping. folderAsZip downloads with GetAsZip and compares the zip entry
 * names that the zip helper reads back.
 */
package com.velvevo.m.bdp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvevo.i.ihmcms.ServerTestBase;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

class ViewSrcTest extends ServerTestBase {

  @Test
  void viewSrcScript() throws Exception {
    String vJs = http("GET", "/viewSrc/w/s2").body();
    assertTrue(vJs.startsWith("var vPath = \"/w/s2\";\nvar vItem = {nm:\"s2\",ty:\"space\",dt:"), vJs);
    // le must equal the length of c.xml as read from disk, and nbr:3 is the child count of s2.
    assertTrue(vJs.contains(",nbr:3,ch:[{nm:\"c.xml\",ty:\"itemmono\",st:1,le:" + read("s2/c.xml").length() + ",sgn:\"doc\",pa:\"doc\",mo:\"docEditor\",dt:"), vJs);
    assertTrue(vJs.contains("{nm:\"m.pack\",ty:\"itemmulti\",st:2,sgn:\"pack\",dt:"), vJs);
    // Even at depth=0 the item itself is described, with its title A as ti.
    assertTrue(http("GET", "/viewSrc/w/s1/a.xml?depth=0").body().contains("{nm:\"a.xml\",ty:\"itemmono\",ti:\"A\",st:1,"));
    vJs = http("GET", "/viewSrc/w/s2/m.pack").body();
    // A multi item lists itself as a res child, and its folder r as a folder child.
    assertTrue(vJs.contains("ch:[{nm:\"m.pack\",ty:\"res\",") && vJs.contains("{nm:\"r\",ty:\"folder\","), vJs);
    vJs = http("GET", "/viewSrc/w/s1?onlySpaces").body();
    assertTrue(vJs.contains(",nbr:2,ch:[{nm:\"sub\",ty:\"space\","), vJs);
  }

  @Test
  void webdav() throws Exception {
    String vDav = sUrl + "/service/viewsrc";
    // Depth 0 gives one response, for s1 itself; split yields one more part than there are
    // separators, hence the minus one.
    assertEquals(1, http("PROPFIND", "/service/viewsrc/w/s1", "Depth", "0").body().split("<D:response>").length - 1);
    // Depth 1 adds s1's three children (a.xml, b.xml and sub) to the response for s1, giving four.
    assertEquals(4, http("PROPFIND", "/service/viewsrc/w/s1", "Depth", "1").body().split("<D:response>").length - 1);
    assertEquals(read("s1/b.xml"), http("GET", "/service/viewsrc/w/s1/b.xml").body());
    assertEquals(201, http("COPY", "/service/viewsrc/w/s1/b.xml", "Destination", vDav + "/w/s2/b2.xml").statusCode());
    assertEquals(read("s1/b.xml"), read("s2/b2.xml"));
    // Copying s1 into its own sub-folder is refused with 403.
    assertEquals(403, http("COPY", "/service/viewsrc/w/s1", "Destination", vDav + "/w/s1/sub/x").statusCode());
    assertTrue(http("GET", "/service/viewsrc/").body().contains("No workspace defined in url."));
    assertTrue(http("GET", "/service/viewsrc/nows/s1").body().contains("Workspace 'nows' unknown."));
    assertTrue(http("PROPFIND", "/service/viewsrc/nows/s1").body().contains("Workspace 'nows' unknown."));
    write("s3/my file.xml", "<doc/>");
    // The space in the file name must appear percent-encoded in the href.
    assertTrue(http("PROPFIND", "/service/viewsrc/w/s3", "Depth", "1").body().contains("<D:href>" + vDav + "/w/s3/my%20file.xml</D:href>"));
  }

  @Test
  void folderAsZip() throws Exception {
    // Only the first six entries are compared, in this order, with each folder entry ahead of its
    // contents.
    assertEquals(List.of("s1/", "s1/a.xml", "s1/b.xml", "s1/sub/", "s1/sub/e.bin", "s2/"), zip("/w", "w.zip").subList(0, 6));
    // The ~trash/ folder must not be part of the workspace zip.
    assertTrue(!zip("/w", "w.zip").contains("~trash/"));
    // A space's zip keeps the s1/ prefix on its entries but has no entry for s1/ itself.
    assertEquals(List.of("s1/a.xml", "s1/b.xml", "s1/sub/", "s1/sub/e.bin"), zip("/w/s1", "s1.zip"));
    // A single file is zipped under its bare name.
    assertEquals(List.of("a.xml"), zip("/w/s1/a.xml", "a.xml.zip"));
    // A path that does not exist answers 409.
    assertEquals(409, http("GET", "/service/viewsrc/w/none?cdaction=GetAsZip").statusCode());
  }

  /**
   * Downloads pPath through GetAsZip, checks that the attachment is named pName in the UTF-8''
   * extended form, and returns the entry names in stream order.
   */
  static List<String> zip(String pPath, String pName) throws Exception {
    HttpResponse<byte[]> vResp = bytes("/service/viewsrc" + pPath + "?cdaction=GetAsZip");
    assertEquals("attachment; filename*=UTF-8''" + pName, vResp.headers().firstValue("Content-Disposition").get());
    List<String> vNames = new ArrayList<>();
    try (ZipInputStream vZip = new ZipInputStream(new ByteArrayInputStream(vResp.body()))) {
      for (ZipEntry vEntry = vZip.getNextEntry(); vEntry != null; vEntry = vZip.getNextEntry()) vNames.add(vEntry.getName());
    }
    return vNames;
  }
}
