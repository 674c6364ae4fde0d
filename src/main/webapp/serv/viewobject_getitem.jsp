<%@ page contentType="text/xml; charset=UTF-8" import="com.velvevo.m.bdp.service.viewobject.HSDialogViewObject" %><%
  ((HSDialogViewObject) request.getAttribute("dialog")).hWriteDataItem(out);
%>
