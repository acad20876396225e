/*
 * Names and codes for file and folder status rules: a clear-status marker, a code telling files
 * from folders, change-allowed flags, and the operation names a status can govern. The operation
 * names are not final, so they can be reassigned at run time.
 */
package com.calrovik.publics;

public class FileStatusConstants
{
	/*
	 * 文件状态名称常量
	 */ 
	//--------------------------------类型------------------------------------------------------
	public static final String Type_ClearStatus = "ClearStatus";
	
	/**
	 * Object kind codes: 1 for a folder, 2 for a file.
	 */
	public static final int Type_Fold = 1;
	public static final int Type_File = 2;
	
	/**
	 * 0 forbids a change and 1 allows it.
	 */
	public static final int Type_ForbidChange = 0;
	public static final int Type_AllowChange = 1;
	
	//--------------------------------文件状态------------------------------------------------------
	public static String Operation_Preview = "Preview"; 
	public static String Operation_Print = "Print";
	public static String Operation_Download = "Download";
	public static String Operation_ModifyVersion = "ModifyVersion";
	public static String Operation_CreateVersion = "CreateVersion";
	/**
	 * The value has a capital B ("RollBackVersion"), unlike the constant's name.
	 */
	public static String Operation_RollbackVersion = "RollBackVersion";
	public static String Operation_RenameFile = "RenameFile";
	public static String Operation_ModifyProperty = "ModifyProperty";
	public static String Operation_DeleteFile = "DeleteFile";

	//--------------------------------文件夹状态------------------------------------------------------
	public static String Operation_RenameFold = "RenameFold";
	public static String Operation_DeleteFold = "DeleteFold";
	/**
	 * The Sub* names cover operations on a folder's children, as opposed to the folder itself.
	 */
	public static String Operation_RenameSubFold = "RenameSubFold";
	public static String Operation_RenameSubFile = "RenameSubFile";
	public static String Operation_DeleteSubFile = "DeleteSubFile";
	public static String Operation_DeleteSubFold = "DeleteSubFold";
	public static String Operation_CreateSubFold = "CreateSubFold";
	public static String Operation_CreateSubFile = "CreateSubFile";	

}
