package com.calrovik.stubs.server;

import javax.servlet.http.HttpSession;

/**
 * Stand-in for the server side's SessionModel (the bus model "SessionModel" of _CONFIG/models.xml),
 * which this repo does not hold: the login puts the user id into the session under SESSION_USERID.
 */
public class SessionModel
{
	public static final String SESSION_USERID = "Pk_UserId";

	//登录用户的Id; 未登录时为null
	public String getSessionUserId(HttpSession session)
	{
		return session==null ? null : (String)session.getAttribute(SESSION_USERID);
	}
}
