/*
 * Hessian client proxy that sends a JSESSIONID cookie and the Hessian content type with every
 * request, so remote calls run in the session given to the constructor.
 */
package com.calrovik.applet.kabus;

import com.caucho.hessian.client.HessianConnection;
import com.caucho.hessian.client.HessianProxy;
import com.caucho.hessian.client.HessianProxyFactory;

import java.net.URL;
import java.util.List;

class KCHessianProxy extends HessianProxy {

	private List<String> cookies = null;
	private String m_SessionId = "";
	private String m_Domain = "";
	
	public KCHessianProxy(URL url, HessianProxyFactory factory , String domain , String sessionId)
	{
		super(url, factory);
		m_SessionId = sessionId;
		m_Domain = domain;
	}
	
	@Override
	protected void addRequestHeaders(HessianConnection conn)
	{
		conn.addHeader("Content-Type", "x-application/hessian");
		// The cookie path is fixed to /kass; the domain and session id come from the constructor.
		conn.addHeader("Cookie", "JSESSIONID="+ m_SessionId +";path=/kass;domain="+ m_Domain +";");
	}
}
