/*
 * Java applet that lets a web page preview server files inside a local sandbox. init reads the
 * page parameters, opens a KABus session, picks a local workspace and resets the preview folder
 * beneath it, and stop deletes that folder again. The page then calls the public doJavascript
 * methods. doJavascriptOpenPreviewFile checks that the path stays in the preview folder and
 * refuses when the file type's program is already running. It then starts the sandbox if needed,
 * downloads the file through an RC4CryptInputStream to the redirect path and asks the native
 * library to open it. File and native access run inside AccessController.doPrivileged blocks.
 */
package com.calrovik.applet.secretfile;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;

import javax.swing.JOptionPane;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;

public class PreviewApplet extends Applet {

	private String m_servername = "";
	private String m_baseurl = "";
	private String m_sessionid = "";
	private String m_userid = "";
	private String m_previewuri = "";
	/**
	 * Root for all preview files, set by init to the workspace plus defaultTempDir; every path
	 * check and the cleanup in stop depend on it.
	 */
	private String m_PreviewDir = "";
	private String m_LocalWorkSpace = "";
	private String defaultLocalDir = "/KASSFILE";
	private String defaultTempDir = "/KASS.TEMP/Preview";
	
	public PreviewApplet() {
	}
	
	public void init() {
		this.setLayout(null);
		
		m_baseurl = this.getParameter("AppletBaseUrl");
		m_sessionid = this.getParameter("AppletSessionId");
		m_servername = this.getParameter("AppletServerName");
		m_userid = this.getParameter("AppletUserId");
		m_previewuri = this.getParameter("AppletPreviewURI");
		
		// A failed session is only logged, and init goes on to prepare the folders.
		try {
			KABus.openSession(m_userid, m_sessionid, m_servername, m_baseurl);
		} catch(Exception e) {
			KALog.error(e);
		}
		
		//初始化本地工作路径
		this.m_LocalWorkSpace = KABus.getLocalWorkSpace();
		// Fallback when KABus gives no workspace: on Windows the parent of SystemRoot plus
		// /KASSFILE, elsewhere HOME plus /KASSFILE, or /KASSFILE alone when HOME is unset or
		// empty.
		if(this.m_LocalWorkSpace == null || this.m_LocalWorkSpace.length() == 0) {
			if(KLocalTools.isWindowsOS()) {
				this.m_LocalWorkSpace = KStringTools.getParentPath(System.getenv("SystemRoot")) + this.defaultLocalDir;
			} else {
				String homePath = System.getenv("HOME");
				if(homePath != null && homePath.length() > 0) {
					this.m_LocalWorkSpace = homePath + this.defaultLocalDir;
				} else {
					this.m_LocalWorkSpace = this.defaultLocalDir;
				}
			}
		}
		// For example, on a non-Windows machine with no workspace from KABus and HOME=/home/u,
		// this gives /home/u/KASSFILE/KASS.TEMP/Preview.
		this.m_PreviewDir = this.m_LocalWorkSpace + this.defaultTempDir;
		// Leftovers from an earlier run are removed before the folder is recreated empty; any
		// failure here is ignored.
		try {
			this.tryDeleteDirAll(this.m_PreviewDir);
			KFileTools.createDirs(this.m_PreviewDir);	
		} catch(Exception e) {}
	}
	
	public void start() {
		
	}
	
	/**
	 * Removes both the preview folder and the folder that PathManager.getFoldRedirectPath maps it
	 * to; errors are ignored.
	 */
	public void stop() {	
		try {
			this.tryDeleteDirAll(this.m_PreviewDir);
			this.tryDeleteDirAll(PathManager.getFoldRedirectPath(this.m_PreviewDir));	
		} catch(Exception e) {}
	}
	
	public void destroy() {
	}
	
