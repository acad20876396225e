package com.calrovik.stubs.server;

import com.calrovik.bus.KBus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the server side's UserModel (the bus model "UserModel"), which this repo does not
 * hold: reads the user tables (k_user_prop, k_user_group_tree) over the thread's connection.
 */
public class UserModel
{
	//姓名; 无此用户时为""
	public String getUserNickName(String userId) throws Exception
	{
		List<String> list = query("select Tx_NickName from k_user_prop where Pk_UserId = ?", userId);
		return list.isEmpty() ? "" : list.get(0);
	}

	//直接上级组
	public String[] getParentGroupsOfUser(String userId) throws Exception
	{
		return query("select Pk_ParentGroupId from k_user_group_tree where Pk_UserId = ? order by I_Order", userId).toArray(new String[0]);
	}

	private static List<String> query(String sql, String value) throws Exception
	{
		Connection conn = (Connection)KBus.invoke("DatabaseModel", "getThreadConnection", null);
		List<String> list = new ArrayList<String>();
		try( PreparedStatement ps = conn.prepareStatement(sql) )
		{
			ps.setString(1, value);
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() ) list.add(rs.getString(1));
			}
		}
		return list;
	}
}
