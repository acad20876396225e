/*
 * A browser applet that shows a local file browser and moves checked items between the local disk
 * and a server. It has a path dropdown, open and up buttons, and a grid of folders and files with
 * checkboxes. init reads the applet parameters, opens a KABus session, builds the UI and lists the
 * starting directory through gotoDir. gotoDir keeps the static m_localdir as the current
 * directory, which the buttons, dropdown and downloads read. Page scripts call doJavascriptUpload
 * or doJavascriptDownload; each resets the shared cancel and apply-to-all state and starts a
 * background thread that walks directories recursively. Every file step reports progress to the
 * page through JSObject eval calls, and the page buttons are disabled for the whole run.
 */
package com.calrovik.applet.batchtransport;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;

import netscape.javascript.JSObject;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

public class MainApplet extends Applet {
    /**
     * Connection settings read from applet parameters in init and passed to KABus.openSession;
     * m_baseurl is the prefix of every server URL built below.
     */
    private String m_servername = "";
    private String m_baseurl = "";
    private String m_sessionid = "";
    private String m_userid = "";
    /**
     * Kept as strings; init parses them and resizes the applet only when both are positive
     * integers.
     */
    private String m_appletwidth = "";
    private String m_appletheight = "";

    KCButton m_button_up = null;
    KCButton m_button_open = null;
    /**
     * Dropdown listing the ancestors of the current directory plus the directory itself, or the
     * roots; gotoDir rebuilds it on every navigation.
     */
    KCSelect m_selectpaths = null;

    /**
     * Guard flag: gotoDir clears it while removing and re-adding options, so the change listener
     * ignores the events this causes and does not call gotoDir again.
     */
    boolean m_istriggerselect = true;

    /**
     * Four columns: a KCCheckbox, a KCLabel whose name holds the item's full path, size text and
     * modify-time text. Double-clicks and the upload thread read columns 0 and 1.
     */
    KCDatagrid m_datagrid = null;

    /**
     * Current local directory, shared through a static field. Empty means the Windows drive view;
     * downloads refuse to run while it is empty.
     */
    private static String m_localdir = "";

    //从Javascript上传文件到服务器
    private String m_operationid = "";
    /**
     * Set when the user picks cancel in a conflict dialog. doUploadFile and doDownloadFile then
     * return at once, so the rest of the run's files are skipped; each new run clears it.
     */
    private boolean m_isCanceled = false;
    /**
     * Set when "apply to all" is ticked; the stored button index below is then reused without
     * showing the dialog again.
     */
    private boolean m_isMemoryOperation = false;
    /**
     * Stored upload conflict choice: 0 creates a new version, 1 overwrites the current version, 2
     * skips, and any other value (including the reset value -1) cancels.
     */
    private int m_MemoryOperation_UploadFile = -1;
    /**
     * Stored download conflict choice: 0 overwrites, 1 skips, and any other value cancels.
     */
    private int m_MemoryOperation_DownloadFile = -1;

