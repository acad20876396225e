/*
 * String constants for rule-driven file automation: event types that trigger a rule, condition
 * types with their parameter keys, action types with their parameter keys, and the tokens of a
 * placeholder and function syntax for building names and paths. Values are compared as exact
 * strings, so the prefixes and spelling inside each value must match stored data exactly.
 */
package com.calrovik.publics;

public class ActionConstants 
{	
    /**
     * Each event value is identical to its constant's name, so renaming a constant must not change
     * the value.
     */
    public static final String EventType_OnAfterCreateFile	       = "EventType_OnAfterCreateFile"; 
    public static final String EventType_OnAfterModifyFile	       = "EventType_OnAfterModifyFile";  
    public static final String EventType_OnAfterModifyProp	       = "EventType_OnAfterModifyProp"; 
    public static final String EventType_OnAfterRenameOrMoveFile   = "EventType_OnAfterRenameOrMoveFile";
    public static final String EventType_OnAfterDeleteFile	       = "EventType_OnAfterDeleteFile";
	
	/**
	 * Condition types; each is paired with a ConditionParam key that holds its argument, except
	 * CreatorOnly, which has none here.
	 */
	public static final String ConditionType_DirScope	      = "ConditionType_DirScope" ;   
	public static final String ConditionType_UserScope	      = "ConditionType_UserScope";   
	public static final String ConditionType_CreatorOnly	  = "ConditionType_CreatorOnly"; 
	public static final String ConditionType_FileName		  = "ConditionType_FileName";  
	public static final String ConditionType_FileType	      = "ConditionType_FileType";     
	/**
	 * The value keeps the same spelling as the name, so stored rules must contain
	 * "ConditionType_FileCategoty" exactly.
	 */
	public static final String ConditionType_FileCategoty	  = "ConditionType_FileCategoty"; 
	
	/**
	 * Parameter keys for conditions; the value prefix, such as "Tx_", is part of the key.
	 */
	public static final String ConditionParam_ConditinType	  = "Tx_ConditionType";
	public static final String ConditionParam_DirScope		  = "Tx_DirScope";
	public static final String ConditionParam_UserScope		  = "Tx_UserScope";
	/**
	 * Same value as ActionParam_FileName, so a single parameter map cannot hold a condition file
	 * name and an action file name separately.
	 */
	public static final String ConditionParam_FileName		  = "Tx_FileName";
	public static final String ConditionParam_FileType	      = "Tx_FileType";
	/**
	 * The value "Tx_Category" does not follow the constant's name; it equals
	 * CategoryConstants.XmlMapKey_Category.
	 */
	public static final String ConditionParam_FileCategoty	  = "Tx_Category";
	
	/**
	 * Action type identifiers, each equal to its constant's name, which select the action to run.
	 */
	public static final String ActionType_CreateDir		= "ActionType_CreateDir" ;
	public static final String ActionType_CopyFile			= "ActionType_CopyFile" ;
	public static final String ActionType_MoveFile			= "ActionType_MoveFile" ;
	public static final String ActionType_DeleteFile 		= "ActionType_DeleteFile" ;
	public static final String ActionType_RenameFile		= "ActionType_RenameFile" ;
	public static final String ActionType_SetFileStatus     = "ActionType_SetFileStatus" ;
	public static final String ActionType_AddFileCategory 	= "ActionType_AddFileCategory" ;
	public static final String ActionType_SetFileMeta 		= "ActionType_SetFileMeta" ;
	public static final String ActionType_SetFileProperty 	= "ActionType_SetFileProperty" ;
	public static final String ActionType_AddPermissionRule = "ActionType_AddPermissionRule" ;
	public static final String ActionType_CheckoutFile		= "ActionType_CheckoutFile" ;
	public static final String ActionType_CheckinFile       = "ActionType_CheckinFile" ;
	public static final String ActionType_SendMessage       = "ActionType_SendMessage" ;
	public static final String ActionType_ReleaseFile       = "ActionType_ReleaseFile" ;
	public static final String ActionType_RecommendFile 	= "ActionType_RecommendFile" ;
	public static final String ActionType_AttachmentToNewFile			= "ActionType_AttachmentToNewFile" ;
	public static final String ActionType_AttachmentToNewVersion 		= "ActionType_AttachmentToNewVersion" ;
	public static final String ActionType_AttachmentListToDir 			= "ActionType_AttachmentListToDir" ;
	public static final String ActionType_LinkProcessAndFile			= "ActionType_LinkProcessAndFile" ;
	public static final String ActionType_DeleteAttachment 				= "ActionType_DeleteAttachment" ;
	public static final String ActionType_DeleteAttachmentList			= "ActionType_DeleteAttachmentList" ;
	public static final String ActionType_LaunchProcess 				= "ActionType_LaunchProcess" ;
	public static final String ActionType_FileLink			    		= "ActionType_FileLink" ;
	public static final String ActionType_AttachmentToFileAttachment 	= "ActionType_AttachmentToFileAttachment" ;
	public static final String ActionType_AttachmentListToFileAttachment= "ActionType_AttachmentListToFileAttachment" ;
	
