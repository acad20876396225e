/*
 * Wraps a stream in a PushbackInputStream that can hold 4 bytes. On the first read or getEncoding
 * call it reads up to four bytes to look for a byte order mark. The mark's bytes are dropped and
 * the rest are pushed back, so reads start just after the mark, and the encoding falls back to the
 * default when there is no mark.
 */
package com.calrovik.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * 读取时跳过字节顺序标记(BOM); getEncoding给出BOM表示的编码, 没有BOM时给出默认编码
 */
class UnicodeInputStream extends InputStream {

	private final PushbackInputStream in;
	private final String defaultEnc;
	private String encoding;
	private boolean checked = false;

	UnicodeInputStream(InputStream in, String defaultEnc) {
		this.in = new PushbackInputStream(in, 4);
		this.defaultEnc = defaultEnc;
	}

	public String getEncoding() throws IOException {
		checkBom();
		return encoding;
	}

	private void checkBom() throws IOException {
		if (checked) {
			return;
		}
		// Set before reading, so the check runs only once even if the read throws.
		checked = true;
		byte[] b = new byte[4];
		int n = in.readNBytes(b, 0, 4);
		int bom;
		// The four-byte UTF-32 marks are tested before the two-byte UTF-16 ones because the
		// UTF-32LE mark begins with the UTF-16LE mark.
		if (n >= 4 && b[0] == 0 && b[1] == 0 && b[2] == (byte) 0xFE && b[3] == (byte) 0xFF) {
			encoding = "UTF-32BE";
			bom = 4;
		} else if (n >= 4 && b[0] == (byte) 0xFF && b[1] == (byte) 0xFE && b[2] == 0 && b[3] == 0) {
			encoding = "UTF-32LE";
			bom = 4;
		} else if (n >= 3 && b[0] == (byte) 0xEF && b[1] == (byte) 0xBB && b[2] == (byte) 0xBF) {
			encoding = "UTF-8";
			bom = 3;
		} else if (n >= 2 && b[0] == (byte) 0xFE && b[1] == (byte) 0xFF) {
			encoding = "UTF-16BE";
			bom = 2;
		} else if (n >= 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xFE) {
			encoding = "UTF-16LE";
			bom = 2;
		} else {
			encoding = defaultEnc;
			bom = 0;
		}
		// Pushes back only the bytes after the mark; when the stream holds fewer than four bytes,
		// n is the number actually read.
		if (n > bom) {
			in.unread(b, bom, n - bom);
		}
	}

	@Override
	public int read() throws IOException {
		checkBom();
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		checkBom();
		return in.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
