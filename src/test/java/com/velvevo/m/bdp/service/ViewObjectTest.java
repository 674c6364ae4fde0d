/*
 * Calls the viewobject service of the running server with a cdaction and a param naming workspace
 * and path, and compares the answers with the files ServerTestBase wrote. One test instead formats
 * dates on many threads at once through a dialog object made locally.
 */
package com.velvevo.m.bdp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvevo.i.ihmcms.ServerTestBase;
import com.velvevo.m.bdp.service.viewobject.HSDialogViewObject;

import java.net.http.HttpResponse;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class ViewObjectTest extends ServerTestBase {
  static String vo(String pQuery) throws Exception {
    return http("GET", "/service/viewobject?" + pQuery).body();
  }

  @Test
  void getItemDefOfAnItemAndOfAUriWithoutCode() throws Exception {
    // An existing item gives status 1 and its type data; a path without a code gives status -1 and
    // the workspace alone.
    assertEquals("<itemDef wsp=\"w\" space=\"/s1\" code=\"a.xml\" status=\"1\" uriSs=\"/types/doc\" title=\"A\" sgn=\"doc\"/>", vo("param=w/s1/a.xml").trim());
    assertEquals("<itemDef wsp=\"w\" status=\"-1\"/>", vo("param=w/s1").trim());
  }

  @Test
  void getItemOfAnItemAndOfAnAbsentOne() throws Exception {
    String vData = vo("cdaction=GetItem&param=w/s1/b.xml");
    // len is compared with the file's character count, which equals its byte count because the
    // content is ASCII.
    assertTrue(vData.contains("<ss title=\"Document\"/><res len=\"" + read("s1/b.xml").length() + "\" updt="), vData);
    // An absent item is still described, with status -1.
    assertTrue(vo("cdaction=GetItem&param=w/s1/zz.xml").contains("<item uri=\"/s1/zz.xml\" space=\"/s1\" code=\"zz.xml\" status=\"-1\""));
  }

  @Test
  void datesFormattedOnConcurrentThreads() {
    // Reference formatting in the system time zone; every hFormatDate result must equal it.
    DateTimeFormatter vRef = DateTimeFormatter.ofPattern("dd/MM/yy HH:mm:ss").withZone(ZoneId.systemDefault());
    HSDialogViewObject vDialog = new HSDialogViewObject(null);
    List<Date> vBad = Collections.synchronizedList(new ArrayList<>());
    // 50000 dates spaced one hour and 7 ms apart, about 5.7 years in all, are formatted on the
    // common pool's threads, and i * 3_600_007L is computed as a long. Mismatches and exceptions
    // both go into a synchronized list, because forEach runs concurrently.
    IntStream.range(0, 50000).parallel().mapToObj(i -> new Date(i * 3_600_007L)).forEach(vDate -> {
      try {
        if (!vDialog.hFormatDate(vDate).equals(vRef.format(vDate.toInstant()))) vBad.add(vDate);
      } catch (Exception e) {
        vBad.add(vDate);
      }
    });
    assertTrue(vBad.isEmpty(), vBad.size() + " dates");
  }

  @Test
  void downloadAndShowContent() throws Exception {
    HttpResponse<String> vResp = http("GET", "/service/viewobject?cdaction=Download&param=w/s1/a.xml");
    // Download asks for an attachment, with the file name in the RFC 5987 UTF-8 form; ShowContent
    // below sends no Content-Disposition.
    assertEquals("attachment; filename*=UTF-8''a.xml", vResp.headers().firstValue("Content-Disposition").get());
    assertEquals(read("s1/a.xml"), vResp.body());
    vResp = http("GET", "/service/viewobject?cdaction=ShowContent&param=w/s2/m.pack/r/d.xml");
    assertFalse(vResp.headers().firstValue("Content-Disposition").isPresent());
    assertEquals(read("s2/m.pack/r/d.xml"), vResp.body());
    // Downloading a pack returns its main file.
    assertEquals(read("s2/m.pack/m.pack"), vo("cdaction=Download&param=w/s2/m.pack"));
    assertEquals(404, http("GET", "/service/viewobject?cdaction=Download&param=w/s1/zz.xml").statusCode());
  }

  @Test
  void getFilePathWhileAllowed() throws Exception {
    assertEquals(sWsp.resolve("s1/a.xml").toRealPath().toString(), vo("cdaction=GetFilePath&param=w/s1/a.xml"));
    // The flag is static and read by the server in this JVM, so it is restored in finally for the
    // other tests.
    HSDialogViewObject.sAllowSendFilePath = false;
    try {
      assertEquals(403, http("GET", "/service/viewobject?cdaction=GetFilePath&param=w/s1/a.xml").statusCode());
    } finally {
      HSDialogViewObject.sAllowSendFilePath = true;
    }
  }

  @Test
  void getItemNet() throws Exception {
    String vNs = "http://www.utc.fr/ics/scenari/v3/core";
    assertEquals("<item uri=\"/s1/a.xml\"><item uri=\"/s1/b.xml\" type=\"1\"></item><item uri=\"/s1/b.xml\" type=\"2\"></item></item>", vo("cdaction=GetItemNet&param=w/s1/a.xml").trim());
    // The param carries URL-encoded options after %3F: RefAsc with a namespace and Depth=1 here,
    // LinkDesc with namespace$refUri below, and then LinkAsc with an unknown name. The items
    // pointing to b are m.pack, through its resource r/d.xml, and a, under which comes c, which
    // points to a.
    assertEquals("<item uri=\"/s1/b.xml\"><item uri=\"/s2/m.pack\" type=\"-1\"></item><item uri=\"/s1/a.xml\" type=\"-1\"><item uri=\"/s2/c.xml\" type=\"-1\"></item></item></item>",
        vo("cdaction=GetItemNet&param=w/s1/b.xml%3FRefAsc%3D" + vNs + "%26Depth%3D1").trim());
    // Only sc:refUri links are followed, so b's single reference gives c.
    assertEquals("<item uri=\"/s1/b.xml\"><item uri=\"/s2/c.xml\" type=\"2\"></item></item>", vo("cdaction=GetItemNet&param=w/s1/b.xml%3FLinkDesc%3D" + vNs + "%24refUri").trim());
    // An unknown link name gives the item alone.
    assertEquals("<item uri=\"/s1/b.xml\"></item>", vo("cdaction=GetItemNet&param=w/s1/b.xml%3FLinkAsc%3Dother").trim());
  }

  @Test
  void unknownWorkspaceAndMalformedUriGiveTheErrorPage() throws Exception {
    // Errors come back as a page carrying a French message: first for an unknown workspace, then
    // for a space given where ShowContent needs an item.
    assertTrue(vo("param=nows/s1/a.xml").contains("Le workspace 'nows' est inconnu."));
    assertTrue(vo("cdaction=ShowContent&param=w/s1").contains("L'uri définissant cet item est incorrecte."));
  }
}