	/**
	 * Deletes a tree depth first, removing files and subfolders before the folder itself. A
	 * failure on one entry is ignored so the rest are still tried, and the call does nothing when
	 * the path is not a folder.
	 */
	private void tryDeleteDirAll(final String dirpath) {
		AccessController.doPrivileged(new PrivilegedAction<Object>(){
			public Object run() {
				if(KFileTools.isDir(dirpath) == false) {
					return null;
				}
				String[] dirList = KFileTools.getDirList(dirpath, true, true);
				if(dirList != null) {
					for(int i = 0; i < dirList.length; i++) {
						try {
							String childPath = dirpath + "/" + dirList[i];
							if(KFileTools.isDir(childPath)) {
								tryDeleteDirAll(childPath);
							} else {
								KFileTools.deleteFile(childPath);
							}
						} catch(Exception e) {}
					}
				}
				try { KFileTools.deleteDir(dirpath); } catch(Exception e) {}
				return null;
			}
		});
	}
	
	/**
	 * Appends the server-side path to the preview folder and normalises it; the result is not
	 * checked here, so callers pass it to isInPreviewDir.
	 */
	private String getLocalPath(final String kassPath) {
		return KStringTools.parsePath(this.m_PreviewDir + kassPath);
	}	
	
	/**
	 * Canonical paths resolve '..' before comparing, and the target must lie strictly below the
	 * folder. With base /w/Preview, /w/Preview/a passes, while /w/Preview itself and /w/Preview2/a
	 * fail because of the added separator. An IOException counts as outside.
	 */
	private boolean isInPreviewDir(final String path) {
		return (Boolean)AccessController.doPrivileged(new PrivilegedAction<Object>(){
	        public Object run() {
	        	try {
	        		String base = new File(m_PreviewDir).getCanonicalPath();
	        		String target = new File(path).getCanonicalPath();
	        		return target.startsWith(base + File.separator);
	        	} catch(IOException e) {
	        		return false;
	        	}
	        }
		});
	}
	
	public boolean doJavascriptIsLoadOver() {
		return true;
	}
	
	public boolean doJavascriptIsRunsandbox() {
		return this.isKassandboxReady();
	}
	
	private boolean isKassandboxReady() {
		return (Boolean)AccessController.doPrivileged(new PrivilegedAction<Object>(){
	        public Object run() {
	        	return kassandboxjni.isKassandboxReady() > 0;
	        }
		});
	}
	
	/**
	 * Starts the sandbox once and checks readiness straight after the start call, without waiting
	 * or retrying.
	 */
	public boolean doJavascriptTryStartSandbox() {
		if(isKassandboxReady()) {
			return true;
		}
		
		AccessController.doPrivileged(new PrivilegedAction<Object>(){
	        public Object run() {
	        	kassandboxjni.doKassandboxStart(0);
	        	return null;
	        }
		});
		
		if(isKassandboxReady() == false) {
			KALog.error("TryStartSandbox Faild!");
			return false;
		}
		
		return true;
	}
	
	/**
	 * True when the file exists either at its preview path or at the path PathManager redirects it
	 * to; paths outside the preview folder give false.
	 */
	public boolean doJavascriptIsLocalSandboxFileExist(String kassPath) {
		final String localpath = this.getLocalPath(kassPath);
		if(!this.isInPreviewDir(localpath)) {
			return false;
		}
		final String redirectpath = PathManager.getRedirectPath(localpath);
		
		return (Boolean)AccessController.doPrivileged(new PrivilegedAction<Object>(){
	        public Object run() {
	        	return KFileTools.isFile(localpath) || KFileTools.isFile(redirectpath);
	        }
		});
	}		
	
