/*
 * Input stream that runs the wrapped stream through RC4 in units of
 * kassandboxjni.KassandboxCryptUnit bytes. A fresh RC4 is keyed with the password for each unit,
 * so every unit starts the keystream from its beginning. read fills a unit-sized buffer,
 * transforms it and hands its bytes out across calls, with totalReadByte counting bytes fetched
 * and totalOffset bytes delivered.
 */
package com.calrovik.applet.secretfile;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RC4CryptInputStream extends FilterInputStream {
	
	private String cryptPassword = "";
	//当前缓存数据
	private byte[] currentBuffer = new byte[kassandboxjni.KassandboxCryptUnit];
	//读取总长度
	private int totalReadByte = 0;
	//位移量
	private int totalOffset = 0;
	
	public RC4CryptInputStream(InputStream inStream, String password) {
		super(inStream);
		this.cryptPassword = password;
	}

	@Override
	public int read() throws IOException {
		byte[] bytes = new byte[1];
		if(this.read(bytes) <= 0){
			return -1;
		}
		return bytes[0] & 0xFF;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return this.read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if(b == null) {
			throw new NullPointerException();
		}
		if(off < 0 || off > b.length
		 || len < 0 || (off + len) > b.length
		 || (off + len) < 0){
			throw new IndexOutOfBoundsException();
		}
		if(len == 0){
			return 0;
		}
		
		int totalreadcount = 0; //已经从缓存中读取到的数据长度
		boolean readEof = false; //是否已经到达数据尾部
		// Loops until len bytes are copied or the source ends; a new unit is fetched only when
		// totalReadByte equals totalOffset, meaning every cached byte has been delivered.
		while(totalreadcount < len && !readEof) {
			//如果缓存中的数据已经读完，重新填充缓存
			//fill buffer...
			if(this.totalReadByte == this.totalOffset) {
				int readByte = 0;
				//从底层数据流中读满缓存
				while(readByte < this.currentBuffer.length) {
					// Keeps reading until the unit is full, so only the final unit of the stream
					// can be short.
					int readlen = super.read(this.currentBuffer, readByte, this.currentBuffer.length - readByte);
					if(readlen < 0) {
						readEof = true;
						break;
					}
					readByte += readlen;
				}
				if(readByte > 0) this.totalReadByte += readByte;
				//将数据进行解密
				if(readByte > 0) {
					// A new RC4 per unit restarts the keystream, so each unit is transformed
					// independently of the others.
					RC4 rc4 = new RC4(this.cryptPassword);
					if(readByte == this.currentBuffer.length){
						byte[] decryptvalue = rc4.crypt(this.currentBuffer);
						for(int i = 0; i < readByte; i++) {
							this.currentBuffer[i] = decryptvalue[i];
						}		
					}else{
						byte[] tempwritevalue = new byte[readByte];
						for(int i = 0; i < readByte; i++) {
							tempwritevalue[i] = this.currentBuffer[i];
						}
						byte[] decryptvalue = rc4.crypt(tempwritevalue);
						for(int i = 0; i < readByte; i++) {
							this.currentBuffer[i] = decryptvalue[i];
						}
					}
				}
			}
			//buffer中没有多余的数据了，直接退出
			if(this.totalReadByte - this.totalOffset <= 0) {
				readEof = true;
				break;
			}
			//从缓存的位移位置开始读取数据...
			int cacheLen = this.totalReadByte - this.totalOffset;
			for(int i = 0; i < cacheLen && totalreadcount < len; i++) {
				// Indexing by totalOffset modulo the unit size works because every earlier unit
				// was full. For example, a 40-byte source gives units of 16, 16 and 8 bytes, and
				// offsets 32 to 39 read buffer slots 0 to 7.
				b[off + totalreadcount] = this.currentBuffer[this.totalOffset % kassandboxjni.KassandboxCryptUnit];
				totalreadcount ++;
				this.totalOffset ++;
			}
		}
		
		// -1 is returned only when the source has ended and nothing was copied in this call.
		if(readEof && totalreadcount == 0) return -1;
		return totalreadcount;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public long skip(long n) throws IOException {
		throw new IOException("not support skip method.");
	}

	/**
	 * With available reporting 0, skip throwing and mark unsupported, callers must read
	 * sequentially.
	 */
	@Override
	public int available() throws IOException {
		return 0;
	}

	@Override
	public void close() throws IOException {
		super.close();
	}
}
