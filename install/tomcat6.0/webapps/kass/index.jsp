<%@ page contentType="text/html; charset=UTF-8" import="com.calrovik.bus.KBus, com.calrovik.stubs.server.SessionModel, com.calrovik.util.JspTools" %><%-- Stand-in for the start (login) page of the server side, which this repo does not hold: a right user id and password (UserModel.checkPassword) put the user id into the session --%><%
request.setCharacterEncoding("UTF-8");
String sUserId = request.getParameter("Pk_UserId");
String sInfo = "";
if( sUserId!=null )
{
	if( sUserId.length()==0 ) sInfo = "请输入用户名";
	else if( (Boolean)KBus.invoke("UserModel", "checkPassword", new Object[]{sUserId, request.getParameter("Tx_Password")}) ) session.setAttribute(SessionModel.SESSION_USERID, sUserId);
	else sInfo = "用户名或密码错误";
}
String sLoginUser = (String)session.getAttribute(SessionModel.SESSION_USERID);
if( sInfo.length()==0 && sLoginUser!=null ) sInfo = "当前用户: "+JspTools.htmlESC(sLoginUser);
%>
<html><head><title>KASS文档管理系统</title></head><body>KASS文档管理系统
<form method="post" action="/kass/index.jsp">用户名 <input name="Pk_UserId"> 密码 <input type="password" name="Tx_Password"> <input type="submit" value="登录"></form>
<p><%= sInfo %></p>
</body></html>
