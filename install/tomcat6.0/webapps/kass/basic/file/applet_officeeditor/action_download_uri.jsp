<%@ page trimDirectiveWhitespaces="true" import="com.calrovik.stubs.server.*" %>
<% AppletUploads.doDownloadFile(request, response, "PublicFileModel", "Tx_TargetUri"); %>
