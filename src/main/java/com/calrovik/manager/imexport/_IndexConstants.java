/*
 * Holds a shared, mutable directory path that stays empty until something sets it.
 */
package com.calrovik.manager.imexport;

/**
 * 索引恢复参数: 索引服务未写入成功的数据文件所在目录(IndexRoot/RECOVER_INDEX_DATA), 由PageOfFileInfo从索引服务的server.xml读入
 */
public class _IndexConstants {
	public static String FAILDATA_FILEROOTPATH = "";
}
