/*
 * Answers whether a host:port nameserver is reachable. Without auto-check it probes on every call.
 * With auto-check, the first query for a key probes once and caches "true" or "false" in a
 * concurrent map. It then schedules a repeating task that keeps overwriting that entry through
 * markServerAlive. init must run first: it sets the mode, restarts the scheduler and forgets the
 * cached results and launched tasks.
 */
package com.calrovik.kfs.publics;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server status manager
 */
class KFS_ServerStatus_Manager {
	
	private final static int AliveCheckInterval = 5000;
	private final static ConcurrentHashMap Map_ServerAlive = new ConcurrentHashMap();

	private static boolean m_IsAutoCheckNameserverStatus = false;
	private static boolean m_IsHttpProtocal = true;

	public static void init (boolean IsAutoCheckNameserverStatus, boolean isHttpProtocol ) {
		m_IsAutoCheckNameserverStatus = IsAutoCheckNameserverStatus;
		m_IsHttpProtocal = isHttpProtocol;
		KFSClient_ServerStatus_JobScheduler.init();
		Map_ServerAlive.clear();
		LaunchedServers.clear();
	}
	
	public static synchronized void markServerAlive(String serverIP, int serverPort, boolean isAlive) {
		String key = serverIP + ":" + String.valueOf(serverPort);
		
		Map_ServerAlive.put(key, String.valueOf(isAlive));
	}

	public static boolean isServerAlive(String serverIP, int serverPort) {
		
		if( m_IsAutoCheckNameserverStatus == false )
			return doCheckServerAlive(serverIP, serverPort);
		
		String key = serverIP + ":" + String.valueOf(serverPort);
		
		// A cached answer can be up to AliveCheckInterval (5 s) old, because only the scheduled
		// task refreshes it.
		if( Map_ServerAlive.containsKey(key) ) 
			return "true".equalsIgnoreCase((String)Map_ServerAlive.get(key));
		
		//check and return server status
		boolean isAlive = doCheckServerAlive(serverIP, serverPort);
		Map_ServerAlive.put(key, String.valueOf(isAlive));
		
		//launch a thread to check the server status
		launchCheckThread(serverIP, serverPort);
		
		return isAlive;
	}
	
	//real check
	private static boolean doCheckServerAlive(String serverIP, int serverPort) {
		// Alive means only that connect() succeeded within KFSClient.KFS_ConnectionTimeout; any
		// exception, including one from a bad URL, yields false.
		try {
			String strURL = "";
			String prefix = m_IsHttpProtocal?"http://" : "https://";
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
	
	//status check thread
	private static HashMap LaunchedServers = new HashMap();
	
	private static synchronized void launchCheckThread(String serverIP, int serverPort) {

		String key = serverIP + ":" + String.valueOf(serverPort);

		// A key stays in LaunchedServers after its first launch, so each server gets at most one
		// repeating task until init clears the map.
		if( LaunchedServers.containsKey(key) ) 
			return;
		
		LaunchedServers.put(key, "true");
		
        // The first check runs 1 s after launch and then every 5 s, using the protocol flag in
        // effect at this moment.
        Runnable runnable = new KFS_ServerStatus_Runnable(serverIP, serverPort, m_IsHttpProtocal);
        
    	//schedule a thread for server
		KFSClient_ServerStatus_JobScheduler.scheduleAtFixedRate(runnable, 1000, AliveCheckInterval);	//scheduler
	}
	 
}
