/*
 * Starts an embedded Tomcat on localhost that serves the web application folder at the root
 * context. The universe is loaded from the configuration folder and stored as a servlet-context
 * attribute under WUnivers's class name, where the servlets look it up. hStart loads the universe
 * before starting the server so that the first requests find it. Only after the start is the real
 * port known, so the service base URL is built last. main reads the three settings, with defaults,
 * and blocks until the server is stopped.
 */
package com.velvevo.i.ihmcms;

import com.velvevo.m.co.univers.HContextExecHttpServlet;
import com.velvevo.m.co.univers.WUnivers;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Démarrage du programme : charge l'univers du dossier de configuration (réglage velvevo.conf) et
 * sert l'application web (réglage velvevo.webapp) sur localhost, au port du réglage velvevo.port.
 * Les dialogues des services répondent sous /service/, le script viewSrc sous /viewSrc/.
 */
public class HServer {

  public static final String PATH_SERVICES = "/service/";

  public static Tomcat hStart(int pPort, File pDirConf, File pDirWebapp) throws Exception {
    Tomcat vTomcat = new Tomcat();
    // Each start gets a new temporary base directory for Tomcat's work files.
    vTomcat.setBaseDir(Files.createTempDirectory("velvevo-tomcat").toString());
    vTomcat.setHostname("localhost");
    vTomcat.setPort(pPort);
    // The connector listens on the loopback address only, not on every interface.
    vTomcat.getConnector().setProperty("address", "localhost");
    Context vContext = vTomcat.addWebapp("", pDirWebapp.getAbsolutePath());
    ((StandardJarScanner) vContext.getJarScanner()).setScanManifest(false);
    WUnivers vUnivers = new WUnivers();
    vUnivers.wLoad(pDirConf);
    vContext.getServletContext().setAttribute(WUnivers.class.getName(), vUnivers);
    vTomcat.start();
    vUnivers.wSetContextExecHttpServlet(new HContextExecHttpServlet("http://localhost:" + vTomcat.getConnector().getLocalPort() + PATH_SERVICES));
    return vTomcat;
  }

  public static void main(String[] pArgs) throws Exception {
    Tomcat vTomcat = hStart(Integer.parseInt(WUnivers.hGetSetting("velvevo.port", "8080")), new File(WUnivers.hGetSetting("velvevo.conf", "src/main/conf")),
        new File(WUnivers.hGetSetting("velvevo.webapp", "src/main/webapp")));
    System.out.println("Serveur démarré : http://localhost:" + vTomcat.getConnector().getLocalPort() + "/");
    // Blocks the main thread until the server receives its shutdown command.
    vTomcat.getServer().await();
  }
}
