/*
 * Builds stream ids as a fixed prefix plus a random id; isStreamId accepts any String starting
 * with that prefix, so both depend on StreamIdPrefix.
 */
package com.calrovik.applet.kabus;

import com.calrovik.commons.utils.KStringTools;

/**
 * 文件流标识: 作为参数的输入流以此标识上传, 返回值为此标识时从服务器下载
 */
public class KABusClientStreamManager {

	private static final String StreamIdPrefix = "KCBUS_STREAM_";

	public static String createStreamId() {
		return StreamIdPrefix + KStringTools.getRandomId();
	}

	public static boolean isStreamId(Object obj) {
		// Non-String values, including null, fail the instanceof test and give false.
		return obj instanceof String && ((String) obj).startsWith(StreamIdPrefix);
	}

}
