<%@ page trimDirectiveWhitespaces="true" import="com.calrovik.stubs.server.*" %>
<% AppletUploads.doUploadFile(request, "BatchTransport", "PublicFileModel", "Tx_KassPath"); %>
