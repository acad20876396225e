/*
 * Static entry point to one KABusConnector shared by the whole applet. openSession must run first,
 * because it replaces the connector and because invoke and getLocalWorkSpace go straight to it.
 * The other lookups return defaults (the key, false, "" or null) when no session exists.
 */
package com.calrovik.applet.kabus;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class KABus {
	private static KABusConnector connector = null;

	public static boolean openSession(String m_userid, String m_sessionid, String m_servername, String m_baseurl)
			throws Exception {
		connector = new KABusConnector(m_userid, m_sessionid, m_servername, m_baseurl);

		return connector.open();
	}

	public static Object invoke(String ModelName, String MethodName, Object[] params) throws Exception {
		return connector.invoke(ModelName, MethodName, params);
	}

	/**
	 * Falls back to the key itself, so labels still show without a session.
	 */
	public static String getLang(String sKey) {
		if (connector == null) {
			return sKey;
		}

		return connector.getLang(sKey);
	}

	public static boolean hasModel(String sModelName) {
		if (connector == null) {
			return false;
		}

		return connector.hasModel(sModelName);
	}

	public static String getThreadUserId() {
		if (connector == null) {
			return "";
		}

		return connector.getUserId();
	}

	public static String getBaseUrl() {
		if (connector == null) {
			return "";
		}

		return connector.getBaseUrl();
	}

	public static HttpClient getHttpClient() {
		if (connector == null) {
			return null;
		}

		return connector.getHttpClient();
	}

	// 发送请求; 服务器返回非2xx状态(出错, 会话失效的跳转)时抛出异常
	public static HttpResponse execute(HttpUriRequest request) throws Exception {
		HttpResponse response = getHttpClient().execute(request);
		int statusCode = response.getStatusLine().getStatusCode();
		// Integer division groups codes by hundreds, e.g. 204 gives 2 and passes, while 302 gives
		// 3 and throws.
		if (statusCode / 100 != 2) {
			throw new Exception("HTTP status " + statusCode + ": " + request.getURI());
		}
		return response;
	}

	public static String doRequest(String sUrl, String[][] parameters) throws Exception {
		if (connector == null) {
			return null;
		}

		return connector.doRequest(sUrl, parameters);
	}

	/**
	 * Any failure, including having no session yet, yields "", which callers treat as no
	 * configured directory.
	 */
	public static String getLocalWorkSpace() {
		try {
			String sws = (String) KABus.invoke("UserModel", "getPersonalParameter",
					new Object[] { connector.getUserId(), "User.LocalDir" });
			return sws;
		} catch (Exception exp) {
		}

		return "";
	}

}
