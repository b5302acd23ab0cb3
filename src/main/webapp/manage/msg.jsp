<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/dd.tld" prefix="dd" %>
<html><head><title>发送消息</title></head>
<body>
<form method="post" action="<%= request.getContextPath() %>/svlt/com.dd.example.msgSend">
<input type="hidden" name="s_user_id" value="<%= session.getAttribute("USERID") %>">
标题 <input name="s_title"><br>
内容 <textarea name="s_content"></textarea><br>
接收人
<dd:rowset sql="select s_id, s_name from t_user order by s_id">
<input type="checkbox" name="acp" value="<dd:field field="s_id"/>"><dd:field field="s_name"/>
</dd:rowset><br>
<input type="submit" id="btnSend" value="发送"> <input type="reset" id="btnDel" value="清空">
</form>
<% com.dd.ftPri.getSysButton0(request, out); %>
</body></html>
