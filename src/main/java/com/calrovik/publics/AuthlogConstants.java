/*
 * Integer type codes for login (1) and logout (2) authentication log entries.
 */
package com.calrovik.publics;

public class AuthlogConstants 
{
	public static int Type_Login = 1;
	public static int Type_Logout = 2;
}
