/*
 * Reads the OEM flag from package.xml under the Kass.AppPath system property; any value other than
 * "true" (case-insensitive), and any read failure, gives false.
 */
package com.calrovik.bus;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;

/**
 * 全局参数
 */
public class KGlobalParam
{
	//是否是OEM产品: _CONFIG/package.xml /KASS/OEM/IsOEM; 在KBus_Init之前调用, 故按系统属性Kass.AppPath取应用路径
	public static boolean OEM_IsOEMProduct()
	{
		try
		{
			String packageXmlFilePath = System.getProperty("Kass.AppPath")+"/_CONFIG/package.xml";
			return "true".equalsIgnoreCase(KXmlTools.getFileElement(packageXmlFilePath, "/KASS/OEM/IsOEM"));
		}
		catch( Exception e )
		{
			KLog.error(e);
			return false;
		}
	}
}