	/**
	 * Turns the shell open command for a file type into a program name. A quoted command yields
	 * the text inside the first pair of quotes, so "C:\A B\x.exe" "%1" gives C:\A B\x.exe. An
	 * unquoted one yields the text before the first space, so notepad.exe %1 gives notepad.exe.
	 * KStringTools.getName then reduces the result, and an empty or missing command gives "".
	 */
	public String doJavascriptGetLocalProcessName(final String Tx_FileType) {
		String processName = "";
		
		String command = (String)AccessController.doPrivileged(new PrivilegedAction<Object>(){
	        public Object run() {
	        	return kassandboxjni.getShellOpenCommand(Tx_FileType);
	        }
		});
		
		if(command != null && command.length() > 0) {
			if(command.startsWith("\"")) {
				String afterQuote =  command.substring(1);
				// indexOf must be above zero, so a command starting with two quotes leaves the
				// name empty.
				if(afterQuote.indexOf("\"") > 0) {
					processName = afterQuote.substring(0, afterQuote.indexOf("\""));
				}
			} else {
				if(command.indexOf(" ") > 0) {
					processName = command.substring(0, command.indexOf(" "));
				} else {
					processName = command;
				}
			}
		}

		if(processName != null && processName.length() > 0) {
			processName = KStringTools.getName(processName);
		} else {
			processName = "";
		}
		
		return processName;
	}
	
	/**
	 * Treats any positive native result as the named program running; an empty name and
	 * iexplore.exe always give false.
	 */
	public boolean doJavascriptIsExistNormalProcess(final String Tx_ExeFileName) {
		if(Tx_ExeFileName == null || Tx_ExeFileName.length() == 0) {
			return false;
		}
		
		int result = (Integer)AccessController.doPrivileged(new PrivilegedAction<Object>(){
	        public Object run() {
	        	return kassandboxjni.isExistNormalProcess(Tx_ExeFileName);
	        }
		});
		
		if(result > 0) {
			if(Tx_ExeFileName.equalsIgnoreCase("iexplore.exe")) {
				return false;
			}
			return true;
		}
		
		return false;
	}
	
