/*
 * Builds a XslFilterSrcSystem as the base loader feeds it parse events. The root element creates
 * the system, and each binding element adds a binding that the following uriMatching, xsltConfig
 * and stylesheet elements configure. Any other element goes to the base loader as a nested source.
 * When a stylesheet element or a direct child source ends, xEndElement attaches the system the
 * base loader has just produced. The configuring elements must follow a binding element, because
 * fBinding is null before the first one.
 */
package eu.velvevo.src.impl.xslfilter;

import com.velvevo.src.system.SrcSystemLoaderBase;

import org.xml.sax.Attributes;

/**
 * Loads a XslFilterSrcSystem from the element its publishDefinition writes: viewAsFilePath, the
 * bindings (uriMatching, xsltConfig, xslForeign2Sc / xslSc2Foreign holding the source of the
 * stylesheet's system), then the sub-source as the last source.
 */
public class XslFilterSrcSystemLoader extends SrcSystemLoaderBase {

  protected XslFilterSrcSystem.Binding fBinding = null;
  protected String fXslPath = null;

  @Override
  protected boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception {
    if (isRootElt()) {
      XslFilterSrcSystem vSystem = new XslFilterSrcSystem();
      vSystem.setViewAsFilePath(pAttributes.getValue("viewAsFilePath"));
      fCurrentSystem = vSystem;
    } else if (pLocalName == "binding") {
      fBinding = ((XslFilterSrcSystem) fCurrentSystem).createNewBinding();
    } else if (pLocalName == "uriMatching") {
      fBinding.addUriMatching(pAttributes.getValue("regexp"));
    } else if (pLocalName == "xsltConfig") {
      fBinding.setProcessor(pAttributes.getValue("processor"));
    } else if (pLocalName == "xslForeign2Sc" || pLocalName == "xslSc2Foreign") {
      // The path is held until the element ends, by which time the nested source inside it has
      // been loaded.
      fXslPath = pAttributes.getValue("path");
    } else {
      // Nested source: loaded by the loader its type names, given back in fSubSystemLoaded.
      return super.xStartElement(pUri, pLocalName, pQName, pAttributes);
    }
    return true;
  }

  @Override
  protected void xEndElement(String pUri, String pLocalName, String pQName) throws Exception {
    if (pLocalName == "xslForeign2Sc") {
      // fSubSystemLoaded is the source that the base loader built from inside this element, paired
      // here with the kept path.
      fBinding.setForeign2ScSrc(fSubSystemLoaded, fXslPath);
    } else if (pLocalName == "xslSc2Foreign") {
      fBinding.setSc2ForeignSrc(fSubSystemLoaded, fXslPath);
    } else if (pLocalName == "source" && fDepth == 2) {
      // A source directly under the root is the sub-source system.
      ((XslFilterSrcSystem) fCurrentSystem).setSubSourceSystem(fSubSystemLoaded);
    }
  }
}
