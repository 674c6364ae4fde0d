/*
 * Tests XslFilterSrcSystemLoader by loading source definitions from XML text: a filter over a
 * basic folder d whose .xml files are read through f2s.xsl and written through s2f.xsl, both found
 * in folder x. init writes those files anew before each test, and sys assembles the definition for
 * a given viewAsFilePath. The public static helpers w, r, load and pub are reused by
 * UpdtResSystemLoaderTest. The tests cover reading, writing, file paths per view mode, refresh
 * after a change on disk, and a publish-then-reload round trip.
 */
package eu.velvevo.src.impl.xslfilter;

import static com.velvevo.src.feature.alternateurl.SrcFeatureAlternateUrl.getFilePath;
import static org.junit.jupiter.api.Assertions.*;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.feature.refresh.SrcFeatureRefresh;
import com.velvevo.src.feature.streams.SrcFeatureStreams;
import com.velvevo.src.system.*;
import eu.velvevo.fw.log.LogMgr;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.*;
import javax.xml.transform.stream.StreamResult;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

/** XslFilterSrcSystem through its loader. */
public class XslFilterSrcSystemLoaderTest {
  /**
   * X opens a stylesheet; FS is a basic folder source whose path String.format fills in.
   */
  static final String X = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>", FS = "<source type='com.velvevo.src.fs.basic.FsBasicSystemLoader' path='%s'/>";
  @TempDir File fDir;
  File fA;

  public static void w(File pFile, String pText) throws Exception {
    pFile.getParentFile().mkdirs();
    Files.writeString(pFile.toPath(), pText);
  }

  /**
   * Reads the whole node content, decoded with the platform default charset.
   */
  public static String r(ISrcNode pNode) throws Exception {
    try (InputStream vIn = pNode.newInputStream(false)) {
      return new String(vIn.readAllBytes());
    }
  }

  public static ISrcSystem load(String pDef, Object pOwner) throws Exception {
    return SrcSystemLoaderBase.hLoadSystem(new InputSource(new StringReader(pDef)), pOwner);
  }

  /**
   * Serialises the system's published definition without an XML declaration, so it can be compared
   * as text and given back to load.
   */
  public static String pub(ISrcSystem pSys) throws Exception {
    StringWriter vOut = new StringWriter();
    TransformerHandler vH = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
    vH.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    vH.setResult(new StreamResult(vOut));
    // publishDefinition is wrapped in startDocument and endDocument so the transformer gets a
    // whole document to write.
    vH.startDocument();
    pSys.publishDefinition(vH);
    vH.endDocument();
    return vOut.toString();
  }

  @BeforeEach
  void init() throws Exception {
    // f2s.xsl gets its template through an include, so reading also needs inc.xsl to resolve next
    // to it.
    w(new File(fDir, "x/f2s.xsl"), X + "<xsl:output method='text'/><xsl:include href='inc.xsl'/></xsl:stylesheet>");
    w(new File(fDir, "x/inc.xsl"), X + "<xsl:template match='/'>sc:<xsl:value-of select='.'/></xsl:template></xsl:stylesheet>");
    w(new File(fDir, "x/s2f.xsl"), X + "<xsl:output method='text'/><xsl:template match='/'>f:<xsl:value-of select='.'/></xsl:template></xsl:stylesheet>");
    // bad.xml is not well formed and b.txt falls outside the uriMatching pattern, so both take
    // paths other than the transform.
    w(fA = new File(fDir, "d/a.xml"), "<a>v1</a>");
    w(new File(fDir, "d/b.txt"), "<a>raw</a>");
    w(new File(fDir, "d/bad.xml"), "oops");
  }

  ISrcNode node(ISrcSystem pSys, String pUri) throws Exception {
    return pSys.getStartSrcNode().findNodeByUri(pUri);
  }

