/*
 * Checks the running server started by ServerTestBase: each service answers on the repository
 * written there, and an unknown service is refused. A second test loads a hand-written
 * configuration folder holding bad values and checks that the valid values are still taken.
 */
package com.velvevo.i.ihmcms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvevo.m.co.univers.WUnivers;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class HServerTest extends ServerTestBase {

  @Test
  void eachServiceAnswersAndAnUnknownOneIsRefused() throws Exception {
    assertTrue(http("GET", "/service/viewobject?param=w/s1/a.xml").body().contains("title=\"A\""));
    // The counts follow from the files ServerTestBase writes under s1.
    assertTrue(http("GET", "/service/viewspace?param=w/s1").body().contains("items=\"3\" spaces=\"1\""));
    // 207 is WebDAV Multi-Status, and Depth 0 asks for the space itself only.
    assertEquals(207, http("PROPFIND", "/service/viewsrc/w/s1", "Depth", "0").statusCode());
    assertEquals(404, http("GET", "/service/nosuch").statusCode());
    assertEquals(200, http("GET", "/viewSrc/w").statusCode());
  }

  @Test
  void badConfigurationFilesAreLoggedAndTheRestLoads() throws Exception {
    Path vConf = Files.createTempDirectory("conf");
    // maxInMemComp holds text that is not a number. The test expects fMaxSizeInMemComp to read
    // 1000, while the valid maxInMemCompType of 7 and the domain code are taken.
    Files.writeString(vConf.resolve("a.xml"), "<m type=\"com.velvevo.m.co.univers.wsp.HContenuMgrWspLoader\"><memoryMgr maxInMemComp=\"abc\" maxInMemCompType=\"7\"/>"
        + "<codeServiceDomainMgr>dom</codeServiceDomainMgr></m>");
    Files.writeString(vConf.resolve("b.xml"), "<s type=\"com.velvevo.m.bdp.service.viewsrc.ServiceLoaderViewSrc\"><codeServiceRepository value=\"r\"/></s>");
    Files.writeString(vConf.resolve("c.xml"), "<s type=\"com.velvevo.m.bdp.service.viewspace.HServiceLoaderViewSpace\" code=\"vs\"/>");
    WUnivers vUnivers = new WUnivers();
    vUnivers.wLoad(vConf.toFile());
    assertEquals(1000, vUnivers.hGetContenuMgr().fMaxSizeInMemComp);
    assertEquals(7, vUnivers.hGetContenuMgr().fMaxSizeInMemCompType);
    assertEquals("dom", vUnivers.hGetContenuMgr().fCodeServiceDomainMgr);
    // The file after the bad ones still yields its service vs.
    assertNotNull(vUnivers.hGetService("vs"));
  }
}
