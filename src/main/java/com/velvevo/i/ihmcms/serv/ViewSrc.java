/*
 * Serves a listing of a DAV source resource as a small JavaScript snippet. xService takes the
 * dialog's Propfind result and can drop children whose URI fails the space check. It writes a
 * vPath string and a vItem object literal, with fields built by xWriteRes and getType. When the
 * request depth is positive, it sorts the children by display name and writes them into a ch
 * array. When the dialog result is a servlet page instead, the request is handed to that page, and
 * getFacetOutline is a separate lookup of an item type's "outline" module.
 */
package com.velvevo.i.ihmcms.serv;

import com.velvevo.i.co.pages.IHPageResultatServlet;
import com.velvevo.i.ihmcms.HServletBase;
import com.velvevo.m.bdp.facet.outline.IFacetOutline;
import com.velvevo.m.bdp.item.HQCode;
import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.item.IWspSrc;
import com.velvevo.m.bdp.item.fs.WspSrcUtil;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.IHModule;
import com.velvevo.m.bdp.module.xul.HModuleXul;
import com.velvevo.m.bdp.service.viewsrc.DialogViewSrc;
import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.dialog.webdav.IHWebdavResource;
import com.velvevo.m.co.dialog.webdav.WResultatPropfind;
import com.velvevo.m.co.service.sourcedav.HSourceDavResource;
import com.velvevo.s.fw.utils.HCharSeqUtil;
import com.velvevo.src.ISrcNode;

import java.io.Writer;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Generateur du fichier viewSrc.js
 */
public class ViewSrc extends HServletBase {

   /**
    * Extrait l'objet implémentant l'interface IFacetOutline du type d'item pItemType, en cherchant l'aspect "outline" de pItemType.
    */
   public static IFacetOutline getFacetOutline(IHItemType pItemType) throws Exception{
      // A null item type gives null without any module lookup.
      IHModule vModule = (pItemType != null)? pItemType.hGetModule("outline"): null;
      if (vModule != null && vModule instanceof IFacetOutline) return (IFacetOutline) vModule;
      return null;
   }

   /**
    * En charge la ressource DAV obtenue par Propfind et retourne la description de cette ressource ainsi que de ses fils directs.
    * Si la resssource ne correspond pas à un DAV mais à un servlet (type IHPageResultatServlet), le contrôle est délégué à ce servlet.
    */
   @Override
   public void xService(HttpServletRequest pReq, HttpServletResponse pResp, IHDialog pDialog) throws Exception {
      DialogViewSrc vDialog = (DialogViewSrc) pDialog;
      Object vRes = vDialog.hGetPageResultatDav();
      if (vRes instanceof WResultatPropfind) {
         hSetContentType(pResp, "text/plain; charset=UTF-8");
         Writer vWriter = hGetWriterUTF8(pResp);
         try {
            // Filtering is switched on by the parameter's presence alone, whatever its value, even
            // an empty one.
            boolean vOnlySpaces = pReq.getParameter("onlySpaces") != null;
            List vList = ((WResultatPropfind) vRes).hGetListRessources();
            if (vOnlySpaces) {
               // Starts at 1 so entry 0, the requested resource itself, is never filtered. i
               // advances only when an entry is kept, because a removal shifts the next entry into
               // index i. Example: [self,a,b] with a rejected removes a at i=1, then checks b, now
               // at index 1.
               for (int i=1; i < vList.size();) {
                  HSourceDavResource vResItem = (HSourceDavResource) vList.get(i);
                  if (HQCode.hValidUriSpace(vResItem.hGetUriInRoot(), true) == 0) i++;
                  else vList.remove(i);
               }
            }
            // Entry 0 is read as the resource itself, so the Propfind result must hold at least
            // one entry or get throws.
            HSourceDavResource vResItem = (HSourceDavResource) vList.get(0);
            // uri du fichier
            vWriter.write("var vPath = \"");
            hWriteJsString(vDialog.hGetRequestPathRes(), vWriter);
            vWriter.write("\";\n");
            // Propriétés du fichier
            vWriter.write("var vItem = {");
            xWriteRes(vWriter, vResItem);
            vWriter.write(",nbr:");
            // nbr counts the resource plus its remaining children, taken after filtering and
            // before the self entry is removed. For example, self plus 3 kept children gives
            // nbr:4.
            vWriter.write(HCharSeqUtil.hGetIntToString(vList.size()));
            // Propriétés des fils directs du fichier
            if (vDialog.hGetRequestDepth() > 0) {
               vWriter.write(",ch:[");
               // Removing the self entry first keeps it out of both the sort and the ch array.
               vList.remove(0);
               Collections.sort(vList, IHWebdavResource.COMPARATOR_ON_DISPLAYNAME);
               for (int i=0; i < vList.size(); i++) {
                  vResItem = (HSourceDavResource) vList.get(i);
                  vWriter.write((i==0)? "{": ",{");
                  xWriteRes(vWriter, vResItem);
                  // Children are written with a fixed nbr of 1, since their own children are not
                  // counted here.
                  vWriter.write(",nbr:1}");
               }
               // Closes the ch array and the vItem object; the else branch has only the object to
               // close.
               vWriter.write("]};");
            }else vWriter.write("};");
         } finally {
            // Closing in finally ends the response writer even when a write or cast throws.
            vWriter.close();
         }
      } else if (vRes instanceof IHPageResultatServlet) {
         ((IHPageResultatServlet) vRes).hExecute(vDialog, pReq, pResp);
      }
   }

