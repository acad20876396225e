/*
 * Applet that makes a server-side file available on the local machine and opens it. init reads the
 * page parameters, opens the shared KABus session and derives the local workspace and target path.
 * start then works on a background thread: it compares the local copy's MD5 with the server's and
 * either opens it, downloads it, or asks the user what to do. That thread, doDownloadFile and
 * doShowLocalFilePath share m_LocalFilePath and may clear it, and m_LoadFinished lets page script
 * poll javascriptIsFinished until the thread has finished.
 */
package com.calrovik.applet.downloadopen;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

public class DownloadOpenApplet extends Applet {

	private String m_servername = "";
	private String m_BaseUrl = "";
	private String m_sessionid = "";
	private String m_userid = "";
	private String m_RemoteKassPath = "";
	private String m_RemoteKassFileVersion = "";
	private String m_LocalFilePath = "";
	/**
	 * Chooses public or personal file models for every server call; it stays true unless the
	 * AppletIsPublicFile parameter is non-empty.
	 */
	private boolean b_IsPublicFile = true;

	private boolean m_LoadFinished = false;

	private String m_LocalWorkSpace = "";
	/**
	 * Appended to the fallback workspace base when the server supplies no User.LocalDir, giving
	 * for example HOME plus "/KASSFILE".
	 */
	private String DefaultLocalDir = "/KASSFILE";

	@Override
	public void init() {
		m_userid = this.getParameter("AppletUserId");
		m_servername = this.getParameter("AppletServerName");
		m_BaseUrl = this.getParameter("AppletBaseUrl");
		m_sessionid = this.getParameter("AppletSessionId");
		m_RemoteKassPath = this.getParameter("AppletKassPath");
		m_RemoteKassFileVersion = this.getParameter("AppletKassFileVersion");

		String sIsPublic = this.getParameter("AppletIsPublicFile");
		if (sIsPublic != null && sIsPublic.length() > 0) {
			// Any non-empty value other than "true", in any letter case, makes the file personal.
			b_IsPublicFile = sIsPublic.equalsIgnoreCase("true");
		}

		// A failed session is only logged; later KABus calls then throw or fall back to their
		// defaults, and getLocalWorkSpace returns "", so the fallback below is used.
		try {
			KABus.openSession(m_userid, m_sessionid, m_servername, m_BaseUrl);
		} catch (Exception exp) {
			KALog.error(exp, m_userid, m_sessionid, m_servername, m_BaseUrl);
		}

		// Precedence is the server's User.LocalDir, then the parent of SystemRoot on Windows, then
		// HOME, then the bare default directory.
		m_LocalWorkSpace = KABus.getLocalWorkSpace();
		if (m_LocalWorkSpace == null || m_LocalWorkSpace.length() == 0) {
			if (KLocalTools.isWindowsOS()) {
				m_LocalWorkSpace = KStringTools.getParentPath(System.getenv("SystemRoot"));
				m_LocalWorkSpace += DefaultLocalDir;
			} else {
				String sHomePath = System.getenv("HOME");
				if (sHomePath != null && sHomePath.length() > 0) {
					m_LocalWorkSpace = sHomePath + DefaultLocalDir;
				} else {
					m_LocalWorkSpace = DefaultLocalDir;
				}
			}
		}

		// The remote path is mirrored under the workspace, e.g. workspace "/home/u/KASSFILE" plus
		// "/docs/a.txt" gives "/home/u/KASSFILE/docs/a.txt" before parsePath normalises it.
		m_LocalFilePath = m_LocalWorkSpace + m_RemoteKassPath;
		m_LocalFilePath = KStringTools.parsePath(m_LocalFilePath);
	}

