/*
 * Finds the install directory from the working directory and reads settings from files under its
 * tomcat6.0/webapps/kass/_CONFIG tree, such as the OEM flag and the system language used for
 * translation.
 */
package com.calrovik.manager.utils;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.register.PublicFuns;

/**
 * 管理工具的全局参数
 */
public class _Global
{
	/**
	 * 安装目录(包含tomcat6.0/, service/, bin/), 即启动时的工作目录; 在bin/中启动时取其上级目录
	 */
	public static String getInstallDir()
	{
		String dir = KStringTools.parsePath(System.getProperty("user.dir"));
		// When started inside bin, e.g. /opt/app/bin, the parent /opt/app is used instead.
		if ("bin".equalsIgnoreCase(KStringTools.getName(dir)))
		{
			dir = KStringTools.getParentPath(dir);
		}
		return dir;
	}

	//模块未授权或未登记
	public static boolean isInvalidModel(String modelId)
	{
		return PublicFuns.isIllegalModel(modelId);
	}

	//是否是OEM产品
	public static boolean OEM_IsOEMProduct()
	{
		try
		{
			String packageXmlFilePath = getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/package.xml";
			return "true".equalsIgnoreCase(KXmlTools.getFileElement(packageXmlFilePath, "/KASS/OEM/IsOEM"));
		}
		catch (Exception e)
		{
			KLog.error(e);
			return false;
		}
	}

	//按系统语言(kbus.xml SystemLanguage)翻译
	public static String getLang(String value)
	{
		String language = null;
		try
		{
			// A read failure is logged and leaves language null, which is passed to
			// LanguageManager as is.
			language = KXmlTools.getFileElement(getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml", "/KASS/GlobalParameters/SystemLanguage");
		}
		catch (Exception e)
		{
			KLog.error(e);
		}
		return LanguageManager.getLanguage(value, language);
	}
}
