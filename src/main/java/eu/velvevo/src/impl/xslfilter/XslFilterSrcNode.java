/*
 * Presents a wrapped source node whose content passes through the XSL stylesheets of the binding
 * that matched its URI when the node was built. Reads are served from a temporary file. load fills
 * that file by transforming the sub-source content with the foreign-to-Sc stylesheet, or by
 * copying the content when there is no such stylesheet. Writes go through the Sc-to-foreign
 * stylesheet into the sub-source. The memorized last-modified value drives lazy loading in check
 * and reloading in refresh; -1 means nothing is loaded.
 */
package eu.velvevo.src.impl.xslfilter;

import com.velvevo.s.fw.utils.stream.HBufferStream;
import com.velvevo.s.fw.utils.stream.HStream;
import com.velvevo.src.ISrcContent;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.feature.alternateurl.SrcFeatureAlternateUrl;
import com.velvevo.src.feature.refresh.IRefreshAspect;
import com.velvevo.src.feature.refresh.SrcFeatureRefresh;
import com.velvevo.src.feature.streams.IWriteFromInputAspect;
import com.velvevo.src.feature.streams.SrcFeatureStreams;
import com.velvevo.src.helpers.base.SrcNodeWrapper;

import eu.velvevo.fw.log.LogMgr;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XslFilterSrcNode extends SrcNodeWrapper implements IRefreshAspect, IWriteFromInputAspect {
  
  protected XslFilterSrcSystem fSystem;
  protected File fTmpSrc = null;
  /**
   * -1 means the temp file is stale or was never built. Otherwise this holds the sub-source's
   * last-modified-with-children value at the last load.
   */
  protected long fLastModifMemorized = -1;
  /**
   * The first binding of the system whose URI rules match this node at construction. When it is
   * null, content passes through untransformed and no temp file is made.
   */
  protected XslFilterSrcSystem.Binding fBinding = null;
  
  protected XslFilterSrcNode(XslFilterSrcSystem pSystem, ISrcContent pSubSource){
    super(pSubSource);
    fSystem = pSystem;
    fBinding = fSystem.getBinding(this);
  }

  @Override
  protected Object getAspectForThis(ISrcAspectDef pDefinition) throws Exception{
    // Refresh and writeFrom are handled by this node, so callers reach the XSL-aware versions
    // instead of the sub-source's.
    if(pDefinition == IRefreshAspect.TYPE) return this;
    if(pDefinition == IWriteFromInputAspect.TYPE) return this;
    if(pDefinition == SrcFeatureAlternateUrl.FILEPATH_ASPECT_TYPE){
      return getAsFilePath();
    }
    return super.getAspectForThis(pDefinition);
  }

  protected String getAsFilePath() throws Exception{
    // With none, null is returned. The sc case loads first so that the path points at the
    // transformed content; the path is null when no temp file exists.
    switch(fSystem.fViewAsFilePath){
      case foreign :
        return SrcFeatureAlternateUrl.getFilePath(getSubSrcNode());
      case sc :
        synchronized(this){
          check();
          return (fTmpSrc != null) ? fTmpSrc.getCanonicalPath() : null;
        }
    }
    return null;
  }
  
  @Override
  protected boolean isAspectFromSubSourceAllowed(ISrcAspectDef pDefinition) throws Exception{
    // Only aspects that touch neither content nor properties may come from the sub-source. Every
    // other aspect is refused, so content and property access stays on this node.
    if(!pDefinition.canReadContent() && !pDefinition.canWriteContent()){
      if(!pDefinition.canReadProperties() && !pDefinition.canWriteProperties()){
        return super.isAspectFromSubSourceAllowed(pDefinition);
      }
    }
    return false;
  }

  @Override
  protected ISrcNode xCreateSrcNode(ISrcNode pSubSource) throws Exception{
    // Children are wrapped with the same system, so each child looks up its own binding from its
    // own URI.
    return new XslFilterSrcNode(fSystem, pSubSource);
  }

  @Override
  public synchronized boolean refresh() throws Exception{
    ISrcNode vSubSrc = getSubSrcNode();
    // If the sub-source refresh reports false, nothing is reloaded and false is returned.
    if(!SrcFeatureRefresh.refresh(vSubSrc)) return false;
    if(fBinding != null){
      long vNewLastModif = vSubSrc.getLastModifWithChildren();
      // The node reloads when the sub-source changed or reports -1. For example, memorized 100 and
      // new 100 keeps the temp file, while new 120 rebuilds it.
      if(vNewLastModif == -1 || vNewLastModif != fLastModifMemorized){
        load(vNewLastModif);
      }
    }
    return true;
  }

  @Override
  public synchronized int getContentSize() throws Exception{
    check();
    // Without a temp file (no binding, no content, or a failed transform), the sub-source size is
    // reported.
    return (fTmpSrc != null) ? (int)fTmpSrc.length() : getSubSrcNode().getContentSize();
  }

  @Override
  public synchronized InputStream newInputStream(boolean pEnsureBuffered) throws Exception{
    check();
    if(fTmpSrc != null){
      return pEnsureBuffered ? new BufferedInputStream(new FileInputStream(fTmpSrc)) : new FileInputStream(fTmpSrc);
    }
    return super.newInputStream(pEnsureBuffered);
  }

  @Override
  public synchronized OutputStream newOutputStream(boolean pEnsureBuffered) throws Exception{
    check();
    // Without an Sc-to-foreign stylesheet, bytes go straight to the sub-source. Otherwise the
    // redirecting stream is given this node, which implements writeFrom.
    if(fBinding == null || fBinding.getSc2ForeignXsl() == null){
      return getSubSrcNode().newOutputStream(pEnsureBuffered);
    }
    return new SrcFeatureStreams.RedirectOutpuStreamToWriteFrom(this);
  }

  @Override
  public synchronized void writeFrom(InputStream pIn) throws Exception{
    try{
      check();
      // Marks the temp file stale, so the next read reloads from what is written here.
      fLastModifMemorized = -1;
      if(fBinding == null || fBinding.getSc2ForeignXsl() == null){
        OutputStream vOut = getSubSrcNode().newOutputStream(false);
        try{
          HStream.hWrite(pIn, vOut);
        }finally{
          vOut.close();
        }
      }else{
        // The whole transform result is buffered before anything reaches the sub-source, so a
        // transform that throws leaves the sub-source unchanged.
        HBufferStream vBuff = new HBufferStream();
        try{
          Transformer vXslt = fBinding.getSc2ForeignXsl().newTransformer();
          vXslt.transform(new StreamSource(pIn), new StreamResult(vBuff));
        }catch(Exception e){
          throw (Exception)LogMgr.addMessage(e, "Tranlating Scenari to Foreign scheme failed : %s", getSrcUri());
        }
        SrcFeatureStreams.writeFrom(getSubSrcNode(), vBuff.hGetInputStream(false));
        vBuff.hClose();
      }
    }catch(Exception e){
      // On any failure the input is closed before the exception is rethrown.
      pIn.close();
      throw e;
    }
  }

  protected void check() throws Exception{
    if(fLastModifMemorized == -1){
      load(getSubSrcNode().getLastModifWithChildren());
    }
  }
  
  protected void load(long pLastModifWithChildren) throws Exception{
    ISrcNode vSubSrc = getSubSrcNode();
    // This is memorized before transforming, so a failed transform is not retried until refresh
    // sees a new modification time.
    fLastModifMemorized = pLastModifWithChildren;
    // Content status 1: the sub-source holds content.
    if(fBinding != null && vSubSrc.getContentStatus() == 1){
      // The temp file is created once and overwritten on later loads.
      if(fTmpSrc == null){
        fTmpSrc = fSystem.createTmpFile(this);
      }
      if(fBinding.getForeign2ScXsl() == null){
        SrcFeatureStreams.writeTo(vSubSrc, new FileOutputStream(fTmpSrc), true);
      }else{
        Transformer vXslt = fBinding.getForeign2ScXsl().newTransformer();
        OutputStream vOut = new FileOutputStream(fTmpSrc);
        InputStream vIn = null;
        try{
          vIn = vSubSrc.newInputStream(false);
          vXslt.transform(new StreamSource(vIn), new StreamResult(vOut));
          vOut.close();
          vIn.close();
        }catch(Exception e){
          vOut.close();
          if(vIn != null){
            vIn.close();
          }
          // The failure is logged, not thrown. With the temp file dropped, reads fall back to the
          // raw sub-source content.
          LogMgr.publishException(e, "Tranlating Foreign to Scenari scheme failed : %s", getSrcUri());
          fTmpSrc.delete();
          fTmpSrc = null;
        }
      }
    }else if(fTmpSrc != null){
      // With no binding or no content, the old temp file is removed so that reads use the
      // sub-source.
      fTmpSrc.delete();
      fTmpSrc = null;
    }
  }

}
