/*
 * Tests UpdtResSystemLoader with the stub update provider, whose server and local folders are
 * pointed into the temp dir through system properties named like the stub's settings before each
 * test. sys loads a definition holding one res for key k1 plus the attributes given, using the
 * helpers of XslFilterSrcSystemLoaderTest. The tests check installation from the server folder,
 * attribute defaults and parse errors, and publishing.
 */
package eu.velvevo.updt.src;

import static eu.velvevo.src.impl.xslfilter.XslFilterSrcSystemLoaderTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velvevo.m.co.univers.WUnivers;
import java.io.File;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

/** UpdtResSystem through its loader and the stub update provider. */
public class UpdtResSystemLoaderTest {
  static final String T = "<source type=\"eu.velvevo.updt.src.UpdtResSystemLoader\"";
  @TempDir File fDir;
  WUnivers fOwner;

  @BeforeEach
  void init() throws Exception {
    System.setProperty("velvevo.updt.stub.serverDir", fDir + "/srv");
    System.setProperty("velvevo.updt.stub.localDir", fDir + "/loc");
    w(new File(fDir, "srv/k1/f.txt"), "one");
    fOwner = new WUnivers();
  }

  UpdtResSystem sys(String pAtts) throws Exception {
    // The res element has a child and text, which the published form no longer holds.
    return (UpdtResSystem) load(T + pAtts + "><res key='k1'><x/>t</res></source>", fOwner);
  }

  @Test
  void install() throws Exception {
    UpdtResSystem vSys = sys(" checkCase='true' elapseMsScanUpdates='500'");
    assertEquals("one", r(vSys.getStartSrcNode().findNodeByUri("/f.txt")));
    assertTrue(vSys.isCheckCase());
    assertEquals(500, vSys.getElapseMsScanUpdates());
    w(new File(fDir, "srv/k1/f.txt"), "two");
    // A new system does not see the later change on the server, since f.txt is already in the
    // local folder.
    assertEquals("one", r(sys("").getStartSrcNode().findNodeByUri("/f.txt")));
  }

  @Test
  void defaults() throws Exception {
    UpdtResSystem vSys = sys("");
    assertFalse(vSys.isCheckCase());
    assertEquals(Integer.MAX_VALUE, vSys.getElapseMsScanUpdates());
    // A non-numeric elapseMsScanUpdates fails the load with a SAXException whose cause is a
    // NumberFormatException.
    assertInstanceOf(NumberFormatException.class, assertThrows(SAXException.class, () -> sys(" elapseMsScanUpdates='x'")).getCause());
  }

  @Test
  void publish() throws Exception {
    String vDef = pub(sys(" checkCase='true' elapseMsScanUpdates='500'"));
    assertEquals(T + " checkCase=\"true\" elapseMsScanUpdates=\"500\"><res key=\"k1\"/></source>", vDef);
    UpdtResSystem vSys = (UpdtResSystem) load(vDef, fOwner);
    assertEquals(vDef, pub(vSys));
    assertEquals("one", r(vSys.getStartSrcNode().findNodeByUri("/f.txt")));
    // checkCase false and the default elapse value are left out of the published definition.
    assertEquals(T + "><res key=\"k1\"/></source>", pub(sys(" checkCase='false'")));
    // A system given a root path directly publishes that path and no res element.
    vSys = new UpdtResSystem(null);
    vSys.initRoot(fDir.getPath());
    assertEquals(T + " path=\"" + fDir + "\"/>", pub(vSys));
  }
}
