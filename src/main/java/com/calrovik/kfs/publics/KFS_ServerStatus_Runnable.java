/*
 * Repeating check task for one nameserver: each run probes the fixed host, port and scheme and
 * writes the result into KFS_ServerStatus_Manager's cache.
 */
package com.calrovik.kfs.publics;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Server status checker, which is used to check kfs server alive info
 */
class KFS_ServerStatus_Runnable implements Runnable {

	private String m_serverip = "";
	private int m_serverport = 0;
	private boolean m_IsHttpProtocal = true;

	public KFS_ServerStatus_Runnable(String serverip, int serverport, boolean isHttpProtocol ) {
		m_serverip = serverip;
		m_serverport = serverport;
		m_IsHttpProtocal = isHttpProtocol;
	}

	public void run() {
		// The timeout is read from KFSClient.KFS_ConnectionTimeout on every run, so a later
		// initKFS changes it for tasks already running. Any exception is recorded as false, and
		// the next run can overwrite that.
		boolean isAlive = doCheckServerAlive(m_serverip, m_serverport, m_IsHttpProtocal);
		KFS_ServerStatus_Manager.markServerAlive(m_serverip, m_serverport, isAlive);
	}

	//real check code
	private static boolean doCheckServerAlive(String serverIP, int serverPort, boolean isHttpProtocol) {
		try {
			String strURL = "";
			String prefix = isHttpProtocol?"http://" : "https://";
			strURL = prefix + serverIP + ":" + String.valueOf(serverPort) + "/kfs";
			URL url = new URL(strURL);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(KFSClient.KFS_ConnectionTimeout);
			conn.connect();
			conn.disconnect();
		} catch(Exception e) {
			return false;
		}

		return true;
	}

}
