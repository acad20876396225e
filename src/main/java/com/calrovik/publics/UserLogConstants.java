/*
 * Numbers user log types in tens by target: 1–3 for users, 11–13 for groups, 21–23 for roles, with
 * the last digit repeating create, delete and edit.
 */
package com.calrovik.publics;

public class UserLogConstants
{
    // 日志类型定义
	public static final int CreateUser = 1;
	public static final int DeleteUser = 2;
	public static final int EditUser = 3;
	
	public static final int CreateGroup = 11;
	public static final int DeleteGroup = 12;
	public static final int EditGroup = 13;
	
    public static final int CreateRole = 21;
    public static final int DeleteRole = 22;
    public static final int EditRole = 23;
}
