<%@ page trimDirectiveWhitespaces="true" import="com.calrovik.stubs.server.*" %>
<% AppletUploads.doUploadFile(request, "OfficeEditor", "PublicFileModel", "Tx_TargetUri"); %>
