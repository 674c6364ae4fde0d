/*
 * Builds an UpdtResSystem from a source definition. The root element sets case checking and the
 * update-scan interval. A nested res element records the resource key and hands its content to the
 * provider's content handler. Closing the root looks the resource up, installs it when not locally
 * available, and uses its local file as the system root.
 */
package eu.velvevo.updt.src;

import com.velvevo.s.updt.IUpdtContentHanlder;
import com.velvevo.s.updt.IUpdtProvider;
import com.velvevo.s.updt.IUpdtRes;
import com.velvevo.src.system.SrcSystemLoaderBase;

import org.xml.sax.Attributes;

public class UpdtResSystemLoader extends SrcSystemLoaderBase {

  /**
   * Stays null when no res element was seen, and is then passed as null to lookForUpdates.
   */
  protected String fKeyRes = null;

  @Override
  protected boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws Exception {
    if (isRootElt()) {
      // --- Loaded root element ---
      fCurrentSystem = new UpdtResSystem(fOwner);
      String vCheckCase = pAttributes.getValue("checkCase");
      // An absent or empty checkCase gives false; otherwise Boolean.parseBoolean applies, so any
      // value but "true" (any case) also gives false.
      if (vCheckCase != null && vCheckCase.length() > 0) {
        ((UpdtResSystem)fCurrentSystem).setCheckCase(Boolean.parseBoolean(vCheckCase));
      }else {
        ((UpdtResSystem)fCurrentSystem).setCheckCase(false);
      }
      String vElapse = pAttributes.getValue("elapseMsScanUpdates");
      // Integer.MAX_VALUE marks the interval as unset, and publishDefinition then omits the
      // attribute.
      if (vElapse != null && vElapse.length() > 0) {
        ((UpdtResSystem)fCurrentSystem).setElapseMsScanUpdates(Integer.parseInt(vElapse));
      } else {
        ((UpdtResSystem)fCurrentSystem).setElapseMsScanUpdates(Integer.MAX_VALUE);
      }
    } else if (pLocalName == "res") {
      fKeyRes = pAttributes.getValue("key");
      // On loade le provider associé et on le stocke dans le system
      IUpdtProvider vUpdtProv = getUpdtProvider();
      IUpdtContentHanlder vDefHandler = vUpdtProv.createContentHandler();
      vDefHandler.parseResourceDefinition(getXMLReader(), this, pUri, pLocalName, pQName, pAttributes);
      ((UpdtResSystem) fCurrentSystem).setUpdtProvider(vUpdtProv);
      ((UpdtResSystem) fCurrentSystem).setKeyRes(fKeyRes);
    }
    return true;
  }

  @Override
  protected void xEndElement(String pNamespaceURI, String pLocalName, String pQName) throws Exception {
    if (isRootElt()) {
      IUpdtProvider vUpdtProv = getUpdtProvider();
      IUpdtRes vRes = vUpdtProv.lookForUpdates(fKeyRes, true, true, null, null);
      if (!vRes.isLocallyAvailable()) {
        vRes.install(true, false);
      }
      ((UpdtResSystem)fCurrentSystem).initRoot(vRes.getLocalFile().getAbsolutePath());
    }
  }

  protected IUpdtProvider getUpdtProvider() {
    // The owner must implement IUpdtProviderHandler, otherwise this cast throws
    // ClassCastException.
    return ((IUpdtProviderHandler) getOwner()).getUpdtProvider();
  }
}
