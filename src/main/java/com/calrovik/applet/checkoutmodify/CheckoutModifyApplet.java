/*
 * Prepares a local copy of a server file for editing and later sends it back, all driven by applet
 * parameters and page JavaScript. init opens a KABus session, picks a workspace root and turns the
 * remote path into a local path, clearing it if it falls outside the root. start then works on a
 * background thread: for checkout it downloads the file, or asks the user what to do when a copy
 * already exists; otherwise it keeps the path only if the file exists. It reports the path to the
 * page and raises the flag that javascriptIsFinished returns. The javascript* methods later read
 * and replace the shared m_LocalFilePath.
 */
package com.calrovik.applet.checkoutmodify;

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

import netscape.javascript.JSObject;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class CheckoutModifyApplet extends Applet {
	
	// 初始化参数；
	private String m_servername = "";
	/**
	 * Together with the server name and user id these are passed to KABus.openSession, and
	 * m_baseurl is also the prefix of both upload URLs.
	 */
	private String m_baseurl = "";
	private String m_sessionid = "";
	private String m_userid = "";
	// 调用本applet的操作是否为签出修改 true = 签出修改 false = 只修改
	private boolean m_IsCheckoutModifyOperation = true;
	// 签出文件的kass路径
	private String m_RemoteKassPath = "";
	//KASS FILE版本号
	private String m_RemoteKassFileVersion = "";
	// 本地工作区根路径
	private String m_LocalDir = "";
	// 本地文件路径
	private String m_LocalFilePath = "";
	
	// 初始化参数 end
	// applet start
	@Override
	public void init() {
		m_userid = getParameter("AppletUserId");
		m_servername = getParameter("AppletServerName");
		m_baseurl = getParameter("AppletBaseUrl");
		m_sessionid = getParameter("AppletSessionId");
		// 文件的kass路径
		m_RemoteKassPath = getParameter("AppletKassPath");
		//KASS FILE版本号
		m_RemoteKassFileVersion = getParameter("AppletKassFileVersion");
		// 本地文件工作区路径
		m_LocalDir = getParameter("AppletUserLocalDir");
		m_LocalDir = KStringTools.parsePath(m_LocalDir);
		// A failed session open is only logged, so init goes on with the remaining setup.
		try {
			KABus.openSession(m_userid, m_sessionid, m_servername, m_baseurl);
		} catch (Exception e) {
			KALog.error(e);
		}
		// 获取本地工作区根路径
		m_LocalDir = KABus.getLocalWorkSpace();
		// With no workspace from KABus the root is built from DefaultLocalDir: on Windows it goes
		// after the parent of SystemRoot, elsewhere after HOME (HOME /home/u gives
		// /home/u/KASSFILE), and with no HOME it is plain /KASSFILE.
		if (m_LocalDir == null || m_LocalDir.length() == 0) {
			if (KLocalTools.isWindowsOS()) {
				m_LocalDir = KStringTools.getParentPath(System
						.getenv("SystemRoot"))
						+ DefaultLocalDir;
			} else {
				String userHome = System.getenv("HOME");
				if (userHome != null && userHome.length() > 0) {
					m_LocalDir = userHome + DefaultLocalDir;
				} else {
					m_LocalDir = DefaultLocalDir;
				}
			}
		}
		// 签出修改 true = 签出修改 false = 只修改
		m_IsCheckoutModifyOperation = getParameter("AppletIsCheckoutModify")
				.equalsIgnoreCase("true");
		// 本地文件路径
		m_LocalFilePath = KStringTools
				.parsePath(m_LocalDir + m_RemoteKassPath);
		// Canonical paths need file system access, so the check runs privileged; a remote path
		// whose ".." segments lead out of the root gives false.
		Boolean inside = AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
			@Override
			public Boolean run() {
				return Boolean.valueOf(isInsideDir(CheckoutModifyApplet.this.m_LocalDir,
						CheckoutModifyApplet.this.m_LocalFilePath));
			}
		});
		// An empty path makes start skip the checkout branch and tells the page that no local file
		// is known.
		if (!inside.booleanValue()) {
			KALog.info("local path outside workspace: " + m_LocalFilePath);
			m_LocalFilePath = "";
		}
	}

	// 判断路径是否位于指定目录之下
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			File base = new File(baseDir).getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
				if (f.equals(base)) {
					return true;
				}
			}
		} catch (IOException e) {
			KALog.error(e);
		}
		return false;
	}

	@Override
	public void start() {
		// Runs on its own thread so that dialogs and downloads do not hold up the applet's start
		// call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 签出文件
				if (CheckoutModifyApplet.this.m_IsCheckoutModifyOperation
						&& CheckoutModifyApplet.this.m_LocalFilePath.length() > 0) {
					AccessController.doPrivileged(new PrivilegedAction<Object>() {
						@Override
						public Object run() {
							// 检查本地文件
							if (KFileTools.isFile(CheckoutModifyApplet.this.m_LocalFilePath)) {
								// Size and MD5 of the existing copy let the server name its
								// version; a failed MD5 leaves it empty, and a failed call leaves
								// version empty, which is shown as unknown.
								long size = KFileTools
										.getFileSize(CheckoutModifyApplet.this.m_LocalFilePath);
								String md5 ="";
								try {
									md5 = KFileTools.getFileMD5(CheckoutModifyApplet.this.m_LocalFilePath);
								} catch (Exception e1) {
									KALog.error(e1);
								}
                                String version="";
								try {
									version = (String)KABus.invoke("ClientFunctionsModel", "KCF_CheckLocalVersion", new Object[] { CheckoutModifyApplet.this.m_RemoteKassPath, size,md5});
								} catch (Exception e) {
								}
								//本地文件已经存在\r\n
								String message = KABus.getLang("v.localfileexist")+":\r\n";
								message +=KLocalTools.parse2LocalPath(CheckoutModifyApplet.this.m_LocalFilePath)+"\r\n";
								if (version!=null && version.length()>0){
									message+=KABus.getLang("v.local+v.file+v.version")+":"+version+"\r\n";
								}else {
									//本地版本:未知\r\n
									message+=KABus.getLang("v.local+v.file+v.version")+":"+KABus.getLang("v.unknown")+"\r\n";
								}
								//Kass文件版本：
								message+=KABus.getLang("v.server+v.file+v.version")+":"+CheckoutModifyApplet.this.m_RemoteKassFileVersion;
								//请选择操作类型：
								String text = KABus.getLang("v.selectoperationtype");
								String[] selectButtons = new String[] {
										//重新下载并覆盖本地文件
										KABus.getLang("v.overwritelocalfile"),
										//直接打开本地文件
										KABus.getLang("v.openlocalfile"),
										//下载到其它文件夹
										KABus.getLang("v.downloadtootherdir"),
										//查看本地文件夹
										KABus.getLang("v.viewlocaldir")};
								// The returned value maps to an index that follows the order of
								// selectButtons (0 overwrite, 1 open, 2 other folder, 3 show
								// folder); any other index does nothing.
								int selStr = KDialogTools.SelectOperation(text, message,
										null, selectButtons, false);
								int selBtnIndex = KDialogTools.getSelectButtonIndex(selStr);
								if (selBtnIndex == 0) {
									// 删除本地文件
									KALog.info("delete file: "
											+ CheckoutModifyApplet.this.m_LocalFilePath);
									// A failed delete is only logged, and the download still goes
									// ahead onto the same path.
									try {
										KFileTools
												.deleteFile(CheckoutModifyApplet.this.m_LocalFilePath);
									} catch (Exception e) {
										KALog.error(e);
									}
									// 下载文件
									CheckoutModifyApplet.this
											.doDownloadFile(
													CheckoutModifyApplet.this.m_RemoteKassPath,
													CheckoutModifyApplet.this.m_LocalFilePath);
									// 打开文件
									CheckoutModifyApplet
											.doOpenLocalFile(CheckoutModifyApplet.this.m_LocalFilePath);
								} else if (selBtnIndex == 1) {
									// 打开文件
									CheckoutModifyApplet
											.doOpenLocalFile(CheckoutModifyApplet.this.m_LocalFilePath);
								} else if (selBtnIndex == 2) {
									// 选择另存文件夹
									KDialogTools.SetLanguage("SelectFolder",
											KABus.getLang("v.select+v.fold"));
									// The chosen folder plus the remote file name becomes the new
									// shared path; cancelling clears it, so the page is told there
									// is no local file.
									String folder = KDialogTools.SelectLocalFolder(null);
									if (folder != null && folder.length() > 0) {
										CheckoutModifyApplet.this.m_LocalFilePath = KStringTools
												.parsePath(folder
														+ "/"
														+ KStringTools
																.getName(CheckoutModifyApplet.this.m_RemoteKassPath));
										// 下载文件
										CheckoutModifyApplet
												.this
												.doDownloadFile(
														CheckoutModifyApplet.this.m_RemoteKassPath,
														CheckoutModifyApplet.this.m_LocalFilePath);
										// 打开文件
										CheckoutModifyApplet
												.doOpenLocalFile(CheckoutModifyApplet.this.m_LocalFilePath);
									} else {
										CheckoutModifyApplet.this.m_LocalFilePath = "";
									}
								} else if (selBtnIndex == 3) {
									// 查看本地文件夹
									String dir = KStringTools
											.getParentPath(CheckoutModifyApplet.this.m_LocalFilePath);
									// Shows the parent folder of the existing copy and does not
									// open the file itself.
									dir = KLocalTools.parse2LocalPath(dir);
									KLocalTools.openExplorer(dir);
								}

							} else {
								// 下载文件
								CheckoutModifyApplet.this.doDownloadFile(
										CheckoutModifyApplet.this.m_RemoteKassPath,
										CheckoutModifyApplet.this.m_LocalFilePath);
								// 打开文件
								CheckoutModifyApplet
										.doOpenLocalFile(CheckoutModifyApplet.this.m_LocalFilePath);
							}
							return null;
						}
					});

				} else {
					// Modify only: the path is kept just when the file is already there, and
					// nothing is downloaded.
					AccessController.doPrivileged(new PrivilegedAction<Object>() {
						@Override
						public Object run() {
							// 检查本地文件是否存在
							if (!KFileTools.isFile(CheckoutModifyApplet.this.m_LocalFilePath)) {
								CheckoutModifyApplet.this.m_LocalFilePath = "";
							}
							return null;
						}
					});
				}
				// The path is reported before the finished flag is set, so a page that polls
				// javascriptIsFinished sees true only after it has been shown.
				CheckoutModifyApplet.this.doShowLocalFilePath(m_LocalFilePath);
				// 运行结束标记
				CheckoutModifyApplet.this.m_LoadFinished = true;
			}
		}).start();
	}

	@Override
	public void stop() {
	}

	@Override
	public void destroy() {
	}

	// 运行结束标记
	private boolean m_LoadFinished = false;

	/**
	 * The page polls this to learn when the work started in start is done.
	 */
	public boolean javascriptIsFinished() {
		return m_LoadFinished;
	}

	// 弹出选择文件对话框
	public void javascriptSelectFile() {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				// 弹出文件浏览对话框
				KDialogTools.SetLanguage("SelectFile", KABus.getLang("v.select+v.file"));
				// A cancelled dialog leaves the current path and the page as they were.
				String path = KDialogTools.SelectLocalFile(null);
				if (path != null && path.length() > 0) {
					CheckoutModifyApplet.this.m_LocalFilePath = path;
					// 更新文件路径到页面
					CheckoutModifyApplet.this
							.doShowLocalFilePath(CheckoutModifyApplet.this.m_LocalFilePath);
				}
				return null;
			}
		});
	}

	// 上传文件
	public void javascriptUploadFile(final boolean keepLocalFile) {
		// Upload and the optional delete run on a new thread, so the call returns at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AccessController.doPrivileged(new PrivilegedAction<Object>() {
					@Override
					public Object run() {
						try {
							CheckoutModifyApplet.this.doUploadFile(
									CheckoutModifyApplet.this.m_LocalFilePath,
									CheckoutModifyApplet.this.m_RemoteKassPath);
							// 上传完成后删除本地文件
							if (!keepLocalFile) {
								try {
									KFileTools
											.deleteFile(CheckoutModifyApplet.this.m_LocalFilePath);
								} catch (Exception e) {
									KALog.error(e);
								}
							}
						} catch (Exception e) {
							KALog.error(e);
						}
						return null;
					}
				});
			}
		}).start();
	}

	// 打开本地文件；
	public void javascriptOpenFile() {
		CheckoutModifyApplet.doOpenLocalFile(CheckoutModifyApplet.this.m_LocalFilePath);
	}

	// 内部方法：更新文件路径到页面
	public void doShowLocalFilePath(String filePath) {
		// The path is escaped so it can sit inside a single-quoted script string. Backslashes are
		// doubled first (C:\a becomes C:\\a), so the backslash added before a quote later (O'Neil
		// becomes O\'Neil) is not doubled as well.
		String str = "";
		str = KLocalTools.parse2LocalPath(filePath);
		if (KLocalTools.isWindowsOS()) {
			// replaceAll takes regexes: the pattern matches one backslash and the replacement
			// writes two.
			str = str.replaceAll("\\\\", "\\\\\\\\");
		} else {
			str = str.replace("\\", "\\\\");
		}
		// 转义单引号和换行，避免破坏脚本字符串
		str = str.replace("'", "\\'");
		str = str.replace("\r", "\\r").replace("\n", "\\n");
		// 调用页面函数显示文件路径
		JSObject.getWindow(this).eval("Applet_ShowLocalFilePath(\'" + str + "\')");
	}

	/**
	 * Appended to the root chosen in init when KABus gives no workspace.
	 */
	private static final String DefaultLocalDir = "/KASSFILE";

	// 打开本地文件
	private static void doOpenLocalFile(final String filePath) {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				// Returns quietly when there is nothing to open, such as an empty path or a
				// download that failed.
				if (!KFileTools.isFile(filePath)) {
					return null;
				}
				// 打开
				KLocalTools.openLocalFile(filePath);
				return null;
			}
		});

	}

	// 下载文件
	private void doDownloadFile(final String KassPath, final String LocalPath) {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				try {
					// 检查文件目录
					if (!KFileTools.isDir(KStringTools.getParentPath(LocalPath))) {
						KFileTools.createDirs(KStringTools.getParentPath(LocalPath));
						if (!KFileTools.isDir(KStringTools.getParentPath(LocalPath))) {
							throw new Exception("Can't create dir: "
									+ KStringTools.getParentPath(LocalPath));
						}
					}
					System.out.println("download file: " + KassPath + " --> "
							+ CheckoutModifyApplet.this.m_LocalFilePath);
					Exception err = null;
					HttpPost httppost = null;
					InputStream in = null;
					OutputStream out = null;
					try {
						// 读取服务器文件
						 in =  (InputStream)KABus.invoke("PublicFileModel", "readFile", new Object[] { KassPath }) ;

						out = KFileTools.getFileOutputStream(LocalPath);
						byte[] b = new byte[1024];
						int len = 0;
						while ((len = in.read(b)) != -1) {
							out.write(b, 0, len);
						}
					} catch (Exception e) {
						err = e;
					} finally {
						if (httppost != null) {
							httppost.abort();
						}
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					}
					// Both streams are already closed here; the partly written file is removed
					// only when the output was opened, and the rethrown error is logged by the
					// outer catch.
					if (err != null) {
						// 删除下载了一部分的文件
						if (out != null) {
							KFileTools.deleteFile(LocalPath);
						}
						throw err;
					}
				} catch (Exception e) {
					KALog.error(e);
				}
				return null;
			}
		});
	}

	// 上传文件
	private void doUploadFile(final String LocalPath, final String KassPath)
			throws Exception {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				// 检查文件路径
				if (!KFileTools.isFile(LocalPath)) {
					return null;
				}
				System.out.println("upload file: " + LocalPath + " --> " + KassPath);
				Exception err = null;
				HttpPost httppost = null;

				try {
					// 使用一个ajax请求提交上传参数
					KABus.doRequest(
							CheckoutModifyApplet.this.m_baseurl
									+ "/kass/basic/file/applet_checkoutmodify/ajax_put_upload_parameters.jsp",
							new String[][] { {

							"Tx_Path", KassPath } });
					// 文件上传
					String url = CheckoutModifyApplet.this.m_baseurl
							+ "/kass/basic/file/applet_checkoutmodify/action_upload_file.jsp";
					httppost = new HttpPost(url);
					MultipartEntity reqEntity = new MultipartEntity();
					FileBody bin = new FileBody(new File(LocalPath));
					reqEntity.addPart("binary", bin);
					httppost.setEntity(reqEntity);
					KABus.execute(httppost);
				} catch (Exception e) {
					err = e;
				} finally {
					if (httppost != null) {
						// The request is aborted in every case once execute returns or fails.
						httppost.abort();
					}
				}
				if (err != null) {
					KALog.error(err);
					// PrivilegedAction.run cannot throw checked exceptions, so the error is
					// wrapped and reaches the caller through doPrivileged.
					throw new RuntimeException(err);
				}
				return null;
			}
		});
	}

}
