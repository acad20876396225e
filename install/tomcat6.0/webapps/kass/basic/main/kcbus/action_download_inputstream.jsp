<%@ page trimDirectiveWhitespaces="true" import="com.calrovik.stubs.server.*" %>
<% KCBusServer.doDownloadInputStream(request, response); %>
