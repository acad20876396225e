<%@ page trimDirectiveWhitespaces="true" import="com.calrovik.stubs.server.*" %>
<% AppletUploads.doBreakPointUpload(request); %>
