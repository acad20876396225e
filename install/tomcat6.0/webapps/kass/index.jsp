<%@ page contentType="text/html; charset=UTF-8" %><%-- Stand-in for the start (login) page of the server side, which this repo does not hold --%>
<html><head><title>KASS文档管理系统</title></head><body>KASS文档管理系统</body></html>
