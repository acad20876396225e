/*
 * Transfer status values used as lower-case strings: wait, transfer, success, failure and expired.
 */
package com.calrovik.publics;

public class KFSConstants 
{
	public static final String TransferStatus_Wait = "wait" ;
	public static final String TransferStatus_Transfer = "transfer" ;
	public static final String TransferStatus_Success = "success" ;
	public static final String TransferStatus_Failure = "failure" ;
	public static final String TransferStatus_Expired = "expired" ;
}
