<%@ page contentType="text/xml; charset=UTF-8" import="com.velvevo.m.bdp.service.viewobject.HSDialogViewObject,com.velvevo.m.bdp.item.IHItemDef,com.velvevo.serializer.simple.XmlWriterAppendable" %><%
  HSDialogViewObject vDialog = (HSDialogViewObject) request.getAttribute("dialog");
  IHItemDef vItem = vDialog.hGetItemDef();
  XmlWriterAppendable vWriter = new XmlWriterAppendable(out).writeStartTag("itemDef").writeAttribute("wsp", vDialog.hGetWorkspace().hGetCode());
  if (vDialog.hGetSpace() != null) vWriter.writeAttribute("space", vDialog.hGetSpace());
  if (vDialog.hGetCodeItem() != null) vWriter.writeAttribute("code", vDialog.hGetCodeItem());
  vWriter.writeAttribute("status", Integer.toString(vItem.hGetStatus()));
  if (vItem.getUriSs() != null) vWriter.writeAttribute("uriSs", vItem.getUriSs());
  if (vItem.hGetTitle() != null) vWriter.writeAttribute("title", vItem.hGetTitle());
  if (vItem.hGetSignature() != null) vWriter.writeAttribute("sgn", vItem.hGetSignature());
  vWriter.writeEndEmptyTag();
%>
