/*
 * Builds an FsBasicSystem from the path attribute of its source element.
 */
package com.velvevo.src.fs.basic;

import com.velvevo.src.system.SrcSystemLoaderBase;

import java.io.File;

import org.xml.sax.Attributes;

/**
 * Loader de &lt;source type="...FsBasicSystemLoader" path="dossier"/&gt;.
 */
public class FsBasicSystemLoader extends SrcSystemLoaderBase {

  @Override
  protected boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception {
    // Only its own source element is handled here; nested elements get the base class's handling.
    if (!isRootElt()) return super.xStartElement(pUri, pLocalName, pQName, pAttributes);
    FsBasicSystem vSystem = new FsBasicSystem(fOwner);
    // A relative path is resolved against the current working folder.
    vSystem.initRoot(new File(pAttributes.getValue("path")).getAbsolutePath());
    // The base class gives this system to the parent loader when the element ends.
    fCurrentSystem = vSystem;
    return true;
  }
}
