/*
 * Opens a server-side file in a local editor and sends it back afterwards, talking to the server
 * through KABus and to the page through JavaScript. init reads the page parameters, opens the
 * session and works out a local workspace path for the copy of m_RemoteKassPath. start then runs
 * on its own thread. It downloads the file, or compares a local copy against the server's MD5 and
 * asks the user what to do, and then opens the file. It then passes the path to the page and
 * raises m_LoadFinished. The page polls javascriptIsFinished and may call javascriptSelectFile and
 * javascriptUploadFile, all of which read or replace the shared m_LocalFilePath.
 */
package com.calrovik.applet.attachmentmodify;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class AttachmentModifyApplet extends Applet {
    
    /**
     * Session values from the page, handed to KABus.openSession; m_baseurl also prefixes both
     * upload URLs.
     */
    private String m_servername  = "";
    private String m_baseurl     = "";
    private String m_sessionid   = "";
    private String m_userid      = ""; 
    /**
     * Server path of the edited file: its name gives the local file name, and it is where uploads
     * are written back.
     */
    private String m_RemoteKassPath = "";
    private String m_LocalDir = "";
    /**
     * Current local file. init sets it and start may replace it ("download to other dir") or clear
     * it (cancelled folder choice). javascriptSelectFile may also replace it. Opening, showing and
     * uploading all read it.
     */
    private String m_LocalFilePath = "";
    /**
     * Raised at the end of start's worker and never lowered again.
     */
    private boolean m_LoadFinished = false;
    private String m_LocalWorkSpace = "";
    
    private String defaultLocalDir = "/KASSFILE";
    private String defaultTempDir  =  "/_KASS.TEMP_/AttachmentModify";

    public void init() {
    
        // getParameter returns null for a parameter the page does not supply.
        m_userid      = this.getParameter("AppletUserId");
        m_servername = this.getParameter("AppletServerName");
        m_baseurl    = this.getParameter("AppletBaseUrl");
        m_sessionid  = this.getParameter("AppletSessionId");
        m_RemoteKassPath = this.getParameter("AppletKassPath");
        try {
            // A failed session open is only logged; init goes on to compute paths.
            KABus.openSession(m_userid, m_sessionid, m_servername, m_baseurl);
        } catch (Exception e) {
            KALog.error(e, m_userid, m_sessionid, m_servername, m_baseurl);
        }
        
        // Prefer the user's own workspace; the fallbacks below apply when it is null or empty.
        m_LocalWorkSpace = KABus.getLocalWorkSpace();   //获取用户自定义的工作目录
        if(m_LocalWorkSpace == null || m_LocalWorkSpace.length() == 0){     //尝试使用默认路径
            if(KLocalTools.isWindowsOS()){      //获取Windows系统下默认路径
                // On Windows the workspace is placed under the parent of the SystemRoot directory.
                m_LocalWorkSpace = KStringTools.getParentPath(System.getenv("SystemRoot")) + defaultLocalDir;
            }else{      //获取Linux系统下默认路径
                String home = System.getenv("HOME");
                if(home != null && home.length() > 0){
                    m_LocalWorkSpace = home + defaultLocalDir;
                }else{
                    // Without HOME the bare defaultLocalDir is used.
                    m_LocalWorkSpace = defaultLocalDir;
                }
            }
        }
        // Local copy path: workspace, then the temp subdirectory, then the name taken from the
        // remote path, normalised by parsePath.
        m_LocalFilePath = KStringTools.parsePath(m_LocalWorkSpace + defaultTempDir + "/" + KStringTools.getName(m_RemoteKassPath));
    }
    
    public void start(){
        // The work runs on a new thread so dialogs and the download do not hold up the applet's
        // start call. It runs inside doPrivileged so that file and process calls are checked
        // against the applet's own permissions.
        new Thread(new Runnable() {   
            @Override
            public void run() {
                //在自己线程中使用操作权限
                AccessController.doPrivileged(new PrivilegedAction<Object>() {
                    @Override
                    public Object run() {
                        if(KFileTools.isFile(m_LocalFilePath)){ //文件已存在
                            //本地文件MD5
                            String localMD5 = "";
                            try {
                                // If hashing fails localMD5 stays "". getKassMD5 also returns ""
                                // on error, so if both fail the strings match and the local file
                                // is opened without a prompt.
                                localMD5 = KFileTools.getFileMD5(m_LocalFilePath);
                            } catch (Exception e) {
                                KALog.error(e, m_LocalFilePath);
                            }
                            //Kass文件MD5
                            String kassMD5 = getKassMD5(m_RemoteKassPath);
                            // Matching hashes mean the local copy is current, so it is opened
                            // directly.
                            if(localMD5.equals(kassMD5)){
                                doOpenLocalFile(m_LocalFilePath);   //相同直接打开本地文件
                            }else{  //弹出对话框让用户选择
                                //操作选项
                                Object[] operates = {
                                        KABus.getLang("v.overwritelocalfile"),          //覆盖本地文件
                                        KABus.getLang("v.openlocalfile"),               //打开本地文件
                                        KABus.getLang("v.downloadtootherdir"),           //下载到其他目录
                                        KABus.getLang("v.viewlocaldir")};              //查看本地目录
                                
                                // showOptionDialog returns the index of the chosen entry in
                                // operates, or -1 if the dialog is closed. -1 matches no branch
                                // below, so then only the path display and the finished flag
                                // follow.
                                int option = -1;
                                String message = "";
                                // The displayed path uses backslashes on Windows.
                                if(KLocalTools.isWindowsOS())   //Windows系统下反斜杠转义
                                    message = KABus.getLang("v.localfileexist") + ":\r\n" + m_LocalFilePath.replaceAll("/", "\\\\");
                                else
                                    message = KABus.getLang("v.localfileexist") + ":\r\n" + m_LocalFilePath;
                                option = JOptionPane.showOptionDialog(null, message, 
                                        KABus.getLang("v.selectoperationtype"), JOptionPane.YES_NO_OPTION,
                                        JOptionPane.PLAIN_MESSAGE, null, operates, operates[0]);
                                // A failed delete is ignored; the download then writes over the
                                // file through a new output stream anyway.
                                if(option == 0){            //覆盖本地文件
                                    try {
                                        KFileTools.deleteFile(m_LocalFilePath);
                                    } catch (Exception e) {
                                        
                                    }
                                    doDownloadFile(m_RemoteKassPath, m_LocalFilePath);
                                    doOpenLocalFile(m_LocalFilePath);
                                }else if(option == 1){      //打开本地文件
                                    doOpenLocalFile(m_LocalFilePath);
                                }else if(option == 2){      //下载到其他目录
                                    KDialogTools.SetLanguage("SelectFolder", KABus.getLang("v.select+v.fold"));   //选择文件夹
                                    String tmpFolder = KDialogTools.SelectLocalFolder(null);     //选择下载路径
                                    if(tmpFolder != null && tmpFolder.length() > 0){
                                        // The download goes to the chosen folder under the same
                                        // file name, and that path becomes the current one for
                                        // later open and upload calls.
                                        m_LocalFilePath = KStringTools.parsePath(tmpFolder + "/" + KStringTools.getName(m_RemoteKassPath));
                                        doDownloadFile(m_RemoteKassPath, m_LocalFilePath);
                                        doOpenLocalFile(m_LocalFilePath);
                                    }else{
                                        // Cancelling leaves the path empty, so the page is shown
                                        // "" and later opens find no file.
                                        m_LocalFilePath = "";   //下载取消时将文件路径清空
                                    }
                                }else if(option == 3){      //查看本地目录
                                    // Shows the folder holding the local copy without downloading
                                    // or opening anything.
                                    KLocalTools.openExplorer(KLocalTools.parse2LocalPath(KStringTools.getParentPath(m_LocalFilePath)));
                                }
                            }
                        }else{  //文件不存在
                            //下载到本地
                            doDownloadFile(m_RemoteKassPath, m_LocalFilePath);
                            doOpenLocalFile(m_LocalFilePath);
                        }
                        //调用javascript显示文件路径
                        doShowLocalFilePath(m_LocalFilePath);
                        //标记加载完成
                        m_LoadFinished = true;
                        return null;
                    }
                });
            }
        }).start();
    }
    
    public void stop(){
        
    }

    public void destroy(){
        
    }
    
    public boolean javascriptIsFinished(){
        return m_LoadFinished;
    }

    /**
     * 供JavaScript调用本地打开文件
     */
    public void javascriptOpenFile(){
        // Does nothing when m_LocalFilePath is empty or not an existing file.
        doOpenLocalFile(m_LocalFilePath);
    }
    /**
     * 供JavaScript调用选择上传文件
     */
    public void javascriptSelectFile(){
        //在自己线程中使用操作权限
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                KDialogTools.SetLanguage("SelectFile", KABus.getLang("v.select+v.file"));   //选择文件
                // Runs on the caller's thread. A chosen file replaces m_LocalFilePath and becomes
                // what javascriptUploadFile sends; nothing is copied.
                String tmpFile = KDialogTools.SelectLocalFile(null);    //选择文件路径
                if(tmpFile != null && tmpFile.length() > 0){
                    m_LocalFilePath = KStringTools.parsePath(tmpFile);
                    //调用javascript显示文件路径
                    doShowLocalFilePath(m_LocalFilePath);
                }
                return null;
            }
        });
    }
    /**
     * JavaScript调用上传本地选中的文件
     */
    public void javascriptUploadFile() {
        // Returns at once; the upload runs on a new thread and its outcome reaches the page only
        // through the log.
        new Thread(new Runnable() {   
            @Override
            public void run() {
                //在自己线程中使用操作权限
                AccessController.doPrivileged(new PrivilegedAction<Object>() {
                    @Override
                    public Object run() {
                        try {
                            // Upload and delete share one try, so a thrown upload error skips the
                            // delete. After a successful upload the file at m_LocalFilePath is
                            // removed, whichever way it was chosen.
                            doUploadFile(m_LocalFilePath, m_RemoteKassPath);
                            KFileTools.deleteFile(m_LocalFilePath);      //删除本地文件
                        } catch (Exception e) {
                            KALog.error(e);
                        }
                        return null;
                    }
                });
            }
        }).start();
    }
    
    /************************************************************************************************/
    /**
     * 获取Kass文件当前版本的MD5，出错时返回空字符串。
     * @param kassPath	Kass路径
     * @return	Kass文件MD5
     */
    private String getKassMD5(String kassPath){
        try {
            // Two server calls: first the file's current version, then the MD5 recorded for that
            // version.
            String version = (String)KABus.invoke("PublicFileModel", "getVersion", new Object[]{kassPath});	//获取Kass文件版本
            return (String)KABus.invoke("PublicFileModel", "getVersionMD5", new Object[]{kassPath,version});
        } catch (Exception e) {
            KALog.error(e);
        }
        // Any failure in either call ends here with "".
        return "";
    }
    /**
     * 下载Kass文件到本地
     * @param KassPath	下载的Kass路径
     * @param LocalPath	下载到本地的路径
     */
    private void doDownloadFile(final String KassPath, final String LocalPath){
        //在自己线程中使用操作权限
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                try {
                    //判断本地文件所在父路径
                    if(!KFileTools.isDir(KStringTools.getParentPath(LocalPath))){
                        KFileTools.createDirs(KStringTools.getParentPath(LocalPath));
                        if(!KFileTools.isDir(KStringTools.getParentPath(LocalPath))){
                            throw(new Exception("Can't create dir: "+KStringTools.getParentPath(LocalPath)));
                        }
                    }
                    KALog.info("download file: " + KassPath + " --> " + m_LocalFilePath);
                    InputStream is = null;
                    OutputStream os = null;
                    Exception error = null;
                    try {
                        is = (InputStream) KABus.invoke("SystemFileModel", "readFile",new Object[]{KassPath});
                        os = KFileTools.getFileOutputStream(LocalPath);
                        byte[] buffer = new byte[1024];
                        int offset = 0;
                        while( (offset = is.read(buffer)) != -1){
                            os.write(buffer,0,offset);
                        }
                    } catch (Exception e) {
                        // The error is held so both streams are closed in finally before it is
                        // handled.
                        error = e;
                    }finally{
                        if(is != null){
                            is.close();
                        }
                        if(os != null){
                            os.close();
                        }
                    }
                    if(error != null){
                        // A partly written local file is removed when the output stream had been
                        // opened. The error, like one from close, is then only logged, so callers
                        // carry on and open whatever file exists.
                        if(os != null){
                            KFileTools.deleteFile(LocalPath);
                        }
                        throw(error);
                    }
                } catch (Exception e) {
                    KALog.error(e);
                }
                return null;
            }
        });
    }
    /**
     * 客户端上传文件至服务器
     * @param LocalPath	客户端文件
     * @param KassPath	服务器文件路径
     * @throws Exception
     */
    private void doUploadFile(final String LocalPath, final String KassPath) throws Exception{
        //在自己线程中使用操作权限
        Object result = AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                // A missing local file returns null, which the caller treats as success, so
                // nothing is sent.
                if(!KFileTools.isFile(LocalPath))
                    return null;
                KALog.info("upload file: " + LocalPath + " --> " + KassPath);
                HttpPost httpPost = null;
                Exception error = null;
                try {
                    //上传参数
                    KABus.doRequest(m_baseurl + "/kass/basic/file/applet_attachmentmodify/ajax_put_upload_parameters.jsp",
                            new String[][]{
                                {"Tx_Path",KassPath}
                            });
                    //上传文件
                    String uploadUrl = m_baseurl + "/kass/basic/file/applet_attachmentmodify/action_upload_file.jsp";
                    httpPost = new HttpPost(uploadUrl);
                    MultipartEntity mutiEntity = new MultipartEntity();
                    FileBody fileBody = new FileBody(new File(LocalPath));
                    // The file goes as a multipart part named "binary".
                    mutiEntity.addPart("binary", fileBody);
                    httpPost.setEntity(mutiEntity);
                    KABus.execute(httpPost);
                } catch (Exception e) {
                    error = e;
                }finally{
                    if(httpPost != null){
                        // abort runs on every path, after a normal execute as well as after a
                        // failure.
                        httpPost.abort();
                    }
                }
                if(error != null){
                    KALog.error(error);
                }
                // PrivilegedAction.run cannot throw checked exceptions, so the error is returned
                // as the result and rethrown below.
                return error;
            }
        });
        if(result != null){
            throw (Exception) result;
        }
    }
    /**
     * 调用javascript显示本地文件路径
     */
    public void doShowLocalFilePath(String localFilePath){
        //供javascript显示本地文件路径
        String code = KLocalTools.parse2LocalPath(localFilePath);
        if(KLocalTools.isWindowsOS()){  //反斜杠转义
            // The regex "\\\\" matches one backslash and the replacement writes two, so C:\a
            // becomes C:\\a in the script source.
            code = code.replaceAll("\\\\", "\\\\\\\\");
        }else{
            // Same doubling with a literal replace, since the path may still contain backslashes.
            code = code.replace("\\", "\\\\");
        }
        code = code.replace("'", "\\'");   //单引号转义
        // Escaping CR and LF keeps the literal on one line of script.
        code = code.replace("\r", "\\r").replace("\n", "\\n");   //换行转义
        code = "Applet_ShowLocalFilePath('" + code + "')";
        // Evaluated in the page window; Applet_ShowLocalFilePath must be defined there.
        JSObject win = JSObject.getWindow(this); 
        win.eval(code);
    }
    /**
     * 本地打开文件
     * @param filePath
     */
    private static void doOpenLocalFile(final String filePath){
        //在自己线程中使用操作权限
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                // A path that is empty or not an existing file is skipped silently.
                if(!KFileTools.isFile(filePath)){
                    return null;
                }
                KLocalTools.openLocalFile(filePath);
                return null;
            }
        });
    }
}
