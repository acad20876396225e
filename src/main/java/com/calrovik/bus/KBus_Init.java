/*
 * Starts the bus by storing the app path and clearing any earlier models. It then reads the model
 * entries from models.xml and builds each class through its no-argument constructor, registering
 * the instance under its ModelId.
 */
package com.calrovik.bus;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;

import java.util.Arrays;
import java.util.List;

/**
 * 启动总线: 记录应用路径, 按 _CONFIG/models.xml (/KASS/Models/*: ModelId, ModelClass) 装载模型,
 * kbus.xml /KASS/Model/DisabledModels (逗号分隔) 中的模型及未配置ModelClass的模型不装载
 */
public class KBus_Init
{
	public static void doInit(String appPath)
	{
		KBus.setAppPath(appPath);
		KBus.removeAllModels();

		String sModelsXml = appPath+"/_CONFIG/models.xml";
		try
		{
			// The list is split on commas with surrounding spaces dropped, so "A , B" gives A and
			// B; a failure here stops every model from loading.
			List<String> disabled = Arrays.asList(KXmlTools.getFileElement(appPath+"/_CONFIG/kbus.xml", "/KASS/Model/DisabledModels").split("\\s*,\\s*"));
			String[] models = KXmlTools.getFileElementChildren(sModelsXml, "/KASS/Models");
			if( models==null ) return;
			for( String model : models )
			{
				String sId = KXmlTools.getFileElement(sModelsXml, model+"/ModelId");
				String sClass = KXmlTools.getFileElement(sModelsXml, model+"/ModelClass");
				// Entries without an id or a class, and ids listed as disabled, are skipped.
				if( sId.length()==0 || sClass.length()==0 || disabled.contains(sId) ) continue;
				try
				{
					KBus.addModel(sId, Class.forName(sClass).getDeclaredConstructor().newInstance());
					KLog.info("模型已装载", sId, sClass);
				}
				catch( Exception ex )
				{
					// A failure on one model is logged and the loop goes on with the next.
					KLog.error(ex, sId, sClass);
				}
			}
		}
		catch( Exception ex )
		{
			KLog.error(ex, sModelsXml);
		}
	}
}
