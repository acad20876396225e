package com.calrovik.stubs.server;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KXmlTools;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Stand-in for the server side's DatabaseModel (the bus model "DatabaseModel"), which this repo does
 * not hold: one JDBC connection per request thread, opened from _CONFIG/model-database.xml on first
 * use and closed when the request ends (FilterOfContext calls closeThreadConnection).
 */
public class DatabaseModel
{
	private static final ThreadLocal<Connection> ThreadConnection = new ThreadLocal<Connection>();

	public Connection getThreadConnection() throws Exception
	{
		Connection conn = ThreadConnection.get();
		if( conn==null || conn.isClosed() )
		{
			String sFile = KBus.getAppPath()+"/_CONFIG/model-database.xml";
			Class.forName(KXmlTools.getFileElement(sFile, "/Database/JdbcDriver"));
			conn = DriverManager.getConnection(KXmlTools.getFileElement(sFile, "/Database/JdbcUrl"),
					KXmlTools.getFileElement(sFile, "/Database/UserName"), KXmlTools.getFileElement(sFile, "/Database/Password"));
			ThreadConnection.set(conn);
		}
		return conn;
	}

	public void closeThreadConnection() throws Exception
	{
		Connection conn = ThreadConnection.get();
		ThreadConnection.remove();
		if( conn!=null ) conn.close();
	}
}
