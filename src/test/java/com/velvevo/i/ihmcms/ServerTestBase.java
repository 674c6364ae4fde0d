/*
 * Shared fixture. Once per test class, start writes a workspace w into a fresh temp repository,
 * points the velvevo.repository system property at it and starts Tomcat through HServer.hStart
 * with the shipped conf and webapp folders; stop shuts it down after the last test. The static
 * fields are shared by all tests of a class, so files that one test writes or moves are seen by
 * the next. The helpers write and read files inside w and send raw HTTP requests to the server.
 */
package com.velvevo.i.ihmcms;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** The program started as HServer.main does, on the shipped configuration and a repository made here. */
public abstract class ServerTestBase {
  protected static final String NS = "xmlns:sc=\"http://www.utc.fr/ics/scenari/v3/core\"";
  protected static Tomcat sTomcat;
  protected static Path sWsp;
  protected static String sUrl;

  @BeforeAll
  protected static void start() throws Exception {
    Path vRepos = Files.createTempDirectory("repos");
    sWsp = vRepos.resolve("w");
    // Set before hStart so that the starting program finds this repository.
    System.setProperty("velvevo.repository", vRepos.toString());
    // a, b and c refer to each other in a cycle, a to b to c to a, and c also has a refUri without
    // the sc prefix.
    write("s1/a.xml", "<doc " + NS + "><title>A</title><x sc:refUri=\"/s1/b.xml\"/></doc>");
    write("s1/b.xml", "<doc " + NS + "><x sc:refUri=\"/s2/c.xml\"/></doc>");
    write("s2/c.xml", "<doc " + NS + "><x sc:refUri=\"/s1/a.xml\"/><y refUri=\"/s1/a.xml\"/></doc>");
    // A multi-file item: the folder m.pack holds a main file of the same name and the resource
    // r/d.xml, which refers to b.
    write("s2/m.pack/m.pack", "main");
    write("s2/m.pack/r/d.xml", "<doc " + NS + "><x sc:refUri=\"/s1/b.xml\"/></doc>");
    write("s1/sub/e.bin", "e");
    // A file under ~trash, beside the spaces.
    write("~trash/t.xml", "<t/>");
    // Port 0 lets the system pick a free port, and the actual port is read back from the
    // connector.
    sTomcat = HServer.hStart(0, new File("src/main/conf"), new File("src/main/webapp"));
    sUrl = "http://localhost:" + sTomcat.getConnector().getLocalPort();
  }

  @AfterAll
  protected static void stop() throws Exception {
    sTomcat.stop();
    sTomcat.destroy();
  }

  protected static void write(String pPath, String pContent) throws Exception {
    Path vFile = sWsp.resolve(pPath);
    Files.createDirectories(vFile.getParent());
    Files.writeString(vFile, pContent);
  }

  protected static String read(String pPath) throws Exception {
    return Files.readString(sWsp.resolve(pPath));
  }

  /** pMethod on pPath, with header name/value pairs; body read as text. */
  protected static HttpResponse<String> http(String pMethod, String pPath, String... pHeaders) throws Exception {
    // noBody lets any method name, such as PROPFIND or MOVE, be sent.
    HttpRequest.Builder vReq = HttpRequest.newBuilder(URI.create(sUrl + pPath)).method(pMethod, HttpRequest.BodyPublishers.noBody());
    // Headers come as name/value pairs, and an odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < pHeaders.length; i += 2) vReq.header(pHeaders[i], pHeaders[i + 1]);
    // A new HttpClient is made per call. Its default never follows redirects, so tests see the
    // status the server sends.
    return HttpClient.newHttpClient().send(vReq.build(), HttpResponse.BodyHandlers.ofString());
  }

  protected static HttpResponse<byte[]> bytes(String pPath) throws Exception {
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(sUrl + pPath)).build(), HttpResponse.BodyHandlers.ofByteArray());
  }
}
