/*
 * Stand-in for the server's CacheModel (not in this repo): values kept in memory, e.g. the upload
 * progress that secretfile.MainApplet reports for the page.
 */
package com.calrovik.stubs.server;

import java.util.concurrent.ConcurrentHashMap;

public class CacheModel {

	private static final ConcurrentHashMap<String, String> Values = new ConcurrentHashMap<String, String>();

	public void put(String region, String key, String value) {
		Values.put((region == null ? "" : region + ".") + key, value == null ? "" : value);
	}
}
