/*
 * Startup sequence for the service. It finds the application root from the working directory and
 * stores it in _Constants.AppPath, sets the log files, runs version upgrades, then loads settings
 * from conf/server.xml into _Constants. The order matters: the OEM check reads AppPath, and the
 * upgrades write elements into server.xml before InitServer reads them.
 */
package com.calrovik.service.transform;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

public class Server_Init
{
	//初始化服务
	public static void doInit() throws Exception
	{
		String appPath = KStringTools.parsePath(System.getProperty("user.dir"));
		// If the parent folder's name ends with "transform-service", the process was started one
		// level below the root. For example, ".../transform-service/bin" becomes
		// ".../transform-service".
		if(KStringTools.getName(KStringTools.getParentPath(appPath)).endsWith("transform-service"))
		{
			appPath = KStringTools.getParentPath(appPath);
		}
		_Constants.AppPath = appPath;
		
		//初始化配置文件
		InitLog4j(appPath);
		//升级服务版本
		Server_Update.checkUpdate();
		//初始化配置
		InitServer();
	}
	
	//初始化配置文件
	private static void InitLog4j(String appPath) throws Exception
	{
		//初始化log4j
		KLog.Config_SetLogFile(
				appPath + "/logs/transform.info", 
				appPath + "/logs/transform.error");
		// For OEM products a filter string is added to the logger; the comment in OEM_IsOEMProduct
		// says this is meant to keep detailed exceptions out of the output.
		if(OEM_IsOEMProduct())
		{
			KLog.Config_AddFilterStr("com.calrovik.");
		}
	}

	//是否是OEM产品
	private static boolean OEM_IsOEMProduct()
	{
		//判断产品是否是OEM产品，如果是OEM，则不输出详细的异常
		try
		{
			// package.xml is looked up two directory levels above AppPath, under the web
			// application's _CONFIG folder.
			String serverPath = KStringTools.getParentPath(KStringTools.getParentPath(_Constants.AppPath));
			String packageXmlFilePath = serverPath + "/tomcat6.0/webapps/kass/_CONFIG/package.xml";
			packageXmlFilePath = KStringTools.parsePath(packageXmlFilePath);
			// Only the text "true", in any case, counts as OEM; a null or any other value falls
			// through to false.
			if("true".equalsIgnoreCase(KXmlTools.getFileElement(packageXmlFilePath, "/KASS/OEM/IsOEM")))
			{
				return true;
			}
		}
		catch (Exception e)
		{
			KLog.error(e);
			// Any exception while reading package.xml is logged and treated as "not OEM", so
			// startup goes on.
			return false;
		}
		return false;
    }

	//初始化配置
	private static void InitServer() throws Exception
	{
        String configFilePath = _Constants.AppPath + "/conf/server.xml";
        
        // These four numbers and the stop command are assigned whatever the XML yields; how an
        // absent or non-numeric element converts depends on KStringTools.toInt.
        _Constants.Port = KStringTools.toInt(KXmlTools.getFileElement(configFilePath, "/Server/Port"));
        _Constants.ThreadPoolSize = KStringTools.toInt(KXmlTools.getFileElement(configFilePath, "/Server/ThreadPoolSize"));
        _Constants.BacklogSize = KStringTools.toInt(KXmlTools.getFileElement(configFilePath, "/Server/BacklogSize"));
        _Constants.Port_Listner = KStringTools.toInt(KXmlTools.getFileElement(configFilePath, "/Server/ListnerPort"));
        
        _Constants.CMD_STOP = KXmlTools.getFileElement(configFilePath, "/Server/StopCommand");
        
        //文本转图片，读文件所用的编码
        String ReadTextEncode = KXmlTools.getFileElement(configFilePath, "/Server/ReadTextEncode");
        //文本转图片，最大等待时间
        String ImageTrfanformWaitTime = KXmlTools.getFileElement(configFilePath, "/Server/ImageTrfanformWaitTime");
        //文本转图片，最大页数
        String ImageTrfanformPageNumberStr = KXmlTools.getFileElement(configFilePath, "/Server/ImageTrfanformPageNumber");
        //文本转图片，文件DPI
        String ImageTrfanformDPIStr = KXmlTools.getFileElement(configFilePath, "/Server/ImageTrfanformDPI");
        // Each of these four settings replaces the value _Constants already holds only when the
        // element is present and non-empty. Update_4_0_4 writes all four elements.
        if(ReadTextEncode != null && ReadTextEncode.length() > 0){_Constants.ReadTextEncode = ReadTextEncode;}
        if(ImageTrfanformWaitTime != null && ImageTrfanformWaitTime.length() > 0){_Constants.ImageTrfanformWaitTime = KStringTools.toInt(ImageTrfanformWaitTime);}
        if(ImageTrfanformPageNumberStr != null && ImageTrfanformPageNumberStr.length() > 0){_Constants.ImageTrfanformPageNumber = KStringTools.toInt(ImageTrfanformPageNumberStr);}
        if(ImageTrfanformDPIStr != null && ImageTrfanformDPIStr.length() > 0){_Constants.ImageTrfanformDPI = KStringTools.toInt(ImageTrfanformDPIStr);}
	}
}
