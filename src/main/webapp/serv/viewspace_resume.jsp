<%@ page contentType="text/xml; charset=UTF-8" import="com.velvevo.m.bdp.service.viewspace.HSDialogViewSpace" %><%
  HSDialogViewSpace vDialog = (HSDialogViewSpace) request.getAttribute("dialog");
%><resume wsp="<%= vDialog.hGetUriPrefix() %>" space="<%= vDialog.hGetSpace() %>" items="<%= vDialog.hGetNbItems() %>" spaces="<%= vDialog.hGetNbSpaces() %>"/>
