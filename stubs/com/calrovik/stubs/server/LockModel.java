/*
 * Stand-in for the server's LockModel (not in this repo): no locks are kept here; a check-in after a
 * secret file's upload is logged.
 */
package com.calrovik.stubs.server;

import com.calrovik.commons.utils.KLog;

public class LockModel {

	public void checkin(String kassPath) {
		KLog.info("[Lock] checkin: " + kassPath);
	}
}
