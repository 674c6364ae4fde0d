/*
 * Tests FacetAudioAssemb on a file repository built in a fresh temp folder for each test. setUp
 * declares a wav audio type and an asb assembly type whose facet is loaded from attributes with
 * the stylesheet a.xsl, and sox then makes tone a of 1 s and tone b of 2 s. get writes x.asb, asks
 * the facet for it with a query string and returns the produced file, whose length and peak are
 * then measured with soxi and sox. sox and soxi must be on the PATH.
 */
package com.velvevo.m.audio.facet.audioassemb;

import static org.junit.jupiter.api.Assertions.*;

import com.velvevo.m.audio.facet.FacetAudioFile;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.fs.HFacetCacheFs;
import com.velvevo.m.bdp.item.fs.HRepositoryFs;
import com.velvevo.m.bdp.itemtype.HItemType;
import com.velvevo.s.co.transform.HTransformParams;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.feature.alternateurl.SrcFeatureAlternateUrl;
import eu.velvevo.fw.log.LogMgr;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.logging.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.helpers.AttributesImpl;

/** Audio assemblies of tones made by sox, in a workspace in a temp folder. */
class FacetAudioAssembTest {
  /**
   * Turns each track of the assembly into a track of segments. Every child with an attribute named
   * refUri becomes a segment that keeps that reference and its start, end, volume, fadeIn and
   * fadeOut.
   */
  static final String XSL = """
      <xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"><xsl:template match="/"><r>
      <xsl:for-each select="//*[local-name()='track']"><track><xsl:for-each select="*[@*[local-name()='refUri']]">
      <segment refUri="{@*[local-name()='refUri']}"><xsl:copy-of select="@start|@end|@volume|@fadeIn|@fadeOut"/></segment>
      </xsl:for-each></track></xsl:for-each></r></xsl:template></xsl:stylesheet>""";
  /**
   * One track: a from 0 to 0.5 s, a from 0.5 to 1 s, then all of b, so 0.5 + 0.5 + 2 = 3 s.
   */
  static final String ONE = "<a><track><s refUri='/s/a.wav' end='0.5'/><s refUri='/s/a.wav' start='0.5' end='1'/><s refUri='/s/b.wav'/></track></a>";
  /**
   * Two tracks, a alone and b followed by the absent no.wav. The test expects 2 s, the length of
   * the longer track.
   */
  static final String TWO = "<a><track><s refUri='/s/a.wav'/></track><track><s refUri='/s/b.wav'/><s refUri='/s/no.wav'/></track></a>";
  @TempDir File fDir;
  IHWorkspace fWsp;
  FacetAudioAssemb fFacet;

  @BeforeEach
  void setUp() throws Exception {
    // The static cache folder is set per test so that each test caches into its own temp folder.
    HFacetCacheFs.sDirCache = fDir + "/cache";
    new File(fDir, "w/s").mkdirs();
    Files.writeString(Path.of(fDir + "/a.xsl"), XSL);
    HItemType vAudio = new HItemType("audio", "audio", ".*\\.wav"), vAsb = new HItemType("asb", "asb", ".*\\.asb");
    vAudio.wAddModule(new FacetAudioFile(vAudio, "au", ".*"));
    AttributesImpl vAtts = new AttributesImpl();
    String[] vA = {"class", FacetAudioAssemb.class.getName(), "code", "au", "sgn", ".*", "xsl", "a.xsl"};
    for (int i = 0; i < vA.length; i += 2) vAtts.addAttribute("", vA[i], vA[i], "CDATA", vA[i + 1]);
    vAsb.wAddModule(fFacet = (FacetAudioAssemb) new FacetAudioAssembLoader().wNewModule(vAsb, vAtts, fDir));
    HRepositoryFs vRepo = new HRepositoryFs(fDir);
    vRepo.hGetItemTypes().addAll(List.of(vAudio, vAsb));
    fWsp = vRepo.hGetWorkspace("w", true);
    tone("a", "1");
    tone("b", "2");
  }

  void tone(String pName, String pLen) throws Exception {
    // sox with -n as input synthesizes a 440 Hz sine lasting the given seconds, at 8000 Hz mono.
    run("sox", "-n", "-r", "8000", "-c", "1", fDir + "/w/s/" + pName + ".wav", "synth", pLen, "sine", "440");
  }