   /**
    * Writes comma-separated fields with no surrounding braces, so the caller adds the braces and
    * nbr. nm and ty are always written, ti/st/le/sgn/pa/mo only when the node has an item
    * definition, and dt only when a modification date exists.
    */
   public void xWriteRes(Writer pWriter, HSourceDavResource pResItem) throws Exception {
      ISrcNode vFile = pResItem.hGetSource();
      int vStatus = vFile.getContentStatus();
      IHItemDef vItemDef = vFile.getAspect(IWspSrc.ITEMDEF_ASPECT_TYPE);
      final String vUriRes = vFile.getSrcUri();
      // nom (fichier, répertoire, item ou workspace)
      pWriter.write("nm:\"");
      hWriteJsString(vFile.getSrcName(), pWriter);
      // type (workspace, item, fichier ou répertoire?)
      pWriter.write("\",ty:\"");
      pWriter.write(getType(vFile, vStatus, vItemDef));
      pWriter.write("\"");
      if (vItemDef != null) {
         IHItemType vItemType = vItemDef.hGetWorkspace().hGetItemType(vItemDef.getUriSs());
         // titre (uniquement connu sur un item)
         String vTitle = vItemDef.hGetTitle();
         if (vTitle != null) {
            pWriter.write(",ti:\"");
            hWriteJsString(vTitle, pWriter);
            pWriter.write("\"");
         }
         // status de l'item
         pWriter.write(",st:");
         pWriter.write(HCharSeqUtil.hGetIntToString(vItemDef.hGetStatus()));
         // The size field le is written only for content status 1.
         if (vStatus == 1) {
            pWriter.write(",le:");
            pWriter.write(Long.toString(vFile.getContentSize()));
         }
         String vSgn = vItemDef.hGetSignature();
         // The item's own signature wins, and the item type's signature is used only when the item
         // has none.
         if (vSgn == null && vItemType != null) {
            vSgn = vItemType.hGetItemTypeSignature();
         }
         if (vSgn != null) {
            pWriter.write(",sgn:\"");
            hWriteJsString(vSgn, pWriter);
            pWriter.write("\"");
         }
         HModuleXul vModule = hGetModuleXul(vItemType);
         if (vModule != null) {
            pWriter.write(",pa:\"");
            pWriter.write(vModule.hGetPackage(vUriRes));
            pWriter.write("\",mo:\"");
            pWriter.write(vModule.hGetModel(vUriRes));
            pWriter.write("\"");
         }
      }
      // date de dernière modif
      Date vModif = pResItem.hGetModifDate();
      if (vModif != null) {
         pWriter.write(",dt:");
         pWriter.write(Long.toString(vModif.getTime()));
      }
   }

   /**
    * Maps the node kind derived from the URI to a short code. Content status 2 turns an item into
    * "itemmulti" and a resource into "folder", and any other status gives "itemmono" or "res".
    */
   public String getType(ISrcNode pNode, int pStatusNode, IHItemDef pItemDef) throws Exception{
      switch (WspSrcUtil.getWspNodeType(pNode.getSrcUri())) {
         case wsp: return "wsp";
         case space: return "space";
         case item: return (pStatusNode == 2)? "itemmulti": "itemmono";
         case resource: return (pStatusNode == 2)? "folder" : "res";
         default: return null;
      }
   }

}
