/*
 * Writes a webdav multistatus body with status 207. The caller fills the list with
 * HSourceDavResource objects, the requested resource first. Each one becomes a response element
 * with href, display name and resource type, plus size and type for a file and the modification
 * date when known. Everything sits under one propstat that always reports 200 OK.
 */
package com.velvevo.m.co.dialog.webdav;

import com.velvevo.i.co.pages.IHPageResultatServlet;
import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.service.sourcedav.HSourceDavResource;
import com.velvevo.serializer.simple.XmlWriterAppendable;

import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Réponse d'un PROPFIND : la ressource demandée (en tête de liste) puis ses fils, écrits en
 * multistatus webdav.
 */
public class WResultatPropfind implements IHPageResultatServlet {

  /**
   * Raw list: an entry of any other class than HSourceDavResource makes the cast in hExecute fail.
   */
  @SuppressWarnings("rawtypes")
  protected List fRessources = new ArrayList();

  @SuppressWarnings("rawtypes")
  public List hGetListRessources() {
    return fRessources;
  }

  public void hExecute(IHDialog pDialog, HttpServletRequest pRequest, HttpServletResponse pResponse) throws Exception {
    // A new formatter is made for each call, with US locale and GMT zone. Time 0, for example,
    // formats as Thu, 01 Jan 1970 00:00:00 GMT.
    SimpleDateFormat vFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    vFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    pResponse.setStatus(207);
    pResponse.setContentType("application/xml; charset=UTF-8");
    Writer vOut = pResponse.getWriter();
    XmlWriterAppendable vWriter = new XmlWriterAppendable(vOut);
    vOut.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    // The start tag is left open for the namespace attribute and is closed by the raw '>' written
    // next.
    vWriter.writeStartTag("D:multistatus").writeAttribute("xmlns:D", "DAV:");
    vOut.write('>');
    for (Object vObj : fRessources) {
      HSourceDavResource vRes = (HSourceDavResource) vObj;
      int vStatus = vRes.hGetSource().getContentStatus();
      vWriter.writeOpenTag("D:response").writeOpenTag("D:href");
      // '&' is escaped before '<' so that the '&' of '&lt;' is not escaped a second time.
      vOut.write(vRes.hGetHref().replace("&", "&amp;").replace("<", "&lt;"));
      vWriter.writeCloseTag("D:href").writeOpenTag("D:propstat").writeOpenTag("D:prop");
      vWriter.writeOpenTag("D:displayname");
      vOut.write(vRes.hGetDisplayName().replace("&", "&amp;").replace("<", "&lt;"));
      vWriter.writeCloseTag("D:displayname").writeOpenTag("D:resourcetype");
      // Content status 2 marks a collection, written as <D:collection/>. Status 1 marks a file,
      // and only a file gets a length and a type; other statuses get neither.
      if (vStatus == 2) vWriter.writeStartTag("D:collection").writeEndEmptyTag();
      vWriter.writeCloseTag("D:resourcetype");
      if (vStatus == 1) {
        vWriter.writeOpenTag("D:getcontentlength");
        vOut.write(Integer.toString(vRes.hGetSource().getContentSize()));
        vWriter.writeCloseTag("D:getcontentlength").writeOpenTag("D:getcontenttype");
        vOut.write(vRes.hGetSource().getContentType());
        vWriter.writeCloseTag("D:getcontenttype");
      }
      Date vDate = vRes.hGetModifDate();
      if (vDate != null) {
        vWriter.writeOpenTag("D:getlastmodified");
        vOut.write(vFormat.format(vDate));
        vWriter.writeCloseTag("D:getlastmodified");
      }
      vWriter.writeCloseTag("D:prop").writeOpenTag("D:status");
      vOut.write("HTTP/1.1 200 OK");
      vWriter.writeCloseTag("D:status").writeCloseTag("D:propstat").writeCloseTag("D:response");
    }
    vWriter.writeCloseTag("D:multistatus");
    vOut.flush();
  }
}
