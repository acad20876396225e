package com.calrovik.kfs.publics;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;

/**
 * Wraps a response body so that closing it, or reading to end of stream, also aborts the HTTP post
 * that produced it.
 */
public class KFS_DownloadInputStream extends FilterInputStream {

	private boolean m_isClosed = false;
	
	public boolean isClosed() {
		return m_isClosed;
	}

	private HttpPost m_HttpPost = null;
	
	public KFS_DownloadInputStream(InputStream in, HttpPost hp) throws IOException {
		super( in );
		
		m_HttpPost = hp;
	}
	

	/**
	 * Reads the next byte of data from this input stream. See the general
	 * contract of the <code>read</code> method of <code>InputStream</code>.
	 * <p>
	 * @return                     the next byte of data, or <code>-1</code> if
	 *                             the end of the stream is reached.
	 * @exception  IOException      if an I/O error occurs.
	 */
	public int read() throws IOException {
		beforeRead(1);
		int b = in.read();
		// A single-byte read reports 1, or -1 at end of stream, to afterRead.
		afterRead(b != -1 ? 1 : -1);
		return b;	
	}

	/**
	 * Reads up to <code>b.length</code> bytes of data from this input stream
	 * into an array of bytes.
	 * <p>
	 * This method simply performs <code>in.read(b)</code>.
	 * <p>
	 * @param      b   	the buffer into which the data is read.
	 * @return     the total number of bytes read into the buffer, or
	 *             <code>-1</code> is there is no more data because the end of
	 *             the stream has been reached.
	 * @exception  IOException if an I/O error occurs.
	 * @see        java.io.InputStream#read(byte[], int, int)
	 * @see        java.io.FilterInputStream#in
	 */
	public int read(byte[] b) throws IOException {
		// beforeRead receives the requested size, not the number of bytes actually read.
		beforeRead(b != null ? b.length : 0);
		int n = in.read(b);
		afterRead(n);
		return n;
	}

	/**
	 * Reads up to <code>len</code> bytes of data from this input stream into
	 * an array of bytes. This method blocks until some input is available.
	 * <p>
	 * @param      b     the buffer into which the data is read.
	 * @param      off   the start offset of the data.
	 * @param      len   the maximum number of bytes read.
	 * @return     the total number of bytes read into the buffer, or <code>-1</code>
	 *             if there is no more data because the end of the stream has been
	 *             reached.
	 * @exception  IOException      if an I/O error occurs.
	 * @see        java.io.InputStream#read()
	 * @see        java.io.FilterInputStream#in
	 */
	public int read(byte b[], int off, int len) throws IOException {
		// A zero-length read returns 0, which does not trigger close.
		beforeRead(len);
		int n = in.read(b, off, len);
		afterRead(n);
		return n;
	}

	/**
	 * Skips <code>n</code> bytes of input from this input stream. Fewer
	 * bytes might be skipped if the end of the input stream is reached.
	 * <p>
	 * This method simply performs <code>in.skip(n)</code>.
	 * <p>
	 * @param n	the number of bytes to be skipped.
	 * @return  the actual number of bytes skipped.
	 * @exception  IOException  if an I/O error occurs.
	 */
	public long skip(long n) throws IOException {
		// Skip bypasses the hooks, so reaching the end by skipping does not close the stream.
		return in.skip(n);
	}

	/**
	 * Returns the number of bytes that can be read from this input
	 * stream without blocking.
	 */
	public int available() throws IOException {
		// Returns 0 after close, because in has been replaced by the closed stream.
		return super.available();
	}

	/**
	 * Closes this input stream and releases any system resources 
	 * associated with the stream.
	 * <p>
	 * This 
	 * method performs <code>in.close()</code> and aborts the http post.
	 * <p>
	 * @exception  IOException  if an I/O error occurs.
	 */
	public void close() throws IOException {
		// Later calls from afterRead, finalize or the caller do nothing.
		if (!m_isClosed) {
			m_isClosed = true;
			// After this, in is swapped for an always-empty stream, so further reads return -1
			// instead of touching the released connection.
			in.close();
			in = MyClosedInputStream.CLOSED_INPUT_STREAM;
			if( m_HttpPost != null ) {
				// Abort drops the underlying connection instead of draining any unread body.
				m_HttpPost.abort();	// abort it!
			}
		}
	}


	/**
	 * Marks the current position in this input stream. A subsequent call to
	 * the <code>reset</code> method repositions this stream at the last marked
	 * position so that subsequent reads re-read the same bytes.
	 * <p>
	 * The <code>readlimit</code> arguments tells this input stream to
	 * allow that many bytes to be read before the mark position gets
	 * invalidated.
	 * <p>
	 * This 
	 * method simply performs <code>in.mark(readlimit)</code>.
	 *
	 * @param   readlimit   the maximum limit of bytes that can be read before
	 *			the mark position becomes invalid.
	 * @see     java.io.FilterInputStream#in
	 * @see     java.io.FilterInputStream#reset()
	 */
	public synchronized void mark(int readlimit) {
		in.mark(readlimit);
	}

	/**
	 * Repositions this stream to the position at the time the
	 * <code>mark</code> method was last called on this input stream.
	 * <p>
	 * This method
	 * simply performs <code>in.reset()</code>.
	 * <p>
	 * Stream marks are intended to be used in
	 * situations where you need to read ahead a little to see what's in
	 * the stream. Often this is most easily done by invoking some
	 * general parser. If the stream is of the type handled by the
	 * parser, it just chugs along happily. If the stream is not of
	 * that type, the parser should toss an exception when it fails.
	 * If this happens within readlimit bytes, it allows the outer
	 * code to reset the stream and try another parser.
	 *
	 * @exception  IOException  if the stream has not been marked or if the
	 *               mark has been invalidated.
	 * @see        java.io.FilterInputStream#in
	 * @see        java.io.FilterInputStream#mark(int)
	 */
	public synchronized void reset() throws IOException {
		// After close this throws, because the replacement stream has no mark support.
		in.reset();
	}

	/**
	 * Tests if this input stream supports the <code>mark</code> 
	 * and <code>reset</code> methods. Whether or not <code>mark</code> and 
	 * <code>reset</code> are supported
	 * is dependent upon the underlying input stream. This method
	 * simply performs <code>in.markSupported()</code>.
	 * <p>
	 * @return  <code>true</code> if this stream type supports the
	 *          <code>mark</code> and <code>reset</code> method; otherwise
	 *          <code>false</code>.
	 * @see     java.io.FilterInputStream#in
	 * @see     java.io.InputStream#mark(int)
	 * @see     java.io.InputStream#reset()
	 */
	public boolean markSupported() {
		return in.markSupported();
	}

	/**
	 * This method does not do anything by default.
	 */
	protected void beforeRead(int n) throws IOException {	}

	/**
	 * This method will check for EOF and close the stream if so.
	 * @param n number of bytes read
	 */
	protected void afterRead(int n) throws IOException {
		// Only -1 closes the stream; a 0 from a zero-length read does not.
		if (n == -1) {
			
			// if end of stream is reached, we close automatically stream
			close();
		}
	}

	
	/**
	 * try to close stream object at finalize
	 * @throws Throwable
	 */
    protected void finalize() throws Throwable {
    	// Releases the post if the caller never closed the stream; close() does nothing if it
    	// already ran.
    	close();	//make sure the input stream object be closed
		super.finalize();
    }

	
}
