/*
 * Marks responses as not cacheable when the request URI matches any regular expression in the
 * comma-separated DenyCacheList init parameter. Matching uses find, so a pattern may hit anywhere
 * in the URI; for example "\.jsp$" matches "/kass/main.jsp". Other requests get no extra headers.
 */
package com.calrovik.app.filter;

import com.calrovik.commons.utils.KStringTools;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FilterOfCache implements Filter
{
	//--------------------------------------------------------------------
	private static String[] DenyCacheList = null;

	//--------------------------------------------------------------------
    public void init( FilterConfig config ) throws ServletException
    {
    	//set the list of pages which must not be cached
    	//用英文逗号隔开
    	DenyCacheList = config.getInitParameter("DenyCacheList").split(",");
    	if( DenyCacheList!=null )
    	{
    		//remove blank
    		for( int i=0; i<DenyCacheList.length; i++ )
    		{
    			DenyCacheList[i] = DenyCacheList[i].trim();
    		}
    	}

    	//Clean the list
    	DenyCacheList = KStringTools.stringsClear(DenyCacheList);
    }
	//--------------------------------------------------------------------
    public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain ) throws IOException, ServletException
    {    	
    	HttpServletResponse resp = (HttpServletResponse)response;
    	HttpServletRequest req = (HttpServletRequest)request;

    	//check if deny cached
    	boolean bDenyCache = false;
    	String sRequestUri = req.getRequestURI();
    	if( DenyCacheList!=null )
    	{
        	for( int i=0; i<DenyCacheList.length; i++ )
    		{
        		// Each pattern is compiled again on every request, and the first match is enough.
        		if( Pattern.compile(DenyCacheList[i]).matcher(sRequestUri).find() )
        		{
        			bDenyCache = true;
        			break;
        		}
    		}
    	}

    	//模拟不缓存
    	if( bDenyCache )
    	{
    		resp.setHeader("Pragma", "No-cache");
    		resp.setHeader("Cache-Control", "no-cache");
    		resp.setDateHeader("Expires", 0);
    	}
    	
        chain.doFilter(request, response);
    }
	//--------------------------------------------------------------------
    public void destroy()
    {
    }
	//--------------------------------------------------------------------
}
