/*
 * Input stream that is always at its end: read() returns -1 every time.
 */
package com.calrovik.commons.utils;

import java.io.InputStream;

/**
 * 已关闭的输入流
 */
class ClosedInputStream extends InputStream {
	public static final ClosedInputStream CLOSED_INPUT_STREAM = new ClosedInputStream();

	public int read() {
		return -1;
	}
}
