/*
 * Guards JSP pages behind a login. Each .jsp request must map to a non-empty session user id from
 * SessionModel, unless its URI matches a pattern in the AvoidCheckList init parameter. Requests
 * without a user are stopped before the chain. An AJAX request (X-Requested-With: XMLHttpRequest)
 * gets HTTP 500, and any other request is redirected to the ErrorPage init parameter. Requests
 * that do not end in .jsp pass through unchecked.
 */
package com.calrovik.app.filter;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KLog;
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

public class FilterOfSecurity implements Filter
{
	//--------------------------------------------------------------------
	private static String[] AvoidCheckList = null;
	private static String ErrorPage = "";

	//--------------------------------------------------------------------
    public void init( FilterConfig config ) throws ServletException
    {
    	//set the white list of avoid check
    	//用英文逗号隔开
    	AvoidCheckList = config.getInitParameter("AvoidCheckList").split(",");
    	if( AvoidCheckList!=null )
    	{
    		//remove blank
    		for( int i=0; i<AvoidCheckList.length; i++ )
    		{
    			AvoidCheckList[i] = AvoidCheckList[i].trim();
    		}
    	}

    	//Clean white List
    	AvoidCheckList = KStringTools.stringsClear( AvoidCheckList );
    	
        //get error page
        ErrorPage = config.getInitParameter("ErrorPage");
        ErrorPage = ErrorPage.trim();
    }
	//--------------------------------------------------------------------
    public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain ) throws IOException, ServletException
    {    	
    	HttpServletResponse resp = (HttpServletResponse)response;
    	HttpServletRequest req = (HttpServletRequest)request;
    	// Path parameters are removed before matching, e.g. "/kass/a.jsp;jsessionid=1F" becomes
    	// "/kass/a.jsp". The .jsp suffix test and the whitelist patterns then see the plain path.
    	String sRequestUri = req.getRequestURI().replaceAll(";[^/]*", "");
    	
    	//check it the .jsp request
    	if( sRequestUri.toLowerCase().endsWith(".jsp") )
    	{
    		//check if login check is needed
    		boolean bNeedCheck = true;
        	if( AvoidCheckList!=null )
        	{
            	for( int i=0; i<AvoidCheckList.length; i++ )
        		{
                	// Matching uses find, so a whitelist pattern may match any part of the URI.
                	if( Pattern.compile( AvoidCheckList[i] ).matcher(sRequestUri).find() )
                	{
                		bNeedCheck = false;
                		break;
                	}
        		}
        	}
        	
        	//check if it is the start page, if so needn't check
        	if( sRequestUri.equals(req.getContextPath()) || sRequestUri.equals(req.getContextPath()+"/") )
        	{
        		bNeedCheck = false;
        	}
        	
    		//check if 'User Id' is existed in session
        	if( bNeedCheck )
        	{
        		String sUserId = "";
        		try
        		{
                	sUserId = (String )KBus.invoke("SessionModel", "getSessionUserId", new Object[]{req.getSession()} );
        	    	if( sUserId==null ) sUserId = "";
        		}
        		catch( Exception ex )
        		{
        			// If the lookup fails, the user id stays empty and the request is treated as
        			// not logged in.
        			KLog.error(ex);
        		}

        		if( sUserId==null || sUserId.length()==0 )
        		{
        			String XRequestWith = req.getHeader("X-Requested-With");
        			XRequestWith = XRequestWith==null?"":XRequestWith;
        			//if the request is ajax
        			if( XRequestWith.equalsIgnoreCase("xmlhttprequest") )
        			{
            			// AJAX callers get a status code instead of a redirect, because a redirect
            			// would hand them the error page's HTML as their response.
            			resp.sendError(500);
        			}
        			else
        			{
            			resp.sendRedirect(ErrorPage);
        			}
        			
        			//end
        			return ;
        		}
        	}
    	}
    	
        chain.doFilter(request, response);
    }
	//--------------------------------------------------------------------
    public void destroy()
    {
    }
	//--------------------------------------------------------------------
}
