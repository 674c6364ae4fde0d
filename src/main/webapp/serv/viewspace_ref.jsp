<%@ page contentType="text/xml; charset=UTF-8" import="com.velvevo.m.bdp.service.viewspace.HSDialogViewSpace" %><%
  HSDialogViewSpace vDialog = (HSDialogViewSpace) request.getAttribute("dialog");
%><ref wsp="<%= vDialog.hGetUriPrefix() %>" space="<%= vDialog.hGetSpace() %>"><% for (Object vUri : vDialog.hGetPointers()) { %>
  <pointer uri="<%= vUri %>"/><% } for (Object vUri : vDialog.hGetPointeds()) { %>
  <pointed uri="<%= vUri %>"/><% } %>
</ref>