	@Override
	public void start() {
		// Work runs on a separate thread so network calls and dialogs don't block the applet's
		// start call.
		Thread thread = new Thread(new Runnable() {
			public void run() {

				AccessController.doPrivileged(new PrivilegedAction<Object>() {
					public Object run() {

						// Rejects a remote path such as "/../../etc/x" that would resolve outside
						// the workspace; clearing the path also keeps it from being reported to
						// the page.
						if (!isInsideWorkSpace(m_LocalFilePath)) {
							KALog.error(new Exception("Invalid local path: " + m_LocalFilePath));
							m_LocalFilePath = "";
							return null;
						}

						if (KFileTools.isFile(m_LocalFilePath)) {
							String md5 = getKassMD5(m_RemoteKassPath, m_RemoteKassFileVersion);
							String tmd5 = "";
							try {
								tmd5 = KFileTools.getFileMD5(m_LocalFilePath);
							} catch (Exception exp) {
								KALog.error(exp, m_LocalFilePath);
							}

							// Matching checksums mean the local copy is the requested server
							// version, so it is opened without a prompt.
							if (md5.equals(tmd5)) {
								// 文件本地状态正常
								doOpenLocalFile(m_LocalFilePath);
								return null;
							}

							// Asks the server which version, if any, matches the local checksum,
							// so the dialog can show the local and server versions side by side.
							String sVer = getSameVersion(m_RemoteKassPath, tmd5);
							Object[] options = { KABus.getLang("v.overwritelocalfile"),
									KABus.getLang("v.openlocalfile"), KABus.getLang("v.downloadtootherdir"),
									KABus.getLang("v.viewlocaldir") };

							String sMsg = "";
							sMsg += KABus.getLang("v.localfileexist") + ":\r\n";
							sMsg += KLocalTools.parse2LocalPath(m_LocalFilePath) + "\r\n";
							sMsg += KABus.getLang("v.local+v.file+v.version") + ":";
							if (sVer == null || sVer.length() == 0) {
								sMsg += KABus.getLang("v.unknown") + "\r\n";
							} else {
								sMsg += sVer + "\r\n";
							}

							sMsg += KABus.getLang("v.server+v.file+v.version") + ":" + m_RemoteKassFileVersion;

							// The returned index follows the options array: 0 overwrite, 1 open
							// local, 2 download elsewhere, 3 show folder. Closing the dialog
							// yields -1, which takes no branch and leaves the path to be reported.
							int n = JOptionPane.showOptionDialog(null, sMsg,
									KABus.getLang("v.selectoperationtype"), JOptionPane.YES_NO_OPTION,
									JOptionPane.PLAIN_MESSAGE, null, options, options[0]);

							if (n == 0) {
								KALog.info("delete file: " + m_LocalFilePath);
								try {
									// A delete failure is only logged, and the download is still
									// attempted.
									KFileTools.deleteFile(m_LocalFilePath);
								} catch (Exception exp) {
									KALog.error(exp);
								}

								doDownloadFile(m_RemoteKassPath, m_LocalFilePath);
								doOpenLocalFile(m_LocalFilePath);
							} else if (n == 1) {
								doOpenLocalFile(m_LocalFilePath);
							} else if (n == 2) {
								KDialogTools.SetLanguage("SelectFolder", KABus.getLang("v.select+v.fold"));
								String sp = KDialogTools.SelectLocalFolder(null);

								if (sp != null && sp.length() > 0) {
									// The file keeps the name KStringTools.getName takes from the
									// remote path, placed inside the chosen folder.
									m_LocalFilePath = sp + "/" + KStringTools.getName(m_RemoteKassPath);
									m_LocalFilePath = KStringTools.parsePath(m_LocalFilePath);
									doDownloadFile(m_RemoteKassPath, m_LocalFilePath);
									doOpenLocalFile(m_LocalFilePath);
								} else {
									// A cancelled selection clears the path, so nothing is
									// reported to the page.
									m_LocalFilePath = "";
								}
							} else if (n == 3) {
								// 打开本地文件夹
								String sDir = KStringTools.getParentPath(m_LocalFilePath);
								KLocalTools.openExplorer(sDir);
							}
						} else {
							doDownloadFile(m_RemoteKassPath, m_LocalFilePath);
							doOpenLocalFile(m_LocalFilePath);
						}

						return null;
					}
				});

				// The path is empty here when validation, a failed download or a cancelled folder
				// selection cleared it.
				if (m_LocalFilePath != null && m_LocalFilePath.length() > 0) {
					doShowLocalFilePath(m_LocalFilePath);
				}

				// Set last, after the page has been told the path, so a true result from
				// javascriptIsFinished means the whole flow has ended.
				m_LoadFinished = true;
			}
		});
		thread.start();
	}

	@Override
	public void stop() {
	}

	@Override
	public void destroy() {
	}

	/**
	 * Page script polls this to learn when the background flow in start has finished.
	 */
	public boolean javascriptIsFinished() {
		return m_LoadFinished;
	}

	private boolean isInsideWorkSpace(String sFilePath) {
		try {
			String sBase = new File(m_LocalWorkSpace).getCanonicalPath();
			String sFile = new File(sFilePath).getCanonicalPath();
			// The trailing separator keeps a sibling such as "/home/u/KASSFILE2/a" from passing as
			// inside "/home/u/KASSFILE". Canonical paths resolve ".." and links before the
			// comparison, and the workspace directory itself does not pass.
			return sFile.startsWith(sBase.endsWith(File.separator) ? sBase : sBase + File.separator);
		} catch (IOException exp) {
			KALog.error(exp, sFilePath);
			// A path that cannot be resolved counts as outside the workspace.
			return false;
		}
	}

	/**
	 * Lets page script open the file again after loading has finished.
	 */
	public void javascriptOpenFile() {
		doOpenLocalFile(m_LocalFilePath);
	}

