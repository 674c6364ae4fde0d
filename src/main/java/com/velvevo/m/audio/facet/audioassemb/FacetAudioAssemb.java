/*
 * Builds an audio file for an item by assembling slices of other items' audio. The item content is
 * run through the fXsl stylesheet into an AudioAssemb SAX handler, which collects track elements,
 * each a list of Segment. After optimize merges abutting slices, each segment's own audio facet is
 * requested with its start/end/fade/volume as query. sox concatenates the resulting files per
 * track, and when there are several tracks it mixes them. Results go through the workspace facet
 * cache with a dependency per source; a query with extra parameters instead trims the plain
 * assembly through soxTransform.
 */
package com.velvevo.m.audio.facet.audioassemb;

import com.velvevo.m.bdp.facet.Facet;
import com.velvevo.m.bdp.facet.IFacet;
import com.velvevo.m.bdp.facet.IFacetCache;
import com.velvevo.m.bdp.facet.SourceFacet;
import com.velvevo.m.bdp.item.IHItem;
import com.velvevo.m.bdp.item.IHItemDef;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.item.UriHelper;
import com.velvevo.m.bdp.itemtype.IHItemType;
import com.velvevo.m.bdp.module.ISgnModule;
import com.velvevo.s.audio.Util;
import com.velvevo.s.audio.transform.TransformerSox;
import com.velvevo.s.co.transform.HTransformParams;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.feature.alternateurl.SrcFeatureAlternateUrl;
import com.velvevo.src.fs.basic.FsBasicFactory;

import eu.velvevo.fw.log.LogMgr;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Audio Assemblage.
 */
public class FacetAudioAssemb extends Facet {

   /**
    * Stylesheet that turns item content into track/segment SAX events; while it is null, xGetFacet
    * returns null.
    */
   protected Templates fXsl = null;
   /**
    * Query naming only this facet (the constructor adds the module code); it keys the untrimmed
    * assembly that trimmed requests derive from.
    */
   protected HTransformParams fDefaultQS = HTransformParams.hNewParamsTransformOfType("facet");

   /**
    * One slice of a referenced item's audio. The float fields hold parsed values for comparisons,
    * and the String fields keep the raw text that getQueryString passes on.
    */
   public static class Segment {
      String fRefUri = null;
      String fFilePath = null;
      float fStart = 0;
      String fStartS;
      /**
       * -1 is the default, and getQueryString passes end only when it is positive.
       */
      float fEnd = -1;
      String fEndS;
      float fVolume = 1;
      String fVolumeS;
      float fFadeIn = 0;
      String fFadeInS;
      float fFadeOut = 0;
      String fFadeOutS;
      /**
       * Overlaps have no raw string and are never passed on; optimize uses them only to block
       * merges.
       */
      float fOverlapIn = 0;
      float fOverlapOut = 0;

      public static Segment parse(String pRefUri, String pStart, String pEnd, String pVolume, String pFadeIn, String pFadeOut, String pOverlapIn, String pOverlapOut) {
         Segment vSeg = new Segment();
         vSeg.fRefUri = pRefUri;
         vSeg.fStartS = pStart;
         // Only the exact text "0" skips parsing and keeps the default. Other text, such as "0.0",
         // goes through parseTc with 0 as its second argument.
         if (pStart != null && (pStart.length() != 1 || pStart.charAt(0) != '0')) {
            vSeg.fStart = Util.parseTc(pStart, 0);
         }
         vSeg.fEndS = pEnd;
         // A null or empty end keeps the -1 default.
         if (pEnd != null && pEnd.length() > 0) {
            vSeg.fEnd = Util.parseTc(pEnd, -1);
         }
         vSeg.fVolumeS = pVolume;
         // Only the exact text "1" keeps volume 1 without parsing.
         if (pVolume != null && (pVolume.length() != 1 || pVolume.charAt(0) != '1')) {
            vSeg.fVolume = Util.parseFloat(pVolume, 1);
         }
         vSeg.fFadeInS = pFadeIn;
         if (pFadeIn != null && (pFadeIn.length() != 1 || pFadeIn.charAt(0) != '0')) {
            vSeg.fFadeIn = Util.parseTc(pFadeIn, 0);
         }
         vSeg.fFadeOutS = pFadeOut;
         if (pFadeOut != null && (pFadeOut.length() != 1 || pFadeOut.charAt(0) != '0')) {
            vSeg.fFadeOut = Util.parseTc(pFadeOut, 0);
         }
         if (pOverlapIn != null && (pOverlapIn.length() != 1 || pOverlapIn.charAt(0) != '0')) {
            vSeg.fOverlapIn = Util.parseTc(pOverlapIn, 0);
         }
         if (pOverlapOut != null && (pOverlapOut.length() != 1 || pOverlapOut.charAt(0) != '0')) {
            vSeg.fOverlapOut = Util.parseTc(pOverlapOut, 0);
         }
         return vSeg;
      }

