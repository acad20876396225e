/*
 * Holds shared integer and string codes for the personal document area. These are single-bit share
 * permissions, numbered file and share log types, yes/no flags for signing and receipts, and
 * message minor types kept as strings. The class only declares values; nothing here reads or
 * checks them.
 */
package com.calrovik.publics;

public class MyDocumentConstants
{
    /**************************************************************************************************************************************************************
     * 共享文件权限定义
     **************************************************************************************************************************************************************/
	// 文件访问权限
	public static final int SharePermission_PreviewFile = 1;
	/**
	 * Each share permission is a distinct single bit, so several fit in one mask and each is
	 * tested with &. For example, preview plus download is 1 | 2 = 3, and 3 & 4 is 0, so modify is
	 * absent.
	 */
	public static final int SharePermission_DownloadFile = 2;
	public static final int SharePermission_ModifyFile = 4;
	public static final int SharePermission_CreateFile = 8;
	public static final int SharePermission_CreateDir = 16;
	/**
	 * 256 lies above the five lower bits, whose full mask is 31. These numbers differ from
	 * PermissionConstants, where 256 is Type_ModifyPermission and full control is 512, so the two
	 * sets can't be swapped.
	 */
	public static final int SharePermission_FullControl = 256;
	
    /**************************************************************************************************************************************************************
     * 操作日志信息定义
     **************************************************************************************************************************************************************/
    // 文件操作日志类型
	public static final int LogType_CreateFile = 1;
	public static final int LogType_ReadFile = 2;
	public static final int LogType_ReadVersion = 3;
	public static final int LogType_RenameFile = 4;
	public static final int LogType_WriteFile = 5;
	public static final int LogType_CreateVersion = 6;
	public static final int LogType_DeleteFile = 7;
	public static final int LogType_CreateDir = 8;
	public static final int LogType_RenameDir = 9;
	public static final int LogType_DeleteDir = 10;
	public static final int LogType_RollbackVersion = 11;
	public static final int LogType_PreviewFile = 12;
	public static final int LogType_PrintFile = 13;
	public static final int LogType_DeleteVersion = 14;
	
	// 文件共享操作日志类型
	public static final int LogType_ShareAdd = 21;
	/**
	 * Share log types begin at 21, which keeps them apart from the file log types 1 to 14.
	 */
	public static final int LogType_ShareDelete = 22;
	public static final int LogType_ShareSign = 23;
	public static final int LogType_ShareReceipt = 24;

    /**************************************************************************************************************************************************************
     * 消息相关参数
     **************************************************************************************************************************************************************/
    // 需要签收
	public static final int SignType_Yes = 1;
	public static final int SignType_No = 0;
	
	// 需要回执
	public static final int ReceiptType_Yes = 1;
	public static final int ReceiptType_No = 0;
	
    // 消息小类型
	public static final String Msg_MinorType_Share = "1";
	/**
	 * These codes are strings, so compare them with equals, not ==.
	 */
	public static final String Msg_MinorType_Sign = "2";
	public static final String Msg_MinorType_Receipt = "3";
}
