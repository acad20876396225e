/*
 * Wraps pages in a frame page. A path is passed through the chain only when it is the context root
 * or matches one of the SkipPages regular expressions. Any other path gets a small HTML page
 * instead, with no call to the chain, and that page loads the path under /kass, plus its query
 * string, in a full-window iframe. The script in that page also copies the iframe document's title
 * onto the outer window once loading completes.
 */
package com.calrovik.app.filter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FilterOfOEM implements Filter
{
	//--------------------------------------------------------------------
	private static String[] SkipPages = null;

	//--------------------------------------------------------------------
    public void init( FilterConfig config ) throws ServletException
    {
		//gets the pages to skip
		SkipPages = config.getInitParameter("SkipPages").split(",");
    	
    	if( SkipPages!=null )
    	{
    		//remove blank
    		for( int i=0; i<SkipPages.length; i++ )
    		{
    			SkipPages[i] = SkipPages[i].trim();
    		}
    	}
    	
    }
	//--------------------------------------------------------------------
    public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain ) throws IOException, ServletException
    {    	
    	HttpServletResponse resp = (HttpServletResponse)response;
    	HttpServletRequest req = (HttpServletRequest)request;
    	// The path is relative to the context, e.g. context "/kass" and URI "/kass/main.jsp" give
    	// "/main.jsp". An empty result or "/" means the context root.
    	String sPath = req.getRequestURI().substring(req.getContextPath().length());
    	String sQueryString = req.getQueryString();
    	
        boolean bSkip = false;
        if( sPath==null || sPath.length()==0 || sPath.equals("/") )
        {
        	bSkip = true;
        }
        
        if(SkipPages!=null)
        {
        	String sRegexp = "";
        	for( int i=0; i<SkipPages.length; i++ )
        	{
        		sRegexp = SkipPages[i];
        		if( sRegexp!=null && sRegexp.length()>0 )
        		{
            		if( Pattern.compile(sRegexp).matcher(sPath).find() )
            		{
            			bSkip = true;
            			break;
            		}
        		}
        	}
        }
    	
        //not in the skip list, so load the page inside an iframe
        if( !bSkip )
        {
        	// The "/kass" prefix is literal rather than the request's context path. With query
        	// "id=3", "/main.jsp" becomes "/kass/main.jsp?id=3".
        	sPath = "/kass"+sPath;
        	if( sQueryString!=null && sQueryString.length()>0 )
        	{
        		sPath = sPath+"?"+sQueryString;
        	}
        	
        	//build html
        	String sHTML = buildHTML(sPath);
        	
        	// The frame page is the whole response; the chain is not called, so the target page is
        	// only fetched later by the iframe.
        	PrintWriter writer = resp.getWriter();
            writer.write(sHTML);
        }
        else
        {
        	chain.doFilter(request, response);
        }
    }
	//--------------------------------------------------------------------
    public void destroy()
    {
    }
	//--------------------------------------------------------------------
    private String buildHTML( String sTargetPage )
    {
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append("<html><body style='margin:0; overflow:hidden;'><iframe id='MyIframe' frameborder=0 scrolling=no style='display:none; width:100%; height:100%;'></iframe></body></html>"); 
    	
    	sb.append("<script>");

    	//escape the url so it stays inside the script string literal
    	String sSafeTarget = sTargetPage.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c");
    	sb.append("var TargetUrl = \""+sSafeTarget+"\";");
    	// The target is loaded only after the outer window has loaded, because the iframe element
    	// must exist before getElementById can find it.
    	sb.append("window.onload = function(){ window.moveTo(0,0); window.resizeTo(screen.availWidth,screen.availHeight); doLoadPage(TargetUrl); };");
    	// onreadystatechange also fires for states before "complete", so the handler waits for
    	// "complete"; when readyState is undefined it treats the event as done.
    	sb.append("function doLoadPage(url){ var myIframe = document.getElementById('MyIframe'); myIframe.style.display='block'; myIframe.src=url;\tmyIframe.onload = myIframe.onreadystatechange = function(){ if( this.readyState && this.readyState != 'complete' ){\treturn;  } else { doAfterLoadComplete(); } }; };");
    	sb.append("function doAfterLoadComplete(){\tvar myIframe = document.getElementById('MyIframe'); var title = getIframeDocument(myIframe).title; if(title!=null && title.length>0){ window.document.title = title; }; };");
    	// Reading the iframe's document title needs the framed page to be same-origin, which holds
    	// for the relative path built here.
    	sb.append("function getIframeDocument(element) { return element.contentDocument || element.contentWindow.document; };");
    	
    	sb.append("</script>");
    	
    	return sb.toString();
    }
	//--------------------------------------------------------------------
}
