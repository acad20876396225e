/*
 * Defines string codes for file views: the view modules, the column types a view can show, sort
 * rules, the action run on a double click in the file list, and the list display models.
 * Everything here is a constant, and the strings are the identifiers themselves.
 */
package com.calrovik.publics;

public class ViewConstants
{
    /*****************************************************************************************************
     * 视图列定义
     *****************************************************************************************************/
    // 视图模块定义
    public static final String ViewModel_File = "File";
    public static final String ViewModel_Category = "Category";
    public static final String ViewModel_Search = "Search";
    
    // 列类型定义
    public static final String Type_Name = "Tx_Name";
    public static final String Type_FileType = "Tx_FileType";
	public static final String Type_Location = "Tx_Location";
	public static final String Type_FileId = "Pk_FileId";
	public static final String Type_CreateTime = "Dt_CreateTime";
	public static final String Type_CreateUser = "Pk_CreateUser";
	public static final String Type_ModifyTime = "Dt_ModifyTime";
	public static final String Type_ModifyUser = "Pk_ModifyUser";
    public static final String Type_Size = "Do_Size";
	public static final String Type_Version = "Tx_Version";
	public static final String Type_Permission = "Tx_Permission";
    public static final String Type_FileStatus = "I_FileStatus"; 
    public static final String  Type_CheckoutStatus = "I_CheckoutStatus";
    public static final String  Type_FileCategory = "Tx_Category";
    public static final String  Type_FileProperty = "Tx_Property";
    public static final String  Type_FileMeta = "Tx_Meta";

    /*****************************************************************************************************
     * 视图类型定义
     *****************************************************************************************************/
    // 排序规则定义
    public static final String  SortType_Name = "SortByName";
    public static final String  SortType_Type = "SortByType";
    public static final String  SortType_Size = "SortBySize";
    public static final String  SortType_CreateUser = "SortByCreateUser";
    public static final String  SortType_ModifyTime = "SortByModifyTime";

    /*****************************************************************************************************
     * 文件列表双击动作定义
     *****************************************************************************************************/
    public static final String  Dbclick_Operation_Detail = "Detail";
    public static final String  Dbclick_Operation_Preview = "Preview";
    public static final String  Dbclick_Operation_Download = "Download";
    public static final String  Dbclick_Operation_DownloadOpen = "DownloadOpen";
    public static final String  Dbclick_Operation_CheckOutModify = "CheckOutModify";
    /**
     * The value is RemoteModify, without Office, so compare against the constant or that exact
     * text.
     */
    public static final String  Dbclick_Operation_OfficeRemoteModify = "RemoteModify";
    
    /*****************************************************************************************************
     * 文件列表Model类型定义
     *****************************************************************************************************/
    public static final String FileListModel_Icon = "Icon";
    /**
     * The list model value is lower case while Icon is capitalised, and String.equals tells them
     * apart by case.
     */
    public static final String FileListModel_List = "list";
}
