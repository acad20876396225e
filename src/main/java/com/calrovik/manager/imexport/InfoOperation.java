/*
 * Reads and writes single elements of a file's XML info record, whose location
 * PathManager.getInfoFile derives from the application-relative path. File-level fields use fixed
 * element paths under /Info/File, while per-version fields take their element path from
 * _KfsConstants for the given version number. Setters pass any failure on to the caller, and
 * getters log any failure and return an empty string, so a caller cannot tell a failed read from
 * an empty value.
 */
package com.calrovik.manager.imexport;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;

public class InfoOperation
{
	// set主体资源版本号
	public static boolean setVersion(String filepath, String value) throws Exception
	{
		// When the path lies under no configured mount point, getInfoFile yields an empty string,
		// and that empty string is the file name handed to the XML writer.
		KXmlTools.setFileElement(PathManager.getInfoFile(filepath), "/Info/File/Version", value);
		return true;
	}
	// set主体资源创建时间
	public static boolean setCreateTime(String filepath, String value) throws Exception
	{
		KXmlTools.setFileElement(PathManager.getInfoFile(filepath), "/Info/File/CreateTime", value);
		return true;
	}
	// set主体资源创建用户
	public static boolean setCreateUser(String filepath, String value) throws Exception
	{
		KXmlTools.setFileElement(PathManager.getInfoFile(filepath), "/Info/File/CreateUser", value);
		return true;
	}
	// set主体资源的修改时间
	public static boolean setModifyTime(String filepath, String value) throws Exception
	{
		KXmlTools.setFileElement(PathManager.getInfoFile(filepath), "/Info/File/ModifyTime", value);
		return true;
	}
	// set主体资源修改用户
	public static boolean setModifyUser(String filepath, String value) throws Exception
	{
		KXmlTools.setFileElement(PathManager.getInfoFile(filepath), "/Info/File/ModifyUser", value);
		return true;
	}
	// set指定主体资源的版本的创建时间
	public static boolean setVersionCreateTime(String filepath,String versionnumber,String value) throws Exception
	{
		KXmlTools.setFileElement(PathManager.getInfoFile(filepath), _KfsConstants.Key_Version_CreateTime(versionnumber), value);
		return true;
	}
	// set指定主体资源的版本的创建用户
	public static boolean setVersionCreateUser(String filepath,String versionnumber,String value) throws Exception
	{
		KXmlTools.setFileElement(PathManager.getInfoFile(filepath), _KfsConstants.Key_Version_CreateUser(versionnumber), value);
		return true;
	}
	// set指定主体资源的版本的修改时间
	public static boolean setVersionModifyTime(String filepath,String versionnumber,String value) throws Exception
	{
		KXmlTools.setFileElement(PathManager.getInfoFile(filepath), _KfsConstants.Key_Version_ModifyTime(versionnumber), value);
		return true;
	}
	// set指定主体资源的版本的修改用户
	public static boolean setVersionModifyUser(String filepath,String versionnumber,String value) throws Exception
	{
		KXmlTools.setFileElement(PathManager.getInfoFile(filepath), _KfsConstants.Key_Version_ModifyUser(versionnumber), value);
		return true;
	}

	
	// 取得文件主体的版本号
	public static String getVersion(String filepath)
	{
		// Any exception, including one from a missing or unreadable info file, is logged and
		// turned into "" instead of being thrown.
		try
		{
			// Whatever the XML reader returns, null included, goes to the caller unchanged; ""
			// comes only from the catch below.
			String result=KXmlTools.getFileElement(PathManager.getInfoFile(filepath), "/Info/File/Version");
			return result;
		}
		
		catch(Exception e)
		{
			// The cause is logged before the empty fallback so it is still recorded, even though
			// the caller only sees "".
			KLog.error(e);
			return "";
		}
	}
	// 取得主体资源创建时间
	public static String getCreateTime(String filepath)
	{
		try
		{
			String result=KXmlTools.getFileElement(PathManager.getInfoFile(filepath), "/Info/File/CreateTime");
			return result;
		}
		
		catch(Exception e)
		{
			KLog.error(e);
			return "";
		}
	}

	// 取得主体资源创建用户
	public static String getCreateUser(String filepath)
	{
		try
		{
			String result=KXmlTools.getFileElement(PathManager.getInfoFile(filepath), "/Info/File/CreateUser");
			return result;
		}
		catch(Exception e)
		{
			KLog.error(e);
			return "";
		}
	}

	// 取得主体资源的修改时间
	public static String getModifyTime(String filepath)
	{
		try
		{
			String result=KXmlTools.getFileElement(PathManager.getInfoFile(filepath), "/Info/File/ModifyTime");
			return result;
		}
		
		catch(Exception e)
		{
			KLog.error(e);
			return "";
		}
	}
	// 取得主体资源修改用户
	public static String getModifyUser(String filepath)
	{
		try
		{
			String result=KXmlTools.getFileElement(PathManager.getInfoFile(filepath), "/Info/File/ModifyUser");
			return result;
		}
		catch(Exception e)
		{
			KLog.error(e);
			return "";
		}
	}
	// 取得指定主体资源的版本的创建时间
	public static String getVersionCreateTime(String filepath,String versionnumber)
	{
		try
		{
			// Reads the same info file as the file-level getters; only the element path changes,
			// derived from versionnumber by _KfsConstants.
			String result=KXmlTools.getFileElement(PathManager.getInfoFile(filepath), _KfsConstants.Key_Version_CreateTime(versionnumber));
			return result;
		}
		catch(Exception e)
		{
			KLog.error(e);
			return "";
		}
	}
	
	// 取得指定主体资源的版本的创建用户
	public static String getVersionCreateUser(String filepath,String versionnumber)
	{
		try
		{
			String result=KXmlTools.getFileElement(PathManager.getInfoFile(filepath), _KfsConstants.Key_Version_CreateUser(versionnumber));
			return result;
		}
		catch(Exception e)
		{
			KLog.error(e);
			return "";
		}
	}
	// 取得指定主体资源的版本的修改时间
	public static String getVersionModifyTime(String filepath,String versionnumber)
	{
		try
		{
			String result=KXmlTools.getFileElement(PathManager.getInfoFile(filepath), _KfsConstants.Key_Version_ModifyTime(versionnumber));
			return result;
		}
		catch(Exception e)
		{
			KLog.error(e);
			return "";
		}
	}
	// 取得指定主体资源的版本的修改用户
	public static String getVersionModifyUser(String filepath,String versionnumber)
	{
		try
		{
			String result=KXmlTools.getFileElement(PathManager.getInfoFile(filepath), _KfsConstants.Key_Version_ModifyUser(versionnumber));
			return result;
		}
		catch(Exception e)
		{
			KLog.error(e);
			return "";
		}
	}

}
