/*
 * Starts and stops the KASS server as a servlet context listener. On startup it turns the web
 * application's real path into a slash-only form and reads the Tomcat conf/server.xml to find an
 * IP address and a port. It publishes these as system properties, points the log files at the _LOG
 * folder and only then initialises the bus. On shutdown it destroys the bus. Each of the three
 * server.xml readers parses the file on its own and uses the first Connector whose protocol is
 * missing or begins with HTTP.
 */
package com.calrovik.app;

import com.calrovik.bus.KBus_Destroy;
import com.calrovik.bus.KBus_Init;
import com.calrovik.bus.KGlobalParam;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MainServer implements ServletContextListener
{
	public void contextInitialized( ServletContextEvent event )
	{
		System.out.println("");
		System.out.println("");
		System.out.println("----------------------------------------------------------");
		System.out.println("Server is starting, please wait...");
		
		//get basic parameters
		char cc[] = event.getServletContext().getRealPath("/").toCharArray();
		for( int i=0; i<cc.length; i++ )
		{
			if( cc[i]=='\\' )
			{
				cc[i] = '/';
			}
		}
		
		String sAppPath = new String(cc);
		if( sAppPath.endsWith("/") )
		{
			sAppPath = sAppPath.substring(0, sAppPath.length()-1);
		}
		
		// The application root sits two levels below the Tomcat home (webapps/<app>), so going up
		// twice reaches conf/server.xml; the raw real path is used here, not the normalised
		// sAppPath.
		String sTomcatServerXMLPath = KStringTools.parsePath(event.getServletContext().getRealPath("/")+"../../conf/server.xml");
		String sTomcatServerIp = this.getTomcatServerIp(sTomcatServerXMLPath);
		int nTomcatPort = this.getTomcatServerPort(sTomcatServerXMLPath);
		
		//set the global parameters
		System.setProperty("Kass.AppPath", sAppPath);
		// The IP is always published, possibly as an empty string, but the port only when a
		// positive value was read, so a missing Kass.TomcatPort means the port is unknown.
		System.setProperty("Kass.TomcatIp", sTomcatServerIp);
		if( nTomcatPort>0 ) System.setProperty("Kass.TomcatPort", String.valueOf(nTomcatPort) );
		
		//config log
		try {
			// A failure while setting up logging is only printed, and startup carries on.
			KLog.Config_SetLogFile( sAppPath+"/_LOG/tomcat.info", sAppPath+"/_LOG/tomcat.error" );
			if(KGlobalParam.OEM_IsOEMProduct())
			{
				KLog.Config_AddFilterStr("com.calrovik.");
			}
		}
		catch( Exception ext) {
			ext.printStackTrace();
		}
		
		//init the KASS server
		KLog.info("KASS服务启动开始");
		
		// This runs after the system properties and log files are set, so both are already in
		// place when bus initialisation starts.
		KBus_Init.doInit(sAppPath);
		
		//output message
		System.out.println("Server has been started ok.");
		
		//if using tomcat, try to show the url the user can access the server
		String sServerName = event.getServletContext().getServerInfo();
		// The URL hint is shown only when the container info contains "tomcat" in any case, and
		// server.xml is parsed again to build it.
		if( sServerName.toLowerCase().indexOf("tomcat")>=0 )
		{
			String sTomcatUrl = getTomcatUrl(sTomcatServerXMLPath);
			if( sTomcatUrl!=null && sTomcatUrl.length()>0 )
			{
				System.out.println("You can access server at this url:  "+sTomcatUrl);
			}
		}
		System.out.println("Close the window will stop the server.");
		System.out.println("----------------------------------------------------------");
		System.out.println("");
		System.out.println("");
		
		KLog.info("KASS服务启动成功");
	}

	public void contextDestroyed( ServletContextEvent event )
	{
		System.out.println("");
		System.out.println("----------------------------------------------------------");
		System.out.println("Server is stopping, please wait...");
		
		KLog.info("KASS服务正在停止...");
		
		// Exceptions from destroy are caught so the stop messages and the final log line still
		// come out.
		try{
			KBus_Destroy.doDestroy();
		}
		catch( Exception ex ){
			ex.printStackTrace();
			KLog.error(ex, "KASS服务停止过程中出现异常");
		}
		
		KLog.info("KASS服务停止完毕");
		
		System.out.println("Server has been stopped ok. You can close the window now.");
		System.out.println("----------------------------------------------------------");
		System.out.println("");
	}
	
    public String getTomcatUrl( String sTomcatServerXMLPath )
    {
    	int nPort = this.getTomcatServerPort( sTomcatServerXMLPath );
    	String sIp = this.getTomcatServerIp( sTomcatServerXMLPath  );
    	String sScheme = this.getTomcatServerScheme( sTomcatServerXMLPath  );
    	
    	String sUrl = "";
    	if( sIp.length()>0 && nPort>0 )
    	{
    		sUrl = sScheme+"://"+sIp;
    		if( nPort!=80 ) sUrl += (":"+nPort);
    	}
    	
    	return sUrl;
    }
    
	/**
	 * Returns the port of the first Connector whose protocol is absent, or is longer than four
	 * characters and starts with HTTP in any case: "HTTP/1.1" qualifies, while "AJP/1.3" and a
	 * bare "HTTP" do not. The result is -1 when the file cannot be read, there are no connectors,
	 * or the chosen connector has no port; only that first match is ever looked at.
	 */
	@SuppressWarnings("unchecked")
	private int getTomcatServerPort( String sTomcatServerXMLPath )
	{
		//read the tomcat conf/server.xml
		int nPort = -1;
		
		try
		{
			SAXReader reader = new SAXReader();
			Document doc = reader.read(new FileInputStream(sTomcatServerXMLPath));
			List<Element> childElements = (List<Element>)doc.selectNodes("/Server/Service/Connector");
			if( childElements==null || childElements.size()==0 ) return nPort;
			for( Element curElement : childElements )
			{
				String sProtocol = curElement.attributeValue("protocol");
				if( sProtocol==null || (sProtocol.length()>4 && sProtocol.substring(0,4).equalsIgnoreCase("HTTP")) )
				{
					String sPort = curElement.attributeValue("port");
					if( sPort!=null && sPort.length()>0 )
					{
						nPort = KStringTools.toInt(sPort.trim());
					}
					break;
				}
			}
		}
		catch( Exception ex )
		{
			KLog.error(ex);
		}

		return nPort;
	}

	/**
	 * Uses the same connector choice as the port reader and returns "https" only when that
	 * connector's scheme attribute is https in any case. Otherwise, including on any read failure,
	 * it returns "http".
	 */
	@SuppressWarnings("unchecked")
	private String getTomcatServerScheme( String sTomcatServerXMLPath )
	{
		//read the tomcat conf/server.xml
		String sScheme = "http";
		
		try
		{
			SAXReader reader = new SAXReader();
			Document doc = reader.read(new FileInputStream(sTomcatServerXMLPath));
			List<Element> childElements = (List<Element>)doc.selectNodes("/Server/Service/Connector");
			if( childElements==null || childElements.size()==0 ) return sScheme;
			for( Element curElement : childElements )
			{
				String sProtocol = curElement.attributeValue("protocol");
				if( sProtocol==null || (sProtocol.length()>4 && sProtocol.substring(0,4).equalsIgnoreCase("HTTP")) )
				{
					String sSchemeNow = curElement.attributeValue("scheme");
					if( sSchemeNow!=null && sSchemeNow.length()>0 && sSchemeNow.equalsIgnoreCase("https") )
					{
						sScheme = "https";
					}
					break;
				}
			}
		}
		catch( Exception ex )
		{
			KLog.error(ex);
		}

		return sScheme;
	}
	
	/**
	 * Takes the address attribute of the first HTTP connector. If it is empty or the file cannot
	 * be read (errors are logged), it falls back to the local host's IP, and to "" if that lookup
	 * fails too.
	 */
	@SuppressWarnings("unchecked")
	private String getTomcatServerIp( String sTomcatServerXMLPath )
	{
		//unknown address will skip, if could not find available then get the local address
		String sIp = "";
		
		//read the tomcat conf/server.xml
		try
		{
			try
			{
				SAXReader reader = new SAXReader();
				Document doc = reader.read(new FileInputStream(sTomcatServerXMLPath));
				List<Element> childElements = (List<Element>)doc.selectNodes("/Server/Service/Connector");
				for( Element curElement : childElements )
				{
					String sProtocol = curElement.attributeValue("protocol");
					if( sProtocol==null || (sProtocol.length()>4 && sProtocol.substring(0,4).equalsIgnoreCase("HTTP")) )
					{
						String sAddress = curElement.attributeValue("address");
						if( sAddress!=null && sAddress.length()>0 )
						{
							sIp = sAddress;
						}
						break;
					}
				}
			}
			catch( Exception ex )
			{
				KLog.error(ex);
			}
		}
		catch( Exception ex )
		{
			KLog.error(ex);
		}

		if( sIp==null || sIp.length()==0 )
		{
			try
			{
				sIp = InetAddress.getLocalHost().getHostAddress();
			}
			catch( Exception ex  )
			{
				sIp = "";
			}
		}
		
		return sIp;
	}
}
