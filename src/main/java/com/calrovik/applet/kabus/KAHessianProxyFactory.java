/*
 * Hessian proxy factory whose proxies carry the server name and session id. create wraps a
 * KCHessianProxy handler in a dynamic proxy that implements both the requested interface and
 * HessianRemoteObject, using the given class loader.
 */
package com.calrovik.applet.kabus;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.io.HessianRemoteObject;

import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;

class KAHessianProxyFactory extends HessianProxyFactory {

	private String m_SessionId = "";
	private String m_Domain = "";

	public KAHessianProxyFactory(String domain, String sessionid) {
		m_SessionId = sessionid;
		m_Domain = domain;
	}

	@Override
	public Object create(Class api, String urlName, ClassLoader loader) throws MalformedURLException {
		if (api == null) {
			throw new NullPointerException("KCHessianProxyFactory.create() api canot be null");
		}

		Object result = null;

		// A malformed URL throws MalformedURLException before any handler is built.
		URL url = new URL(urlName);

		KCHessianProxy handler = new KCHessianProxy(url, this, m_Domain, m_SessionId);

		result = Proxy.newProxyInstance(loader, new Class[] { api, HessianRemoteObject.class }, handler);
		return result;
	}
}