      /**
       * Builds the query for the referenced item's own facet, leaving out values at their
       * defaults, so an untouched segment yields a query holding only the facet parameter.
       */
      public HTransformParams getQueryString(String pCdFacet) {
         HTransformParams vRes = HTransformParams.hNewParamsTransformOfType("facet");
         vRes.hPut("facet", pCdFacet);
         if (fStart != 0)
            vRes.hPut("start", fStartS);
         if (fEnd > 0)
            vRes.hPut("end", fEndS);
         if (fFadeIn != 0)
            vRes.hPut("fadeIn", fFadeInS);
         if (fFadeOut != 0)
            vRes.hPut("fadeOut", fFadeOutS);
         if (fVolume != 1)
            vRes.hPut("volume", fVolumeS);
         return vRes;
      }
   }

   /**
    * SAX handler filled by the stylesheet: fTracks is a list of track lists, and fCurrentTrack is
    * the last track opened.
    */
   public class AudioAssemb extends DefaultHandler {
      List fTracks = new ArrayList();
      List fCurrentTrack = null;

      @Override
      public void startElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws SAXException {
         // A segment element must follow some track element, or fCurrentTrack is still null when
         // it is added.
         if (pLocalName.equals("track")) {
            fCurrentTrack = new ArrayList();
            fTracks.add(fCurrentTrack);
         } else if (pLocalName.equals("segment")) {
            fCurrentTrack.add(Segment.parse(pAttributes.getValue("refUri"), pAttributes.getValue("start"), pAttributes.getValue("end"), pAttributes.getValue("volume"),
                  pAttributes.getValue("fadeIn"), pAttributes.getValue("fadeOut"), pAttributes.getValue("overlapIn"), pAttributes.getValue("overlapOut")));
         }
      }

      /**
       * Drops empty tracks and merges a segment into the one before it when they abut with no fade
       * or overlap at the joint, the same volume and the same refUri. Example: A 0–5 followed by A
       * 5–9 becomes one segment A 0–9.
       */
      public void optimize() {
         for (int i = 0; i < fTracks.size(); i++) {
            List vTrack = (List) fTracks.get(i);
            if (vTrack.size() == 0) {
               // i-- makes the track that shifted into index i get checked.
               fTracks.remove(i--);
            } else if (vTrack.size() > 1) {
               Segment vPrev = (Segment) vTrack.get(0);
               for (int j = 1; j < vTrack.size(); j++) {
                  Segment vNext = (Segment) vTrack.get(j);
                  // Compares parsed floats by exact equality, and needs a non-null refUri on the
                  // previous segment.
                  if (vPrev.fEnd == vNext.fStart && vPrev.fFadeOut == 0 && vPrev.fOverlapOut == 0 && vNext.fFadeIn == 0 && vNext.fOverlapIn == 0 && vPrev.fVolume == vNext.fVolume
                        && vPrev.fRefUri.equals(vNext.fRefUri)) {
                     // The merged segment keeps its own start, fade-in and volume, and takes the
                     // end-side values from the next segment.
                     vPrev.fEnd = vNext.fEnd;
                     vPrev.fEndS = vNext.fEndS;
                     vPrev.fOverlapOut = vNext.fOverlapOut;
                     vPrev.fFadeOut = vNext.fFadeOut;
                     vPrev.fFadeOutS = vNext.fFadeOutS;
                     // j-- keeps comparing the same vPrev with the segment that shifted in, so a
                     // run of three abutting slices ends as one segment.
                     vTrack.remove(j--);
                  } else {
                     vPrev = vNext;
                  }
               }
            }
         }
      }
   }

   public FacetAudioAssemb(IHItemType pItemType, String pCdModule, String pRegExpSgn) {
      super(pItemType, pCdModule, pRegExpSgn);
      fDefaultQS.hPut("facet", pCdModule);
   }

   public ISrcNode getFacet(IHItemDef pItem, String pIdSubItem, HTransformParams pQueryString) throws Exception {
      File vRes = xGetFacet(pItem, pIdSubItem, pQueryString);
      // xGetFacet's null passes through as null. The type is audio/x-wav when getEncod returns the
      // same reference as the "wav" literal, else audio/x-mp3.
      return vRes != null ? new SourceFacet(FsBasicFactory.newNodeFromCanonicalFile(vRes), -99, TransformerSox.getEncod(pQueryString != null ? pQueryString.hGetValueParam("encod") : null) == "wav" ? "audio/x-wav"
            : "audio/x-mp3") : null;
   }

