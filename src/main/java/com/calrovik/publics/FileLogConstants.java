/*
 * Integer codes for types of file operation log entries, with 0 for other operations.
 */
package com.calrovik.publics;

//文件操作日志类型
public class FileLogConstants {
	/**
	 * The numbers are not contiguous: 18, 24 and 25 are not assigned here, and new types must not
	 * reuse a number that is already assigned.
	 */
	public static final int Other 				= 0 ;
	public static final int CreateFile 			= 1 ;
	public static final int CreateDir 			= 2 ;
	public static final int DeleteFile 			= 3 ;
	public static final int DeleteDir 			= 4 ;
	public static final int ModifyFile 			= 5 ;
	public static final int DownFile 			= 6 ;
	public static final int MoveFile 			= 7 ;
	public static final int RenameFile 			= 8 ;
	public static final int RenameDir 			= 9 ;
	public static final int DownFileVersion 	= 10 ;
	public static final int ModifyVersion 		= 11 ;
	public static final int RollbackVersion 	= 12 ;
	public static final int AddPermission 		= 13 ;
	public static final int UpdatePermission 	= 14 ;
	public static final int DeletePermission 	= 15 ;
	public static final int FileCheckOut 		= 16 ;
	public static final int FileCheckIn 		= 17 ;
	/**
	 * The code jumps from 17 to 19.
	 */
	public static final int FileRelease 		= 19 ;
	public static final int FileSignIn 			= 20 ;
	public static final int UpdateFileMeta 		= 21 ;
	public static final int SetVersionDesc 		= 22 ;
	public static final int FileStatus 			= 23 ;
	public static final int PreviewFile 		= 26 ;
	public static final int PrintFile 			= 27 ;
	public static final int CategoryProperty 	= 28 ;
	public static final int FileLinkFlagRead 	= 29 ;
	public static final int Attachment 			= 30 ;
	public static final int DeleteVersion 		= 31 ;
}
