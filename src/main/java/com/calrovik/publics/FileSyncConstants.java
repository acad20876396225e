/*
 * Text names for file sync log entry types: file creation, new version, overwrite, download and
 * local deletion.
 */
package com.calrovik.publics;

public class FileSyncConstants 
{
	public static final String LogType_CreateFile 		= "CreateFile";
	public static final String LogType_CreateVersion	= "CreateVersion";		
	public static final String LogType_WriteFile		= "WriteFile";		
	public static final String LogType_DownloadFile		= "DownloadFile";		
	public static final String LogType_DeleteLocal		= "DeleteLocal";		
}
