/*
 * Copies streams in 8 KB chunks and converts between strings and byte streams as UTF-8. CopyStream
 * flushes the output but closes neither stream.
 */
package com.calrovik.commons.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具, 字符串按UTF-8编码; 流由调用者关闭
 */
public class KStreamTools {

	public static void CopyStream(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int len;
		// read returns -1 only at end of stream, so the loop drains the whole input.
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		out.flush();
	}

	public static String Stream2String(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CopyStream(in, out);
		return out.toString("UTF-8");
	}

	public static InputStream String2Stream(String s) throws Exception {
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}
}
