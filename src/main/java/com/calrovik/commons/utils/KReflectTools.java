/*
 * Calls a public static method found by class name, method name and exact parameter types, with
 * null as the target object.
 */
package com.calrovik.commons.utils;

/**
 * 反射工具
 */
public class KReflectTools {

	/**
	 * 调用类的静态方法; types和args为null时调用无参方法
	 */
	public static Object invoke(String className, String method, Class[] types, Object[] args) throws Exception {
		Class<?> c = Class.forName(className);
		return c.getMethod(method, types == null ? new Class[0] : types).invoke(null, args == null ? new Object[0] : args);
	}
}
