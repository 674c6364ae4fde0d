/*
 * Wraps another source system and holds the ordered bindings that tell its nodes which XSL
 * stylesheets to apply. Each binding pairs URI regular expressions with optional paths to a
 * foreign-to-Sc and an Sc-to-foreign stylesheet. Each stylesheet is read from its own source
 * system and compiled on first use into cached Templates. Nodes get their binding through
 * getBinding when constructed, and their temp files through createTmpFile. publishDefinition
 * writes the whole configuration back as SAX events, nesting the definitions of the sub-system and
 * the stylesheet systems.
 */
package eu.velvevo.src.impl.xslfilter;

import com.velvevo.s.fw.util.xml.HXmlParserAttributes;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.feature.paths.SrcFeaturePaths;
import com.velvevo.src.system.ISrcSystem;
import com.velvevo.src.system.SrcSystemWrapperBase;
import com.velvevo.xsldom.xalan.processor.TransformerFactoryImpl;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.ContentHandler;

public class XslFilterSrcSystem extends SrcSystemWrapperBase{

  public enum ViewAsFilePath {
    foreign, sc, none
  }

  /**
   * Searched in insertion order; the first binding whose rules match a node is used.
   */
  protected List<Binding> fBindings = new ArrayList<Binding>();
  /**
   * Read by nodes to decide what their file-path aspect returns; none yields no path.
   */
  protected ViewAsFilePath fViewAsFilePath = ViewAsFilePath.none;

  /**
   * Holds one compiled pattern for a binding and writes it back as an empty uriMatching element
   * with a regexp attribute.
   */
  public static class UriMatching {
    protected Pattern fRegExp = null;

    public UriMatching(Pattern pRegExp){
      fRegExp = pRegExp;
    }
    
    public boolean isMatch(ISrcNode pSrc){
      // matches() requires the whole URI to match, so ".*\.xml" matches "/docs/a.xml" while "xml"
      // alone does not.
      return fRegExp.matcher(pSrc.getSrcUri()).matches();
    }

    public void publishDefinition(ContentHandler pHandler, HXmlParserAttributes pAtts) throws Exception{
      pAtts.hReset();
      pAtts.hAdd("", "regexp", "regexp", fRegExp.pattern());
      pHandler.startElement("", "uriMatching", "uriMatching", pAtts);
      pHandler.endElement("", "uriMatching", "uriMatching");
    }
  }

  /**
   * An inner non-static class, so each instance belongs to one system and is made through
   * createNewBinding. A binding with no rules matches nothing.
   */
  public class Binding {
    protected List<UriMatching> fMatchRules = new ArrayList<UriMatching>();

    protected ISrcSystem fSc2ForeignSystem = null;
    protected String fSc2ForeignPath = null;
    protected ISrcSystem fForeign2ScSystem = null;
    protected String fForeign2ScPath = null;

    /**
     * Class name of a TransformerFactory to use. Null or empty selects the TransformerFactoryImpl
     * imported here.
     */
    protected String fProcessor = null;
    /**
     * Compiled lazily by the getters and kept for the binding's lifetime. Node transforms create a
     * fresh Transformer from these on each call.
     */
    protected Templates fSc2ForeignXsl = null;
    protected Templates fForeign2ScXsl = null;

    public boolean isMatch(ISrcNode pSrc){
      for(UriMatching vUriMatching : fMatchRules){
        if(vUriMatching.isMatch(pSrc)){
          return true;
        }
      }
      return false;
    }

    public void addUriMatching(String pRegExp){
      fMatchRules.add(new UriMatching(Pattern.compile(pRegExp)));
    }

    public void setProcessor(String pProcessor){
      fProcessor = pProcessor;
    }

    public void setForeign2ScSrc(ISrcSystem pSrcSystem, String pPath){
      fForeign2ScSystem = pSrcSystem;
      fForeign2ScPath = pPath;
    }

    public void setSc2ForeignSrc(ISrcSystem pSrcSystem, String pPath){
      fSc2ForeignSystem = pSrcSystem;
      fSc2ForeignPath = pPath;
    }

    public Templates getForeign2ScXsl() throws Exception{
      // Returns null on every call when no foreign-to-Sc source was set, and nodes then copy
      // content as is. A failed compile leaves the cache null, so the next call tries again.
      if(fForeign2ScXsl == null && fForeign2ScSystem != null){
        TransformerFactory vTransfFact = null;
        if(fProcessor != null && fProcessor.length() > 0){
          // Reflection needs a public no-arg constructor. A class that is not a TransformerFactory
          // fails with ClassCastException.
          vTransfFact = (TransformerFactory)Class.forName(fProcessor).newInstance();
        }
        if(vTransfFact == null){
          vTransfFact = new TransformerFactoryImpl();
        }
        ISrcNode vXslSrc = SrcFeaturePaths.findNodeByPath(fForeign2ScSystem.getStartSrcNode(), fForeign2ScPath, false);
        // Imports and includes in the stylesheet resolve relative to its own source node. The
        // system id passed below serves the same purpose for relative URIs.
        vTransfFact.setURIResolver(SrcFeaturePaths.newSrcNodeResolver(vXslSrc, null));
        // try-with-resources closes the stylesheet stream even when compilation throws.
        try (InputStream vIn = vXslSrc.newInputStream(false)) {
          fForeign2ScXsl = vTransfFact.newTemplates(new StreamSource(vIn, SrcFeaturePaths.getXmlSystemId(vXslSrc)));
        }
      }
      return fForeign2ScXsl;
    }

