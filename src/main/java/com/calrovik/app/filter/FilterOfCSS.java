/*
 * Lets a deployment swap the default stylesheet set for another one. At init it reads
 * /KASS/CustomParam/CssLib from _CONFIG/package.xml and keeps it in a static field shared by every
 * instance; a missing value, an empty value or "default" in any case leaves it empty. When it is
 * empty every request passes straight through. Otherwise .css and .gif requests under
 * /kass/common_css/default/ are redirected to the same relative file under the configured folder.
 */
package com.calrovik.app.filter;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FilterOfCSS implements Filter
{
	//--------------------------------------------------------------------
	private static String MyCssLib = "";

	//--------------------------------------------------------------------
    public void init(FilterConfig config) throws ServletException
    {
    	//load the configured css lib information
		String sConfFile = KBus.getAppPath()+"/_CONFIG/package.xml";
		
		try
		{
			String s = KXmlTools.getFileElement(sConfFile, "/KASS/CustomParam/CssLib");
			if( s!=null && s.length()>0 && !s.equalsIgnoreCase("default") ) 
			{
				MyCssLib = s;
			}
		}
		catch( Exception ex )
		{
			// On a read failure the library stays empty, so the filter does nothing.
			KLog.error(ex);
		}
    }
	//--------------------------------------------------------------------
    public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain ) throws IOException, ServletException
    {    	
    	if( MyCssLib==null || MyCssLib.length()==0 )
    	{
    		chain.doFilter(request, response);
    		return;
    	}
    	
    	//如果客户端采用默认css文件，则根据配置重定义到自定义文件
    	//check it is .css / .gif request
    	HttpServletResponse resp = (HttpServletResponse)response;
    	String sRequestUri = ((HttpServletRequest)request).getRequestURI();
    	
    	String sDefaultPathFlag = "/kass/common_css/default/";
    	// The prefix and suffix are matched in lower case, but the tail is cut from the original
    	// URI, which has the same length: with CssLib "blue", "/kass/common_css/default/img/a.gif"
    	// redirects to "/kass/common_css/blue/img/a.gif".
    	if( sRequestUri.toLowerCase().startsWith(sDefaultPathFlag) && ( sRequestUri.toLowerCase().endsWith(".css") || sRequestUri.toLowerCase().endsWith(".gif") ) )
    	{
    		resp.sendRedirect("/kass/common_css/"+MyCssLib+"/"+sRequestUri.substring(sDefaultPathFlag.length()) );
    	}
    	
        chain.doFilter(request, response);
    }
	//--------------------------------------------------------------------
    public void destroy()
    {
    }
	//--------------------------------------------------------------------
}
