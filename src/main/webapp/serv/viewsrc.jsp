<%@ page contentType="text/html; charset=UTF-8" import="com.velvevo.m.bdp.service.viewsrc.DialogViewSrc,com.velvevo.src.ISrcNode" %><%
  DialogViewSrc vDialog = (DialogViewSrc) request.getAttribute("dialog");
  ISrcNode vSource = vDialog.getSource();
%><html><body><h1><%= vDialog.hGetRequestPathRes() %></h1><%
  if (vDialog.hGetErrorMessage() != null) { %><p class="error"><%= vDialog.hGetErrorMessage().getMessage() %></p><% }
  else if (vSource != null) { %><ul><% for (ISrcNode vChild : vSource.listChildrenNodes()) { %><li><%= vChild.getSrcName() %></li><% } %></ul><% } %>
</body></html>
