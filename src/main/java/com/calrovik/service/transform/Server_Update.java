/*
 * Migrates configuration at startup. The version recorded in conf/version.xml is compared with
 * m_LatestVersion, and each upgrade method from the matching history entry onward is called by
 * reflection, with version.xml advanced after each one. A missing version counts as a fresh
 * install and is just stamped with the latest version. The upgrade methods write default elements
 * into conf/server.xml, so _Constants.AppPath must be set first.
 */
package com.calrovik.service.transform;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 升级服务
 * 
 * 提示：如果需要对该服务进行升级，
 *   1、先更新 m_HistoryVersions，添加更新的方法，注意，要写在最后一个的后面，保持版本升序
 *   2、再更新 m_LatestVersion，写上最新的版本号
 *   3、最后，把要更新的方法写出来即可（ 无参数，并且为 public 权限的方法））
 */
class Server_Update
{
	//最新版本号 Version
	private static final String m_LatestVersion = "4.0.6";
	
	//记录历史版本列表 String[版本号, 方法名]
	private static final String[][] m_HistoryVersions = 
	{
		{"4.0.0", "Update_4_0_0"},
		{"4.0.2", "Update_4_0_2"},
		{"4.0.4", "Update_4_0_4"}
	};
	
	/**
	 * Must be a no-argument instance method whose name matches its m_HistoryVersions entry,
	 * because invokeUpdateMethod finds it by that name.
	 */
	public void Update_4_0_0() throws Exception
	{
		try
		{
			KXmlTools.setFileElement(_Constants.AppPath + "/conf/server.xml", "/Server/UsingPrintModelPreview", "doc,docx,ppt,pptx,pps,wps,et,dps");
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}
	
	public void Update_4_0_2() throws Exception
	{
		try
		{
			KXmlTools.setFileElement(_Constants.AppPath + "/conf/server.xml", "/Server/PreviewByHtmlConvertor", "xls,xlsx,csv,tif,tiff,dwg,pdf,prt,sldprt,vsd");
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}
	
	public void Update_4_0_4() throws Exception
	{
		try
		{
			String fileConfig = _Constants.AppPath + "/conf/server.xml";
			KXmlTools.setFileElement(fileConfig, "/Server/ReadTextEncode", "UTF-8");
			KXmlTools.setFileElement(fileConfig, "/Server/ImageTrfanformWaitTime", "5");
			KXmlTools.setFileElement(fileConfig, "/Server/ImageTrfanformPageNumber", "10");
			KXmlTools.setFileElement(fileConfig, "/Server/ImageTrfanformDPI", "100");
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}
	
	private static String getCurrentVersion()
	{
		try
		{
		    //读取当前版本号
			String version = KXmlTools.getFileElement(_Constants.AppPath + "/conf/version.xml", "/Server/Version");
			// A missing element and a read failure both yield "", which checkUpdate treats as a
			// fresh install.
			if(version == null){version = "";}
			return version;
		}
		catch (Exception ex)
		{
			KLog.error(ex);
			return "";
		}
	}
	
	private static void setCurrentVersion(String version)
	{
		try
		{
			//设置最新版本号
			KXmlTools.setFileElement(
					_Constants.AppPath + "/conf/version.xml", "/Server/Version", version);
		}
		catch (Exception ex)
		{
			KLog.error(ex);
		}
	}
	
	/*
	 * 升级版本检测
	 */
	public static void checkUpdate()
	{
		String currentVersion = getCurrentVersion();
		if(currentVersion == null || currentVersion.length() == 0)
		{
			// For example, an empty version.xml value is set to "4.0.6" and no upgrade method
			// runs.
			setCurrentVersion(m_LatestVersion);
			return;
		}
		else if(currentVersion.equalsIgnoreCase(m_LatestVersion))
		{
			return;
		}
		else if(m_HistoryVersions == null || m_HistoryVersions.length <= 0)
		{
			return;
		}
		else // currentVersion != null && currentVersion.length() > 0
		{
			// On an exact match, current "4.0.2" gives index 1: Update_4_0_2 runs and the version
			// becomes "4.0.4", then Update_4_0_4 runs and it becomes "4.0.6".
			int index = -1;
			for(int i=0; i<m_HistoryVersions.length; i++)
			{
				if(m_HistoryVersions[i][0].equals(currentVersion))
				{
					index = i;
					break;
				}
			}
			// 如果在版本列表中未找到当前版本（可能为自定义版本），则从中截取合适的位置添加进去
			if(index < 0)
			{
				// An unlisted version is placed after entry i when it falls strictly between that
				// entry and the next one, or the latest. For example, "4.0.3" lies between "4.0.2"
				// and "4.0.4", so index is 1 and Update_4_0_2 also runs. Versions below "4.0.0" or
				// above the latest find no slot, and nothing runs.
				for(int i=0; i<m_HistoryVersions.length; i++)
				{
					String nextVersion = (i+1 < m_HistoryVersions.length) ? m_HistoryVersions[i+1][0] : m_LatestVersion;
					if(compareVersion(m_HistoryVersions[i][0], currentVersion) < 0 && 
						compareVersion(nextVersion, currentVersion) > 0)
					{
						index = i;
						break;
					}
				}
				if(index < 0)
				{
					return;
				}
			}
			// An exception from any upgrade ends the loop. version.xml keeps the last version
			// reached, so the failed step is attempted again on the next start.
			try
			{
				String nextVersion = "";
				for(int i=index; i<m_HistoryVersions.length; i++)
				{
					//调用后续升级指令
					invokeUpdateMethod(m_HistoryVersions[i][1]);
					//升级版本号
					nextVersion = "";
					if(i+1 < m_HistoryVersions.length)
					{
						nextVersion = m_HistoryVersions[i+1][0];
					}
					else
					{
						nextVersion = m_LatestVersion;
					}
					setCurrentVersion(nextVersion);
				}
			}
			catch (Exception ex)
			{
				KLog.error(ex);
			}
		}
	}
	
	/**
	 * version1 > version2  => return 1;
	 * version1 < version2  => return -1;
	 * version1 == version2 => return 0;
	 * @param version1
	 * @param version2
	 */
	private static int compareVersion(String version1, String version2)
	{
		// Null and blank inputs count as empty, and an empty version sorts below any other.
		if(version1 == null){version1 = "";}
		if(version2 == null){version2 = "";}
		String left = version1.trim().toLowerCase();
		String right = version2.trim().toLowerCase();
		if(left.equals(right))
		{
			return 0;
		}
		else if(left.length() == 0)
		{
			return -1;
		}
		else if(right.length() == 0)
		{
			return 1;
		}
		// Segments are compared as integers up to the shorter length, and segments with equal text
		// skip parsing. If every shared segment matches, the longer version wins: "4.0" against
		// "4.0.1" gives -1. A non-numeric segment throws NumberFormatException.
		String[] leftArray = left.split("\\.");
		String[] rightArray  = right.split("\\.");
		int index = leftArray.length;
		if(leftArray.length > rightArray.length){index = rightArray.length;}
		for(int i=0; i<index; i++)
		{
			if(leftArray[i].equals(rightArray[i]))
			{
				continue;
			}
			if(Integer.parseInt(leftArray[i]) < Integer.parseInt(rightArray[i]))
			{
				return -1;
			}
			else
			{
				return 1;
			}
		}
		if(leftArray.length > rightArray.length)
		{
			return 1;
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * 通过反射调用升级方法
	 * @param methodName
	 * @throws Exception
	 */
	private static void invokeUpdateMethod(String methodName) throws Exception
	{
		try
		{
			Server_Update instance = new Server_Update();
			// getDeclaredMethod throws NoSuchMethodException for a name missing from the class,
			// which ends the upgrade loop in checkUpdate.
			Method method = Server_Update.class.getDeclaredMethod(methodName, new Class[0]);
			if(method != null)
			{
				if(!method.isAccessible())
				{
					// setAccessible allows a non-public method to be invoked as well.
					method.setAccessible(true);
				}
				method.invoke(instance, new Object[0]);
			}
		}catch(InvocationTargetException ex)
		{
			// Unwraps the upgrade method's own exception so the caller logs the real cause. An
			// Error thrown by the method is only logged, so checkUpdate still advances the
			// version.
			if(ex.getTargetException() != null)
			{
				Throwable throwable = ex.getTargetException();
				if(throwable instanceof Exception)
				{
					throw (Exception)throwable;
				}
				else
				{
					KLog.error(throwable);
				}
			}
			else
			{
				throw ex;
			}
		}
	}
}
