<%@ page contentType="text/html; charset=UTF-8" import="com.calrovik.util.JspTools" %><%-- Stand-in for the server side's dialog page, which this repo does not hold: it shows the message (Tx_Info) or the error (Tx_Error, Tx_ErrorDetail) that JspTools.message and error post to it; warn sends Tx_Error in a getKUrl query --%><%
request.setCharacterEncoding("UTF-8");
String sError = request.getParameter("Tx_Error");
if( sError==null ) sError = JspTools.getPara(request, "Tx_Error");
String sDetail = request.getParameter("Tx_ErrorDetail");
%>
<html><head><title>KASS文档管理系统</title></head><body>
<p><%= JspTools.htmlESC(sError==null ? request.getParameter("Tx_Info") : sError) %></p>
<pre><%= sDetail==null ? "" : sDetail.replace("<", "&lt;") %></pre>
</body></html>
