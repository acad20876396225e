/*
 * Binds the session's user, language and session id to the current thread on KBus for the length
 * of one request. The user id comes from SessionModel.getSessionUserId, and the language comes
 * from the Tx_SessionLanguage session attribute. After the chain runs, a finally block always
 * resets those thread values and asks DatabaseModel to close the thread's connection. Pooled
 * threads therefore do not carry one request's user or connection into the next.
 */
package com.calrovik.app.filter;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KLog;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class FilterOfContext implements Filter
{
	//--------------------------------------------------------------------

	//--------------------------------------------------------------------
    public void init( FilterConfig config ) throws ServletException
    {
    }
	//--------------------------------------------------------------------
    public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain ) throws IOException, ServletException
    {    	
    	HttpServletRequest req = (HttpServletRequest)request;

    	String sUserId = "";
    	try
    	{
    		// The no-argument getSession creates a session when none exists, so the session id set
    		// below is never missing; a failed or null lookup leaves the user id empty.
    		sUserId = (String)KBus.invoke("SessionModel", "getSessionUserId", new Object[]{req.getSession()} );
    		if( sUserId==null ) sUserId = "";
    	}
    	catch( Exception ex )
    	{
    		KLog.error(ex);
    		sUserId = "";
    	}
    	
    	String sLanguage = (String)req.getSession().getAttribute( "Tx_SessionLanguage" );
    	if( sLanguage==null ) sLanguage = "";
    	
    	//put these into threadlocal
    	KBus.setThreadOfSystem(false);
    	KBus.setThreadUserId(sUserId);
    	KBus.setThreadParameter("Tx_Language", sLanguage);
    	KBus.setThreadParameter("Pk_SessionId", req.getSession().getId());

    	//invoke 
    	IOException exOfIO = null;
    	ServletException exOfServlet = null;
    	
    	// The chain's exceptions are held rather than thrown at once, so cleanup always runs
    	// first. Cleanup errors are only logged, so the caller gets the chain's own IOException or
    	// ServletException. Runtime exceptions are not caught here, but the finally block still
    	// runs before they propagate.
    	try
    	{
    		chain.doFilter(request, response);
    	}
    	catch( IOException ex )
    	{
    		exOfIO = ex;
    	}
    	catch( ServletException ex )
    	{
    		exOfServlet = ex;
    	}
    	finally
    	{
    		//avoid using thread by other servers
        	KBus.setThreadOfSystem(false);
        	KBus.setThreadUserId("");
        	KBus.setThreadParameter("Tx_Language", "");
        	KBus.setThreadParameter("Pk_SessionId", "");

    		//close database connection
    		try{
        		KBus.invoke("DatabaseModel", "closeThreadConnection", null);
    		}
    		catch(Exception oex ){
    			KLog.error(oex);
    		}
    	}
    	
    	if( exOfIO!=null ) throw exOfIO;
    	
    	if( exOfServlet!=null ) throw exOfServlet;
    }
	//--------------------------------------------------------------------
    public void destroy()
    {
    }
	//--------------------------------------------------------------------
}
