<%@ page contentType="text/html; charset=UTF-8" %>
<%
	String code = request.getParameter("code");
	String msg = "NOTSESSION".equals(code) ? "您还没有登录或登录已超时" : "NOTPRI".equals(code) ? "您没有访问此页面的权限" : "出错了";
%>
<html><head><title>出错了</title></head>
<body><p><%= msg %> (<%= code == null ? "" : code.replaceAll("[^A-Za-z0-9_]", "") %>)</p></body></html>
