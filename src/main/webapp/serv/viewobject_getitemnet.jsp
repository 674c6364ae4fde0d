<%@ page contentType="text/xml; charset=UTF-8" import="com.velvevo.m.bdp.service.viewobject.HSDialogViewObject,com.velvevo.m.bdp.item.HItemDefVersNet,com.velvevo.serializer.simple.XmlWriterAppendable" %><%!
  /** Un item, puis ses items liés, chacun avec le type de la requête qui l'a donné. */
  void xWriteNet(Appendable pOut, HItemDefVersNet pNet, int pType) throws Exception {
    XmlWriterAppendable vWriter = new XmlWriterAppendable(pOut).writeStartTag("item").writeAttribute("uri", pNet.hGetItemDef().getUri());
    if (pType != 0) vWriter.writeAttribute("type", Integer.toString(pType));
    pOut.append('>');
    for (HItemDefVersNet.XNetLink vLink : pNet.hGetLinks()) xWriteNet(pOut, vLink.hGetItem(), vLink.hGetType());
    vWriter.writeCloseTag("item");
  }
%><% xWriteNet(out, ((HSDialogViewObject) request.getAttribute("dialog")).hGetItemDefVersNet(), 0); %>
