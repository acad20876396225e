<%@ page trimDirectiveWhitespaces="true" import="com.calrovik.stubs.server.*" %>
<% AppletUploads.putUploadParameters(request, "AttachmentModify"); %>