  ISrcSystem sys(String pView) throws Exception {
    // Both stylesheet sources read folder x; the f2s path is given with a leading slash and the
    // s2f path without one.
    String vXsl = String.format(FS, new File(fDir, "x"));
    return load("<source type='" + XslFilterSrcSystemLoader.class.getName() + "' viewAsFilePath='" + pView + "'><binding><uriMatching regexp='.*\\.xml'/>"
        + "<xsltConfig processor='com.velvevo.xsldom.xalan.processor.TransformerFactoryImpl'/><xslForeign2Sc path='/f2s.xsl'>" + vXsl
        + "</xslForeign2Sc><xslSc2Foreign path='s2f.xsl'>" + vXsl + "</xslSc2Foreign></binding>" + String.format(FS, new File(fDir, "d")) + "</source>", null);
  }

  @Test
  void read() throws Exception {
    List<String> vLog = new ArrayList<>();
    // Collects log messages so that the parse failure on bad.xml can be checked.
    LogMgr.sLogger.addHandler(new Handler() {
      public void publish(LogRecord pRec) { vLog.add(pRec.getMessage()); }
      public void flush() {}
      public void close() {}
    });
    ISrcSystem vSys = sys("");
    assertEquals("sc:v1", r(node(vSys, "/a.xml")));
    assertEquals("<a>raw</a>", r(node(vSys, "/b.txt")));
    // A file that fails to parse is served raw, and the first log message names its uri.
    assertEquals("oops", r(node(vSys, "/bad.xml")));
    assertTrue(vLog.get(0).contains("/bad.xml"));
  }

  @Test
  void write() throws Exception {
    ISrcSystem vSys = sys("none");
    // The text written is put through s2f.xsl into the file on disk.
    try (OutputStream vOut = node(vSys, "/a.xml").newOutputStream(false)) {
      vOut.write("<x>hi</x>".getBytes());
    }
    assertEquals("f:hi", Files.readString(fA.toPath()));
    // Writing into the unparsable bad.xml still goes through the filter and replaces its content.
    SrcFeatureStreams.writeFrom(node(vSys, "/bad.xml"), new ByteArrayInputStream("<x>w</x>".getBytes()));
    assertEquals("f:w", Files.readString(new File(fDir, "d/bad.xml").toPath()));
    // b.txt does not match the binding, so its bytes are written as they are.
    SrcFeatureStreams.writeFrom(node(vSys, "/b.txt"), new ByteArrayInputStream("<y/>".getBytes()));
    assertEquals("<y/>", Files.readString(new File(fDir, "d/b.txt").toPath()));
    OutputStream vOut = node(vSys, "/a.xml").newOutputStream(false);
    vOut.write("nope".getBytes());
    // Content that is not XML fails only on close, and a.xml keeps its earlier text.
    assertThrows(IOException.class, vOut::close);
    assertEquals("f:hi", Files.readString(fA.toPath()));
  }

  @Test
  void filePath() throws Exception {
    // With foreign the path is the real file in d; with sc it is a file holding the transformed
    // text; with none there is no path.
    assertEquals(fA.getCanonicalPath(), getFilePath(node(sys("foreign"), "/a.xml")));
    assertEquals("sc:v1", Files.readString(new File(getFilePath(node(sys("sc"), "/a.xml"))).toPath()));
    assertNull(getFilePath(node(sys("none"), "/a.xml")));
  }

  @Test
  void refresh() throws Exception {
    ISrcNode vA = node(sys(""), "/a.xml");
    assertEquals("sc:v1", r(vA));
    w(fA, "<a>v2</a>");
    // The modification time is moved ten seconds ahead so the change is plain from the date; the
    // node keeps serving the text it read until it is refreshed.
    fA.setLastModified(fA.lastModified() + 10000);
    assertEquals("sc:v1", r(vA));
    // refresh reports true, and the next read gives the new content.
    assertTrue(SrcFeatureRefresh.refresh(vA));
    assertEquals("sc:v2", r(vA));
  }

  @Test
  void publishReload() throws Exception {
    String vDef = pub(sys("sc"));
    ISrcSystem vSys = load(vDef, null);
    // Reloading the published definition must publish the same text again.
    assertEquals(vDef, pub(vSys));
    assertEquals("sc:v1", Files.readString(new File(getFilePath(node(vSys, "/a.xml"))).toPath()));
    assertEquals("<a>raw</a>", r(node(vSys, "/b.txt")));
  }
}
