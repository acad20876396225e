/*
 * Wraps a file input stream and counts the bytes read, closing itself at end of stream or once the
 * count reaches the file size measured at construction. Every open instance is registered under a
 * random id in a shared static map; a daemon thread scans that map every ten minutes and closes
 * streams whose last recorded access is over two minutes old. Closing swaps the wrapped stream for
 * ClosedInputStream and removes the map entry, and does nothing on a second call.
 */
package com.calrovik.commons.utils;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

class LocalIpnutStream extends FilterInputStream {

	private static ConcurrentHashMap Map_InputStreams = new ConcurrentHashMap();
	/**
	 * Both values are in milliseconds: 600000 between scans, 120000 allowed idle.
	 */
	private static final int StreamCheckPeriod = 10*60*1000;
	private static final int StreamMaxIdleTime = 2*60*1000;
	private static ScheduledExecutorService Executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}
	});

	static {
			Executor.scheduleWithFixedDelay(new Runnable() {
				public void run() {
					// The map's iterator is weakly consistent, so entries removed by close during
					// the scan do not raise ConcurrentModificationException; a failure on one
					// entry is logged and the scan goes on.
					Iterator it = Map_InputStreams.entrySet().iterator();
					while (it.hasNext()) {
						String filepath = "";
						try {
							Map.Entry entry = (Map.Entry) it.next();
							String key = (String) entry.getKey();
							LocalIpnutStream stream = (LocalIpnutStream) entry.getValue();
							if(stream != null)
								filepath = stream.getFilePath();
							if(stream == null || stream.isClosed())
								Map_InputStreams.remove(key);
							else {
								if ((System.currentTimeMillis() - stream.getLastAccessTime()) > StreamMaxIdleTime){
									stream.close();
									Map_InputStreams.remove(key);
								}
							}
						} catch (Exception e) {
							KLog.error(e, new String[] { filepath });
						}
					}
				}
			}, 0L, StreamCheckPeriod, TimeUnit.MILLISECONDS);
	}
	private String m_StreamId = "";
	private String m_FilePath = "";
	private long m_TotalLength = 0;
	private long m_ReadedLength = 0;
	private long m_MarkedLength = 0;
	private long m_LastAccessTime = 0;
	private boolean m_isClosed = false;

	public String getFilePath() {
		return m_FilePath;
	}

	public long getLastAccessTime() {
		return m_LastAccessTime;
	}

	public boolean isClosed() {
		return m_isClosed;
	}

	public LocalIpnutStream(String fileName) throws IOException {
		super(new FileInputStream(fileName));
		if (in == null)
			throw new IOException("File not exist: " + fileName);
		m_FilePath = fileName;
		m_TotalLength = KFileTools.getFileSize(fileName);
		m_LastAccessTime = System.currentTimeMillis();
		m_StreamId = KStringTools.getRandomId();
		Map_InputStreams.put(m_StreamId, this);
	}

	public int read() throws IOException {
		beforeRead(1);
		int result = in.read();
		// Maps a byte read to a count of 1 and end of stream to -1, which makes afterRead close
		// the stream.
		afterRead(result != -1 ? 1 : -1);
		return result;
	}

	public int read(byte b[]) throws IOException {
		beforeRead(b != null ? b.length : 0);
		int result = in.read(b);
		afterRead(result);
		return result;
	}

	public int read(byte b[], int off, int len) throws IOException {
		beforeRead(len);
		int result = in.read(b, off, len);
		afterRead(result);
		return result;
	}

	public long skip(long n) throws IOException {
		long skipped = in.skip(n);
		// The count grows but afterRead is not called, so skipping to the end does not close the
		// stream.
		m_ReadedLength += skipped;
		return skipped;
	}

	public int available() throws IOException {
		return super.available();
	}

	public void close() throws IOException {
		if (!m_isClosed) {
			m_isClosed = true;
			in.close();
			in = new ClosedInputStream();
			Map_InputStreams.remove(m_StreamId);
		}
	}

	public synchronized void mark(int readlimit) {
		in.mark(readlimit);
		m_MarkedLength = m_ReadedLength;
	}

	public synchronized void reset() throws IOException {
		in.reset();
		m_ReadedLength = m_MarkedLength;
	}

	public boolean markSupported() {
		return in.markSupported();
	}

	int index = 0;

	/**
	 * Access time is refreshed only once more than 1024 bytes have been requested since the last
	 * refresh: three read(byte[512]) calls reach 1536 on the third, which updates the time and
	 * resets the counter to 0.
	 */
	protected void beforeRead(int n) throws IOException {
		index += n;
		if(index > 1024) {
			m_LastAccessTime = System.currentTimeMillis();
			index = 0;
		}

	}

	protected void afterRead(int n) throws IOException {
		if (n > 0){
			m_ReadedLength += n;
		}
		// Reaching the file size closes the stream right after the last byte, without waiting for
		// a read that returns -1.
		if (n == -1 || m_ReadedLength == m_TotalLength) {
			close();
		}
	}

	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

}
