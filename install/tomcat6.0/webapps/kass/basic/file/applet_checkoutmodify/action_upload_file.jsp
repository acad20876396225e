<%@ page trimDirectiveWhitespaces="true" import="com.calrovik.stubs.server.*" %>
<% AppletUploads.doUploadFile(request, "CheckoutModify", "PublicFileModel", "Tx_Path"); %>
