/*
 * Defines the shared string constants of the program. Most are keys for request, transaction,
 * token, lock, event and database values, and each key's text is identical to its identifier. The
 * rest are fixed values for sync status, lock types, token types, transfer status, event types and
 * repository permission types. Every member is a public static final String, so callers only read
 * them and there is no state or call order to keep.
 */
package com.calrovik.kfs.publics;

public class ParamConstants {
	/**
	 * Each key's value is the identifier's own text. Changing a value therefore changes the key
	 * text seen by every reader and writer that uses the constant, even though the identifier
	 * stays the same.
	 */
	public static final String Http_URI					= "Http_URI";
	public static final String Http_Request				= "Http_Request";
	public static final String Http_Response			= "Http_Response";
	
	public static final String Tx_TransactionId			= "Tx_TransactionId";
	/**
	 * Tx_Path and Tx_FilePath are separate keys. A value stored under one is not found by code
	 * that reads the other.
	 */
	public static final String Tx_Path					= "Tx_Path";		//逻辑文件路径，FILEDIR=逻辑路径+文件名
	public static final String Tx_FilePath				= "Tx_FilePath";	//文件路径（包括文件名）
	public static final String Tx_DirPath				= "Tx_DirPath";
	public static final String Tx_Rename				= "Tx_Rename";
	public static final String Tx_MovePath				= "Tx_MovePath";
	public static final String Tx_FileBody				= "Tx_FileBody";
	/**
	 * The key names mix the prefixes Tx_, L_, B_ and DB_. The prefix is part of the key text
	 * itself, so code must use the constant rather than retyping the string.
	 */
	public static final String L_FileSize				= "L_FileSize";
	public static final String Tx_FileMD5				= "Tx_FileMD5";
	/**
	 * Versions are kept under this key. MinFileVersion at the end gives the lowest one as the
	 * String "1", not as a number.
	 */
	public static final String Tx_Version				= "Tx_Version";		//文件版本。有1,2,3,4。。。
	public static final String B_IsCreateFile			= "B_IsCreateFile";
	public static final String B_IsCreateVersion		= "B_IsCreateVersion";
	public static final String B_IsListSubDirs			= "B_IsListSubDirs";
	public static final String B_IsListSubFiles			= "B_IsListSubFiles";
	public static final String Tx_AttributeName			= "Tx_AttributeName";
	public static final String Tx_AttributeValue		= "Tx_AttributeValue";
	public static final String Tx_CacheLib				= "Tx_CacheLib";
	public static final String Tx_CacheKey				= "Tx_CacheKey";
	public static final String Tx_CacheValue			= "Tx_CacheValue";
	
	/**
	 * B_IsSyncInvoke and Tx_SyncServerList are separate keys. Setting one does not set the other.
	 */
	public static final String B_IsSyncInvoke			= "B_IsSyncInvoke";
	public static final String Tx_SyncServerList		= "Tx_SyncServerList";
	
	public static final String Tx_SyncSourceServer		= "Tx_SyncSourceServer";
	public static final String Tx_TokenId				= "Tx_TokenId";
	public static final String Tx_TokenType				= "Tx_TokenType";
	public static final String Tx_TokenUrl				= "Tx_TokenUrl";
	public static final String B_IsAutoToken			= "B_IsAutoToken";
	/**
	 * Source and destination token ids have their own keys, apart from Tx_TokenId. This lets one
	 * request carry both sides of a transfer at once.
	 */
	public static final String Tx_SrcTokenId			= "Tx_SrcTokenId";
	public static final String Tx_DestTokenId			= "Tx_DestTokenId";
	public static final String Tx_TokenCallbackUrl		= "Tx_TokenCallbackUrl";
	public static final String L_MaxIdleSecond			= "L_MaxIdleSecond";
	public static final String Tx_TransferId			= "Tx_TransferId";
	public static final String Tx_TransferNameServer	= "Tx_TransferNameServer";
	public static final String Tx_TransferDataServer	= "Tx_TransferDataServer";
	public static final String Tx_LockId				= "Tx_LockId";
	public static final String Tx_Locker				= "Tx_Locker";
	/**
	 * Tx_LockType is the key, and the LockType_ constants further down hold the texts "DIR",
	 * "WRITEFILE" and "READFILE".
	 */
	public static final String Tx_LockType				= "Tx_LockType";
	public static final String Tx_DataNumber			= "Tx_DataNumber";
	/**
	 * The Src/Dest variants repeat the DataNumber and DataServer keys, so one request can name
	 * both ends.
	 */
	public static final String Tx_SrcDataNumber			= "Tx_SrcDataNumber";
	public static final String Tx_DestDataNumber		= "Tx_DestDataNumber";
	public static final String Tx_DataServer			= "Tx_DataServer";
	public static final String Tx_SrcDataServer			= "Tx_SrcDataServer";
	public static final String Tx_DestDataServer		= "Tx_DestDataServer";
	
	public static final String Tx_EventBox				= "Tx_EventBox";
	public static final String Tx_EventId				= "Tx_EventId";
	
	public static final String DB_Connection			= "DB_Connection";
	public static final String DB_Sql					= "DB_Sql";
	public static final String DB_Params				= "DB_Params";
	
