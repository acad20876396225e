<%@ page trimDirectiveWhitespaces="true" import="com.calrovik.stubs.server.*" %>
<% AppletUploads.doUploadFile(request, "LocalModifyUpload", "PersonalFileModel", "Tx_Path"); %>
