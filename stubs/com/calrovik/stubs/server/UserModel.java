package com.calrovik.stubs.server;

import com.calrovik.bus.KBus;
import com.calrovik.manager.utils.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the server side's UserModel (the bus model "UserModel"), which this repo does not
 * hold: reads the user tables (k_auth_user, k_user_prop, k_user_group_tree) over the thread's connection.
 */
public class UserModel
{
	//姓名; 无此用户时为""
	public String getUserNickName(String userId) throws Exception
	{
		List<String> list = query("select Tx_NickName from k_user_prop where Pk_UserId = ?", userId);
		return list.isEmpty() ? "" : list.get(0);
	}

	//登录检查: 有效用户(I_Active=1)的密码摘要(MD5后BASE64, 同 k_auth_user.Tx_Password)是否相符
	public boolean checkPassword(String userId, String password) throws Exception
	{
		List<String> list = query("select Tx_Password from k_auth_user where Pk_UserId = ? and I_Active = 1", userId);
		return !list.isEmpty() && MD5.EncoderByMd5(password).equals(list.get(0));
	}

	//直接上级组
	public String[] getParentGroupsOfUser(String userId) throws Exception
	{
		return query("select Pk_ParentGroupId from k_user_group_tree where Pk_UserId = ? order by I_Order", userId).toArray(new String[0]);
	}

	//个人参数, 如 User.LocalDir(客户端工作目录); 存于 _DATA/_USERS/<用户Id>.properties, 无则为""
	public String getPersonalParameter(String userId, String key) throws Exception
	{
		Properties parameters = new Properties();
		File file = new File(KBus.getAppPath()+"/_DATA/_USERS/"+userId+".properties");
		if( file.isFile() )
		{
			try( Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8") )
			{
				parameters.load(in);
			}
		}
		return parameters.getProperty(key, "");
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
