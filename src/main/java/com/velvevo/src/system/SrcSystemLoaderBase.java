/*
 * Loaders hand control to one another on a single shared XMLReader. Each delegated loader gets its
 * parent's fOwner and fReader and counts its open elements in fDepth. When its own source element
 * closes, it passes fCurrentSystem upward. hLoadSystem starts a root loader that only delegates
 * and collects the result.
 */
package com.velvevo.src.system;

import com.velvevo.s.fw.util.xml.HPoolXmlReader;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loader d'un système de sources depuis son élément &lt;source type="classe du loader"&gt;. Le
 * lecteur SAX lui passe la main pour cet élément ; à sa fermeture, il la rend à son parent, en lui
 * passant l'événement de fin et le système chargé (fSubSystemLoaded du parent). Un élément source
 * imbriqué est chargé par le loader que nomme son type.
 */
public abstract class SrcSystemLoaderBase extends DefaultHandler {

  protected ISrcSystem fCurrentSystem = null;
  protected Object fOwner = null;
  protected XMLReader fReader = null;
  protected ContentHandler fParent = null;
  /** Dernier système chargé par un loader délégué. */
  protected ISrcSystem fSubSystemLoaded = null;
  protected int fDepth = 0;

  /** Charge le système que décrit le document pSource, dont la racine est un élément source. */
  public static ISrcSystem hLoadSystem(InputSource pSource, Object pOwner) throws Exception {
    // The anonymous root loader only delegates, so the document element must be a source element;
    // otherwise nothing is loaded and null is returned.
    SrcSystemLoaderBase vRoot = new SrcSystemLoaderBase() {
    };
    vRoot.fOwner = pOwner;
    vRoot.fReader = HPoolXmlReader.hGet().hGetXmlReader(true, false);
    vRoot.fReader.setContentHandler(vRoot);
    vRoot.fReader.parse(pSource);
    HPoolXmlReader.hGet().hFreeXmlReader(vRoot.fReader);
    // Set by the delegated loader when the root source element closed.
    return vRoot.fSubSystemLoaded;
  }

  public Object getOwner() {
    return fOwner;
  }

  public XMLReader getXMLReader() {
    return fReader;
  }

  public boolean isRootElt() {
    // Depth 1 is the source element this loader was made for; a delegated loader receives that
    // same start event, so it counts its own element as depth 1.
    return fDepth == 1;
  }

  @Override
  public void startElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws SAXException {
    fDepth++;
    try {
      // Names are interned so that xStartElement can compare them with "source" by identity.
      xStartElement(pUri, pLocalName.intern(), pQName, pAttributes);
    } catch (SAXException e) {
      throw e;
    } catch (Exception e) {
      // SAX callbacks may only throw SAXException, so other failures are wrapped.
      throw new SAXException(e);
    }
  }

  @Override
  public void endElement(String pUri, String pLocalName, String pQName) throws SAXException {
    try {
      // xEndElement runs before the depth drops, so isRootElt is still true while a loader's own
      // element ends.
      xEndElement(pUri, pLocalName.intern(), pQName);
    } catch (SAXException e) {
      throw e;
    } catch (Exception e) {
      throw new SAXException(e);
    }
    // The root loader at depth 1 hands "source" to a child. The reader sends the matching end
    // event to the child, whose depth drops to 0. The child then stores its system in the root,
    // gives the reader back, and passes the event on, so the root's depth also returns to 0.
    if (--fDepth == 0 && fParent != null) {
      if (fParent instanceof SrcSystemLoaderBase) ((SrcSystemLoaderBase) fParent).fSubSystemLoaded = fCurrentSystem;
      fReader.setContentHandler(fParent);
      fParent.endElement(pUri, pLocalName, pQName);
    }
  }

  /**
   * Par défaut, un élément source est chargé par le loader de son type ; retourne false pour un
   * élément non traité.
   */
  protected boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception {
    if (pLocalName != "source") return false;
    SrcSystemLoaderBase vLoader = (SrcSystemLoaderBase) Class.forName(pAttributes.getValue("type")).getDeclaredConstructor().newInstance();
    vLoader.fOwner = fOwner;
    vLoader.fReader = fReader;
    vLoader.fParent = this;
    fReader.setContentHandler(vLoader);
    // The start event is passed on so the new loader counts its own element and can read its
    // attributes.
    vLoader.startElement(pUri, pLocalName, pQName, pAttributes);
    return true;
  }

  protected void xEndElement(String pUri, String pLocalName, String pQName) throws Exception {
  }
}
