/*
 * Defines permission codes: ten single-bit base permission types, eight filter scopes and the
 * parameter keys of advance rules. The advance-rule keys Tx_FileType and Tx_Category reuse the
 * text of ViewConstants.Type_FileType and Type_FileCategory. Changing one of those strings leaves
 * the other as it was.
 */
package com.calrovik.publics;

public class PermissionConstants
{
    /**************************************************************************************************************************************************************
     * 权限定义
     **************************************************************************************************************************************************************/
    /***************************************************************************************** 基本权限项定义 */
    // 基本权限类型定义
	public static final int Type_Visible = 1;
	/**
	 * Type values double from 1 to 512, so any set of them fits in one int, and every type
	 * together is 1023.
	 */
	public static final int Type_CreateDir = 2;
	public static final int Type_CreateFile = 4;
	public static final int Type_PreviewFile = 8;
	public static final int Type_PrintFile = 16;
	public static final int Type_DownloadFile = 32;
	public static final int Type_ModifyFile = 64;
	public static final int Type_DeleteFile = 128;
	public static final int Type_ModifyPermission = 256;
	public static final int Type_FullControl = 512;
	
	// 基本权限过滤范围
	public static final int Scope_SelfFile = 0;
	/**
	 * Scopes are consecutive numbers 0 to 7, not bits, so they can't be OR-ed together. For
	 * example, 1 | 2 gives 3, which is already Scope_SelfFoldAndChildFold.
	 */
	public static final int Scope_SelfFold = 1;
	public static final int Scope_All = 2;
	public static final int Scope_SelfFoldAndChildFold = 3;
	public static final int Scope_SelfFoldAndChildFile = 4;
	public static final int Scope_ChildAll = 5;
	public static final int Scope_ChildFold = 6;
	public static final int Scope_ChildFile = 7;
	
    /***************************************************************************************** 高阶权限项定义 */
	// 文件名匹配
	public static final String AdvanceRuleParaKey_FileName = "Tx_FileName"; 
	
	// 文件类型匹配
	public static final String AdvanceRuleParaKey_FileType = "Tx_FileType";
	
    // 创建者
	public static final String AdvanceRuleParaKey_UserIsCreator = "B_UserIsCreator";
	
	// 是否不在某用户范围内
	public static final String AdvanceRuleParaKey_NotInUsers = "Tx_NotInUsers";
	
	// 是否在某分类范围内
	public static final String AdvanceRuleParaKey_FileCategory = "Tx_Category";
	
	// 到期时间匹配
	public static final String AdvanceRuleParaKey_ExpirationDate = "Dt_ExpirationDate";
	
	// 分类属性匹配
	public static final String AdvanceRuleParaKey_CategoryProperty = "Tx_CategoryProperty";
	
	// 用户范围匹配
	public static final String AdvanceRuleParaKey_UserScope = "Pk_UserIds";
}
