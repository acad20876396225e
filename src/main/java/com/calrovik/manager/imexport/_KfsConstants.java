/*
 * Shared KFS settings: a mount table, the public file space path, and builders for per-version
 * XPath keys in file info documents.
 */
package com.calrovik.manager.imexport;

/**
 * KFS存储参数: 挂载表(KFSUtils从model-kfs.xml读入)及文件信息(.ks_xml)中各版本的XPath
 */
public class _KfsConstants {
	// 每行为{MountPoint, PhysicalLocation}
	public static String[][] MountList = new String[0][2];

	public static String PublicFileSpace = "/publicfile";

	/**
	 * For version "1" and key CreateTime this gives /Info/Versions/Version1/CreateTime.
	 */
	private static String Key_Version(String ver, String key) {
		return "/Info/Versions/Version" + ver + "/" + key;
	}

	public static String Key_Version_CreateTime(String ver) {
		return Key_Version(ver, "CreateTime");
	}

	public static String Key_Version_CreateUser(String ver) {
		return Key_Version(ver, "CreateUser");
	}

	public static String Key_Version_ModifyTime(String ver) {
		return Key_Version(ver, "ModifyTime");
	}

	public static String Key_Version_ModifyUser(String ver) {
		return Key_Version(ver, "ModifyUser");
	}
}
