/*
 * Empty stream that always reports end of data; its one shared instance holds no state.
 */
package com.calrovik.kfs.publics;

import java.io.InputStream;

class MyClosedInputStream extends InputStream {

	/** the singleton */
	public static final MyClosedInputStream CLOSED_INPUT_STREAM = new MyClosedInputStream();

	/** Returns -1 indicate end-of-file. */
	public int read() { return -1; } 
}
