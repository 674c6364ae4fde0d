package eu.velvevo.updt.src;

import com.velvevo.s.fw.util.xml.HXmlParserAttributes;
import com.velvevo.s.updt.IUpdtProvider;
import com.velvevo.serializer.simple.IXmlWriter;
import com.velvevo.serializer.simple.XmlWriter2ContentHandler;
import com.velvevo.src.fs.basic.FsBasicSystem;

import org.xml.sax.ContentHandler;

public class UpdtResSystem extends FsBasicSystem {

  protected IUpdtProvider fUpdtProv = null;
  protected String fKeyRes = null;

  public UpdtResSystem(Object pOwner) {
    super(pOwner);
  }

  /**
   * Ce UpdtResSystem est construit à partir du référentiel de mises à jour, il ne passe que dérrière un loader particulier.
   * Il doit donc possèder son propre tag dans lequel inclure le fichier default dclr du UpdtProvider. <code>
   * <res key="s123.xml"/>
   * </code>
   */
  @Override
  public void publishDefinition(ContentHandler pHandler) throws Exception {
    HXmlParserAttributes vAtts = new HXmlParserAttributes(4);
    vAtts.hAdd("", "type", "type", UpdtResSystemLoader.class.getName());
    // checkCase is written only when set explicitly to true; the loader treats a missing value as
    // false.
    if (!isCheckCaseAuto() && isCheckCase())
      vAtts.hAdd("", "checkCase", "checkCase", Boolean.toString(isCheckCase()));
    // MAX_VALUE is the default and is omitted; the loader restores it when the attribute is
    // missing.
    if (getElapseMsScanUpdates() != Integer.MAX_VALUE) {
      vAtts.hAdd("", "elapseMsScanUpdates", "elapseMsScanUpdates", Integer.toString(getElapseMsScanUpdates()));
    }
    // The path is written only when there is no provider resource; otherwise the nested res
    // element defines the source.
    if (fUpdtProv == null || fKeyRes == null)
      vAtts.hAdd("", "path", "path", fRoot.getPath());
    pHandler.startElement("", "source", "source", vAtts);
    if (fUpdtProv != null && fKeyRes != null) {
      // A handler that is already an IXmlWriter is used directly; any other is wrapped.
      if (pHandler instanceof IXmlWriter) {
        fUpdtProv.writeXml(fKeyRes, (IXmlWriter) pHandler);
      } else
        fUpdtProv.writeXml(fKeyRes, new XmlWriter2ContentHandler(pHandler));
    }
    pHandler.endElement("", "source", "source");
  }

  public void setUpdtProvider(IUpdtProvider pUpdtProv) {
    fUpdtProv = pUpdtProv;
  }

  public void setKeyRes(String pKeyRes) {
    fKeyRes = pKeyRes;
  }
}
