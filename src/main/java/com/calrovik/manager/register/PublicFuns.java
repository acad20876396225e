/*
 * Decides whether a module id is disabled for this installation. The serial is resolved once at
 * class load, taking the dongle first and then the stored Sn without an activation check. A module
 * is disabled when the serial's illegal list names it, when that lookup throws, or when models.xml
 * has no entry with a matching ModelId.
 */
package com.calrovik.manager.register;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KReflectTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

public class PublicFuns
{
	/**
	 * Stays null or empty when neither source gives a serial, and the illegal-list check is then
	 * skipped.
	 */
	private static String m_Sn = null ;
	static
	{
		try 
		{
			m_Sn = (String)KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getDog", null, null); 
		}
		catch (Exception ex) { KLog.error(ex); }
		
		if (m_Sn == null || m_Sn.length()==0)
		{
			try 
			{
				String systemInfoPath = KStringTools.parsePath( _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/system-info.xml");
				m_Sn =  KXmlTools.getFileElement(systemInfoPath, "/KASS/Sn");
			}
			catch (Exception ex) { KLog.error(ex); }
		}
	}
	
	private static String getSn()
	{
		return m_Sn ;
	}
	
	public static boolean isIllegalModel(String modelId)
	{	
		String mySn = getSn() ;
		
		boolean b = false ;
		
		try 
		{
			if (mySn != null && mySn.length()>0)
			{
				// 序列号中禁用的模块
				String[] s = (String[]) KReflectTools.invoke("com.calrovik.bus.core.SnManager", "getIllegalModels",
						new Class[] { String.class },
						new Object[] { mySn });
				if (s != null)
				{
					for (int i=0; i<s.length; i++)
					{
						if (s[i].equals(modelId)) { b = true ; break; }
					}
				}
			}
		} 
		catch (Exception e) { KLog.error(e); b = true ; }
		
		// 未在models.xml中登记的模块同样视为禁用
		if (!b)
		{
			boolean find = false ;
			
			try 
			{
				String modelsXmlPath = KStringTools.parsePath( _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/models.xml");
				String doc = KXmlTools.readXmlFile(modelsXmlPath);
				String[] rPaths = KXmlTools.getFileElementChildren(modelsXmlPath, "/KASS/Models") ;
				for (int i=0; i < rPaths.length; i++)
				{
					String s = rPaths[i] ;
					String xPath = s + "/ModelId";
					String mid = KXmlTools.getXML(doc, xPath, null);
					// The first matching ModelId ends the search. Any error while reading
					// models.xml leaves find false, so the module is treated as disabled.
					if (mid.equals(modelId)) { find = true ; break ; }
				}
			}
			catch (Exception e) { KLog.error(e); }
			
			if (!find) b = true ;
		}
		
		return b ;
	}
}