	public void doShowLocalFilePath(String sFilePath) {
		// Backslashes are doubled first, so the backslashes added later for quotes and line breaks
		// are not doubled again.
		String sLocalPath = sFilePath.replace("\\", "\\\\");
		if (KLocalTools.isWindowsOS()) {
			// The replacement string holds four backslashes, which the regex replacement turns
			// into two. "C:/a/b" thus becomes "C:\\a\\b" in the script, and the page receives
			// "C:\a\b".
			sLocalPath = sLocalPath.replaceAll("/", "\\\\\\\\");
		}
		// 转义单引号，避免破坏脚本字符串
		sLocalPath = sLocalPath.replace("'", "\\'");
		// Line breaks and the two Unicode line separators would end a JavaScript string literal,
		// so they are written as escapes.
		sLocalPath = sLocalPath.replace("\r", "\\r").replace("\n", "\\n");
		sLocalPath = sLocalPath.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");

		JSObject win = JSObject.getWindow(this);
		// The path is placed inside a single-quoted JavaScript literal, which relies on the
		// escaping above.
		win.eval("Applet_ShowLocalFilePath('" + sLocalPath + "')");
	}

	/**
	 * Returns the server's MD5 for the given path and version, or "" if the call fails.
	 */
	private String getKassMD5(String sKassPath, String sVersionId) {
		try {
			String sMD5 = "";
			if (b_IsPublicFile) {
				sMD5 = (String) KABus.invoke("PublicFileModel", "getVersionMD5", new Object[] { sKassPath, sVersionId });
			} else {
				sMD5 = (String) KABus.invoke("PersonalFileModel", "getVersionMD5", new Object[] { sKassPath, sVersionId });
			}

			return sMD5;
		} catch (Exception e) {
			KALog.error(e, String.valueOf(b_IsPublicFile), sKassPath, sVersionId);
		}
		return "";
	}

	/**
	 * Looks up the server file size, then asks the server which version matches that size and the
	 * local MD5. Returns "" on failure, which the dialog shows as unknown.
	 */
	private String getSameVersion(String sKassPath, String sLocalMD5) {
		try {
			String sVer = "";
			if (b_IsPublicFile) {
				long lSize = (Long) KABus.invoke("PublicFileModel", "getFileSize", new Object[] { sKassPath });
				sVer = (String) KABus.invoke("ClientFunctionsModel", "KCF_CheckLocalVersion",
						new Object[] { sKassPath, lSize, sLocalMD5 });
			} else {
				long lSize = (Long) KABus.invoke("PersonalFileModel", "getFileSize", new Object[] { sKassPath });
				sVer = (String) KABus.invoke("ClientFunctionsModel", "KCF_CheckMyDocumentLocalVersion",
						new Object[] { sKassPath, lSize, sLocalMD5 });
			}

			return sVer;
		} catch (Exception e) {
			KALog.error(e, String.valueOf(b_IsPublicFile), sKassPath, sLocalMD5);
		}

		return "";
	}

	/**
	 * Launches the file only when KFileTools.isFile accepts the path, so a download that left no
	 * file opens nothing.
	 */
	private static void doOpenLocalFile(final String filePath) {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {

				if (!KFileTools.isFile(filePath)) {
					return null;
				}

				KLocalTools.openLocalFile(filePath);

				return null;
			}
		});
	}

	private void doDownloadFile(final String KassPath, final String LocalPath) {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {

				try {
					if (!KFileTools.isDir(KStringTools.getParentPath(LocalPath))) {
						KFileTools.createDirs(KStringTools.getParentPath(LocalPath));

						// The second check turns a directory that still does not exist into an
						// exception.
						if (!KFileTools.isDir(KStringTools.getParentPath(LocalPath))) {
							throw new Exception("Can't create dir: " + KStringTools.getParentPath(LocalPath));
						}
					}

					KALog.info("download file: " + KassPath + " --> " + m_LocalFilePath);

					Exception ex = null;
					InputStream in = null;
					OutputStream os = null;
					try {
						if (b_IsPublicFile) {
							in = (InputStream) KABus.invoke("PublicFileModel", "readFile", new Object[] { KassPath });
						} else {
							in = (InputStream) KABus.invoke("PersonalFileModel", "readFile", new Object[] { KassPath });
						}

						os = KFileTools.getFileOutputStream(LocalPath);

						// Copies in 1024-byte chunks until read returns -1.
						byte[] buf = new byte[1024];
						int len = 0;
						while ((len = in.read(buf)) != -1) {
							os.write(buf, 0, len);
						}

					} catch (Exception e) {
						ex = e;
					} finally {
						if (in != null) {
							in.close();
						}

						if (os != null) {
							os.close();
						}
					}

					// A failure after the output file was opened deletes the partial file, then
					// rethrows to the outer catch.
					if (ex != null) {
						if (os != null) {
							KFileTools.deleteFile(LocalPath);
						}
						throw ex;
					}
				} catch (Exception exp) {
					KALog.error(exp);
					// Clearing the path keeps start from reporting it to the page.
					m_LocalFilePath = "";
				}

				return null;
			}
		});
	}
}
