package com.calrovik.manager.register;

/**
 * 功能模块管理的常量
 */
public class _Constant
{
	// 不能禁用的模块: models.xml中的基础模块(会话, 数据库, 用户, 文件中心)
	public static String[] MustEnabledModels = new String[] { "SessionModel", "DatabaseModel", "UserModel", "FileCenterModel" };
}
