<%@ page contentType="text/plain; charset=UTF-8"
%><%--
  Stand-in for the server side's stop page that the management tool posts Command=STOP_SERVICE to,
  always from this machine (127.0.0.1): it ends the JVM, and Tomcat's shutdown hook stops the server
  (MainServer.contextDestroyed runs).
--%><%
java.net.InetAddress remote = java.net.InetAddress.getByName(request.getRemoteAddr());
if( "STOP_SERVICE".equals(request.getParameter("Command")) && remote.isLoopbackAddress() )
{
	out.print("OK");
	new Thread() { public void run() { try { Thread.sleep(500); } catch( InterruptedException e ) {} System.exit(0); } }.start();
}
%>
