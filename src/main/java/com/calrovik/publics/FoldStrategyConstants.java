/*
 * Folder strategy keys, parameter keys and version-control mode values. The key strings carry
 * prefixes such as "I_", "Tx_" and "Dt_" that are part of the key.
 */
package com.calrovik.publics;

public class FoldStrategyConstants 
{
	/**
	 * Strategy identifiers; each one's arguments are stored under the ParameterKey values below.
	 */
	public static final String Strategy_PermissionType 		= "I_PermissionType";
	public static final String Strategy_CreateIsManager 	= "Tx_CreateIsManager";
	public static final String Strategy_FoldSizeLimit 		= "Tx_FoldSizeLimit";	
	public static final String Strategy_AllowUpload 		= "Tx_AllowUpload";
	public static final String Strategy_UploadTime	 		= "Dt_UploadTime";
	public static final String Strategy_DownloadTime 		= "Dt_DownloadTime";
	public static final String Strategy_VersionControl 		= "Tx_VersionControl";
	
	/**
	 * "Pk_UserList" is also the value of ActionConstants.ActionParam_UserList.
	 */
	public static final String ParameterKey_UserList	 	= "Pk_UserList";
	public static final String ParameterKey_PermissionList	= "I_PermissionList";
	public static final String ParameterKey_MaxSize			= "Tx_MaxSize";
	public static final String ParameterKey_FileTypeList 	= "Tx_FileTypeList";
	public static final String ParameterKey_TimeStart	 	= "Tx_TimeStart";
	public static final String ParameterKey_TimeStop 		= "Tx_TimeStop";
	public static final String ParameterKey_VersionControlType = "Tx_VersionControlType";
	public static final String ParameterKey_MaximumVersions = "I_MaximumVersions";

	/**
	 * Allowed values for ParameterKey_VersionControlType; MaximumVersionLimited is paired with
	 * ParameterKey_MaximumVersions.
	 */
	public static final String ParameterValue_VersionControlType_OverwriteDisabled = "OverwriteDisabled";
	public static final String ParameterValue_VersionControlType_CreateVersionDisabled = "CreateVersionDisabled";
	public static final String ParameterValue_VersionControlType_MaximumVersionLimited = "MaximumVersionLimited";
	
}
