/*
 * Detects a text file's encoding with juniversalchardet and falls back to the default (UTF-8
 * unless a non-empty one is given) when nothing is detected or the JVM doesn't support the
 * detected name.
 */
package com.calrovik.service.transform.converter;

import java.io.File;
import java.nio.charset.Charset;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * 识别文本文件的编码; 识别不出或JVM不支持时返回默认编码
 */
public class CharsetDetect {

	private String defaultCharset = "UTF-8";

	public CharsetDetect(String defaultCharset) {
		if (defaultCharset != null && defaultCharset.length() > 0) {
			this.defaultCharset = defaultCharset;
		}
	}

	public String detectEncoding(String filePath) throws Exception {
		String encoding = UniversalDetector.detectCharset(new File(filePath));
		if (encoding == null || !Charset.isSupported(encoding)) {
			return defaultCharset;
		}
		return encoding;
	}
}