   public File xGetFacet(IHItemDef pItem, String pIdSubItem, HTransformParams pQueryString) throws Exception {
      if (fXsl != null) {
         IHWorkspace vWsp = pItem.hGetWorkspace();
         // Defaults used without a query: wav output, whole length, no fades, volume 1.
         String vEncod = "wav";
         float vStart = 0;
         float vEnd = -1;
         float vFadeIn = 0;
         float vFadeOut = 0;
         float vVolume = 1;
         if (pQueryString != null) {
            vEncod = TransformerSox.getEncod(pQueryString.hGetValueParam("encod"));
            vStart = Util.parseTc(pQueryString.hGetValueParam("start"), 0);
            vEnd = Util.parseTc(pQueryString.hGetValueParam("end"), -1);
            vFadeIn = Util.parseTc(pQueryString.hGetValueParam("fadeIn"), 0);
            vFadeOut = Util.parseTc(pQueryString.hGetValueParam("fadeOut"), 0);
            vVolume = Util.parseFloat(pQueryString.hGetValueParam("volume"), 1);
         }
         // The cache entry is keyed by item, sub-item and query; when it is up to date, its file
         // is returned with no sox run.
         IFacetCache vFacetCache = vWsp.getFacetCache(pItem, pIdSubItem, pQueryString);
         if (vFacetCache.isUpToDate()) {
            return vFacetCache.getFileCache();
         } else {
            File vTmp = null;
            File[] vFileTrack = null;
            try {
               File vRes = vFacetCache.getFileCache();
               // More than one parameter means options beyond facet. The plain assembly is then
               // fetched through a recursive call with fDefaultQS, which has its own cache entry,
               // and only trimmed, faded or re-encoded here.
               if (pQueryString != null && pQueryString.hCountParams() > 1) {
                  File vAssembSrc = xGetFacet(pItem, pIdSubItem, fDefaultQS);
                  // Records the plain assembly, with its modification time, as a dependency of
                  // this trimmed result.
                  vFacetCache.addDependance(pItem, pIdSubItem, fDefaultQS, vAssembSrc.lastModified());
                  TransformerSox.soxTransform(vAssembSrc, vRes, vStart, vEnd, vFadeIn, vFadeOut, vVolume, vEncod);
               } else {
                  AudioAssemb vAudioAssemb = new AudioAssemb();
                  // A fresh Transformer is made from the shared Templates for each build, as JAXP
                  // Transformers are not meant to be shared.
                  Transformer vTrsf = fXsl.newTransformer();
                  if (pIdSubItem != null)
                     vTrsf.setParameter("idSubItem", pIdSubItem);
                  if (pQueryString != null)
                     vTrsf.setParameter("params", pQueryString);
                  // Streams the item's stored content into the stylesheet, and try-with-resources
                  // closes it once the transform ends.
                  try (InputStream vIn = vWsp.hGetRepository().hGetContentAccess().hReadStream(pItem, null, null, null)) {
                     vTrsf.transform(new StreamSource(vIn), new SAXResult(vAudioAssemb));
                  }
                  // Runs before source files are resolved, so each merged segment requests a
                  // single facet.
                  vAudioAssemb.optimize();
                  for (int i = 0; i < vAudioAssemb.fTracks.size(); i++) {
                     List vTrack = (List) vAudioAssemb.fTracks.get(i);
                     for (int j = 0; j < vTrack.size(); j++) {
                        Segment vSeg = (Segment) vTrack.get(j);
                        // A ref URI carrying a sub-item id loads the full item, because the
                        // sub-item's signature is read from it through the IHItem cast below.
                        String vUriItem = UriHelper.extractUriFromRefUri(vSeg.fRefUri);
                        String vIdSubItem = UriHelper.extractIdSubItemFromRefUri(vSeg.fRefUri);
                        IHItemDef vItemDef = vIdSubItem != null ? vWsp.hGetItem(vUriItem, null) : vWsp.hGetItemDef(vUriItem, null);
                        IHItemType vItemType = vWsp.hGetItemType(vItemDef.getUriSs());
                        boolean vDepAdded = false;
                        if (vItemType != null) {
                           // Selects the referenced type's module for this facet code, matched
                           // against the item's or sub-item's signature.
                           ISgnModule vModule = vItemType.hGetSgnModule(this.hGetCodeModule(), vIdSubItem != null ? ((IHItem) vItemDef).hGetSubItemSgn(vIdSubItem) : vItemDef.hGetSignature());
                           if (vModule != null && vModule instanceof IFacet) {
                              HTransformParams vParams = vSeg.getQueryString(hGetCodeModule());
                              ISrcNode vSource = ((IFacet)vModule).getFacet(vItemDef, vIdSubItem, vParams);
                              // Only a source with content status 1 supplies a file path and a
                              // dated dependency.
                              if (vSource != null && vSource.getContentStatus() == 1) {
                                 vSeg.fFilePath = SrcFeatureAlternateUrl.getFilePath(vSource);
                                 vFacetCache.addDependance(vItemDef, vIdSubItem, vParams, vSource.getLastModifWithChildren());
                                 vDepAdded = true;
                              }
                           }
                        }
                        // The referenced item is still recorded, with a null query and time 0, so
                        // the cache entry depends on it even when no audio came from it.
                        if (!vDepAdded) {
                           vFacetCache.addDependance(vItemDef, vIdSubItem, null, 0);
                        }
                        // Segments left without a file path are skipped when the sox commands are
                        // built below.
                        if (vSeg.fFilePath == null) {
                           // Retourner un empty ?
                        }
                     }
                  }
                  String vSoxExe = new File(TransformerSox.sUrlExe).getCanonicalPath();
                  // One track is concatenated straight into the destination. With zero tracks
                  // neither branch runs, and the cache is saved with vRes as it stands.
                  if (vAudioAssemb.fTracks.size() == 1) {
                     List vTrack = (List) vAudioAssemb.fTracks.get(0);
                     if (vTrack.size() == 1) {
                        // TODO Cas de l'encodage direct + param
                     }
                     List vSoxCmd = new ArrayList(vTrack.size() + 12);
                     vSoxCmd.add(vSoxExe);
                     for (int j = 0; j < vTrack.size(); j++) {
                        Segment vSeg = (Segment) vTrack.get(j);
                        if (vSeg.fFilePath != null) {
                           vSoxCmd.add(vSeg.fFilePath);
                        }
                     }
                     // setParamDst appends the destination arguments and returns an intermediate
                     // file that encodeResult turns into vRes; finally deletes it.
                     vTmp = TransformerSox.setParamDst(vSoxCmd, vEncod, vRes);
                     TransformerSox.xExec(vSoxCmd);
                     TransformerSox.encodeResult(vEncod, vTmp, vRes);
                  } else if (vAudioAssemb.fTracks.size() > 1) {
                     // Encodage des pistes
                     vFileTrack = new File[vAudioAssemb.fTracks.size()];
                     // Each track is first concatenated into its own temporary wav, since mixing
                     // works on whole-track files.
                     for (int i = 0; i < vFileTrack.length; i++) {
                        vFileTrack[i] = File.createTempFile("aud", ".wav");
                        List vTrack = (List) vAudioAssemb.fTracks.get(i);
                        List vSoxCmd = new ArrayList(vTrack.size() + 8);
                        vSoxCmd.add(vSoxExe);
                        for (int j = 0; j < vTrack.size(); j++) {
                           Segment vSeg = (Segment) vTrack.get(j);
                           if (vSeg.fFilePath != null) {
                              vSoxCmd.add(vSeg.fFilePath);
                           }
                        }
                        TransformerSox.setParamDst(vSoxCmd, "wav", vFileTrack[i]);
                        TransformerSox.xExec(vSoxCmd);
                     }
                     // Mixage
                     String vSoxMixExe = new File(TransformerSox.sSoxMixUrlExe).getCanonicalPath();
                     // A single -m command mixes every track file into the destination.
                     List vSoxCmd = new ArrayList(vFileTrack.length + 8);
                     vSoxCmd.add(vSoxMixExe);
                     vSoxCmd.add("-m");
                     for (int j = 0; j < vFileTrack.length; j++) {
                        vSoxCmd.add(vFileTrack[j].getCanonicalPath());
                     }
                     vTmp = TransformerSox.setParamDst(vSoxCmd, vEncod, vRes);
                     TransformerSox.xExec(vSoxCmd);
                     TransformerSox.encodeResult(vEncod, vTmp, vRes);
                  }
               }

               // Saving comes only after every sox run has returned.
               vFacetCache.saveCache();
               return vRes;
            } catch (Exception e) {
               // Any failure cancels the cache entry and is logged, and the method then returns
               // null, so getFacet also yields null.
               vFacetCache.cancelCache();
               LogMgr.publishException(e, "Facet failed for " + pItem.hGetSpace() + "/" + pItem.hGetCode() + (pIdSubItem != null ? " - subitem:" + pIdSubItem : "") + " - params : "
                     + pQueryString);
            } finally {
               try {
                  // Deletes the temporary files (setParamDst's, the tracks'), on success and on
                  // failure alike.
                  if (vTmp != null)
                     vTmp.delete();
                  for (int i = 0; vFileTrack != null && i < vFileTrack.length; i++)
                     if (vFileTrack[i] != null)
                        vFileTrack[i].delete();
               } catch (Exception e) {
               }
            }
         }
      }
      // Reached when fXsl is null or after a logged failure.
      return null;
   }
}
