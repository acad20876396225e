<%@ page contentType="text/plain; charset=UTF-8" import="java.lang.management.ManagementFactory, javax.management.MBeanServer, javax.management.ObjectName"
%><%--
  Stand-in for the server side's status page that the management tool's Tomcat服务 tab asks:
  key=value#@#... with the Tomcat version, the JVM memory, and the thread pool and request figures
  of the HTTP connector named by ThreadName (http-<port> or http-<ip>-<port>; Tomcat 9 calls it
  http-nio-<port>, so it is found by its port).
--%><%
String sThreadName = request.getParameter("ThreadName");
String sPort = sThreadName==null ? String.valueOf(request.getLocalPort()) : sThreadName.substring(sThreadName.lastIndexOf('-')+1);
Runtime rt = Runtime.getRuntime();
StringBuilder sb = new StringBuilder("version="+application.getServerInfo());
sb.append("#@#totalMemory=").append(rt.totalMemory()).append("#@#freeMemory=").append(rt.freeMemory()).append("#@#maxMemory=").append(rt.maxMemory());
MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
String[][] keys = { {"ThreadPool", "maxThreads", "currentThreadsBusy", "currentThreadCount"},
                    {"GlobalRequestProcessor", "requestCount", "errorCount", "processingTime", "maxTime"} };
for( String[] k : keys )
{
	for( ObjectName on : mbs.queryNames(new ObjectName("*:type="+k[0]+",*"), null) )
	{
		if( !on.getKeyProperty("name").endsWith("-"+sPort+"\"") ) continue;
		for( int i=1; i<k.length; i++ ) sb.append("#@#").append(k[i]).append("=").append(mbs.getAttribute(on, k[i]));
		break;
	}
}
out.print(sb);
%>
