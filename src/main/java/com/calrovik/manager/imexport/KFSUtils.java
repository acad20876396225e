/*
 * Loads the partition table that PathManager resolves paths against. It copies each child of
 * /KFS/PartionTable in model-kfs.xml under the install directory into _KfsConstants.MountList as a
 * {MountPoint, PhysicalLocation} pair.
 */
package com.calrovik.manager.imexport;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

public class KFSUtils {
	public static void initKFSParameter()
	{
		try
		{
			String kass_realpath = _Global.getInstallDir();
			
			if (KFileTools.isExist(kass_realpath) && KFileTools.isDir(kass_realpath))
			{
				String strxml = KStringTools.parsePath(kass_realpath+"/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml");

				String [] keys=KXmlTools.getFileElementChildren(strxml, "/KFS/PartionTable");
				// With no children, or with no install directory, MountList keeps its earlier
				// value; any exception is only logged.
				if (keys!=null)
				{
					_KfsConstants.MountList = new String[keys.length][2];
					for (int j=0;j<keys.length;j++)
					{
						_KfsConstants.MountList[j][0] = KXmlTools.getFileElement(strxml, keys[j]+"/MountPoint");
						_KfsConstants.MountList[j][1] = KXmlTools.getFileElement(strxml, keys[j]+"/PhysicalLocation");
					}
				}
			}
		}
		catch(Exception e)
		{
			KLog.error(e);
		}
	}

}
