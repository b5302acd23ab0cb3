<%@ page contentType="text/html; charset=UTF-8" import="com.dd.dict" %>
<%@ taglib uri="/WEB-INF/dd.tld" prefix="dd" %>
<%
	// 示例登录: ?uid=用户号 记入 session, /manage 页面的 ftPri 按它查权限
	if (request.getParameter("uid") != null) session.setAttribute("USERID", request.getParameter("uid"));
%>
<html><head><title><%= application.getAttribute("sitename") %></title></head>
<body>
<h3>字典</h3>
<table>
<dd:rowset sql="select pid, cnname from t_comm_main order by pid">
<tr><td><dd:field field="rowid"/></td><td><dd:field field="cnname"/></td></tr>
</dd:rowset>
</table>
<h3>工种</h3>
<ul>
<dd:rowset id="gz" path="dictRs" basePath="com.dd.example" parameter="main=gz">
<li><dd:field field="pid"/>:<dd:field field="skeyname"/></li>
</dd:rowset>
</ul>
<p>共 <dd:pagevalue rsid="gz" key="rowCount"/> 项</p>
<%= new dict().getDictHtml("工种", 1, "gz", "2") %>
<p><a href="manage/msg.jsp">发送消息</a></p>
</body></html>
