/*
 * Client side of a KABus session. open builds a Hessian proxy to the kcbus endpoint, and invoke
 * forwards model calls through it, uploading InputStream arguments first and turning returned
 * stream ids into download streams. Every HttpClient shares one static pooled connection manager
 * and carries the session id as a JSESSIONID cookie for the server name and path "/kass". Language
 * strings and model-existence answers are cached per key after the first remote lookup.
 */
package com.calrovik.applet.kabus;

import com.calrovik.commons.utils.KStreamTools;
import com.calrovik.kfs.publics.KFS_DownloadInputStream;

import java.io.InputStream;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;

class KABusConnector {

	/**
	 * The path under which the JSESSIONID cookie is sent.
	 */
	private final String m_cookiepath = "/kass";
	private String m_userid = null;
	private String m_servername = null;
	private String m_baseurl = null;
	private String m_sessionid = null;

	/**
	 * Both stay null until open runs, and invoke refuses to work without m_bus.
	 */
	private KAHessianProxyFactory m_proxyfactory = null;
	private KABusInterface m_bus = null;

	/**
	 * Lazily created caches of server answers, kept for the connector's lifetime.
	 */
	private ConcurrentHashMap<String, String> m_LocalLanguageMap = null;
	private ConcurrentHashMap<String, Boolean> m_LocalModelMap = null;

	public String getUserId() {
		return this.m_userid;
	}

	public String getBaseUrl() {
		return this.m_baseurl;
	}

	public KABusConnector(String userid, String sessionid, String servername, String baseurl) {
		this.m_userid = userid;
		this.m_servername = servername;
		this.m_baseurl = baseurl;
		this.m_sessionid = sessionid;
	}

	/**
	 * The factory carries the server name and session id into each proxy; the method returns true
	 * whenever no exception is thrown.
	 */
	public boolean open() throws Exception {
		m_proxyfactory = new KAHessianProxyFactory(m_servername, m_sessionid);

		String url = m_baseurl + "/kass/basic/main/kcbus/kcbus.jsp";
		m_bus = (KABusInterface) m_proxyfactory.create(KABusInterface.class, url);

		return true;
	}

	/**
	 * Upper bound on pooled connections across all clients.
	 */
	private static final int MaxConnection = 100;
	private static ClientConnectionManager clientConnectionManager = null;