    public Templates getSc2ForeignXsl() throws Exception{
      // Mirrors getForeign2ScXsl for the write direction. A null result makes nodes write content
      // to the sub-source unchanged.
      if(fSc2ForeignXsl == null && fSc2ForeignSystem != null){
        TransformerFactory vTransfFact = null;
        if(fProcessor != null && fProcessor.length() > 0){
          vTransfFact = (TransformerFactory)Class.forName(fProcessor).newInstance();
        }
        if(vTransfFact == null){
          vTransfFact = new TransformerFactoryImpl();
        }
        ISrcNode vXslSrc = SrcFeaturePaths.findNodeByPath(fSc2ForeignSystem.getStartSrcNode(), fSc2ForeignPath, false);
        vTransfFact.setURIResolver(SrcFeaturePaths.newSrcNodeResolver(vXslSrc, null));
        try (InputStream vIn = vXslSrc.newInputStream(false)) {
          fSc2ForeignXsl = vTransfFact.newTemplates(new StreamSource(vIn, SrcFeaturePaths.getXmlSystemId(vXslSrc)));
        }
      }
      return fSc2ForeignXsl;
    }

    public void publishDefinition(ContentHandler pHandler, HXmlParserAttributes pAtts) throws Exception{
      // The shared attributes object is reset before each element. SAX requires attributes to be
      // valid only during the startElement call, which allows this reuse.
      pAtts.hReset();
      pHandler.startElement("", "binding", "binding", pAtts);
      // uriMatching elements come first, then the optional xsltConfig, xslForeign2Sc and
      // xslSc2Foreign elements. Each stylesheet element carries its path and nests the definition
      // of the system that holds it.
      for(UriMatching vMatchRule : fMatchRules){
        vMatchRule.publishDefinition(pHandler, pAtts);
      }
      if(fProcessor != null && fProcessor.length() > 0){
        pAtts.hReset();
        pAtts.hAdd("", "processor", "processor", fProcessor);
        pHandler.startElement("", "xsltConfig", "xsltConfig", pAtts);
        pHandler.endElement("", "xsltConfig", "xsltConfig");
      }
      if(fForeign2ScSystem != null){
        pAtts.hReset();
        pAtts.hAdd("", "path", "path", fForeign2ScPath);
        pHandler.startElement("", "xslForeign2Sc", "xslForeign2Sc", pAtts);
        fForeign2ScSystem.publishDefinition(pHandler);
        pHandler.endElement("", "xslForeign2Sc", "xslForeign2Sc");
      }
      if(fSc2ForeignSystem != null){
        pAtts.hReset();
        pAtts.hAdd("", "path", "path", fSc2ForeignPath);
        pHandler.startElement("", "xslSc2Foreign", "xslSc2Foreign", pAtts);
        fSc2ForeignSystem.publishDefinition(pHandler);
        pHandler.endElement("", "xslSc2Foreign", "xslSc2Foreign");
      }
      pHandler.endElement("", "binding", "binding");
    }
  }

  public Binding createNewBinding(){
    // The new binding is appended last, so it applies only to nodes that no earlier binding
    // matched.
    Binding vBd = new Binding();
    fBindings.add(vBd);
    return vBd;
  }

  public void setViewAsFilePath(ViewAsFilePath pViewAsFilePath){
    fViewAsFilePath = pViewAsFilePath;
  }

  public void setViewAsFilePath(String pViewAsFilePath){
    if(pViewAsFilePath == null || pViewAsFilePath.length() == 0){
      fViewAsFilePath = ViewAsFilePath.none;
    }else{
      // valueOf is case-sensitive and throws IllegalArgumentException for unknown names, for
      // example "Sc".
      fViewAsFilePath = ViewAsFilePath.valueOf(pViewAsFilePath);
    }
  }

  @Override
  public void publishDefinition(ContentHandler pHandler) throws Exception{
    // Two slots fit type and the optional viewAsFilePath. The same object is reused by the
    // bindings after startElement.
    HXmlParserAttributes vAtts = new HXmlParserAttributes(2);
    vAtts.hAdd("", "type", "type", XslFilterSrcSystemLoader.class.getName());
    if(fViewAsFilePath != ViewAsFilePath.none){
      vAtts.hAdd("", "viewAsFilePath", "viewAsFilePath", fViewAsFilePath.name());
    }
    pHandler.startElement("", "source", "source", vAtts);
    for(Binding vBinding : fBindings){
      vBinding.publishDefinition(pHandler, vAtts);
    }
    // The sub-source definition comes after all the bindings, inside source.
    fSubSourceSystem.publishDefinition(pHandler);
    pHandler.endElement("", "source", "source");
  }

  @Override
  public ISrcNode getStartSrcNode() throws Exception{
    // Wrapping the start node brings the bindings into play for the whole tree, because children
    // are wrapped in turn.
    return new XslFilterSrcNode(this, fSubSourceSystem.getStartSrcNode());
  }

  public Binding getBinding(XslFilterSrcNode pSrc){
    for(Binding vBinding : fBindings){
      if(vBinding.isMatch(pSrc)){
        return vBinding;
      }
    }
    return null;
  }

  public File createTmpFile(XslFilterSrcNode pSrcNode) throws Exception{
    // The temp file prefix is "xsl" and the node name, since File.createTempFile rejects prefixes
    // under three characters. The file is also deleted when the content goes away or conversion fails.
    File vResult = File.createTempFile("xsl" + pSrcNode.getSrcName(), null, null);
    // The file is also removed at normal JVM exit if it still exists then.
    vResult.deleteOnExit();
    return vResult;
  }
}