  String run(String... pCmd) throws Exception {
    // stderr is merged into the output because sox prints its stat report there.
    Process vProc = new ProcessBuilder(pCmd).redirectErrorStream(true).start();
    String vOut = new String(vProc.getInputStream().readAllBytes());
    // The output is read to the end before waitFor, so the process cannot stall on a full pipe.
    vProc.waitFor();
    return vOut;
  }

  double len(File pFile) throws Exception {
    return Double.parseDouble(run("soxi", "-D", pFile.getPath()).trim());
  }

  double max(String... pArgs) throws Exception {
    String vOut = run(pArgs);
    // Keeps only the number after Maximum amplitude; (?s) lets .* span the report's lines.
    return Double.parseDouble(vOut.replaceAll("(?s).*Maximum amplitude: *([0-9.]+).*", "$1"));
  }

  /** Facet of /s/x.asb (written with pXml unless null) for query "facet=au" + pQs. */
  File get(String pXml, String pQs) throws Exception {
    // With a null pXml, the x.asb written by the previous call is reused.
    if (pXml != null) Files.writeString(Path.of(fDir + "/w/s/x.asb"), pXml);
    ISrcNode vNode = fFacet.getFacet(fWsp.hGetItemDef("/s/x.asb", null), null, HTransformParams.hNewParamsTransformByQueryString("facet=au" + pQs, "UTF-8", "facet"));
    // A null facet node gives null, which the failure checks expect.
    return vNode == null ? null : new File(SrcFeatureAlternateUrl.getFilePath(vNode));
  }

  @Test
  void assemblesMixesAndFails() throws Exception {
    assertEquals(3.0, len(get(ONE, "")), 0.01);
    // Without transform parameters, the facet gives the same 3 s assembly.
    assertEquals(3.0, len(new File(SrcFeatureAlternateUrl.getFilePath(fFacet.getFacet(fWsp.hGetItemDef("/s/x.asb", null), null, null)))), 0.01);
    assertEquals(2.0, len(get(TWO, "")), 0.01);
    List<String> vLog = new ArrayList<>();
    Handler vHandler = new Handler() {
      public void publish(LogRecord r) { vLog.add(r.getMessage()); }
      public void flush() {}
      public void close() {}
    };
    // Collects the logger's messages to check that failures are logged rather than thrown.
    LogMgr.sLogger.addHandler(vHandler);
    Files.writeString(Path.of(fDir + "/w/s/bad.wav"), "not audio");
    // bad.wav holds text, so the facet fails with or without a cut and yields null.
    assertNull(get("<a><track><s refUri='/s/bad.wav' end='1'/></track></a>", ""));
    assertNull(get("<a><track><s refUri='/s/bad.wav'/></track></a>", ""));
    LogMgr.sLogger.removeHandler(vHandler);
    assertTrue(vLog.toString().contains("Facet failed for /s/x.asb"), vLog.toString());
  }

  @Test
  void cutsFadesAndEncodes() throws Exception {
    // Cutting 0.5 s to 2.5 s of the 3 s assembly leaves 2 s; fadeOut is given as a clock time.
    File vWav = get(ONE, "&start=0.5&end=2.5&fadeIn=0.5&fadeOut=00:00:00.5&volume=0.5");
    assertEquals(2.0, len(vWav), 0.01);
    assertEquals(0.35, max("sox", vWav.getPath(), "-n", "stat"), 0.02);
    // The first 0.05 s lies inside the 0.5 s fade-in, so its peak stays near silence.
    assertTrue(max("sox", vWav.getPath(), "-n", "trim", "0", "0.05", "stat") < 0.05);
    File vMp3 = new File(fDir, "x.mp3");
    // The produced file is copied out before it is checked as mp3.
    Files.copy(get(null, "&end=2&encod=mp3").toPath(), vMp3.toPath());
    assertEquals("mp3", run("soxi", "-t", vMp3.getPath()).trim());
    // The encoded length is checked with a wider tolerance.
    assertEquals(2.0, len(vMp3), 0.2);
  }

  @Test
  void answersFromCacheUntilASourceChanges() throws Exception {
    File vRes = get(TWO, "&start=0.5");
    long vModif = vRes.lastModified();
    // The pause lets a rebuilt file get a later modification time.
    Thread.sleep(50);
    // An unchanged modification time means the second request was answered from the cache.
    assertEquals(vModif, get(null, "&start=0.5").lastModified());
    // b now lasts 3 s, so the longer track is 3 s and starting at 0.5 gives 2.5 s; the changed
    // source makes the facet rebuild.
    tone("b", "3");
    assertEquals(2.5, len(get(null, "&start=0.5")), 0.01);
  }
}
