<%@ page trimDirectiveWhitespaces="true" import="com.calrovik.stubs.server.*" %>
<% KCBusServer.doUploadInputStream(request); %>
