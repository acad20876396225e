/*
 * Message type names, read status codes, subscription notice types, parameter keys and storage
 * paths for messages. The message type names are not final, so they can be reassigned at run time.
 */
package com.calrovik.publics;

public class MessageConstants 
{
	//消息类型
	public static String MessageType_Workflow 			= "Workflow" ;
	public static String MessageType_Subscribe			= "Subscribe" ;
	public static String MessageType_Broadcast			= "Broadcast" ;
	public static String MessageType_Release			= "Release" ;
	public static String MessageType_Recommend			= "Recommend" ;
	public static String MessageType_MyDocumentShare	= "MyDocumentShare" ;

	//消息状态
	public static final int Message_UnReadStatus			= 1 ;
	/**
	 * Unread is 1 and read is 2; 0 is not used.
	 */
	public static final int Message_ReadStatus			    = 2 ;

	//订阅通知消息类型
	public static final int Subscribe_NewFile			 			= 1;
	/**
	 * Subscription notice types are numbered from 1 to 5.
	 */
	public static final int Subscribe_ModifyFileContent	 		    = 2;
	public static final int Subscribe_ModifyFileAttribute	 		= 3;
	public static final int Subscribe_MoveFile			 			= 4;
	public static final int Subscribe_DeleteFile			 		= 5;	
	
	//Xml File Key   xml的KEY
	public static final String MsgParameterKey_Tx_Path			 	= "Tx_Path";
	/**
	 * "Pk_UserId" is also the value of ActionConstants.ActionParam_UserId.
	 */
	public static final String MsgParameterKey_Pk_UserId 		 	= "Pk_UserId";
	public static final String MsgParameterKey_Pk_Id 		     	= "Pk_Id";
	public static final String MsgParameterKey_Minor_Type 		 	= "I_MinorType";

	/**
	 * Service-side paths for notice system files and temporary message files.
	 */
	public static final String Message_NoticeSystemFilePath	 	    = "/MessageModel/Notice";
	public static final String Message_TempFilePath	 				= "/MessageModel/temp";
	
	
}
