/*
 * Stand-in for the product's licence component (com.calrovik.bus.core.SnManager: hardware dongle,
 * machine code, activation code and the limits of a serial), which is not in this repo and which
 * the register pages reach by reflection. It always refuses: there is no dongle, the machine code
 * is this host's name, no activation code ever matches, and no serial is verified, so it grants
 * no modules and no limits. No licence algorithm is reproduced. Only the members the pages call.
 */
package com.calrovik.bus.core;

import java.net.InetAddress;

public class SnManager {

	// 没有加密狗
	public static String getDog() {
		return null;
	}

	// 机器码: 本机名
	public static String getLocalCode() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return InetAddress.getLoopbackAddress().getHostName();
		}
	}

	// 没有激活码与之相符
	public static String computeActiveCode(String sn, String machineCode) {
		return null;
	}

	public static String[] getIllegalModels(String sn) throws Exception {
		throw refuse(sn);
	}

	public static Integer getMaxTotalUser(String sn) throws Exception {
		throw refuse(sn);
	}

	public static Integer getMaxConcurrentUser(String sn) throws Exception {
		throw refuse(sn);
	}

	public static Integer getMaxUseDay(String sn) throws Exception {
		throw refuse(sn);
	}

	private static Exception refuse(String sn) {
		return new Exception("序列号无法验证: " + sn);
	}
}
