<%@ page trimDirectiveWhitespaces="true" import="com.calrovik.stubs.server.*" %>
<% KCBusServer.doHessian(request, response); %>
