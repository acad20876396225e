/*
 * Login security policy codes: 0 none, 1 and 2 as commented.
 */
package com.calrovik.publics;

public class LoginSecurityConstans 
{
	//安全策略
	public static final int Type_None = 0 ;
	public static final int Type_DestroyAlreadyLogin = 1 ;		//自动销毁已登录用户信息
	public static final int Type_ForbidLogin			= 2 ;		//禁止新用户再次进入
}
