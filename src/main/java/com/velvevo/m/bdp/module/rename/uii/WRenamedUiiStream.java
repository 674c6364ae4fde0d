/*
 * Wraps an XML input stream so that, when it is written out, the reference attribute of each
 * element is rewritten according to an IHRenamingPlan. hWriteIn builds a SAX pipeline: a pooled
 * reader sends content and DTD events to XFilterRefUii, which forwards them to an XMLSerializer
 * writing UTF-8 to the target stream. Lexical events such as comments go straight from the reader
 * to the serializer, so they skip the filter. The constructor only stores its arguments, and the
 * input is consumed while hWriteIn parses it.
 */
package com.velvevo.m.bdp.module.rename.uii;

import com.velvevo.m.bdp.item.HQCode;
import com.velvevo.m.bdp.module.rename.IHRenamingPlan;
import com.velvevo.s.fw.util.xml.HPoolXmlReader;
import com.velvevo.s.fw.utils.stream.HVirtualStream;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import eu.velvevo.fw.log.LogMgr;

import java.io.InputStream;
import java.io.OutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Flux de sortie virtuel des renommages d’un flux xml.
 * 
 */
public class WRenamedUiiStream extends HVirtualStream{
  
  /**
   * Filtre SAX de renommage des uii dans un document xml.
   */
  public class XFilterRefUii extends XMLFilterImpl {    
    public XFilterRefUii(XMLReader pParent) {
      super(pParent);
    }

    /**
     * The attribute value is split into space and code with HQCode, and the element is forwarded
     * unchanged when either part is null or when the plan maps the pair to itself. Example: if the
     * plan maps space s and code a to s and b, only that attribute is replaced by the uri rebuilt
     * from s and b.
     */
    @Override
    public void startElement(String pUri, String pLocalName, String pQName, Attributes pAtts) throws SAXException {
      int vIdx = pAtts.getIndex(fAttRefUiiNs, fAttRefUiiLocalName);
      if(vIdx >= 0) {
        String vCurrentUii = pAtts.getValue(vIdx);
        String vOldSpace = HQCode.hGetSpaceFromUri(vCurrentUii);
        String vOldCode = HQCode.hGetCodeFromUri(vCurrentUii);
        if(vOldSpace != null && vOldCode != null) {
          String vNewSpace = fRenamingPlan.hGetNewSpace(vOldSpace, vOldCode);
          String vNewCode = fRenamingPlan.hGetNewCode(vOldSpace, vOldCode);
          if(vOldSpace.equals(vNewSpace) && vOldCode.equals(vNewCode)) {
            super.startElement(pUri, pLocalName, pQName, pAtts);
          } else {
            // SAX Attributes cannot be modified, so they are copied first; the copy keeps every
            // other attribute, and the value is set at the same index vIdx.
            AttributesImpl vAtts = new AttributesImpl(pAtts);
            // The initial capacity is only a size hint; the builder grows if hBuildUri appends
            // more.
            StringBuilder vBuf = new StringBuilder(vNewSpace.length()+vNewCode.length()+10);
            HQCode.hBuildUri(vBuf, vNewSpace, vNewCode);
            vAtts.setValue(vIdx, vBuf.toString());
            super.startElement(pUri, pLocalName, pQName, vAtts);
          }
        } else {
          super.startElement(pUri, pLocalName, pQName, pAtts);
        }
      } else {
        super.startElement(pUri, pLocalName, pQName, pAtts);
      }      
    }
    
  }
  
  /** Flux à lire */
  protected InputStream fInputData = null;
  
  /** Informations du plan de renommage global courant */
  protected IHRenamingPlan fRenamingPlan = null;
  /** Espace de nom de document de l’ancien code de l’item */
  protected String fOldSpaceCurrentItem = null;
  /** Ancien code du document contenant les uii traitées */
  protected String fOldCodeCurrentItem = null;  
  /** Namespace de l’attribut "ref uii v3" dans le contenu */
  protected String fAttRefUiiNs = null;
  /** Nom local (sans préfixe) de l’attribut porteur de l’uri à modifier */
  public String fAttRefUiiLocalName = null;  

  
  public WRenamedUiiStream(InputStream pStream, IHRenamingPlan pRenamingPlan, String pOldSpaceCurrentItem, String pOldCodeCurrentItem, String pAttRefUiiNs,  String pAttRefUiiLocalName) {
    fInputData = pStream;
    fRenamingPlan = pRenamingPlan;
    fOldSpaceCurrentItem = pOldSpaceCurrentItem;
    fOldCodeCurrentItem = pOldCodeCurrentItem;
    fAttRefUiiNs = pAttRefUiiNs;
    fAttRefUiiLocalName = pAttRefUiiLocalName;
  }

  @Override
  public void hWriteIn(OutputStream pStream) throws Exception {
    try {
      XMLReader vReader = HPoolXmlReader.hGet().hGetXmlReader(true, false);
      XFilterRefUii vUiiFilter = new XFilterRefUii(vReader);
      // The filter's own handlers are set at the next steps; until then its events would not reach
      // the serializer.
      vReader.setContentHandler(vUiiFilter);
      vReader.setDTDHandler(vUiiFilter) ;      
      OutputFormat vOutputFormat = new OutputFormat("xml", "UTF-8", false);
      // The serializer is built without indentation and with space preserved, so the document's
      // whitespace is written as it was read.
      vOutputFormat.setPreserveSpace(true);
      XMLSerializer vSerialiser = new XMLSerializer(vOutputFormat);
      vReader.setProperty ("http://xml.org/sax/properties/lexical-handler", vSerialiser);
      vSerialiser.setOutputByteStream ( pStream ) ;
      vUiiFilter.setContentHandler(vSerialiser);
      vUiiFilter.setDTDHandler(vSerialiser);
      InputSource vInputSrc = new InputSource (fInputData);
      try {
        // The pooled reader is returned in finally, so a parse error does not keep it out of the
        // pool.
        vReader.parse(vInputSrc);
      } finally {
        HPoolXmlReader.hGet().hFreeXmlReader(vReader);
      }
    } catch(Exception e) {
      // Every failure is logged here and then rethrown unchanged to the caller.
      LogMgr.publishException(e);
      throw e;
    }
  }
}
