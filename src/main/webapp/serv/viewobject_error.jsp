<%@ page contentType="text/html; charset=UTF-8" import="com.velvevo.m.bdp.service.viewobject.HSDialogViewObject,eu.velvevo.fw.log.ILogMsg" %><%
  HSDialogViewObject vDialog = (HSDialogViewObject) request.getAttribute("dialog");
  ILogMsg vMessage = vDialog.hGetErrorMessage() != null ? vDialog.hGetErrorMessage() : (ILogMsg) request.getAttribute("error");
  response.setStatus(vDialog.hGetErrorCode());
%><html><body><h1>Erreur <%= vDialog.hGetErrorCode() %></h1><p><%= vMessage != null ? vMessage.getMessage() : "" %></p></body></html>
