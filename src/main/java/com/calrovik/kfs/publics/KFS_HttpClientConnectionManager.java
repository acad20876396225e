/*
 * Lazily builds one thread-safe connection pool, capped at 1000 connections, with plain http on
 * port 80 and https on port 443 registered. Each call then gets a new DefaultHttpClient over that
 * shared pool, routed through the JVM's default proxy selector.
 */
package com.calrovik.kfs.publics;

import java.net.ProxySelector;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

class KFS_HttpClientConnectionManager {

	private static final int MaxConnection = 1000;

	private static ClientConnectionManager clientConnectionManager = null;

	private static synchronized void initClientConnManager() throws Exception{
		// Checked again under the lock, so two threads that both pass the null test in
		// getHttpClient still build only one pool.
		if (clientConnectionManager != null) return;  

		clientConnectionManager = new ThreadSafeClientConnManager();
		((ThreadSafeClientConnManager)clientConnectionManager).setMaxTotal(MaxConnection);

		try{
			//register http handler
			Scheme sch1 = new Scheme("http", 80, PlainSocketFactory.getSocketFactory());
			clientConnectionManager.getSchemeRegistry().register(sch1); 

			//register https handler with default certificate and hostname verification
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();  
			Scheme sch2 = new Scheme("https", 443, sf); 
			clientConnectionManager.getSchemeRegistry().register(sch2); 

		}catch(Exception e){
			throw e;
		}
	}

	public static HttpClient getHttpClient() throws Exception{

		if(clientConnectionManager == null ) initClientConnManager();

		// A fresh client is built on every call over the shared pool, so a caller can change its
		// params, such as the connect timeout, without affecting other callers.
		DefaultHttpClient dfClient = new DefaultHttpClient(clientConnectionManager);
		dfClient.setRoutePlanner(new ProxySelectorRoutePlanner(clientConnectionManager.getSchemeRegistry(),ProxySelector.getDefault()));  
		return dfClient;
	}
}
