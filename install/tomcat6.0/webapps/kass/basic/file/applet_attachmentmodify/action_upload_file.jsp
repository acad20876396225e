<%@ page trimDirectiveWhitespaces="true" import="com.calrovik.stubs.server.*" %>
<% AppletUploads.doUploadFile(request, "AttachmentModify", "SystemFileModel", "Tx_Path"); %>