	public static final String Tx_ModelId				= "Tx_ModelId";
	public static final String Tx_MethodId				= "Tx_MethodId";
	public static final String Tx_Status				= "Tx_Status";
	public static final String Tx_ServerName			= "Tx_ServerName";
	//用户名
	public static final String Tx_Username				= "Tx_Username";
	public static final String Tx_OperationId			= "Tx_OperationId";
	public static final String Tx_OperationType			= "Tx_OperationType";
	public static final String Tx_Param					= "Tx_Param";
	public static final String Tx_PreferredDataServer	= "Tx_PreferredDataServer";
	public static final String Tx_XmlString				= "Tx_XmlString";
	public static final String L_Index					= "L_Index";
	public static final String Tx_ClientIp				= "Tx_ClientIp";
	public static final String Tx_ConfigFileName		= "Tx_ConfigFileName";
	public static final String Tx_ConfigFileBody		= "Tx_ConfigFileBody";
	public static final String L_LimitCount				= "L_LimitCount";
	public static final String Tx_LogId					= "Tx_LogId";
	public static final String L_StartTime				= "L_StartTime";
	public static final String L_StopTime				= "L_StopTime";
	
	//同步状态：初始化(第一次进行同步)
	public static final String ServerStatus_Sync_Init = "sync.init";
	//同步状态：运行正常
	public static final String ServerStatus_Sync_Normal = "sync.normal";
	//同步状态：同步中
	public static final String ServerStatus_Sync_Syncing = "sync.syncing";
	
	//锁类型：目录
	public static final String LockType_Dir = "DIR";
	//锁类型：写操作
	public static final String LockType_WriteFile = "WRITEFILE";
	//锁类型：读操作
	public static final String LockType_ReadFile = "READFILE";
	
	/**
	 * Token type values are lowercase, while the lock type values above are uppercase. With
	 * case-sensitive String.equals, "readfile" does not equal "READFILE", so one cannot stand in
	 * for the other.
	 */
	public static final String TokenType_CreateFile					= "createfile";
	public static final String TokenType_CreateVersion				= "createversion";
	public static final String TokenType_ModifyVersion				= "modifyversion";
	public static final String TokenType_ReadFile					= "readfile";
	
	/**
	 * The five transfer statuses are distinct lowercase strings. A given status string therefore
	 * matches at most one of these constants.
	 */
	public static final String TransferStatus_Wait					= "wait";
	public static final String TransferStatus_Transfer				= "transfer";
	public static final String TransferStatus_Success				= "success";
	public static final String TransferStatus_Failure				= "failure";
	public static final String TransferStatus_Expired				= "expired";
	
	//事件类型：创建目录
	public static final String EventType_CreateDir		= "CreateDir";
	//事件类型：删除目录
	public static final String EventType_DeleteDir		= "DeleteDir";
	//事件类型：重命名目录
	public static final String EventType_RenameDir		= "RenameDir";
	//事件类型：创建文件
	public static final String EventType_CreateFile		= "CreateFile";
	//事件类型：删除文件
	public static final String EventType_DeleteFile		= "DeleteFile";
	//事件类型：重命名文件
	public static final String EventType_RenameFile		= "RenameFile";
	//事件类型：移动文件
	public static final String EventType_MoveFile		= "MoveFile";
	//事件类型：上传版本
	public static final String EventType_CreateVersion	= "CreateVersion";
	//事件类型：修改版本
	public static final String EventType_ModifyVersion	= "ModifyVersion";
	//事件类型：删除版本
	public static final String EventType_RemoveVersion	= "RemoveVersion";
	//事件类型：下载文件
	public static final String EventType_DownloadFile	= "DownloadFile";
	//事件类型：设置文件属性
	public static final String EventType_SetAttribute	= "SetAttribute";
	
	
	//文件仓库权限类型：创建目录
	public static final String PermissionType_CreateDir		= "CreateDir";
	//文件仓库权限类型：删除目录
	public static final String PermissionType_DeleteDir		= "DeleteDir";
	//文件仓库权限类型：重命名目录
	public static final String PermissionType_RenameDir		= "RenameDir";
	//文件仓库权限类型：列出目录下的内容
	public static final String PermissionType_ListDir		= "ListDir";
	//文件仓库权限类型：创建文件
	public static final String PermissionType_CreateFile	= "CreateFile";
	//文件仓库权限类型：重命名文件
	public static final String PermissionType_RenameFile	= "RenameFile";
	//文件仓库权限类型：删除文件
	public static final String PermissionType_DeleteFile	= "DeleteFile";
	//文件仓库权限类型：创建版本
	public static final String PermissionType_CreateVersion	= "CreateVersion";
	//文件仓库权限类型：删除版本
	public static final String PermissionType_RemoveVersion	= "RemoveVersion";
	//文件仓库权限类型：下载文件
	public static final String PermissionType_DownloadFile	= "DownloadFile";
	//文件仓库权限类型：设置属性
	public static final String PermissionType_SetAttribute	= "SetAttribute";
	
	/**
	 * Because this is a String, compareTo orders "10" before "2"; numeric order needs parsing
	 * first, e.g. Integer.parseInt("10") is 10, which is greater than 2. Note also that each event
	 * type above shares its text with the permission of the same action (both CreateDir constants
	 * are "CreateDir"), so a bare string cannot tell which group it came from. MoveFile and
	 * ModifyVersion exist only as events, and ListDir only as a permission.
	 */
	public static final String MinFileVersion				= "1";
}
