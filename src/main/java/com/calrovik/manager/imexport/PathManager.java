/*
 * Turns an application path into physical storage paths. It prefixes PublicFileSpace, picks the
 * entry in _KfsConstants.MountList whose mount point covers the result, and rebuilds the path
 * under that partition's physical location in the contents, contents.versions or contents.info
 * tree. Each public method returns "" when no partition matches.
 */
package com.calrovik.manager.imexport;

public class PathManager
{
	// 根据分区编号，返回挂载点
	private static String getMountPointByPartion(int partion)
	{
		return _KfsConstants.MountList[partion][0];
	}
	
	// 根据分区编号，返回物理路径
	private static String getPhysicalLocationByPartion(int partion)
	{
		return _KfsConstants.MountList[partion][1];
	}

	// 根据文件的实际路径，返回相对于所在挂载点的路径
	private static String getRelativeLocation(String realpath)
	{
		int partion=getPartionNumber(realpath);
		
		if (partion<0) return "";
		
		// A path equal to its own mount point maps to "", so the result is the bare tree root such
		// as ".../contents".
		if (realpath.equals(getMountPointByPartion(partion))) return "";
		
		// Under the root mount "/" the whole path is kept, because cutting off "/" would drop the
		// leading separator. For example "/a/b" stays "/a/b", while under "/data" the path
		// "/data/a/b" becomes "/a/b".
		if (isRootPartion(partion))
		{
			return realpath;
		}
		else
		{
			return realpath.substring(getMountPointByPartion(partion).length());
		}
	}

	// 是否是根分区
	private static boolean isRootPartion(int partion)
	{
		return getMountPointByPartion(partion).equals("/");
	}

	// 根据文件实际路径，返回所在分区编号
	private static int getPartionNumber(String realpath)
	{
		int result=-1;
		int pathlength=-1;
		// The longest matching mount point wins; for example with "/" and "/data", "/data/a" picks
		// "/data"; -1 means no match. The match must end at a path separator, so "/data" does not
		// match "/database".
		for (int i=0;i<_KfsConstants.MountList.length;i++)
		{
			String mp=getMountPointByPartion(i);
			if ((realpath.equals(mp) || realpath.startsWith(mp.endsWith("/") ? mp : mp+"/")) && pathlength < mp.length())
			{
				pathlength = getMountPointByPartion(i).length(); 
				result = i;
			}
		}
		return result;
	}

	// 根据相对应用路径，返回文件主体资源路径
	public static String getContent(String path)
	{
		String realpath=_KfsConstants.PublicFileSpace+path;
		
		int partion=getPartionNumber(realpath);
		
		if (partion<0) return "";
		
		return getPhysicalLocationByPartion(partion)+"/"+"contents"+getRelativeLocation(realpath);
	}
	
	// 根据相对应用路径，返回文件版本资源的地址
	public static String getVersionContent(String path)
	{
		String realpath=_KfsConstants.PublicFileSpace+path;
		
		int partion=getPartionNumber(realpath);
		
		if (partion<0) return "";
		
		return getPhysicalLocationByPartion(partion)+"/"+"contents.versions"+getRelativeLocation(realpath);
	}
	
	// 根据相对应用路径，返回文件信息资源的位置
	public static String getInfoFile(String path)
	{
		String realpath=_KfsConstants.PublicFileSpace+path;
		
		int partion=getPartionNumber(realpath);
		
		if (partion<0) return "";
		
		// For example, mount point "/data" at physical location "/disk1" and real path
		// "/data/x/y.doc" give "/disk1/contents.info/x/y.doc.ks_xml".
		return getPhysicalLocationByPartion(partion)+"/"+"contents.info"+getRelativeLocation(realpath)+".ks_xml";
	}
}
