/*
 * Adapts a RandomAccessFile to an InputStream that starts at a given offset. Each read seeks to
 * the stream's own currentPosition, under a lock on the file, so reads ignore where the file
 * pointer was left. Closing the stream closes the file.
 */
package com.calrovik.applet.breakpointupload;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class RandomAccessFileInputStream extends InputStream {

private RandomAccessFile file;

private long startPosition;

/**
 * Next byte offset to read; it advances by the bytes actually returned.
 */
private long currentPosition;

public RandomAccessFileInputStream(RandomAccessFile raf) throws IOException {
 file = raf;
 startPosition = 0;
 currentPosition = 0;
}
public RandomAccessFileInputStream(RandomAccessFile randomFile,long g_startPosition) {
	file = randomFile;
	 startPosition = g_startPosition;
	 currentPosition = g_startPosition;
}
	public long getPosition() {
	 return currentPosition;
	}

	public long getLengthRead() {
	 return currentPosition - startPosition;
	}

	public int available() {
	 long ll;
	
	try {
	 // Bytes left, clamped to Integer.MAX_VALUE. An IOException counts as nothing left, so reads
	 // then return -1.
	 ll = (file.length() - currentPosition);
	} catch (IOException e) {
	 return 0;
	}
	if (ll > Integer.MAX_VALUE)
	 return Integer.MAX_VALUE;
	else
	 return (int) ll;
	}
	public void close() throws IOException {
	 file.close();
	}

	public int read() throws IOException {
	 int ret = -1;
	
	synchronized (file) {
	 // Seek and read run under the file's lock so another reader cannot move the pointer in
	 // between.
	 if (available() > 0) {
	  file.seek(currentPosition);
	  currentPosition++;
	  ret = file.read();
	 }
	}
	 return ret;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// len is clamped to the bytes left; with none left the method returns -1 to signal end of
		// stream.
		if (len > available()) {
			len = available();
			}
		int ret = -1;
		if (available() > 0) {
			synchronized (file) {
				file.seek(currentPosition);
				ret = file.read(b, off, len);
			}
		}
		if (ret > 0) {
			currentPosition += ret;
		}
		return ret;
	}

	public long skip(long i) {
	 // Skipping stops at the end of the file; the count actually skipped is returned.
	 long skipped = Math.min(i, available());
	 currentPosition += skipped;
	 return skipped;
	}
	    
}
