/*
 * File release states (expired 0, waiting for sign-off 1, released 2) and message minor types as
 * strings.
 */
package com.calrovik.publics;

public class FileReleaseConstants 
{
	public static final int Type_WaitSign = 1;
	public static final int Type_Released = 2;
	public static final int Type_Expired = 0;
	
	public static final String Msg_MinorType_Release = "1";
	public static final String Msg_MinorType_Sign = "2";
}