	/**
	 * Keys under which an action's arguments are stored; only the value strings matter when
	 * reading or writing them.
	 */
	public static final String ActionParam_ActionType			= "Tx_ActionType";
	public static final String ActionParam_ActionName		    = "Tx_ActionName";
	public static final String ActionParam_ActionExecutor		= "Tx_ActionExecutor";
	/**
	 * "Tx_Path" is also the value of MessageConstants.MsgParameterKey_Tx_Path.
	 */
	public static final String ActionParam_Path     		    = "Tx_Path";
	public static final String ActionParam_SrcPath     		    = "Tx_SrcPath";
	public static final String ActionParam_DestPath     	    = "Tx_DestPath";
	public static final String ActionParam_DirPath     		    = "Tx_DirPath";
	public static final String ActionParam_FileName     		= "Tx_FileName";
	public static final String ActionParam_FileStatus 		    = "Tx_FileStatus";
	public static final String ActionParam_CategoryName 		= "Tx_CategoryName";
	public static final String ActionParam_PropertyName 		= "Tx_PropertyName";
	public static final String ActionParam_PropertyValue		= "Tx_PropertyValue";
	public static final String ActionParam_MetaName 			= "Tx_MetaName";
	public static final String ActionParam_MetaValue 			= "Tx_MetaValue";
	/**
	 * Same value as FoldStrategyConstants.ParameterKey_UserList for the user-list key below.
	 */
	public static final String ActionParam_UserId				= "Pk_UserId";
	public static final String ActionParam_UserList				= "Pk_UserList";
	public static final String ActionParam_PermissionValue		= "Tx_PermissionValue";
	public static final String ActionParam_PermissionRuleOnTop  = "B_PermissionRuleOnTop";
	public static final String ActionParam_PermissionExpireDate = "Dt_PermissionExpireDate";
	public static final String ActionParam_MessageTitle			= "Tx_MessageTitle";
	public static final String ActionParam_MessageContent 		= "Tx_MessageContent";
	public static final String ActionParam_Attachment 			= "Tx_Attachment";
	public static final String ActionParam_AttachmentList 		= "Tx_AttachmentList";
	public static final String ActionParam_ProcessId			= "Tx_ProcessId";
	public static final String ActionParam_ProcessTemplate 		= "Tx_ProcessTemplate";
	public static final String ActionParam_ProcessLauncher 		= "Pk_ProcessLauncher";
	public static final String ActionParam_ProcessLaunchDesc	= "Tx_ProcessLaunchDesc";
	public static final String ActionParam_ProcessLaunchFile 	= "Pk_ProcessLaunchFile";
	public static final String ActionParam_LinkProcessAndFile 	= "B_LinkProcessAndFile";
	public static final String ActionParam_ParentProcessId 		= "Pk_ParentProcessId";
	public static final String ActionParam_IsLinkParentProcess 			= "B_IsLinkParentProcess";
	/**
	 * The stored key is "Tx_ProcessDataNames", not a name derived from the constant.
	 */
	public static final String ActionParam_InheritParentProcessDatas 	= "Tx_ProcessDataNames";
	public static final String ActionParam_Desc		        	= "Tx_Desc";
	public static final String ActionParam_ReleaseNeedSign  	= "B_ReleaseNeedSign";
	public static final String ActionParam_ReleaseExpiredDay  	= "I_ReleaseExpiredDay";
	/**
	 * The key "B_IsReverseLink" differs from the constant's name.
	 */
	public static final String ActionParam_ReverseFileLink  	= "B_IsReverseLink";
	public static final String ActionParam_FileAttachmentDesc  	= "Tx_AttachmentDesc";
	
	/**
	 * Single-character delimiters; joining Param_StartChar, Param_User and Param_StopChar gives
	 * "{USER}".
	 */
	public static final String Param_StartChar	= "{";
	public static final String Param_StopChar	= "}";
	public static final String Func_StartChar	= "(";
	public static final String Func_StopChar	= ")";
	public static final String Param_User		= "USER";
	public static final String Param_Path		= "PATH";
	public static final String Param_FullName	= "FULLNAME";
	public static final String Param_NameOnly	= "NAMEONLY";
	public static final String Param_ExtOnly	= "EXTONLY";
	/**
	 * Same strings as the CategoryConstants date tokens YY, MM and DD.
	 */
	public static final String Param_Year		= "YY";
	public static final String Param_Month		= "MM";
	public static final String Param_Day		= "DD";

	/**
	 * Function names are upper case, like the placeholder names above.
	 */
	public static final String Func_GetFullName		= "GETFULLNAME";
	public static final String Func_GetNameOnly		= "GETNAMEONLY";
	public static final String Func_GetExtOnly		= "GETEXTONLY";
	public static final String Func_GetParentPath	= "GETPARENTPATH";
}