    public void init() {
        // Any exception here leaves the fields not yet read at their empty defaults.
        try {
            this.m_baseurl = this.getParameter("AppletBaseUrl");
            this.m_sessionid = this.getParameter("AppletSessionId");
            this.m_servername = this.getParameter("AppletServerName");
            this.m_userid = this.getParameter("AppletUserId");
            this.m_appletwidth = this.getParameter("AppletWidth");
            this.m_appletheight = this.getParameter("AppletHeight");
        } catch (Exception e) {
        }

        // A failed login is only logged; the UI is still built, and later server calls depend on
        // whatever state KABus holds.
        try {
            //登录
            KABus.openSession(this.m_userid, this.m_sessionid, this.m_servername, this.m_baseurl);
        } catch (Exception e) {
            KALog.error(e);
        }

        // A 1x1 grid makes the single container fill the whole applet.
        this.setLayout(new java.awt.GridLayout(1, 1));

        KCDiv div = new KCDiv();
        this.add(div);

        try {
            // For example, "600" and "400" resize the applet to 600x400. A null or non-numeric
            // value throws NumberFormatException, which is ignored, so the size given by the page
            // is kept.
            int width = Integer.parseInt(this.m_appletwidth);
            int height = Integer.parseInt(this.m_appletheight);

            if ((width > 0) && (height > 0)) {
                this.resize(width, height);
            }
        } catch (Exception e) {
        }

        div.KC_SetLayout_Top();
        div.KC_SetGap(2);
        div.KC_SetMargin(2, 4, 1, 1);

        KCDiv divPath = new KCDiv();
        divPath.KC_SetLayout_Left();
        divPath.KC_SetGap(2);
        div.KC_Add(divPath, "-1");

        //open
        KCButton button_open = new KCButton(new ImageIcon(this.getClass().getResource("image/fold_open.gif")));
        // Opens the system file explorer at the current directory; the local access runs under the
        // applet's own privileges through doPrivileged.
        button_open.KC_OnClick(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                final String targetPath = KStringTools.parsePath(m_localdir);

                AccessController.doPrivileged(new PrivilegedAction<Object>() {
                    public Object run() {
                        KLocalTools.openExplorer(KLocalTools.parse2LocalPath(targetPath));

                        return null;
                    }
                });
            }
        });
        divPath.KC_Add(button_open, "22");

        //select

        this.m_selectpaths = new KCSelect();
        this.m_selectpaths.KC_OnChange(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (!m_istriggerselect) {
                    return;
                }

                // A change of selection fires a DESELECTED event and a SELECTED event; only
                // SELECTED continues, so gotoDir runs once per change.
                int state = e.getStateChange();

                if (state != ItemEvent.SELECTED) {
                    return;
                }

                final String targetPath = KStringTools.parsePath(m_selectpaths.KC_GetSelectedOption());

                // Picking the directory already shown does nothing, which avoids a needless
                // reload.
                if (targetPath.equals(m_localdir)) {
                    return;
                }

                AccessController.doPrivileged(new PrivilegedAction<Object>() {
                    public Object run() {
                        gotoDir(targetPath);

                        return null;
                    }
                });
            }
        });
        divPath.KC_Add(this.m_selectpaths, "-2");

        //up
        this.m_button_up = new KCButton(new ImageIcon(this.getClass().getResource("image/fold_up.gif")));
        this.m_button_up.KC_OnClick(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                // Navigates to the parent of the current directory. When that parent is not a
                // directory, gotoDir falls back to "/" or, on Windows, to the drive view.
                final String targetPath = KStringTools.getParentPath(KStringTools.parsePath(m_localdir));

                AccessController.doPrivileged(new PrivilegedAction<Object>() {
                    public Object run() {
                        gotoDir(targetPath);

                        return null;
                    }
                });
            }
        });
        divPath.KC_Add(this.m_button_up, "22");

        //Content

        this.m_datagrid = new KCDatagrid(
                new String[][]{
                        {"", "10%"},
                        {KABus.getLang("v.name"), "50%"},
                        {KABus.getLang("v.size"), "20%"},
                        {KABus.getLang("v.modifytime"), "20%"},
                }
        );

        // Only a left double-click in the name column acts on a row: directories are opened in the
        // grid and files are opened with KLocalTools.openLocalFile.
        this.m_datagrid.KC_GetJTable().addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                JTable table = (JTable) e.getSource();

                int row = table.rowAtPoint(e.getPoint());
                int col = table.columnAtPoint(e.getPoint());

                //name
                if (col == 1) {
                    // The label's name, not its text, carries the full path; folder, file, drive
                    // and Desktop rows all set it.
                    final KCLabel label = (KCLabel) m_datagrid.KC_GetValueAt(row, col);
                    final String targetpath = label.KC_GetName();

                    // Rows whose label has no path set are ignored.
                    if ((targetpath == null) || (targetpath.length() == 0)) {
                        return;
                    }

                    if ((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 2)) {
                        /**
                         * 左键
                         */
                        if (KFileTools.isDir(targetpath)) //dir
                        {
                            AccessController.doPrivileged(new PrivilegedAction<Object>() {
                                public Object run() {
                                    gotoDir(targetpath);

                                    return null;
                                }
                            });

                        } else if (KFileTools.isFile(targetpath)) //file
                        {
                            KLocalTools.openLocalFile(targetpath);
                        }
                    }
                }
            }
        });

        div.KC_Add(this.m_datagrid, "-2");

        //init

        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                gotoDir("");

                return null;
            }
        });
    }

    /**
     * Makes param the current directory when it is a directory. Otherwise the directory becomes
     * "/" on non-Windows systems or "" on Windows, which means the drive view. It then rebuilds
     * the dropdown and the grid from m_localdir.
     */
    private void gotoDir(String param) {
        if (KFileTools.isDir(param)) {
            m_localdir = param;
        } else if (!KLocalTools.isWindowsOS()) {
            m_localdir = "/";
        } else {
            m_localdir = "";
        }

        // Logs the requested path, not the directory that was actually chosen.
        System.out.println("gotoDir=" + param);

        //paths
        this.m_istriggerselect = false;

        this.m_selectpaths.KC_RemoveAllOptions();

        // Root case: an empty directory, or one with no parent, shows only the roots in the
        // dropdown: every drive letter on Windows, or "/" elsewhere.
        if (m_localdir == null || m_localdir.length() <= 0
                || KStringTools.getParentPath(m_localdir).length() <= 0) {
            if (KLocalTools.isWindowsOS()) {
                String[] rootpaths = KLocalTools.getWindowsDriverLetters();

                if (rootpaths != null) {
                    for (int i = 0; i < rootpaths.length; i++) {
                        this.m_selectpaths.KC_NewOption(rootpaths[i]);
                    }
                }
            } else {
                this.m_selectpaths.KC_NewOption("/");
            }
        } else {
            // Walks upward with getParentPath until it returns an empty string, passing each
            // ancestor to stringsAdd; the collected ancestors and then the current directory
            // become the options.
            String[] allparentpath = null;

            String temp = KStringTools.getParentPath(m_localdir);

            while (temp.length() > 0) {
                allparentpath = KStringTools.stringsAdd(new String[]{temp}, allparentpath);
                temp = KStringTools.getParentPath(temp);
            }

            if (allparentpath != null) {
                for (int i = 0; i < allparentpath.length; i++) {
                    this.m_selectpaths.KC_NewOption(KLocalTools.parse2LocalPath(allparentpath[i]));
                }
            }

            this.m_selectpaths.KC_NewOption(KLocalTools.parse2LocalPath(m_localdir));
        }

        // Selecting the current directory while the guard is off fires no navigation; the guard is
        // turned back on only after this.
        this.m_selectpaths.KC_SetSelectedOption(KLocalTools.parse2LocalPath(m_localdir));

        this.m_istriggerselect = true;

        //table

        this.m_datagrid.KC_RemoveAllRows();

        // For a real directory, two privileged listings fill the grid, each sorted by name: the
        // first as folder rows with no size or time, the second as file rows.
        if (m_localdir != null && m_localdir.length() > 0) {
            //folds

            String[] folds = (String[]) AccessController.doPrivileged(new PrivilegedAction<Object>() {
                public Object run() {
                    return KFileTools.getDirList(m_localdir, true, false);
                }
            });

            folds = KStringTools.sortName(folds);

            if (folds != null) {
                for (int i = 0; i < folds.length; i++) {
                    Object checkbox = new KCCheckbox();

                    String ename = folds[i];
                    String cname = ename;

                    // The child path is joined with "/" and normalized, then stored as the label
                    // name for double-clicks and uploads.
                    String fullpath = KStringTools.parsePath(m_localdir + "/" + ename);

                    Object name = new KCLabel(cname);
                    ((KCLabel) name).KC_SetIcon(new ImageIcon(this.getClass().getResource("image/icon/fold.gif")));
                    ((KCLabel) name).KC_SetName(fullpath);

                    Object size = "";

                    Object modifytime = "";

                    this.m_datagrid.KC_AddRow(new Object[]{checkbox, name, size, modifytime});
                }
            }

            //files

            String[] files = (String[]) AccessController.doPrivileged(new PrivilegedAction<Object>() {
                public Object run() {
                    return KFileTools.getDirList(m_localdir, false, true);
                }
            });

            files = KStringTools.sortName(files);

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    Object checkbox = new KCCheckbox();

                    String ename = files[i];
                    String cname = ename;

                    String fullpath = KStringTools.parsePath(m_localdir + "/" + ename);

                    Object name = new KCLabel(cname);

                    ImageIcon icon = null;

                    // The icon is looked up by file extension; any failure falls back to the
                    // bundled file.gif.
                    try {
                        icon = KLocalTools.getLocalFileIcon(KStringTools.getFileExt(ename));
                    } catch (Exception e) {
                        icon = new ImageIcon(this.getClass().getResource("image/icon/file.gif"));
                    }

                    ((KCLabel) name).KC_SetIcon(icon);
                    ((KCLabel) name).KC_SetName(fullpath);

                    Object size = "";

                    long filesize = KFileTools.getFileSize(fullpath);

                    // Sizes are shown in whole kilobytes, truncated. 0 or unreadable gives "0 K";
                    // 1 to 1023 bytes gives "1 K"; 5000 bytes gives 5000/1024 = 4, shown as "4 K";
                    // 2500000 bytes gives 2441, formatted with the default locale's grouping.
                    if (filesize <= 0) {
                        size = "0 K";
                    } else if ((filesize > 0) && (filesize < 1024)) {
                        size = "1 K";
                    } else {
                        filesize = filesize / 1024;

                        size = NumberFormat.getInstance().format(filesize) + " K";
                    }

                    // The modify time is turned into a string and then passed through
                    // KTimeTools.parseTime for display.
                    long modifyTime = KFileTools.getModifyTime(fullpath);
                    Object modifytime = KTimeTools.Long2String(modifyTime);
                    modifytime = KTimeTools.parseTime((String) modifytime);

                    this.m_datagrid.KC_AddRow(new Object[]{checkbox, name, size, modifytime});
                }
            }
        } else if (KLocalTools.isWindowsOS()) {
            String[] rootpaths = KLocalTools.getWindowsDriverLetters();

            if (rootpaths != null) {
                for (int i = 0; i < rootpaths.length; i++) {
                    Object checkbox = new KCCheckbox();

                    String ename = rootpaths[i];
                    String cname = ename;

                    String fullpath = ename; //like 'C:\'

                    Object name = new KCLabel(cname);
                    ((KCLabel) name).KC_SetIcon(new ImageIcon(this.getClass().getResource("image/icon/fold.gif")));
                    ((KCLabel) name).KC_SetName(fullpath);

                    Object size = "";
                    Object modifytime = "";

                    this.m_datagrid.KC_AddRow(new Object[]{checkbox, name, size, modifytime});
                }
            }

            //Desktop
            Object checkbox = new KCCheckbox();

            String ename = "Desktop";
            String cname = ename;

            // FileSystemView's home directory is the Desktop folder on Windows, so this row opens
            // the Desktop.
            String fullpath = FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath();

            Object name = new KCLabel(cname);
            ((KCLabel) name).KC_SetIcon(new ImageIcon(this.getClass().getResource("image/icon/fold.gif")));
            ((KCLabel) name).KC_SetName(fullpath);

            Object size = "";
            Object modifytime = "";

            this.m_datagrid.KC_AddRow(new Object[]{checkbox, name, size, modifytime});
        }

        // The grid is refreshed once, after all rows have been added.
        this.m_datagrid.KC_Refresh();
    }

    //escape a value for use inside a double-quoted Javascript string
    private static String escapeJs(String value) {
        // A null becomes the text null inside the quotes, for example showUploadBegin("null",
        // ...).
        if (value == null) {
            return "null";
        }

        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again; for example, C:\x"y becomes C:\\x\"y.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
    }

    //check that a local path lies below the given directory
    private static boolean isInsideDir(String basedir, String path) throws java.io.IOException {
        // Canonical paths resolve "..", "." and symbolic links, so a name such as "../x" is
        // compared at the place it really points to.
        String base = new File(basedir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();

        // The trailing separator stops a sibling that shares a prefix from passing: /data/abc is
        // not inside /data/ab. The base directory itself also does not count as inside.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }

        return target.startsWith(base);
    }

    /**
     * Uploads one file. It asks the server whether the target exists and settles the conflict
     * choice, then tells the page the upload began. It sends the parameters, posts the file as
     * multipart data and tells the page the upload ended. Any request error is rethrown only after
     * the end callback.
     */
    private void doUploadFile(String localpath, String uploadpath) throws Exception {
        if (m_isCanceled) {
            return;
        }

        boolean createversion = true;

        // The server-side existence check uses the path as passed in, before it is normalized.
        if (((Boolean) KABus.invoke("PublicFileModel", "isFile", new Object[]{uploadpath})).booleanValue()) {
            //新建版本？
            if (m_isMemoryOperation == false) {
                // Four-button dialog whose answer, together with the apply-to-all tick, is stored
                // in the shared fields.
                KDialogTools.SetLanguage("ApplyToAll", KABus.getLang("m.000583"));

                int selectindex = KDialogTools.SelectOperation(KABus.getLang("v.confirmmsg"), KABus.getLang("v.existfile") + ":" + uploadpath, null, new String[]{KABus.getLang("v.createnewversion"), KABus.getLang("v.overwrite+v.currentversion"), KABus.getLang("v.skip"), KABus.getLang("v.cancel")}, true);
                m_isMemoryOperation = KDialogTools.isSelectApplyToAll(selectindex);
                m_MemoryOperation_UploadFile = KDialogTools.getSelectButtonIndex(selectindex);
            }

            // The index maps to createversion true or false; skip leaves this file only, while
            // cancel also sets the flag that stops every later file in the run.
            if (m_MemoryOperation_UploadFile == 0) {
                createversion = true;
            } else if (m_MemoryOperation_UploadFile == 1) {
                createversion = false;
            } else if (m_MemoryOperation_UploadFile == 2) {
                return;
            } else {
                m_isCanceled = true;
                return;
            }
        }

        localpath = KStringTools.parsePath(localpath);
        uploadpath = KStringTools.parsePath(uploadpath);

        //local check
        if (KFileTools.isFile(localpath) == false) {
            return;
        }

        //START
        JSObject.getWindow(this).eval("showUploadBegin(\"" + escapeJs(m_operationid) + "\", \"" + escapeJs(uploadpath) + "\", \"" + escapeJs(localpath) + "\", \"" + String.valueOf(KFileTools.getFileSize(localpath)) + "\")");

        KALog.info("[Upload Begin]" + localpath + " --> " + uploadpath);

        //UPLOADING

        Exception error = null;

        HttpPost post = null;

        try {
            //put ? parameters
            KABus.doRequest(this.m_baseurl + "/kass/basic/file/applet_batchtransport/upload/ajax_put_upload_parameters.jsp", new String[][]{{"Pk_OperationId", this.m_operationid}, {"Tx_KassPath", uploadpath}, {"Tx_LocalPath", localpath}, {"B_IsCreateVersion", String.valueOf(createversion)},});

            //post upload

            String posturl = this.m_baseurl + "/kass/basic/file/applet_batchtransport/upload/action_upload_file.jsp";

            post = new HttpPost(posturl);

            MultipartEntity entity = new MultipartEntity();
            entity.addPart("binary", new FileBody(new File(localpath)));

            post.setEntity(entity);

            KABus.execute(post);
        } catch (Exception e) {
            error = e;
        } finally {
            // Aborting in finally releases the connection both after success and after failure.
            if (post != null) {
                post.abort();
            }
        }

        //END
        KALog.info("[Upload End]" + localpath + " --> " + uploadpath);
        // The end callback fires even when the request failed, so the page gets an end for each
        // begin.
        JSObject.getWindow(this).eval("showUploadEnd(\"" + escapeJs(m_operationid) + "\", \"" + escapeJs(uploadpath) + "\", \"" + escapeJs(localpath) + "\")");

        // The error then goes up to doUploadDir or the upload thread and ends the whole run.
        if (error != null) {
            throw error;
        }
    }

    /**
     * 遍历目录，上传所有的文件
     *
     * @param localdir
     * @param uploaddir
     * @throws Exception
     */
    private void doUploadDir(String localdir, String uploaddir) throws Exception {
        // Makes sure the server directory exists, reusing it or creating it, and throws when
        // neither works. It then recurses into each local entry: subdirectories through
        // doUploadDir and files through doUploadFile. The cancel flag is checked only in
        // doUploadFile, so after a cancel the walk still creates server directories but uploads no
        // files.
        localdir = KStringTools.parsePath(localdir);
        uploaddir = KStringTools.parsePath(uploaddir);

        //local check
        if (KFileTools.isDir(localdir) == false) {
            return;
        }

        if (((Boolean) KABus.invoke("PublicFileModel", "isDir", new Object[]{uploaddir})).booleanValue()) {
            //do nothing
        } else if (((Boolean) KABus.invoke("PublicFileModel", "createDir", new Object[]{uploaddir})).booleanValue()) {
            //do nothing
        } else {
            throw new Exception("Failed to create dir:" + uploaddir);
        }

        // Child names are relative and are joined with "/" on both the local and the server side.
        String[] fullnames = KFileTools.getDirList(localdir, true, true);

        if (fullnames != null && fullnames.length > 0) {
            for (int i = 0; i < fullnames.length; i++) {
                String temp_localpath = KStringTools.parsePath(localdir + "/" + fullnames[i]);

                if (KFileTools.isDir(temp_localpath)) {
                    this.doUploadDir(temp_localpath, uploaddir + "/" + fullnames[i]);
                } else if (KFileTools.isFile(temp_localpath)) {
                    this.doUploadFile(temp_localpath, uploaddir + "/" + fullnames[i]);
                }
            }
        }
    }

    /*
     * Javascript API
     */
    public void doJavascriptUpload(String operationid, final String uploaddir) throws Exception {
        //参数判断
        if (uploaddir == null || uploaddir.length() == 0) {
            // An empty target directory means there is nothing to do; the page gets no callback.
            return;
        }

        // Per-run state is reset before the thread starts, so conflict choices from an earlier run
        // do not carry over.
        this.m_operationid = operationid;

        //初始化一些记录
        this.m_isCanceled = false;
        this.m_isMemoryOperation = false;
        this.m_MemoryOperation_UploadFile = -1;

        //开始异步方法
        new Thread(new Runnable() {
            public void run() {
                final ArrayList selectedLocalPaths = new ArrayList();

                // Collects the full paths of the checked rows at thread start, so only items in
                // the directory shown at that moment are uploaded.
                for (int i = 0; i < m_datagrid.KC_GetRowCount(); i++) {
                    if (((KCCheckbox) m_datagrid.KC_GetValueAt(i, 0)).KC_IsSelected()) {
                        selectedLocalPaths.add(((KCLabel) m_datagrid.KC_GetValueAt(i, 1)).KC_GetName());
                    }
                }

                if (selectedLocalPaths == null) {
                    return;
                }

                //执行
                AccessController.doPrivileged(new PrivilegedAction<Object>() {
                    public Object run() {
                        Exception error = null;

                        try {
                            //执行期间按钮禁用
                            javascriptEnabledButton(false);

                            // Items go in grid order; each one lands at uploaddir plus its own
                            // name, and the first exception stops the remaining items.
                            for (int i = 0; i < selectedLocalPaths.size(); i++) {
                                String localpath = KStringTools.parsePath((String) selectedLocalPaths.get(i));
                                String uploadpath = KStringTools.parsePath(uploaddir + "/" + KStringTools.getName(localpath));

                                /*
                                 * a. dir
                                 */
                                if (KFileTools.isDir(localpath)) {
                                    doUploadDir(localpath, uploadpath);
                                }

                                /**
                                 * b. file
                                 */
                                else if (KFileTools.isFile(localpath)) {
                                    doUploadFile(localpath, uploadpath);
                                }
                            }
                        } catch (Exception e) {
                            error = e;
                        } finally {
                            // On error a message dialog is shown; otherwise the success alert
                            // appears, even when the user cancelled. In both cases the buttons are
                            // re-enabled and showUploadOver is sent.
                            if (error != null) {
                                KALog.error(error);

                                JOptionPane.showMessageDialog(null, error.getMessage());
                            } else {
                                javascriptShowFinish();
                            }

                            //执行完成后按钮重新启用
                            javascriptEnabledButton(true);

                            //Javascript通知完成
                            javascriptShowUploadOver();
                        }

                        return null;
                    }
                });
            }
        }).start();
    }

    /**
     * downloadfiles holds server paths separated by "#@#"; for example, "/a/x.txt#@#/a/d" gives
     * two items. Nothing runs when it is empty or when no local directory is open, as in the
     * Windows drive view. Items download into the current directory on a background thread.
     */
    public void doJavascriptDownload(final String operationid, String downloadfiles) throws Exception {
        //参数判断
        if (downloadfiles == null || downloadfiles.length() == 0) {
            return;
        }

        // Per-run state is reset here, as in the upload entry point.
        this.m_operationid = operationid;

        //初始化一些记录
        this.m_isCanceled = false;
        this.m_isMemoryOperation = false;
        this.m_MemoryOperation_DownloadFile = -1;

        final String[] kasspaths = downloadfiles.split("#@#");

        if ((kasspaths == null) || (kasspaths.length == 0)) {
            return;
        }

        if (m_localdir == null || m_localdir.length() == 0) {
            return;
        }

        //开始异步方法
        new Thread(new Runnable() {
            public void run() {
                //执行
                AccessController.doPrivileged(new PrivilegedAction<Object>() {
                    public Object run() {
                        //执行期间按钮禁用
                        javascriptEnabledButton(false);

                        Exception error = null;

                        try {
                            for (int i = 0; i < kasspaths.length; i++) {
                                String kasspath = kasspaths[i];
                                // The local target is the current directory plus the last name of
                                // the server path; isInsideDir rejects names that resolve outside
                                // it, such as "..".
                                String localpath = KStringTools.parsePath(m_localdir + "/" + KStringTools.getName(kasspath));

                                if (!isInsideDir(m_localdir, localpath)) {
                                    throw new Exception("Invalid path: " + localpath);
                                }

                                //dir
                                if (((Boolean) KABus.invoke("PublicFileModel", "isDir", new Object[]{kasspath})).booleanValue()) {
                                    doDownloadDir(kasspath, localpath);
                                }
                                //file
                                else {
                                    doDownloadFile(kasspath, localpath);
                                }
                            }
                        } catch (Exception e) {
                            error = e;
                        } finally {
                            // After success or failure the buttons are re-enabled and the listing
                            // is reloaded so that new files appear.
                            if (error != null) {
                                KALog.error(error);

                                JOptionPane.showMessageDialog(null, error.getMessage());
                            } else {
                                javascriptShowFinish();
                            }

                            //执行完成后按钮重新启用
                            javascriptEnabledButton(true);

                            //重载本地目录
                            gotoDir(m_localdir);
                        }

                        return null;
                    }
                });
            }
        }).start();
    }

    /**
     * Creates the local directory under privileges and confirms that it exists. A failure here
     * reaches the caller wrapped in PrivilegedActionException, because doPrivileged wraps checked
     * exceptions thrown by a PrivilegedExceptionAction. It then recurses over the server listing.
     */
    private void doDownloadDir(String kassdir, String localdir) throws Exception {
        final String thelocaldir = localdir;

        AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
            public Object run() throws Exception {
                if (KFileTools.isDir(thelocaldir) == false) {
                    KFileTools.createDirs(thelocaldir);
                }

                if (KFileTools.isDir(thelocaldir) == false) {
                    throw new Exception("Failed to create dir: " + thelocaldir);
                }

                return null;
            }
        });


        // Every child's local path is checked with isInsideDir, so a server name that escapes the
        // directory stops the whole run with an exception.
        String[] fullnames = (String[]) KABus.invoke("PublicFileModel", "getDirList", new Object[]{kassdir});

        if (fullnames != null) {
            for (int i = 0; i < fullnames.length; i++) {
                String temp_kasspath = KStringTools.parsePath(kassdir + "/" + fullnames[i]);
                String temp_localpath = KStringTools.parsePath(localdir + "/" + fullnames[i]);

                if (!isInsideDir(localdir, temp_localpath)) {
                    throw new Exception("Invalid path: " + temp_localpath);
                }

                //dir
                if (((Boolean) KABus.invoke("PublicFileModel", "isDir", new Object[]{temp_kasspath})).booleanValue()) {
                    doDownloadDir(temp_kasspath, temp_localpath);
                }
                //file
                else {
                    doDownloadFile(temp_kasspath, temp_localpath);
                }
            }
        }
    }

    private void doDownloadFile(String kasspath, String localpath) throws Exception {
        if (m_isCanceled) {
            return;
        }

        // A directory at the target is an error that ends the run; an existing file opens the
        // three-button overwrite, skip or cancel dialog.
        if (KFileTools.isDir(localpath)) {
            throw new Exception("This is a dir:" + localpath);
        } else if (KFileTools.isFile(localpath)) {
            //覆盖？
            if (m_isMemoryOperation == false) {
                KDialogTools.SetLanguage("ApplyToAll", KABus.getLang("m.000583"));

                int selectindex = KDialogTools.SelectOperation(KABus.getLang("v.confirmmsg"), KABus.getLang("v.existfile") + ":" + localpath, null, new String[]{KABus.getLang("v.overwrite"), KABus.getLang("v.skip"), KABus.getLang("v.cancel")}, true);
                m_isMemoryOperation = KDialogTools.isSelectApplyToAll(selectindex);
                m_MemoryOperation_DownloadFile = KDialogTools.getSelectButtonIndex(selectindex);
            }

            // 0 continues and overwrites; 1 skips this file only; any other value cancels this
            // file and every later file.
            if (m_MemoryOperation_DownloadFile == 0) {
                //overwrite
            } else if (m_MemoryOperation_DownloadFile == 1) {
                //skip
                return;
            } else {
                m_isCanceled = true;
                return;
            }
        }

        // Final copies that the anonymous privileged action can capture.
        final String Pk_OperationId = m_operationid;
        final String Pk_KassPath = kasspath;
        final String Tx_LocalPath = localpath;

        JSObject.getWindow(this).eval("showDownloadBegin(\"" + escapeJs(m_operationid) + "\", \"" + escapeJs(kasspath) + "\", \"" + escapeJs(localpath) + "\")");

        KALog.info("[Download Begin]" + kasspath + " --> " + localpath);

        // PrivilegedAction.run cannot throw checked exceptions, so a failure is logged inside and
        // carried out through this one-element array, to be rethrown after the end callback.
        final Exception[] downloadError = new Exception[1];

        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    Exception error = null;

                    HttpPost post = null;

                    InputStream in = null;
                    OutputStream out = null;

                    //Download
                    try {
                        String posturl = m_baseurl + "/kass/basic/file/applet_batchtransport/download/action_download_file.jsp";

                        post = new HttpPost(posturl);

                        //parameters
                        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                        paramsList.add(new BasicNameValuePair("Pk_OperationId", Pk_OperationId));
                        paramsList.add(new BasicNameValuePair("Tx_KassPath", Pk_KassPath));
                        paramsList.add(new BasicNameValuePair("Tx_LocalPath", Tx_LocalPath));

                        // The three values are sent as a UTF-8 form body.
                        post.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));

                        //http
                        HttpResponse httpResponse = KABus.execute(post);

                        in = httpResponse.getEntity().getContent();

                        //write to local hardward
                        byte[] buffer = new byte[1024];
                        int length = 0;
                        int filesize = 0;

                        // The local file is opened only when the first chunk arrives, so an empty
                        // response body creates no file and leaves an existing file untouched.
                        while ((length = in.read(buffer)) != -1) {
                            if (out == null) {
                                out = new FileOutputStream(new File(Tx_LocalPath));
                            }

                            out.write(buffer, 0, length);
                        }

                    } catch (Exception e) {
                        error = e;
                    } finally {
                        // The request is aborted before the streams are closed; an exception
                        // thrown while closing is caught by the outer catch and reported like a
                        // download error.
                        if (post != null) {
                            post.abort();
                        }

                        if (in != null) {
                            in.close();
                        }

                        if (out != null) {
                            out.close();
                        }
                    }

                    /*
                     * END CHECK
                     */
                    if (error != null) {
                        throw error;
                    }
                } catch (Exception e) {
                    KALog.error(e);
                    downloadError[0] = e;
                }

                return null;
            }
        });

        KALog.info("[Download End]" + kasspath + " --> " + localpath);
        // The end callback fires even after a failure; the stored error is then rethrown to stop
        // the run.
        JSObject.getWindow(this).eval("showDownloadEnd(\"" + escapeJs(m_operationid) + "\", \"" + escapeJs(kasspath) + "\", \"" + escapeJs(localpath) + "\")");

        if (downloadError[0] != null) {
            throw downloadError[0];
        }
    }

    /**
     * Tells the page that the upload run is over, passing the current operation id.
     */
    public void javascriptShowUploadOver() {
        //Javascript通知完成
        JSObject.getWindow(this).eval("showUploadOver(\"" + escapeJs(this.m_operationid) + "\")");
    }

    public void javascriptShowFinish() {
        // Shows the page's success alert with the localized text; a failure is only logged, so the
        // caller's cleanup steps still run.
        try {
            JSObject.getWindow(this).eval("KWin.Alert(\"" + escapeJs(KABus.getLang("v.operationok")) + "\")");
        } catch (Exception e) {
            KALog.error(e);
        }
    }

    public void javascriptEnabledButton(boolean enabled) {
        // The flag reaches the page as the string "true" or "false", not as a boolean.
        JSObject.getWindow(this).eval("enabledButton(\"" + enabled + "\")");
    }
}
