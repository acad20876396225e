/*
 * Runs one batch file on a worker thread with cmd.exe /C, using the batch file's parent directory
 * as the working directory, and sets IsFinished when the run ends. A poller can read that flag
 * instead of joining the thread.
 */
package com.calrovik.service.transform.converter;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;

import java.io.File;
import java.io.InputStream;

class ConvertThread extends Thread {
	public String BatFile = "";
	public boolean IsFinished = false;

	/**
	 * 运行
	 */
	public void run() {
		if (BatFile == null || BatFile.length() == 0) {
			return;
		}

		try {
			// 执行脚本
			String parentPath = KStringTools.getParentPath(KStringTools.parsePath(BatFile));
			Process process = Runtime.getRuntime().exec("cmd.exe /C " + KStringTools.parsePath(BatFile).replaceAll("/", "\\\\"), null, new File(parentPath));
			InputStream log = process.getInputStream();

			// 等待执行完毕
			int readChar;
			// Standard output is read to its end before waitFor, so the child process cannot stall
			// on a full output pipe.
			while ((readChar = log.read()) != -1) {
			}
			log.close();
			process.waitFor();

		} catch (Exception e) {
			e.printStackTrace();
			KLog.error(e);
		} finally {
			// Set in finally, so a caller that polls this flag also sees it after an empty path is
			// skipped or an exception is logged.
			IsFinished = true;
		}
	}
}