	public boolean doJavascriptOpenPreviewFile(final String Tx_KassPath) throws Exception {
		if(Tx_KassPath == null || Tx_KassPath.length() == 0) {
			return false;
		}
		
		// Rejects paths that resolve outside the preview folder before any folder is created or
		// file written.
		final String localpath = this.getLocalPath(Tx_KassPath);
		if(!this.isInPreviewDir(localpath)) {
			KALog.error("[ERROR] Invalid preview path: " + Tx_KassPath);
			return false;
		}
		final String redirectpath = PathManager.getRedirectPath(localpath);
		
		// Parent folders of both the preview path and the redirect path are created first; the
		// download writes to the redirect path.
		AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
			public Object run() throws Exception {
				if(KFileTools.isDir(KStringTools.getParentPath(localpath)) == false) {
					KFileTools.createDirs(KStringTools.getParentPath(localpath));
				}
				if(KFileTools.isDir(KStringTools.getParentPath(redirectpath)) == false) {
					KFileTools.createDirs(KStringTools.getParentPath(redirectpath));
				}
				return null;
			}
		});
		
		// If the program registered for the file's extension is already running, the user sees a
		// message and nothing is downloaded.
		String processName = this.doJavascriptGetLocalProcessName(KStringTools.getFileExt(localpath));
		if(processName !=null && processName.length() > 0) {
			if(this.doJavascriptIsExistNormalProcess(processName)) {
				String message = KABus.getLang("m.000827") + ":" + processName;
				KALog.error("[ERROR]" + message);
				JOptionPane.showMessageDialog(null, message);
				return false;
			}
		}
		
		// One start attempt; if the sandbox is still not ready, the user is told and the method
		// returns false.
		if(!this.isKassandboxReady()) {
			AccessController.doPrivileged(new PrivilegedAction<Object>(){
		        public Object run() {
		        	kassandboxjni.doKassandboxStart(0);
		        	return null;
		        }
			});
			if(!this.isKassandboxReady()) {
				KALog.error("[ERROR]" + "kassandbox is not started");
				JOptionPane.showMessageDialog(null, KABus.getLang("m.000826"));
				return false;
			}
		}
		
		KALog.info("[doJavascriptOpenFile begin] " + Tx_KassPath);

		boolean result = (Boolean)AccessController.doPrivileged(new PrivilegedAction<Object>(){
	        public Object run() {
	        	HttpPost request = null;
	        	InputStream fInStream = null;
	    		OutputStream outStream = null;
	    		Exception error = null;
	    		KALog.info("[Download file] Src=" + Tx_KassPath + ", Dest=" + redirectpath);
	    		try {   			
	    			//构建下载文件Post请求
	    			String serverUrl = m_baseurl + m_previewuri;  
	    			request = new HttpPost(serverUrl);
	    			HttpEntity entity = KABus.execute(request).getEntity();
	    			fInStream = entity.getContent();
		        	
		        	// The password comes from SecretFileModel when that model is loaded, and an
		        	// empty answer falls back to the default; doOpenLocalKassandboxFile repeats
		        	// the same lookup, so both steps use the same key.
		        	String password = "";
		    		if(KABus.hasModel("SecretFileModel")) {
		    			password = (String)KABus.invoke("SecretFileModel", "getKassandboxCryptPassword", null);
		    		}
		    		if(password.length() == 0) {
		    			password = kassandboxjni.DefaultKassandboxCryptPassword;
		    		}
					// Server bytes pass through RC4CryptInputStream, keyed by the password, and
					// are copied to the redirect path 1024 bytes at a time.
					RC4CryptInputStream		tmpInStream = new RC4CryptInputStream(fInStream, password);  
		    		File testfile = new File(redirectpath);
					outStream = new FileOutputStream(testfile);
					
					byte[] buffer = new byte[1024];  
		    		int count = 0;  
		    		while((count = tmpInStream.read(buffer)) != -1) {  
		    			outStream.write(buffer, 0, count);  
		    		} 
		    		outStream.flush();
		    		
	    		} catch(Exception e) {
	    			error = e;
	    		} finally {
	    			// abort releases the HTTP request on every path; close failures are ignored so
	    			// they do not replace the recorded error.
	    			if(request != null) request.abort();
	    			try { if(fInStream != null) fInStream.close(); } catch(Exception e) {}
	    			try { if(outStream != null) outStream.close(); } catch(Exception e) {}
	    		}
	    		// Any exception from the request, stream or file is logged and returned as false,
	    		// which makes the caller show a dialog.
	    		if(error != null) {
	    			KALog.error(error);
	    			return false;
	    		}
	    		return true;
	        }
		});
		
		if(!result) {
			JOptionPane.showMessageDialog(null, "Failed to download file to local machine.");
			return false;
		}

		if(this.doOpenLocalKassandboxFile(localpath)) {
			KALog.info("[doJavascriptOpenFile end]");
			return true;
		}

		KALog.error("[doJavascriptOpenFile Faild end]");
		return false;
	}
	
	private boolean doOpenLocalKassandboxFile(String localPath) throws Exception {
		KALog.info("[Try to open file in kassandbox] Path=" + localPath);
		// The native call takes Windows separators, so /a/b/c.doc becomes \a\b\c.doc; the
		// replacement is written as two escaped backslashes because replaceAll treats a backslash
		// specially there.
		final String windowsPath = localPath.replaceAll("/", "\\\\");
		
		Boolean result = (Boolean)AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
			public Object run() throws Exception {

				String password = "";
				if(KABus.hasModel("SecretFileModel")) {
					password = (String)KABus.invoke("SecretFileModel", "getKassandboxCryptPassword", null);
				}
				if(password.length() == 0) {
					password = kassandboxjni.DefaultKassandboxCryptPassword;
				}
				
				return kassandboxjni.openPreviewFile(windowsPath, password) > 0;
			}
		});
			
		if(!result) {
			KALog.error("[openFileInKassandbox failed] Path=" + localPath);
		}
		
		return result;
	}
}