	/**
	 * Synchronized and rechecked inside, so concurrent first callers build the manager only once.
	 */
	private static synchronized void initClientConnManager() throws Exception {
		if (clientConnectionManager != null) {
			return;
		}

		clientConnectionManager = new ThreadSafeClientConnManager();
		((ThreadSafeClientConnManager) clientConnectionManager).setMaxTotal(MaxConnection);

		// HTTP 端口
		Scheme httpScheme = new Scheme("http", 80, PlainSocketFactory.getSocketFactory());
		clientConnectionManager.getSchemeRegistry().register(httpScheme);

		// HTTPS 端口
		try {
			// 使用默认的证书与主机名校验
			SSLSocketFactory httpsSocketFactory = SSLSocketFactory.getSocketFactory();

			Scheme httpsScheme = new Scheme("https", 443, httpsSocketFactory);
			clientConnectionManager.getSchemeRegistry().register(httpsScheme);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Creates a new client on every call, but its connections come from the shared pool, and the
	 * session cookie is set on each new client.
	 */
	public HttpClient getHttpClient() {
		if (clientConnectionManager == null) {
			try {
				initClientConnManager();
			} catch (Exception exp) {
				KALog.error(exp);
			}
		}

		HttpClient httpclient = new DefaultHttpClient(clientConnectionManager);
		// Routes through the JVM's default ProxySelector, so the system proxy settings apply.
		HttpRoutePlanner routePlanner = new ProxySelectorRoutePlanner(clientConnectionManager.getSchemeRegistry(),
				ProxySelector.getDefault());
		((AbstractHttpClient) httpclient).setRoutePlanner(routePlanner);

		// 设置 COOKie

		BasicClientCookie cookie_jsessionid = new BasicClientCookie("JSESSIONID", m_sessionid);
		// The cookie is scoped to the server name and "/kass", so requests to other hosts or paths
		// don't carry it.
		cookie_jsessionid.setDomain(m_servername);
		cookie_jsessionid.setPath(m_cookiepath);
		((DefaultHttpClient) httpclient).getCookieStore().addCookie(cookie_jsessionid);

		return httpclient;
	}

	/**
	 * Posts the parameters as a UTF-8 form and returns the whole response body as a string. Each
	 * row of parameters holds a key at index 0 and a value at index 1.
	 */
	public String doRequest(String sUrl, String[][] parameters) throws Exception {
		String sRet = "";
		Exception ex = null;

		HttpPost httpost = null;
		try {
			httpost = new HttpPost(sUrl);

			if (parameters != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (int i = 0; i < parameters.length; i++) {
					String k = parameters[i][0];
					String v = parameters[i][1];
					params.add(new BasicNameValuePair(k, v));
				}

				UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(params, "UTF-8");
				httpost.setEntity(p_entity);
			}

			HttpResponse response = getHttpClient().execute(httpost);
			HttpEntity entity = response.getEntity();

			InputStream content = entity.getContent();
			sRet = KStreamTools.Stream2String(content);
		} catch (Exception e) {
			ex = e;
		} finally {
			// The body has already been read into sRet, so aborting only releases the connection.
			// Any earlier exception is rethrown afterwards.
			httpost.abort();
		}

		if (ex != null) {
			throw ex;
		}

		return sRet;
	}

	/**
	 * The caller's params array is changed in place: each InputStream element is replaced by its
	 * stream id.
	 */
	public Object invoke(String ModelName, String MethodName, Object[] params) throws Exception {
		if (m_bus == null) {
			throw new Exception("KCBus is not initialized");
		}

		// 上传并替换输入流

		int i = 0;
		if (params != null) {
			for (i = 0; i < params.length; i++) {
				if (params[i] != null && params[i] instanceof InputStream) {
					InputStream in = (InputStream) params[i];
					String id = KABusClientStreamManager.createStreamId();
					// The upload runs on its own thread, so invoke goes on to the remote call
					// without waiting for it.
					this.sendInputStream(id, in);
					params[i] = id;
				}
			}
		}

		Object ret = m_bus.invoke(ModelName, MethodName, params);

		// 下载输入流

		if (KABusClientStreamManager.isStreamId(ret)) {
			// A stream-id result is swapped for a stream that reads the matching download.
			ret = this.receiveKCInputStream((String) ret);
		}

		return ret;
	}

	/**
	 * Errors are only logged, so a failed upload is not reported to invoke's caller.
	 */
	private void sendInputStream(final String InputStreamId, final InputStream instream) {
		KALog.info("[KCBus Stream]上传文件流", InputStreamId);

		new Thread(new Runnable() {
			public void run() {
				Exception ex = null;

				HttpPost httpost = null;
				try {
					String url = m_baseurl + "/kass/basic/main/kcbus/action_upload_inputstream.jsp";
					httpost = new HttpPost(url);

					MultipartEntity reqEntity = new MultipartEntity();

					ContentBody files = new InputStreamBody(instream, InputStreamId);
					reqEntity.addPart(InputStreamId, files);

					httpost.setEntity(reqEntity);

					getHttpClient().execute(httpost);
				} catch (Exception e) {
					ex = e;
				} finally {
					httpost.abort();
				}

				if (ex != null) {
					KALog.error(ex);
				}
			}
		}).start();

	}

	/**
	 * Unlike doRequest, the request is not aborted here. The content and the request are handed to
	 * KFS_DownloadInputStream, leaving the body open for the caller to read.
	 */
	private InputStream receiveKCInputStream(String streamId) throws Exception {
		KALog.info("[KCBus Stream]下载文件流", streamId);

		InputStream ret = null;
		Exception ex = null;

		HttpPost httpost = null;
		try {
			String url = m_baseurl + "/kass/basic/main/kcbus/action_download_inputstream.jsp";
			httpost = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Pk_InputStreamId", streamId));

			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpost.setEntity(p_entity);

			HttpResponse response = getHttpClient().execute(httpost);
			HttpEntity entity = response.getEntity();

			InputStream content = entity.getContent();
			ret = new KFS_DownloadInputStream(content, httpost);
		} catch (Exception e) {
			ex = e;
		}

		if (ex != null) {
			throw ex;
		}

		return ret;
	}

	/**
	 * Cached by key after one KCF_GetLang call. On any failure, or without a proxy, the key itself
	 * is returned; a null answer also ends up there, because ConcurrentHashMap rejects null
	 * values.
	 */
	public String getLang(String sKey) {
		try {
			if (m_LocalLanguageMap != null && m_LocalLanguageMap.containsKey(sKey)) {
				return m_LocalLanguageMap.get(sKey);
			}

			if (m_bus == null) {
				return sKey;
			}

			String sLang = (String) m_bus.invoke("ClientFunctionsModel", "KCF_GetLang", new Object[] { sKey });
			if (m_LocalLanguageMap == null) {
				m_LocalLanguageMap = new ConcurrentHashMap<String, String>();
			}
			m_LocalLanguageMap.put(sKey, sLang);

			return sLang;
		} catch (Exception exp) {
			KALog.error(exp);
		}

		return sKey;
	}

	/**
	 * Uses the same caching as getLang; a null answer fails unboxing and yields false.
	 */
	public boolean hasModel(String sModelName) {
		try {
			if (m_LocalModelMap != null && m_LocalModelMap.containsKey(sModelName)) {
				return m_LocalModelMap.get(sModelName);
			}

			if (m_bus == null) {
				return false;
			}

			boolean bExist = (Boolean) m_bus.invoke("ClientFunctionsModel", "KCF_HasModel",
					new Object[] { sModelName });
			if (m_LocalModelMap == null) {
				m_LocalModelMap = new ConcurrentHashMap<String, Boolean>();
			}
			m_LocalModelMap.put(sModelName, bExist);

			return bExist;
		} catch (Exception exp) {
			KALog.error(exp);
		}

		return false;
	}

}
