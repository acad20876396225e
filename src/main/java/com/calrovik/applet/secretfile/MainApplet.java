/*
 * Runs inside a web page as an applet that fetches a server-held file into a local workspace
 * folder, opens it through a native sandbox library, and can send it back. init reads page
 * parameters, opens a KABus session, settles the workspace root, then runs at most one of three
 * startup flows chosen by flags. Every local path comes from getLocalPath, but the bytes live at
 * the redirect path PathManager gives for it: downloads write there, uploads read from there, and
 * content hashes are taken there. Opening goes through kassandboxjni with a password fetched from
 * the server. Upload progress and outcome are published to CacheModel under keys prefixed with an
 * operation id, which the page can poll.
 */
package com.calrovik.applet.secretfile;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KCodeTools;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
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

import org.apache.http.client.methods.HttpPost;

public class MainApplet extends Applet
{
	/**
	 * Connection values read in init and handed to KABus.openSession.
	 */
	private String m_servername = "";
	private String m_baseurl    = "";
	private String m_sessionid  = "";
	private String m_userid     = "";
	
	// 本地工作目录
	private String m_LocalWorkSpace = "";
	// 文件路径
	private String m_KassPath    = "";
	/**
	 * Empty means the server's current version; a non-empty value picks that version for download
	 * and also suppresses the version-mismatch prompt.
	 */
	private String m_KassVersion = "";

	/**
	 * The local path is workspace + DefaultLocalSecretDir + m_KassPath; DefaultLocalDir is used
	 * only to build a fallback workspace on Windows.
	 */
	private static final String DefaultLocalDir = "/KASSFILE";
	private static final String DefaultLocalSecretDir = "/KASS.SECRET";
	
	/**
	 * Checked in this order in init, and only the first true flag runs; if all are false, init
	 * does nothing after opening the session.
	 */
	private boolean b_IsDownloadAndOpenFile = false;
	private boolean b_IsCheckOutAndModify   = false;
	private boolean b_IsUploadAndCheckin    = false;
	
