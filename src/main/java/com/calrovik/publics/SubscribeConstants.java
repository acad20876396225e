/*
 * Defines subscription trigger type codes and the placeholder tokens used in message text.
 */
package com.calrovik.publics;

public class SubscribeConstants
{
	// 订阅触发类型定义
	public static final String Type_AfterCreateFile = "Tx_AfterCreateFile";
	public static final String Type_AfterModifyFile = "Tx_AfterModifyFile";
	public static final String Type_AfterModifyCategoryProp = "Tx_AfterModifyCategoryProp";
	public static final String Type_AfterRenameFile = "Tx_AfterRenameFile";
	public static final String Type_AfterDeleteFile = "Tx_AfterDeleteFile";
	public static final String Type_FixedTimeAlert = "Tx_FixedTimeAlert";
	
	// 消息内容参数占位符标识
	public static final String Message_Param_USER = "{USER}";
	/**
	 * Each placeholder value includes its braces, so the time token is the six-character string
	 * {TIME}, not the bare word.
	 */
	public static final String Message_Param_TIME = "{TIME}";
	public static final String Message_Param_PATH = "{PATH}";
	public static final String Message_Param_TYPE = "{TYPE}";
	public static final String Message_Param_DETAIL = "{DETAIL}";
}
