/*
 * Input stream wrapper that adds every positive result of the wrapped stream's read calls to
 * readSize, which getReadSize returns.
 */
package com.calrovik.applet.secretfile;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressMonitorInputStream extends FilterInputStream {
	
	//已读数据大小
	private long readSize = 0;
	
	public ProgressMonitorInputStream(InputStream inStream) throws IOException {
		super(inStream);
	}

	@Override
	public int read() throws IOException {
		int readsize = in.read();
		this.setReadSize(readsize);
		return readsize;
	}
	
	@Override
	public int read(byte[] b) throws IOException {
		int readsize = in.read(b);
		this.setReadSize(readsize);
		return readsize;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int readsize = in.read(b, off, len);
		this.setReadSize(readsize);
		return readsize;
	}

	/**
	 * Only positive results are added, so an end-of-stream -1 or a zero-length read leaves the
	 * total unchanged.
	 */
	public void setReadSize(int readsize){
		if(readsize > 0) this.readSize += readsize;
	}
	
	public long getReadSize(){
		return this.readSize;
	}
}
