/*
 * Embeds a Windows OLE document editor in an applet page and syncs the document with the web
 * server. init reads the applet parameters and opens a KABus session. It then picks a local
 * workspace, downloads the target document to a timestamped temp file and copies the bundled SWT
 * native library into system32 if it is absent. start runs a thread that hosts an SWT shell
 * holding an OleClientSite on an AWT Canvas; that thread runs the SWT event loop and raises the
 * load flag. Page script polls doJavascriptLoadOver, then calls doJavascriptSaveToUri to save
 * through the OLE site and upload the file. stop and destroy tear everything down and delete the
 * temp file, and init must run before start because start opens m_LocalFile.
 */
package com.calrovik.applet.officeeditor;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.ole.win32.OleClientSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OfficeEditorApplet extends Applet {

	/**
	 * 服务器数据库环境参数,例如:ev-test
	 */
	private String m_servername = "";
	
	/**
	 * 当前webapp的基准URL，由系统自动填写
	 */
	private String m_baseurl = "";
	
	/**
	 * 传送的sessionid
	 */
	private String m_sessionid = "";
	
	/**
	 * 传送的用户id
	 */
	private String m_userid = "";
	
	/**
	 * 使用的本地文件，此文件已经从远程文件复制，并在关闭时删除此文件
	 */
	private String m_LocalFile="";

	/**
	 * Workspace root comes from KABus; if that is empty, it falls back to the parent of SystemRoot
	 * on Windows, then HOME, then the bare defaultLocalDir.
	 */
	private String m_LocalWorkSpace = "";
	
	/**
	 * These SWT objects are created on the thread started in start and are touched elsewhere only
	 * through display.syncExec.
	 */
	private Display display = null;
	private Shell shell = null;
	private Canvas awtParent = null;
	private OleClientSite oleClient = null;
	private OleFrame oleFrame = null;
	
	//需要加载的dll文件，如果不存在，则copy到当前系统盘Windows/System32目录下
	private String[] LoadLibs = {"swt-win32-4229.dll"};
	
	/**
	 * Set true only after shell.open succeeds, so a failed download or OLE open leaves it false
	 * for page script to see.
	 */
	private boolean isLoadOver = false;
	
	private String defaultLocalDir = "/KASSFILE";
	
	/**
	 * Subfolder under the workspace that holds the temporary download copies.
	 */
	private String defaultTmpDir = "/_KASS.TEMP_/OfficeEditor";
	
	/**
	 * Runs privileged so the env read and the system32 writes use the applet's own permissions;
	 * each failure is logged and the loop goes on to the next library.
	 */
	private void LoadDependLibs() {
		try {
			
			AccessController.doPrivileged(new PrivilegedAction<Object>() {
				public Object run() {
					String localpath = "";
					InputStream in = null;
					OutputStream out = null;
					String strFilePathSplit = "";
					strFilePathSplit = System.getenv("SystemRoot") + "/system32";
					strFilePathSplit = KStringTools.parsePath(strFilePathSplit);
			    	if (LoadLibs!=null) {
			    		for (int i=0;i<LoadLibs.length;i++) {
				    		localpath = KStringTools.parsePath(strFilePathSplit + "/" + LoadLibs[i]);
				    		// Copies only when the file is missing, so an existing DLL is never
				    		// overwritten.
				    		if (!new File(localpath).exists()) {
				    			try {
				    				in = this.getClass().getResourceAsStream("/" + LoadLibs[i]);
				    				out = new FileOutputStream(localpath);
					    			byte[] buffer = new byte[1024];
									int n = 0;
									while ((n=in.read(buffer))!=-1) {
										out.write(buffer,0,n);
									}	
				    				out.close();
				    				in.close();
								} catch (Exception e) {
									KALog.error(e);
								} finally {
									try {
										if (in!=null) {
											in.close();
										}
									} catch (Exception e) {}
									try {
										if (out!=null) {
											out.close();
										}
									} catch (Exception e) {}
								}
				    			
				    		}
			    		}
			    	}
					return null;
				}
				
			});
		} catch (Exception e) {
			KALog.error(e);
		}
	}
	
	/**
	 * 初始化页面样式，下载目标文件到本地，加载依赖库
	 */
	public void init() {
		
		// Absent parameters come back as null and are passed on unchanged.
		m_baseurl = this.getParameter("AppletBaseUrl");
		m_sessionid = this.getParameter("AppletSessionId");
		m_servername = this.getParameter("AppletServerName");
		m_userid = this.getParameter("AppletUserId");
		this.setLayout(null); //设置不居中，使用resize可设置页面大小，否则页面大小是固定
		try {
			String strWidth = this.getParameter("AppletWidth");
			String strHeight = this.getParameter("AppletHeight");
			// A missing or non-numeric width or height makes parseInt throw, and the applet falls
			// back to 400x300.
			this.resize(Integer.parseInt(strWidth), Integer.parseInt(strHeight));
		} catch (Exception e) {
			this.resize(400, 300);
		}
		this.setVisible(true);

		try {
			// A session failure is only logged; init continues, and the later HTTP calls go
			// through KABus anyway.
			KABus.openSession(m_userid, m_sessionid, m_servername, m_baseurl);
		} catch (Exception e2) {
			KALog.error(e2);
		}
		m_LocalWorkSpace = KABus.getLocalWorkSpace();
		if (m_LocalWorkSpace==null || m_LocalWorkSpace.length()==0) {
			if (KLocalTools.isWindowsOS()) {
				m_LocalWorkSpace = KStringTools.getParentPath(System.getenv("SystemRoot")) + defaultLocalDir;
			} else {
				String strHome = System.getenv("HOME");
				if (strHome!=null && strHome.length()>0) {
					m_LocalWorkSpace = strHome + defaultLocalDir;
				} else {
					m_LocalWorkSpace = defaultLocalDir;
				}
			}
		}
		String strTargetUri = this.getParameter("AppletTargetUri");
		// Keeps the remote extension so the OLE site opens the matching application; a target
		// ending in .DOCX gives a file named by a millisecond timestamp followed by .docx.
		String strExt = KStringTools.getFileExt(strTargetUri).toLowerCase();
    	m_LocalFile = KStringTools.parsePath(m_LocalWorkSpace + defaultTmpDir + "/" + System.currentTimeMillis() + "." + strExt);
		System.out.println("m_LocalFile:" + m_LocalFile);
		// Download failures are logged inside doDownloadFile, so init still finishes and loads the
		// libraries.
		this.doDownloadFile(strTargetUri,m_LocalFile);
		this.LoadDependLibs();
	}
	
	/**
	 * 线程启动
	 */
	public void start() {
		final Applet that = this;
		// The Display is bound to the thread that creates it, so this thread owns all SWT work and
		// runs its event loop.
		Thread processThread = new Thread(new Runnable() {
			public void run() {
				try {
					awtParent = new Canvas();
					awtParent.setSize(that.getWidth(), that.getHeight());
					// A 1x1 GridLayout stretches the canvas over the whole applet, replacing the
					// null layout set in init.
					that.setLayout(new GridLayout(1,1));
					that.add(awtParent);
					display = new Display();
					shell = SWT_AWT.new_Shell(display, awtParent);
					shell.setLayout(new FillLayout());
					oleFrame = new OleFrame (shell, SWT.NONE);
					// If the download failed, opening the missing file throws, the catch below
					// prints it, and isLoadOver stays false.
					oleClient = new OleClientSite(oleFrame, SWT.NONE, new File(m_LocalFile));
					
					shell.setSize(that.getWidth(), that.getHeight());
					shell.open();
					isLoadOver = true;	
					// Loops until stop disposes the shell, sleeping whenever no event is pending.
					while (shell!=null) {
						if (shell!=null && shell.isDisposed()) {
							break;
						}
						if (!display.readAndDispatch()) display.sleep();      
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		processThread.start(); 
	}	
	
	/**
	 * 暂停 
	 */
	public void stop() {
		// With no live display there is nothing to dispose, and the temp file is left as it is.
		if (display==null || display.isDisposed()) {
			
		}else {
			// Disposes in order OLE client, frame, shell, display; each step is skipped if its
			// object is already gone.
			final Runnable runnable = new Runnable() {
				public void run() {

					try {
						if (oleClient==null || oleClient.isDisposed()) {
							
						} else {
							oleClient.dispose();							
						}
						if (oleFrame==null || oleFrame.isDisposed()) {
							
						} else {
							oleFrame.dispose();
						}
					} catch (Exception e) {}
					oleClient = null;
					oleFrame = null;
					try {
						if (shell==null || shell.isDisposed()) {
							
						} else {
							shell.dispose();
						}
						if (display==null || display.isDisposed()) {
							
						} else {
							display.dispose();
						}
					} catch (Exception e) {
					}
					shell = null;
					display = null;
				}
			};
			// syncExec blocks until the SWT thread has finished disposing, so the canvas is
			// removed only afterwards.
			display.syncExec(runnable);         
			this.remove(awtParent);
			awtParent = null;			
			AccessController.doPrivileged(new PrivilegedAction<Object>() {
				public Object run() {
					try {
						if (KFileTools.isFile(m_LocalFile)) {
							KFileTools.deleteFile(m_LocalFile);
						}
					} catch (Exception e) {}
					return null;
				}
			});
		}
	}
	
	/**
	 * 销毁
	 */
	public void destroy() {
		// A second stop finds display null and does nothing.
		this.stop();
	}
		
	public boolean doJavascriptLoadOver() {
		return isLoadOver;
	}
	
	/**
	 * 保存到本地文件，并上传到远程文件
	 */
	public void doJavascriptSaveToUri(final String targetUri) throws Exception {
		// A one-element array carries an exception out of the nested runnables, because neither
		// PrivilegedAction nor syncExec passes one through; it is rethrown to the caller.
		final Exception[] failure = new Exception[1];
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				try {
					if (!display.isDisposed()) {
						Runnable barrun = new Runnable() {
							public void run() {
								try {
									// First saves with OLE info included; if that returns false it
									// retries without it, and only a second failure raises. The
									// upload runs on the SWT thread, so the caller blocks until it
									// ends.
									if (oleClient.save(new File(m_LocalFile), true)) {
										doUploadFile(m_LocalFile,targetUri);
									}  else {
										if (oleClient.save(new File(m_LocalFile), false)) {
											doUploadFile(m_LocalFile,targetUri);
										} else {
											throw new Exception("Save to local file failed : " + m_LocalFile);
										}
									}
								} catch (Exception e) {
									KALog.error(e);
									failure[0] = e;
								}
							}		       	   
						};
						display.syncExec(barrun);	
					} else {
						failure[0] = new Exception("Editor is not loaded");
					}
				} catch (Exception e) {
					KALog.error(e);
					failure[0] = e;
				}
				return null;
			}
		});	
		if (failure[0]!=null) {
			throw failure[0];
		}
	}
	
	/**
	 * Posts the target URI as a UTF-8 form field and streams the response body into localpath in
	 * 1024-byte chunks.
	 */
	private void doDownloadFile(final String targetUri,final String localpath) {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				try {
					try {
						// The parent directory is created first; if that fails it is only logged,
						// and the later FileOutputStream fails instead.
						KFileTools.createDirs(KStringTools.getParentPath(localpath));
						if (!KFileTools.isDir(KStringTools.getParentPath(localpath))) {
							KALog.info("Download File, parent dir not exist : " + KStringTools.getParentPath(localpath));
						}
					} catch (Exception e) {
						KALog.error(e, targetUri, localpath);
					}
					
					Exception bigexception = null;
					HttpPost postmethod = null;
					InputStream stream = null;
					OutputStream outstream = null;
					try {
						//构造post方法,含参数
						String paramurl = m_baseurl + "/kass/basic/file/applet_officeeditor/action_download_uri.jsp";  
						postmethod = new HttpPost(paramurl);
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("Tx_TargetUri",targetUri));
						postmethod.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
						HttpEntity entity = KABus.execute(postmethod).getEntity();
						stream = entity.getContent();
						outstream = new FileOutputStream(new File(localpath));
						byte[] buffer = new byte[1024];
						int n = 0;
						while ((n=stream.read(buffer))!=-1) {
							outstream.write(buffer,0,n);
						}						
					} catch (Exception e) {
						bigexception = e;
					} finally {
						// abort releases the connection whether or not the body was read fully.
						if (postmethod!=null) postmethod.abort();
						if (stream!=null) stream.close();
						if (outstream!=null) outstream.close();
					}
					if (bigexception!=null) {
						// A non-null outstream means the local file was created, so the partial
						// file is deleted before the error is rethrown and then logged by the
						// outer catch.
						if (outstream!=null) KFileTools.deleteFile(localpath);
						throw bigexception;
					}
				} catch (Exception e) {
					e.printStackTrace();
					KALog.error(e);
				}
				return null;
			}
			
		});
	}
	
	/**
	 * Sends two requests. The first passes the target URI as a parameter; the second is a
	 * multipart POST with only the file, in part "binary".
	 */
	private void doUploadFile(String localPath,String targetUri) throws Exception {
		Exception bigexception = null;
		HttpPost postmethod = null;
		try {
			//post上传参数
			KABus.doRequest(m_baseurl + "/kass/basic/file/applet_officeeditor/ajax_put_upload_parameters.jsp", 
					new String[][] {
						{"Tx_TargetUri", targetUri}
					}
			);	
			//构造post方法,含参数
			String paramurl = m_baseurl + "/kass/basic/file/applet_officeeditor/action_upload_uri.jsp";
			postmethod = new HttpPost(paramurl);
            //创建请求内容
            MultipartEntity entity = new MultipartEntity();
            //创建表单内容
            ContentBody cbFile = new FileBody(new File(localPath));  
            entity.addPart("binary", cbFile); 
            postmethod.setEntity(entity);
            KABus.execute(postmethod);
		} catch (Exception e) {
			bigexception = e;
		} finally {
			// Always aborts so the connection is released; any failure from either request is then
			// rethrown to doJavascriptSaveToUri.
			if (postmethod!=null) postmethod.abort();
		}
		if (bigexception!=null) {
			throw bigexception;
		}		
	}

}
