/*
 * Browser applet that fetches a server document for local editing and sends it back. init reads
 * the page parameters and opens a KABus session. It then maps the remote path into a local
 * workspace and keeps that path only if it stays inside the workspace. start runs on a new thread
 * with privileged access and compares the local copy's version with the server version. On a
 * mismatch it asks the user what to do, then downloads and opens the file as chosen. It then
 * reports the path to the page's JavaScript and sets the finished flag. The page polls that flag
 * and can re-open, pick another file or upload through the javascript methods. All of these share
 * m_LocalFilePath.
 */
package com.calrovik.applet.localmodifyupload;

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

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class LocalModifyUploadApplet extends Applet {
	private String m_servername = "";
	private String m_baseurl = "";
	private String m_sessionid = "";
	private String m_userid = "";
	private String m_RemoteKassPath = "";
	private String m_RemoteKassFileVersion = "";
	/**
	 * An empty value means there is no usable local file; start then finishes without downloading.
	 */
	private String m_LocalFilePath = "";
	
	/**
	 * Set true once start's background work ends, including the early exit for an empty path.
	 */
	private boolean m_LoadFinished = false;
	private String m_LocalWorkSpace = "";
	private String defaultLocalDir = "/KASSFILE"; // 本地磁盘默认工作空间目录
	
	@Override
	public void init() {
		// Missing page parameters come back as null from getParameter.
		m_userid = getParameter("AppletUserId");
		m_servername = getParameter("AppletServerName");
		m_baseurl = getParameter("AppletBaseUrl");
		m_sessionid = getParameter("AppletSessionId");
		m_RemoteKassPath = getParameter("AppletKassPath");
		m_RemoteKassFileVersion = getParameter("AppletKassFileVersion");
		try {
			KABus.openSession(m_userid, m_sessionid, m_servername, m_baseurl);
		} catch (Exception e1) {
			KALog.error(e1);
		}
		// A workspace from the session wins; the operating-system default below is used only when
		// it is null or empty.
		m_LocalWorkSpace = KABus.getLocalWorkSpace();
		if (m_LocalWorkSpace == null || m_LocalWorkSpace.length() == 0)
		{
			if (KLocalTools.isWindowsOS())
			{
				// On Windows the default is built from the parent path of SystemRoot plus
				// defaultLocalDir.
				m_LocalWorkSpace = KStringTools.getParentPath(System.getenv("SystemRoot")) + defaultLocalDir;
			}else{
				String home_dir = System.getenv("HOME");
				// With HOME unset or empty the workspace becomes "/KASSFILE" at the filesystem
				// root.
				if (home_dir == null || home_dir.length() <= 0)
					m_LocalWorkSpace = defaultLocalDir;
				else
					m_LocalWorkSpace = home_dir + defaultLocalDir;
			}
		}
		
		// The remote path is appended as is and may hold "..", so containment is checked below.
		String localFilePath = KStringTools.parsePath(m_LocalWorkSpace + m_RemoteKassPath);
		if (isInsideDir(m_LocalWorkSpace, localFilePath)) {
			m_LocalFilePath = localFilePath;
		} else {
			KALog.error("Path outside local workspace", m_LocalWorkSpace, m_RemoteKassPath);
			m_LocalFilePath = "";
		}
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The trailing separator keeps a
	 * sibling from matching, e.g. base /KASSFILE must not accept /KASSFILE2/a.doc. A target equal
	 * to the base itself, or any IOException, gives false.
	 */
	private static boolean isInsideDir(String baseDir, String filePath) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void start() {
		// The work runs on a new thread, so start returns at once while dialogs and network calls
		// proceed.
		Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				// Runs file and network access with the applet code's own permissions.
				AccessController.doPrivileged(new PrivilegedAction<Object>() { 
					public Object run( )
					{
						if (m_LocalFilePath == null || m_LocalFilePath.length() == 0) {
							m_LoadFinished = true;
							return null;
						}
						if (KFileTools.isFile(m_LocalFilePath))	{
							String s_MD5 = "";
							try {
								// A failed MD5 leaves s_MD5 empty, so the local version stays ""
								// and the dialog shows it as unknown.
								s_MD5 = KFileTools.getFileMD5(m_LocalFilePath);
							} catch (Exception e2) {
								KALog.error(e2, m_LocalFilePath);
							}
							String LocalMD5Version = "";
							if (s_MD5!=null && s_MD5.length()>0) {
								// The server maps this MD5, together with the file's server-side
								// size, to a version label; "" on failure.
								LocalMD5Version = getMD5Version(m_RemoteKassPath, 
										s_MD5);
							}
							// Matching versions open the local copy with no prompt.
							if (!LocalMD5Version.equals(m_RemoteKassFileVersion)) {
								// The dialog returns the index of the chosen entry, so this order
								// fixes the branches below. Closing the dialog returns -1, which
								// matches no branch and goes straight to showing the path.
								Object[] possibleValues = { KABus.getLang("v.overwritelocalfile"), 
										KABus.getLang("v.openlocalfile"), 
										KABus.getLang("v.downloadtootherdir"),
										KABus.getLang("v.viewlocaldir")
										};
								
								String showmessage = "";
								if (KLocalTools.isWindowsOS())
									showmessage = KABus.getLang("v.localfileexist")+":\r\n" + m_LocalFilePath.replaceAll("/", "\\\\");
								else
									showmessage = KABus.getLang("v.localfileexist")+":\r\n" + m_LocalFilePath;
								if(LocalMD5Version != null && LocalMD5Version.length()>0)
									showmessage += "\r\n "+ KABus.getLang("v.local+v.file+v.version") +":"+LocalMD5Version;
								else
									showmessage += "\r\n "+ KABus.getLang("v.local+v.file+v.version") +":" +  KABus.getLang("v.unknown");
								showmessage += "\r\n "+ KABus.getLang("v.server+v.file+v.version") +":"+m_RemoteKassFileVersion;

								int selectedValue = JOptionPane.showOptionDialog(null,
										showmessage,
										KABus.getLang("v.selectoperationtype"),
										JOptionPane.YES_NO_OPTION,
										JOptionPane.PLAIN_MESSAGE,
										null,
										possibleValues,
										possibleValues[0]);
								
								// The old copy is deleted before downloading; if deletion fails
								// the download is still attempted.
								if (selectedValue == 0)
								{
									KALog.info("delete file: " + m_LocalFilePath);
									try {
										KFileTools.deleteFile(m_LocalFilePath);
									} catch (Exception e) {
										KALog.error(e);
									}
									doDownloadFile(m_RemoteKassPath, m_LocalFilePath);
									doOpenLocalFile(m_LocalFilePath);
								}else if( selectedValue == 1){								
									doOpenLocalFile(m_LocalFilePath);
								}else if( selectedValue == 2){
									KDialogTools.SetLanguage("SelectFolder", KABus.getLang("v.select+v.fold"));
									String path = KDialogTools.SelectLocalFolder(null);
									if (path != null && path.length() > 0){																	
										// The target is the chosen folder plus the remote file's
										// name, checked again against that folder.
										String targetPath = KStringTools.parsePath(path + "/" + KStringTools.getName(m_RemoteKassPath));
										if (isInsideDir(path, targetPath)) {
											m_LocalFilePath = targetPath;
											doDownloadFile(m_RemoteKassPath, m_LocalFilePath);
											doOpenLocalFile(m_LocalFilePath);
										} else {
											KALog.error("Path outside selected folder", path, m_RemoteKassPath);
											m_LocalFilePath = "";
										}
									}else{
										m_LocalFilePath = ""; //清除显示
									}
								}else if (selectedValue == 3){
									// Opens the file manager on the folder holding the local copy.
									KLocalTools.openExplorer(KLocalTools.parse2LocalPath(KStringTools.getParentPath(m_LocalFilePath)));
								}
							} else {
								doOpenLocalFile(m_LocalFilePath);
							}
						} else {
							// With no local file there is nothing to compare, so it downloads and
							// opens.
							doDownloadFile(m_RemoteKassPath, m_LocalFilePath);
							doOpenLocalFile(m_LocalFilePath);
						}
						
						// Reached on every branch except the early exit; a cleared path is
						// reported as an empty string.
						doShowLocalFilePath(m_LocalFilePath);
						m_LoadFinished = true; //通知下载、打开操作完毕
						return null;
					}
				});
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
	 * Polled by page script to learn when start's work is done.
	 */
	public boolean javascriptIsFinished() {
		return m_LoadFinished;
	}
	
    public void javascriptOpenFile() {
    	doOpenLocalFile(m_LocalFilePath);
    }
    
    /**
     * Runs privileged because it is called from page script. A chosen file replaces
     * m_LocalFilePath, so a later upload sends it to m_RemoteKassPath. Cancelling leaves the path
     * and the display unchanged.
     */
    public void javascriptSelectFile() {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {  			
			public Object run( )
			{
    			String path = "";
    			KDialogTools.SetLanguage("SelectFile", KABus.getLang("v.select+v.file"));
    			path = KDialogTools.SelectLocalFile(null);
				if (path != null && path.length() > 0)
				{
					m_LocalFilePath = path;
					m_LocalFilePath = KStringTools.parsePath(m_LocalFilePath);
				}else{
					return null;
				}
				doShowLocalFilePath(m_LocalFilePath);
				return null;
			}
		});
    }
    
    public void javascriptUploadFile() {
		Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				AccessController.doPrivileged(new PrivilegedAction<Object>() {  			
					public Object run( )
					{
						//先上传, 后删除	
						try {
	        				// The delete runs only if doUploadFile returns without throwing. A
	        				// missing local file makes the upload return quietly, and the delete
	        				// is then attempted anyway.
	        				doUploadFile(m_LocalFilePath, m_RemoteKassPath);
	        				KFileTools.deleteFile(m_LocalFilePath);
						} catch (Exception e) {
							KALog.error(e);
						}
						return null;
						}				
					});
				}				
			});
		thread.start();
    	
    }
    
    public void doShowLocalFilePath(String filePath) {
    	String localFilePath = KLocalTools.parse2LocalPath(filePath);
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. For example, C:\K\a.doc becomes C:\\K\\a.doc, which JavaScript
		// reads back as the original path.
		if (KLocalTools.isWindowsOS())
			localFilePath = localFilePath.replaceAll("\\\\", "\\\\\\\\");
		else
			localFilePath = localFilePath.replace("\\", "\\\\");
		// escape single quotes and line breaks so the path stays inside the JS string literal
		localFilePath = localFilePath.replace("'", "\\'");
		localFilePath = localFilePath.replace("\r", "\\r").replace("\n", "\\n");
		// Calls the page's Applet_ShowLocalFilePath function with the escaped path as a string
		// literal.
		JSObject win = JSObject.getWindow(this);
		String js = "Applet_ShowLocalFilePath('"+ localFilePath +"')";
        win.eval(js);
    }
    
    private String getKassMD5(String kassPath, String s_MD5) {
		try {
			return (String) KABus.invoke("PersonalFileModel",
					"getVersionMD5",
					new Object[] {kassPath, s_MD5});
		} catch (Exception e) {
			KALog.error(e, kassPath);
			return "";
		}
	}
    
	/**
	 * Makes two server calls: one for the server-side file size, then one that turns path, size
	 * and MD5 into a version label. Any failure, including a null size unboxed by the cast, is
	 * logged and gives "", which start treats as an unknown version.
	 */
	private String getMD5Version(String kassPath,
			String v_MD5) {
		try {
			long file_size = (Long) KABus.invoke("PersonalFileModel",
					"getFileSize",
					new Object[] {kassPath});
			String v_MD5Version = (String) KABus.invoke("ClientFunctionsModel",
					"KCF_CheckMyDocumentLocalVersion",
					new Object[] {kassPath, file_size, v_MD5});
			return v_MD5Version;
		} catch (Exception e) {
			KALog.error(e, kassPath, v_MD5);
			return "";
		}
	}
    
    /**
     * Same as the no-argument upload when keepLocalFile is false; true keeps the local copy after
     * a successful upload.
     */
    public void javascriptUploadFile(final boolean keepLocalFile) {
		Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				AccessController.doPrivileged(new PrivilegedAction<Object>() {  			
					public Object run( )
					{
	        			try {
	        				doUploadFile(m_LocalFilePath, m_RemoteKassPath);
	        				if (!keepLocalFile)
	        					KFileTools.deleteFile(m_LocalFilePath);	
	        			} 
	        			catch (Exception e) {
	        				KALog.error(e);
	        			}
						return null;
						}				
					});
				}				
			});
		thread.start();
    }
    
	/**
	 * Does nothing when the file is missing, for example after a failed download.
	 */
	private static void doOpenLocalFile(final String filePath) {	
		AccessController.doPrivileged(new PrivilegedAction<Object>() {  			
			public Object run( )
			{
				if (!KFileTools.isFile(filePath)) return null;
				KLocalTools.openLocalFile(filePath);
				return null;
			}
		});
	}

    /**
     * Creates missing parent folders and checks that they exist before writing. Every failure is
     * logged here and never reaches the caller.
     */
    private void doDownloadFile(final String KassPath, final String LocalPath) {  	
		AccessController.doPrivileged(new PrivilegedAction<Object>() {  			
			public Object run( )
			{
				try {
					if (!KFileTools.isDir(KStringTools.getParentPath(LocalPath)))
					{
						KFileTools.createDirs(KStringTools.getParentPath(LocalPath));
						if (!KFileTools.isDir(KStringTools.getParentPath(LocalPath)))
							throw new Exception("Can't create dir: " + KStringTools.getParentPath(LocalPath));
					}
										
					KALog.info("download file: " + KassPath + " --> " + m_LocalFilePath);
					
			    	// The failure is held until the streams are closed, then cleaned up and
			    	// rethrown to the outer catch.
			    	Exception ex_cached = null;
			    	HttpPost httpPost = null;			    		      
			        InputStream inputStream = null;
			        OutputStream outputStream = null;
			        try {  	
			        	inputStream = (InputStream) KABus.invoke("PersonalFileModel",
								"readFile",
								new Object[] {KassPath});
						outputStream = KFileTools.getFileOutputStream(LocalPath);
			            
						// Copies in 1 KB chunks until read returns -1.
						byte[] buf = new byte[1024];
			            int amount = 0, number = 0;
			            while ((amount = inputStream.read(buf)) != -1) {
			                outputStream.write(buf, 0, amount);
			            }
			        } catch (Exception e) {
			        	ex_cached = e;
			        } finally {
			            if (httpPost!=null)
			            	httpPost.abort();
			            if (inputStream!=null)
			            	inputStream.close();
			            if (outputStream!=null)
			            	outputStream.close();
			        }
			        // The partial file is removed only when the output stream was opened, i.e. the
			        // file was created.
			        if (ex_cached!=null) {
			        	// A partly written file must not be opened or uploaded later as if complete.
			        	if (outputStream!=null)
			        		KFileTools.deleteFile(LocalPath);
			        	throw ex_cached;
			        }
				} catch (Exception e) {
					KALog.error(e);
				}
				return null;
				}				
			});
	}
    
	/**
	 * The target path goes out in its own request before the file, and the multipart request
	 * carries only the file in part "binary". A missing local file returns without uploading or
	 * throwing.
	 */
	private void doUploadFile(final String LocalPath, final String KassPath) throws Exception {  		
		// PrivilegedAction.run cannot throw checked exceptions, so a failure is returned as the
		// result and rethrown after the privileged block.
		Exception ex = (Exception) AccessController.doPrivileged(new PrivilegedAction<Object>() {  			
			public Object run( )
			{
				if (!KFileTools.isFile(LocalPath)) return null;
				
				KALog.info("upload file: " + LocalPath + " --> " + KassPath);
				
		    	Exception ex_cached = null;				
				HttpPost httpPost = null;				
				try {
					String url = m_baseurl + "/kass/units/mydocument/applet_localmodifyupload/ajax_put_upload_parameters.jsp";
					String[][] paras = new String[][] { {"Tx_Path", KassPath} };
					KABus.doRequest(url, paras);
					
					url = m_baseurl + "/kass/units/mydocument/applet_localmodifyupload/action_upload_file.jsp";
					
					httpPost = new HttpPost(url);
					
					MultipartEntity multipartEntity = 
							new MultipartEntity();       	    
	        	    multipartEntity.addPart("binary", 
	        	    		new FileBody(
	        	    				new File(LocalPath)));    	    
		    		
				    httpPost.setEntity(multipartEntity);
				    KABus.execute(httpPost);
				} catch (Exception e) {
			    	ex_cached = e;
				} finally {
					// abort releases the connection. Only the status line of the response is read.
					if (httpPost!=null)
						httpPost.abort();
		        }
		        if (ex_cached!=null)
				{
		        	KALog.error(ex_cached);
					return ex_cached;
				}
				return null;
			}
		});		
		if (ex != null)
			throw ex;
	}
}