	@Override
	public void init()
	{
		this.setLayout(null);
		
		// 获取Applet参数
		m_baseurl    = this.getParameter("AppletBaseUrl");
		m_sessionid  = this.getParameter("AppletSessionId");
		m_servername = this.getParameter("AppletServerName");
		m_userid = this.getParameter("AppletUserId");
		
		String AppletIsDownLoadAndOpenFile = this.getParameter("AppletIsDownLoadAndOpenFile");
		// Only the value "true" (any case) sets the flag; an absent or empty parameter leaves it
		// false.
		if (AppletIsDownLoadAndOpenFile != null && AppletIsDownLoadAndOpenFile.length() > 0) {
			b_IsDownloadAndOpenFile = AppletIsDownLoadAndOpenFile.equalsIgnoreCase("true");
		}
		String AppletIsCheckOutAndModify = this.getParameter("AppletIsCheckOutAndModify");
		if (AppletIsCheckOutAndModify != null && AppletIsCheckOutAndModify.length() > 0) {
			b_IsCheckOutAndModify = AppletIsCheckOutAndModify.equalsIgnoreCase("true");
		}
		String AppletIsUploadAndCheckin = this.getParameter("AppletIsUploadAndCheckin");
		if (AppletIsUploadAndCheckin != null && AppletIsUploadAndCheckin.length() > 0) {
			b_IsUploadAndCheckin = AppletIsUploadAndCheckin.equalsIgnoreCase("true");
		}
		
		// Null parameters become "" so the later length() checks and the string building in
		// getLocalPath do not fail.
		m_KassVersion  = this.getParameter("AppletKassFileVersion") == null ? "" : this.getParameter("AppletKassFileVersion");
		m_KassPath = this.getParameter("AppletKassPath") == null ? "" : this.getParameter("AppletKassPath");
		
		// Open session
		try {
			// A failed session is only logged and init carries on; later bus calls rely on their
			// own exception handlers.
			KABus.openSession(m_userid, m_sessionid, m_servername, m_baseurl);
		} catch (Exception e) {
			KALog.error(e);
		}
		
		m_LocalWorkSpace = KABus.getLocalWorkSpace();
		
		// Fallback only when the bus gave no workspace and os.name contains "windows": the parent
		// of the SystemRoot folder plus /KASSFILE. On other systems the workspace stays empty, so
		// paths start at /KASS.SECRET.
		if ((m_LocalWorkSpace == null || m_LocalWorkSpace.length() == 0)
				&& System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
			 m_LocalWorkSpace = KStringTools.getParentPath(System.getenv("SystemRoot")) + DefaultLocalDir;
		}
		
		// Runs the chosen flow with the applet's own permissions, so the file and native calls do
		// not depend on the caller's.
		java.security.AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run(){
				if (b_IsDownloadAndOpenFile){
					doInit_DownloadAndOpenFile(true);
				} else if (b_IsCheckOutAndModify){
					doInit_CheckOutAndModify();
				} else if (b_IsUploadAndCheckin) {
					doInit_UploadAndCheckin();
				}
				return null;
			}
        });
	}
	
	/**
	 * All work happens once in init; the other lifecycle hooks do nothing.
	 */
	@Override
	public void start()
	{

	}
	
	@Override
	public void stop()
	{

	}
	
	@Override
	public void destroy()
	{
		
	}
	
	/**
	 * Decides whether to fetch the file, fetches it, opens it in the sandbox, and optionally
	 * records an access log entry on the server; the upload flow passes false to skip the log.
	 */
	private void doInit_DownloadAndOpenFile(boolean B_IsLogAccess)
	{
		boolean B_IsNeedDownload = true;
		
		String Path = getLocalPath();
		String RedirectPath = PathManager.getRedirectPath(Path);
		
		// A local copy counts only if both the logical path and its redirect exist; otherwise the
		// file is downloaded without asking.
		boolean B_FileExist = KFileTools.isFile(Path) && KFileTools.isFile(RedirectPath);
		if (B_FileExist) {
			long LocalSize = KFileTools.getFileSize(RedirectPath);
			// The size and the MD5 of the decrypted content let the server report which version
			// the user holds locally.
			String LocalMD5 = getLocalExpresslyMD5(RedirectPath);
			
			String LocalVersion = "";
			try
			{
				// 查询本地文件版本(告诉服务器当前用户本地持有的文件版本信息)
				LocalVersion = (String) KABus.invoke("SecretFileModel","getLocalSecretFileVersion",new Object[]{m_KassPath,LocalMD5,LocalSize});
			} catch (Exception e)
			{
				KALog.error(e);
			}
			
			// The version to compare is the requested one, or the server's current version when
			// none was requested; a failure there is ignored.
			String m_KassVersionTmp = m_KassVersion;
			try
			{
				if (m_KassVersionTmp == null || m_KassVersionTmp.length() == 0) {
					m_KassVersionTmp = (String) KABus.invoke("PublicFileModel","getVersion",new Object[]{m_KassPath});
				}
			}catch (Exception e){}

			// 当前版本和本地不符
			if (!m_KassVersionTmp.equalsIgnoreCase(LocalVersion) && m_KassVersion.length() == 0)
			{
				// Reached only when no version was requested and the server version differs,
				// ignoring case, from the local one; a null local version also counts as different
				// and is shown as unknown.
				String Tx_Message = KABus.getLang("m.000560") + ".\r\n";
				if (LocalVersion != null && LocalVersion.length() > 0) {
					Tx_Message += KABus.getLang("v.local+v.file+v.version") + ":" + LocalVersion + "\r\n";
				} else {
					Tx_Message += KABus.getLang("v.local+v.file+v.version") + ":" + KABus.getLang("v.unknown") + "\r\n";
				}
				Tx_Message += KABus.getLang("v.server+v.file+v.version") + ":" + m_KassVersionTmp;
				
				// Button 0 (overwrite) downloads, button 1 opens the local copy as is, and any
				// other result such as cancel returns without opening or logging.
				int idx = KDialogTools.getSelectButtonIndex(KDialogTools.SelectOperation(KABus.getLang("v.selectoperationtype"), Tx_Message, null,
						new String[]{KABus.getLang("v.overwritelocalfile"),KABus.getLang("v.openlocalfile"),KABus.getLang("v.cancel")}, false));
				if (idx == 0) {
					B_IsNeedDownload = true;
				} else if (idx == 1) {
					B_IsNeedDownload = false;
				} else {
					return;
				}
			}
		}
		
		// Starts true, so skipping the download still opens the file; if doDownloadFile throws,
		// the exception is logged and the flag stays true, so opening still proceeds.
		boolean B_DownloadOK = true;
		if (B_IsNeedDownload)
		{
			try
			{
				B_DownloadOK = doDownloadFile();
			} catch (Exception e)
			{
				KALog.error(e);
			}
		}
		
		// Open file
		if (B_DownloadOK && doOpenFile() && B_IsLogAccess)
		{
			try
			{
				// The log text depends on whether the local copy or a fresh download was opened;
				// the download text includes m_KassVersion, which is empty when the current
				// version was fetched. Logging failures are ignored.
				String Tx_ClientLogOperateTitle = "";
				if (!B_IsNeedDownload) {
					// 下载近端打开
					Tx_ClientLogOperateTitle = KABus.getLang("m.000577");
				} else {
					// 下载远端打开(任意方式),并同步日志数据
					Tx_ClientLogOperateTitle = KABus.getLang("m.000578") + "." + KABus.getLang("v.version") + ":" + m_KassVersion;
				}
				KABus.invoke("SecretFileModel","addSecretFileLog",new Object[]{KABus.getThreadUserId(), m_KassPath, Tx_ClientLogOperateTitle});
			}catch (Exception e){}
		}
	}
	
	private void doInit_CheckOutAndModify()
	{
		// 下载远端打开(任意方式),并同步日志数据
		doInit_DownloadAndOpenFile(true);
	}
	
	/**
	 * Fetches and opens the file only when no local copy exists, without an access log; when a
	 * copy exists it does nothing, leaving the upload to a later doUploadFile call.
	 */
	private void doInit_UploadAndCheckin()
	{
		String Path = getLocalPath();
		String RedirectPath = PathManager.getRedirectPath(Path);
		
		boolean B_FileExist = KFileTools.isFile(Path) && KFileTools.isFile(RedirectPath);
		if (!B_FileExist) {
			// 文件不存在时下载并打开,不记录访问日志
			doInit_DownloadAndOpenFile(false);
		}
	}
	
	/**
	 * For example, workspace "D:/KASSFILE" and kass path "/docs/a.docx" give
	 * "D:/KASSFILE/KASS.SECRET/docs/a.docx" before KStringTools.parsePath normalizes it.
	 */
	public String getLocalPath()
	{	
		return KStringTools.parsePath(m_LocalWorkSpace+DefaultLocalSecretDir+m_KassPath);
	}
	
	/**
	 * Canonical paths resolve ".." segments, so a kass path like "/../x" fails this check.
	 * Appending the separator demands a strict child, so neither the base folder itself nor a
	 * sibling such as "KASS.SECRET2" passes. Any IOException gives false.
	 */
	private boolean isInLocalSecretDir(final String path)
	{
		return (Boolean)java.security.AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run(){
				try {
					String base = new File(KStringTools.parsePath(m_LocalWorkSpace+DefaultLocalSecretDir)).getCanonicalPath();
					String target = new File(path).getCanonicalPath();
					return target.startsWith(base + File.separator);
				} catch (IOException e) {
					KALog.error(e);
					return false;
				}
			}
		});
	}
	
	/**
	 * Always true, so the page can tell that the applet has loaded and is callable.
	 */
	public boolean doJavascriptIsLoadOver()
	{
		return true;
	}
	
	public boolean doJavascriptIsRunsandbox()
	{
		return isKassandboxReady();
	}
	
	/**
	 * The native call returns an int; any positive value means ready.
	 */
	private boolean isKassandboxReady()
	{
		return (Boolean)java.security.AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run(){
				return kassandboxjni.isKassandboxReady() > 0;
			}
        });
	}
	
	/**
	 * Derives the executable name from the shell open command for an extension. A quoted command
	 * such as "\"C:\\Apps\\app.exe\" \"%1\"" yields the text between the first two quotes; an
	 * unquoted one such as "notepad.exe %1" yields the text before the first space, or the whole
	 * command if it has no space. A quoted command with no closing quote, or with nothing inside
	 * the quotes, yields "".
	 */
	private String getLocalProcessName(final String Tx_FileType)
	{
		String Tx_ProcessName = "";
		
		String Tx_ShellCommand = (String)java.security.AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run(){
				return kassandboxjni.getShellOpenCommand(Tx_FileType);
			}
	    });
		
		if (Tx_ShellCommand!=null && Tx_ShellCommand.length() > 0)
		{
			if (Tx_ShellCommand.startsWith("\""))
			{
				String Tx_Unquoted = Tx_ShellCommand.substring(1);
				if (Tx_Unquoted.indexOf("\"")>0)
				{
					Tx_ProcessName = Tx_Unquoted.substring(0,Tx_Unquoted.indexOf("\""));
				}
			}
			else
			{
				if (Tx_ShellCommand.indexOf(" ")>0) {
					Tx_ProcessName = Tx_ShellCommand.substring(0,Tx_ShellCommand.indexOf(" "));
				} else {
					Tx_ProcessName = Tx_ShellCommand;
				}
			}
		}
		
		if (Tx_ProcessName!=null && Tx_ProcessName.length() > 0) {
			return KStringTools.getName(Tx_ProcessName);
		} else {
			return "";
		}
	}
	
	private boolean isExistNormalProcess(final String Tx_ExeFileName)
	{
		if (Tx_ExeFileName == null || Tx_ExeFileName.length() == 0) {
			return false;
		}
		
		Integer Num_Process = (Integer)java.security.AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run(){
				return kassandboxjni.isExistNormalProcess(Tx_ExeFileName);
			}
	    });
		// A positive count means the program is already running; iexplore.exe is reported as not
		// running even when found.
		if (Num_Process > 0)
		{
			// 针对浏览器特殊处理
			if (Tx_ExeFileName.equalsIgnoreCase("iexplore.exe"))
			{
				return false;
			}
				
			return true;
		}
			
		return false;
	}
	
	/**
	 * The order matters. It refuses to open while the associated program already runs, starts the
	 * sandbox if needed, and only then opens the file. Each refusal shows a dialog and returns
	 * false.
	 */
	public boolean doOpenFile()
	{
		String ProcessName = getLocalProcessName(KStringTools.getFileExt(getLocalPath()));
		if (ProcessName != null && ProcessName.length() > 0) {
			// 判断对应应用程序是否已启动
			if (isExistNormalProcess(ProcessName))
			{
				String ErrorMessage = KABus.getLang("m.000827") + ":" + ProcessName;
				KALog.error("[ERROR]" + ErrorMessage);
				JOptionPane.showMessageDialog(null, ErrorMessage);
				return false;
			}
		}
		
		if (! isKassandboxReady())
		{
			java.security.AccessController.doPrivileged(new PrivilegedAction<Object>() {
				public Object run(){
					// Starts the sandbox with argument 0, then checks readiness once straight
					// after, with no waiting or retry.
					kassandboxjni.doKassandboxStart(0);
					return null;
				}
	        });
			
			if (! isKassandboxReady()) {
				KALog.error("[ERROR]" + "kassandbox is not started");
				JOptionPane.showMessageDialog(null, KABus.getLang("m.000826"));
				return false;
			}
		}
		
		KALog.info("[doJavascriptOpenFile begin] " + m_KassPath + "[" + m_KassVersion + "]");
		
		return doOpenLocalKassandboxFile();
	}
	
	/**
	 * Returns "" when the bus call fails; callers treat an empty password as a reason to give up.
	 */
	private String getKassandboxCryptPassword()
	{
		String ret = "";
		
		try
		{
			ret = (String)KABus.invoke("SecretFileModel","getKassandboxCryptPassword",null);
		}catch (Exception e) {
			KALog.error(e);
			// 取不到服务器的密码时不用默认密码, 由调用者放弃
			return "";
		}
		if (ret.length() == 0) {
			ret = "12345678";
		}
		return ret;
	}
	
	private boolean doOpenLocalKassandboxFile()
	{
		String Path = getLocalPath();
		
		// The containment check comes before any directory or file is created at the path.
		if (!isInLocalSecretDir(Path)) {
			KALog.error("[ERROR]" + "path is outside the local workspace: " + Path);
			return false;
		}
		
		KALog.info("[Try to open file in kassandbox] Path=" + Path);
		
		// 判断文件是否存在，不存在则创建一个空文件
		if (! KFileTools.isFile(Path))
		{
			// Creates missing parent folders and an empty file, so the sandbox has something to
			// open when nothing was downloaded.
			try
			{
				if (!KFileTools.isDir(KStringTools.getParentPath(Path))) {
					KFileTools.createDirs(KStringTools.getParentPath(Path));
				}
				File f = new File(Path);
				f.createNewFile();
			}
			catch (Exception e)
			{
				KALog.error(e);
				return false;
			}
		}
		
		// In the replacement "\\\\" is one escaped backslash, so "D:/a/b.doc" becomes "D:\a\b.doc"
		// for the native call.
		final String windowsPath = Path.replaceAll("/", "\\\\");
		final String fCryptPassword = getKassandboxCryptPassword();
		if (fCryptPassword.length() == 0) {
			return false;
		}
		
		// The native call returns an int; success is any value above zero.
		boolean B_Success =
			(Boolean)java.security.AccessController.doPrivileged(new PrivilegedAction<Object>() {
				public Object run(){
					return (kassandboxjni.openSecretFile(windowsPath,fCryptPassword)) > 0;
				}
		    });
		
		if (!B_Success) {
			KALog.error("[openFileInKassandbox failed] Path=" + Path);
		}
		return B_Success;
	}
	
	/**
	 * Decrypts the redirect file through RC4CryptInputStream with the server password and hashes
	 * the plaintext; any failure, or an empty path, gives "".
	 */
	private String getLocalExpresslyMD5(final String redirectpath)
	{
		if (redirectpath == null || redirectpath.length() == 0)
		{
			return "";
		}
		try {
			return (String)java.security.AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
				public Object run() throws Exception {
					InputStream is = null;
					String Tx_MD5 = "";
					try
					{
						String fCryptPassword = getKassandboxCryptPassword();
						is = KFileTools.getFileInputStream(redirectpath);
						Tx_MD5 = KCodeTools.getMD5(new RC4CryptInputStream(is,fCryptPassword));
					} catch (Exception e)
					{
						KALog.error(e);
					} finally
					{
						try{if (is!=null){is.close();}}catch (Exception e){}
					}
					return Tx_MD5;
				}
		    });
		} catch (Exception e) {
			KALog.error(e);
			return "";
		}
	}
	
	/**
	 * Downloads into the redirect path, not the logical path; returns false on a containment or
	 * transfer failure.
	 */
	public boolean doDownloadFile() throws Exception
	{
		final String localpath = getLocalPath();
		final String redirectpath = PathManager.getRedirectPath(localpath);
		
		if (!isInLocalSecretDir(localpath)) {
			KALog.error("[ERROR]" + "path is outside the local workspace: " + localpath);
			return false;
		}
		
		// Exceptions from creating the folders are not caught here; they propagate to the caller,
		// which in the init flows logs them.
		java.security.AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
			public Object run() throws Exception {
				if (!KFileTools.isDir(KStringTools.getParentPath(localpath))) {
					KFileTools.createDirs(KStringTools.getParentPath(localpath));
				}
				if (!KFileTools.isDir(KStringTools.getParentPath(redirectpath))) {
					KFileTools.createDirs(KStringTools.getParentPath(redirectpath));
				}
				return null;
			}
	    });
		
		// Streams the requested version if one is set, otherwise the current file, copying in
		// 1024-byte chunks until read returns -1; any error is logged and yields false.
		return (Boolean) java.security.AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run(){
				HttpPost httppost = null;
				InputStream is = null;
				OutputStream os = null;
				Exception error = null;

				KALog.info("[Download file] Src=" + m_KassPath + ", Dest=" + redirectpath);
				try
				{	
					if (m_KassVersion != null && m_KassVersion.length() > 0) {
						is = (InputStream) KABus.invoke("SecretFileModel","readSecretFileVersion",new Object[]{m_KassPath,m_KassVersion});
					} else {
						is = (InputStream) KABus.invoke("SecretFileModel","readSecretFile",new Object[]{m_KassPath});
					}
					os = new FileOutputStream(redirectpath);
					byte[] buffer = new byte[1024];
					int ch = 0;
					while ((ch = is.read(buffer)) != -1)
					{
						os.write(buffer, 0, ch);
					}
					os.flush();
				} catch (Exception e)
				{
					error = e;
				} finally
				{
					if(httppost != null) httppost.abort();
					if(is != null){try{is.close();}catch (Exception e){}}
					if(os != null){try{os.close();}catch (Exception e){}}
				}
				if (error != null)
				{
					KALog.error(error);
					return false;
				}
				else
				{
					return true;
				}
			}
        });
	}
	
	/**
	 * Uploads the redirect file, either as a new server version or over the current one, then
	 * updates the version description and checks the lock in. Failures are reported only through
	 * the cache keys, not thrown.
	 */
	public void doUploadFile(final String Pk_OperationId,final boolean B_IsCreateVersion,final String Tx_VersionDesc) throws Exception
	{
		// The upload reads from the redirect path, the same place downloads write to.
		final String redirectpath = PathManager.getRedirectPath(getLocalPath());
		
		KALog.info("[doJavascriptUploadFile begin]");
		
		if (!isInLocalSecretDir(getLocalPath())) {
			KALog.error("[ERROR]" + "path is outside the local workspace: " + getLocalPath());
			return;
		}
		
		boolean B_FileExist = (Boolean) java.security.AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run(){
				return KFileTools.isFile(redirectpath);
			}
	    });
		
		if (!B_FileExist) {
			JOptionPane.showMessageDialog(null,KABus.getLang("v.filenotexist")+":"+redirectpath);
			return;
		}
		
		KALog.info("[doJavascriptUploadFile start]");
		
		java.security.AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run(){
				// Keys are scoped by operation id, e.g. "op7" gives "op7_Progress_ReadSize".
				// Upload status is "0" while running, "1" when done, and "-1" on failure with the
				// message in the error key.
				final String Key_Path = Pk_OperationId + "_Progress_Path";
				final String Key_TotalSize = Pk_OperationId + "_Progress_TotalSize";
				final String Key_ReadSize = Pk_OperationId + "_Progress_ReadSize";
				final String Key_BeginTime = Pk_OperationId + "_Progress_BeginTime";
				final String Key_UploadStatus = Pk_OperationId + "_Progress_UploadStatus";
				final String Key_UploadError = Pk_OperationId + "_Progress_UploadError";
				
				final long FileSize = KFileTools.getFileSize(redirectpath);
				Thread progress = null;
				try
				{
					KABus.invoke("CacheModel","put",new Object[]{null, Key_Path, m_KassPath});
					KABus.invoke("CacheModel","put",new Object[]{null, Key_TotalSize, String.valueOf(FileSize)});
					KABus.invoke("CacheModel","put",new Object[]{null, Key_BeginTime, String.valueOf(System.currentTimeMillis())});
					KABus.invoke("CacheModel","put",new Object[]{null, Key_ReadSize, "0"});
					KABus.invoke("CacheModel","put",new Object[]{null, Key_UploadStatus, "0"});
					KABus.invoke("CacheModel","put",new Object[]{null, Key_UploadError, ""});
					
					// 读取文件ProgressMonitor机制
					final ProgressMonitorInputStream instream = new ProgressMonitorInputStream(KFileTools.getFileInputStream(redirectpath));
					// Polls every 100 ms and publishes the bytes read about every 500 ms. It stops
					// once the read size reaches the file size, or on interrupt, which makes sleep
					// throw. For an empty file the loop never runs.
					progress = new Thread() {
                        private long lastSendTime = System.currentTimeMillis();
                        private long currentReadSize = 0;

                        @Override
						public void run() {
                            try {
                               while (currentReadSize < FileSize)
                               {
                               		if (System.currentTimeMillis() - lastSendTime > 500) {
                               			currentReadSize = instream.getReadSize();
                               			KABus.invoke("CacheModel","put",new Object[]{null, Key_ReadSize, String.valueOf(currentReadSize)});
                               			lastSendTime = System.currentTimeMillis();
                               		}
                               		Thread.sleep(100);
                               }
                            } catch (Exception e) {}
                        }
                    };
                    progress.start();
					
                    // A false result from either server call is turned into an exception, so it
                    // ends up as status "-1".
                    if (B_IsCreateVersion)
                    {
                    	boolean b = (Boolean) KABus.invoke("SecretFileModel","createSecretFileVersion",new Object[]{m_KassPath, instream});
                    	if (!b) {
                    		throw new Exception(KABus.getLang("e.100915")+":"+m_KassPath);
                    	}
                    }
                    else
                    {
                    	boolean b = (Boolean) KABus.invoke("SecretFileModel","writeSecretFile",new Object[]{m_KassPath, instream});
                    	if (!b) {
                    		throw new Exception(KABus.getLang("e.100916")+":"+m_KassPath);
                    	}
					}
                    
                    // 修改文件版本说明
                    String Tx_Version = (String) KABus.invoke("PublicFileModel","getVersion",new Object[]{m_KassPath});
                    // The description is written only when it differs from the stored one for the
                    // version now current; a null Tx_VersionDesc throws and is reported as a
                    // failure.
                    String Tx_VersionDesc_Org = (String) KABus.invoke("PublicFileModel","getVersionDesc",new Object[]{m_KassPath,Tx_Version});
                    if (!Tx_VersionDesc.equals(Tx_VersionDesc_Org)) {
                    	KABus.invoke("PublicFileModel", "setVersionDesc", new Object[]{m_KassPath,Tx_Version,Tx_VersionDesc});
                    }
                    
                    // 释放文件锁
                    KABus.invoke("LockModel","checkin",new Object[]{m_KassPath});
                    
                    // Success is published only after the write, the description update and the
                    // checkin have all completed.
                    KABus.invoke("CacheModel","put",new Object[]{null, Key_UploadStatus, "1"});
                    KABus.invoke("CacheModel","put",new Object[]{null, Key_UploadError, ""});
                    
				} catch (Exception e)
				{
					try
					{
						// Any failed step lands here; e.getMessage() may be null.
						KABus.invoke("CacheModel","put",new Object[]{null, Key_UploadStatus, "-1"});
						KABus.invoke("CacheModel","put",new Object[]{null, Key_UploadError, e.getMessage()});
					}catch (Exception e1){}
				}
				// 上传结束, 停止进度线程
				if (progress != null) {
					// Interrupts the progress thread in case the read size never reached the file
					// size.
					progress.interrupt();
				}
				return null;
			}
	    });
		
		KALog.info("[doJavascriptUploadFile end]");
	}
}
