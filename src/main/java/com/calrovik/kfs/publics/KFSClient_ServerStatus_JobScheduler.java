/*
 * Runs periodic checks on a shared pool of ten threads; init shuts the old pool down at once and
 * builds a new one, so every task scheduled before it stops.
 */
package com.calrovik.kfs.publics;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Scheduler to check kfs server status
 */
class KFSClient_ServerStatus_JobScheduler {
	
	//thread pool
	private final static int ThreadPoolSize = 10;
	private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(ThreadPoolSize);
	
	public static void init () {
		if( scheduler != null )
			scheduler.shutdownNow();
		
		scheduler = Executors.newScheduledThreadPool(ThreadPoolSize);
	}

    public static ScheduledFuture scheduleAtFixedRate(Runnable runnable, long delay, long checkInterval) {
    	// A negative delay becomes zero so the first run starts at once; a checkInterval of zero
    	// or less makes scheduleAtFixedRate throw.
    	if( delay <= 0 ) delay = 0;
    	
    	return scheduler.scheduleAtFixedRate(runnable, delay, checkInterval, TimeUnit.MILLISECONDS);
    }
    
}
