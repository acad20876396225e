/*
 * Opens JDBC connections from the settings in the installed web app's model-database.xml and runs
 * parameterised SQL. Each query or statement opens its own connection and closes it before
 * returning.
 */
package com.calrovik.manager.utils;

import com.calrovik.commons.utils.KXmlTools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * 数据库访问, 连接参数取自_CONFIG/model-database.xml
 */
public class _DBConn
{
	public static Connection getConn() throws Exception
	{
		String configPath = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-database.xml";
		// Loads the driver class named in the config before DriverManager is asked for a
		// connection.
		Class.forName(KXmlTools.getFileElement(configPath, "/Database/JdbcDriver"));
		return DriverManager.getConnection(
				KXmlTools.getFileElement(configPath, "/Database/JdbcUrl"),
				KXmlTools.getFileElement(configPath, "/Database/UserName"),
				KXmlTools.getFileElement(configPath, "/Database/Password"));
	}

	public static boolean testConn(String driver, String url, String user, String password) throws Exception
	{
		Class.forName(driver);
		// Any connection failure propagates as an exception, so the method either returns true or
		// throws.
		Connection conn = DriverManager.getConnection(url, user, password);
		conn.close();
		return true;
	}

	//查询结果的每列转为字符串; 没有记录时返回null
	public static String[][] executeQuery(String sql, Object[] params) throws Exception
	{
		Connection conn = getConn();
		try
		{
			PreparedStatement ps = prepare(conn, sql, params);
			ResultSet rs = ps.executeQuery();
			int cols = rs.getMetaData().getColumnCount();
			ArrayList<String[]> rows = new ArrayList<String[]>();
			while (rs.next())
			{
				String[] row = new String[cols];
				for (int i = 0; i < cols; i++)
				{
					// JDBC columns are 1-based, hence i + 1; SQL NULL becomes a null entry.
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
			// No rows gives null, not an empty array.
			return rows.size() == 0 ? null : rows.toArray(new String[0][]);
		}
		finally
		{
			// Closing in finally releases the connection even when the query throws.
			conn.close();
		}
	}

	public static boolean execute(String sql, Object[] params) throws Exception
	{
		Connection conn = getConn();
		try
		{
			prepare(conn, sql, params).execute();
			return true;
		}
		finally
		{
			conn.close();
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws Exception
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		// Parameters bind in order to the ? placeholders; null params binds nothing.
		for (int i = 0; params != null && i < params.length; i++)
		{
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
