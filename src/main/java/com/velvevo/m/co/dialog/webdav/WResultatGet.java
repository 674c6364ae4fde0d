/*
 * Answers a GET. The caller sets the stream, type, date and download name, then hExecute writes
 * the headers, then the body, and flushes. No Content-Length is set.
 */
package com.velvevo.m.co.dialog.webdav;

import com.velvevo.i.co.pages.IHPageResultatServlet;
import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.s.fw.utils.stream.HStream;
import com.velvevo.s.fw.utils.stream.HVirtualStream;
import com.velvevo.s.fw.utils.stream.IHStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Réponse d'un GET : un flux, avec son type, sa date et, s'il est donné, le nom du fichier à
 * télécharger.
 */
public class WResultatGet implements IHPageResultatServlet {

  protected IHStream fStream = null;
  protected String fDownloadName = null;
  protected String fContentType = null;
  protected long fLastModif = 0;

  public void hSetStream(IHStream pStream) {
    fStream = pStream;
  }

  public void hSetDownloadNameFile(String pName) {
    fDownloadName = pName;
  }

  public void hSetContentType(String pContentType) {
    fContentType = pContentType;
  }

  /** 0 : date inconnue. */
  public void hSetLastModifDate(long pLastModif) {
    fLastModif = pLastModif;
  }

  public void hExecute(IHDialog pDialog, HttpServletRequest pRequest, HttpServletResponse pResponse) throws Exception {
    if (fContentType != null) pResponse.setContentType(fContentType);
    if (fLastModif > 0) pResponse.setDateHeader("Last-Modified", fLastModif);
    // The download name is encoded as in HResultatStream: UTF-8 percent-encoding, with spaces sent
    // as %20.
    if (fDownloadName != null) pResponse.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(fDownloadName, StandardCharsets.UTF_8).replace("+", "%20"));
    OutputStream vOut = pResponse.getOutputStream();
    // fStream must be set before hExecute. An HVirtualStream writes itself into the response; any
    // other stream is opened with false, copied and then closed.
    if (fStream instanceof HVirtualStream) {
      ((HVirtualStream) fStream).hWriteIn(vOut);
    } else {
      try (InputStream vIn = fStream.hGetInputStream(false)) {
        HStream.hWrite(vIn, vOut);
      }
    }
    // Flushing commits the response, so its headers can no longer change.
    vOut.flush();
  }
}
