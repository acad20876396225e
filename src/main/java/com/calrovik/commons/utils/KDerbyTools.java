/*
 * JDBC helpers over the embedded Derby driver, working on a database stored in a directory.
 * createConnection opens the database there or creates it. execute and query bind every parameter
 * as a string and run the statement, and query returns rows as String arrays. The caller owns each
 * Connection from createConnection until it passes it to closeConnection. isExistTable and
 * isExistDerby answer existence checks by trying an operation and reading the failure.
 */
package com.calrovik.commons.utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Derby数据操作工具
 */
public class KDerbyTools {
	/**
	 * 创建Derby数数据库的连接
	 *
	 * 	如果数据库不存在，则创建一个新的
	 *	@param	ndbDir	数据库所在的目录
	 *	@return	Connection连接对象
	 */
	public static Connection createConnection(String ndbDir) throws Exception {
		ndbDir = KStringTools.parsePath(ndbDir);
		Connection connection = null;
		try {
			// Loading the driver class registers it with DriverManager. This first attempt opens
			// only an existing database.
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
			connection = DriverManager.getConnection("jdbc:derby:"+ndbDir+";", null);
		}
		catch (Exception e) {
			// Before the retry with create=true, an empty directory at the path is removed; a
			// non-empty one is left as it is.
			if (new File(ndbDir).isDirectory() && (new File(ndbDir).list()==null || new File(ndbDir).list().length==0)) {
				new File(ndbDir).delete();
			}
			try {
				Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
				connection = DriverManager.getConnection("jdbc:derby:"+ndbDir+"; create=true;", null);
			}
			catch (Exception e2) {
				connection = null;
			}
		}
		// A failure of both attempts ends as one Exception naming the path, and the underlying
		// cause is dropped.
		if (connection == null) {
			throw new Exception("Create derby connection failed: "+ndbDir);
		}
		return connection;
	}

	/**
	 * 执行数据修改操作
	 *
	 *	@param	connection	Connection对象
	 *	@param	sql			SQL语句
	 *	@param	params		SQL语句中的?参数
	 */
	public static void execute(Connection connection, String sql, String[] params) throws SQLException {
		if (connection == null) {
			throw new SQLException("Connection is null");
		}
		// A null or empty statement is a silent no-op.
		if (sql == null || sql.length()==0)
			return;

		try {
			PreparedStatement stmt = connection.prepareStatement(sql);
			// A null params array is treated as no parameters. Values bind to 1-based positions in
			// array order.
			if (params==null)
				params = new String[0];
			for (int i=0; i<params.length; i++) {
				setParameter(stmt, i+1, params[i]);
			}
			stmt.executeUpdate();
			if (stmt != null)
				stmt.close();
		}
		catch(SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * 执行数据查询操作
	 *
	 *	@param	connection	Connection对象
	 *	@param	sql			SQL语句
	 *	@param	params		SQL语句中的?参数
	 */
	public static String[][] query(Connection connection, String sql, String[] params) throws SQLException {
		if (connection == null)
			throw new SQLException("Connection is null");
		if (sql==null || sql.length()==0)
			return (String[][])null;

		try {
			PreparedStatement stmt = connection.prepareStatement(sql);
			if (params==null)
				params = new String[0];
			for (int i=0; i<params.length; i++) {
				setParameter(stmt, i+1, params[i]);
			}
			ResultSet rs = stmt.executeQuery();
			String[][] rtnStr = getResults(rs);
			if (rs != null) try { rs.close(); } catch(Exception e) {}
			if (stmt != null) try { stmt.close(); } catch(Exception e) {}
			return rtnStr;
		}
		catch(SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * 关闭数据库连接
	 *
	 *	@param	connection	Connection对象
	 */
	public static void closeConnection(Connection connection) {
		try {
			if (connection != null)
				connection.close();
		}
		catch (SQLException sqle) {
		}
	}

	/**
	 * 设置SQL的?参数值
	 */
	private static void setParameter(PreparedStatement stmt, int index, String value) throws SQLException {
		// Every non-null value is passed with setString, whatever the column type. Null becomes
		// SQL NULL typed as CHAR.
		if (value == null)
			stmt.setNull(index, Types.CHAR);
		else
			stmt.setString(index, value);
	}

	/**
	 * 获取查询结果集中的数据
	 *
	 *	@param	rs	数据查询结果对象
	 */
	private static String[][] getResults(ResultSet rs) throws SQLException {
		if (rs == null)
			return (String[][])null;
		List mList = new ArrayList();
		int colCount = rs.getMetaData().getColumnCount();
		if (colCount <=0)
			return (String[][])null;
		// For example, 2 rows of 3 columns give String[2][3]. SQL NULL cells come back as null
		// entries.
		while (rs.next()) {
			String[] cols = new String[colCount];
			for (int i=0; i<colCount; i++)
				cols[i] = rs.getString(i+1);
			mList.add(cols);
		}
		// No rows gives null, not an empty array.
		if (mList.size() == 0)
			return (String[][])null;
		String[][] rtnStr = new String[mList.size()][colCount];
		mList.toArray(rtnStr);
		return rtnStr;
	}

	/**
	 * 判断数据库表是否真实存在
	 *
	 *	@param	connection	数据库连接对象
	 *	@param	tableName	数据库表名
	 */
	public static boolean isExistTable(Connection connection, String tableName) throws SQLException {
		if (connection == null || connection.isClosed())
			return false;

		// The table name is concatenated into the SQL rather than bound. Any SQLException, a
		// missing table included, yields false.
		String sSQL = "select count(*) from " + tableName;
		try {
			PreparedStatement pstmt = connection.prepareStatement(sSQL);
			pstmt.executeQuery();
			return true;
		}
		catch (SQLException sqle) {
			return false;
		}
	}

	/**
	 * 判断Derby数据库文件夹是否存在
	 *
	 *	@param	ndbDir	数据库文件夹
	 */
	public static boolean isExistDerby(String ndbDir) {
		if (! new File(ndbDir).isDirectory())
			return false;
		Connection connection = null;
		try {
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
			connection = DriverManager.getConnection("jdbc:derby:"+ndbDir+";", null);
			if (connection == null)
				return false;
			else {
				connection.close();
				return true;
			}
		}
		catch (Exception e) {
			String errStr = e.toString();
			// e.toString() begins with the exception class name, so the phrase never sits at index
			// 0. Any failure without "not found" counts as an existing database.
			if (errStr.indexOf("not found") > 0)
				return false;
			else
				return true;
		}
	}
}
