/*
 * Integer codes for version-history entry types, for whether a release needs sign-off, and for
 * operations on pending releases. The groups overlap on 0 and 1.
 */
package com.calrovik.publics;

public class FileHistoryConstants
{
	public static final int Type_CreateFile				= 1;		//创建新文件
	public static final int Type_CreateVersion			= 2;		//创建新版本
	public static final int Type_WriteFile				= 3;		//覆盖当前版本
	public static final int Type_RollBackVersion		= 4;		//历史版本还原
	public static final int Type_DeleteHistoryVersion	= 5;		//删除版本
	
	public static final int ReleaseType_NeedSign 		= 1;		//发布成功但需要签收
	public static final int ReleaseType_NoSign 			= 0;		//发布成功不需要签收

	public static final int OperationType_Sign 			= 0;		//签收
	public static final int OperationType_Delete 		= 1;		//清除待签收发布信息
}
