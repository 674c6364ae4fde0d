/*
 * Sends a stream as the response body after setting the headers it was given. The stream is closed
 * once it has been written, so an instance answers only once.
 */
package com.velvevo.m.bdp.service.viewobject;

import com.velvevo.i.co.pages.IHPageResultatServlet;
import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.s.fw.utils.stream.HStream;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Réponse faite d'un flux : sa longueur, sa date, son type, et en téléchargement (attachment) sous
 * le nom donné, s'il l'est.
 */
public class HResultatStream implements IHPageResultatServlet {

  protected InputStream fStream;
  protected long fLength;
  protected long fLastModif;
  protected String fDownloadName;
  protected String fContentType;

  public HResultatStream(InputStream pStream, long pLength, long pLastModif, String pDownloadName, String pContentType) {
    fStream = pStream;
    fLength = pLength;
    fLastModif = pLastModif;
    fDownloadName = pDownloadName;
    fContentType = pContentType;
  }

  public void hExecute(IHDialog pDialog, HttpServletRequest pRequest, HttpServletResponse pResponse) throws Exception {
    // Headers are set before the body is written, since a response no longer takes headers once
    // its body is committed.
    try (InputStream vIn = fStream) {
      if (fContentType != null) pResponse.setContentType(fContentType);
      // A negative length leaves Content-Length unset, and a date of 0 or less sends no
      // Last-Modified.
      if (fLength >= 0) pResponse.setContentLengthLong(fLength);
      if (fLastModif > 0) pResponse.setDateHeader("Last-Modified", fLastModif);
      // The name is percent-encoded in UTF-8, and the '+' that URLEncoder makes of a space becomes
      // %20, so 'mon fichier.pdf' is sent as mon%20fichier.pdf.
      if (fDownloadName != null) pResponse.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(fDownloadName, StandardCharsets.UTF_8).replace("+", "%20"));
      HStream.hWrite(vIn, pResponse.getOutputStream());
    }
  }
}
