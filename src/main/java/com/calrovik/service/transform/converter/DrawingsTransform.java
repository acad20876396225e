/*
 * Converts engineering drawing and model files on Windows by driving an installed desktop
 * application through JACOB COM calls, or for UG parts by calling a bundled batch script. Every
 * public method starts with the same preamble: reject non-Windows hosts, normalize both paths,
 * require the source file, then delete and recreate the output directory. The CorelDRAW, Visio and
 * CATIA paths open a COM single-threaded apartment before creating the application object. They
 * quit the application and release the apartment in finally. Failures surface as exceptions to the
 * caller, often with an install hint when the application object cannot be created.
 */
package com.calrovik.service.transform.converter;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.service.transform._Constants;

import java.io.File;

/**
 * 工程图纸文件转换工具
 *
 */
public class DrawingsTransform {

    /**
     * CDR文件转为指定格式
     *
     * <pre>
     * 依赖CorelDRAW软件
     * </pre>
     *
     * @param sourcePath 源图纸绝对路径
     * @param targetPath 目标图片保存绝对路径
     */
    public static void doCdrSaveAsImage(String sourcePath, String targetPath) throws Exception {
        // The check runs before any path is touched, so a non-Windows host leaves the file system
        // unchanged.
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) {
            throw new Exception("不支持在非windows下对此类文件执行转换操作 : " + sourcePath);
        }

        // 检查
        sourcePath = KStringTools.parsePath(sourcePath);
        targetPath = KStringTools.parsePath(targetPath);
        // The output directory is the parent of targetPath, and the steps below delete it
        // entirely, so any other files already in that directory are removed.
        String targetDir = KStringTools.getParentPath(targetPath);

        // 输入文件不存在
        if (!KFileTools.isFile(sourcePath)) {
            throw new Exception("文件不存在 : " + sourcePath);
        }

        // 输出参数
        int filter = 774; // 导出过滤器
        int filterRange = 0; // 导出范围


        // A plain file in the directory's place is deleted, and an existing directory is deleted
        // with all of its contents. The existence check that follows confirms the removal actually
        // happened.
        if (KFileTools.isExist(targetDir)) {
            if (KFileTools.isFile(targetDir)) {
                KFileTools.deleteFile(targetDir);
            }
            if (KFileTools.isDir(targetDir)) {
                KFileTools.deleteDirAll(targetDir);
            }
        }

        // 现在应该不存在
        if (KFileTools.isExist(targetDir)) {
            throw new Exception("目标位置已经存在 : " + sourcePath);
        }

        // 创建文件夹
        if (!KFileTools.isDir(targetDir)) {
            KFileTools.createDirs(targetDir);
            if (!KFileTools.isDir(targetDir)) {
                throw new Exception("创建临时文件夹失败 : " + targetDir);
            }
        }

        // Every COM object below is created on this thread inside this apartment. The matching
        // ComThread.Release in finally runs whether the conversion succeeds or fails.
        ComThread.InitSTA();
        ActiveXComponent cdr = null;
        // Holds any failure from the try block, so finally can quit CorelDRAW before the exception
        // is rethrown to the caller.
        Exception error = null;

        try {
            // 创建链接
            try {
                // If the COM object cannot be created, the original exception is logged and
                // replaced with a message asking to check that CorelDRAW is installed.
                cdr = new ActiveXComponent("CorelDRAW.Application");
            } catch (Exception e) {
                KLog.error(e);
                throw new Exception("请检查服务器上是否安装CorelDRAW软件");
            }

            Dispatch cdrDispatch = cdr.getObject();
            Dispatch.put(cdrDispatch, "Visible", new Variant(true));
            // The save-as options struct only carries the Filter and Range values. They are read
            // back as Variants so they can be passed positionally to Export.
            Dispatch exportOption = Dispatch.invoke(cdrDispatch, "CreateStructSaveAsOptions", Dispatch.Method, new Object[]{}, new int[1]).toDispatch();
            Dispatch.put(exportOption, "Filter", new Variant(filter));
            Dispatch.put(exportOption, "Range", new Variant(filterRange));
            Variant cdrfilter = Dispatch.get(exportOption, "Filter");
            Variant FtrRng = Dispatch.get(exportOption, "Range");
            // The export and palette option structs are created with their default values and
            // passed as the last two Export arguments.
            Variant expOpt = Dispatch.invoke(cdrDispatch, "CreateStructExportOptions", Dispatch.Method, new Object[]{}, new int[1]);
            Variant opt1 = Dispatch.invoke(cdrDispatch, "CreateStructPaletteOptions", Dispatch.Method, new Object[]{}, new int[1]);

            // 打开图像
            Dispatch p1 = Dispatch.invoke(cdrDispatch, "OpenDocument", Dispatch.Method, new Object[]{new Variant(sourcePath)}, new int[1]).toDispatch();

            // 转换图像
            Dispatch.invoke(p1, "Export", Dispatch.Method, new Object[]{new Variant(targetPath), cdrfilter, FtrRng, expOpt, opt1}, new int[1]);

            // 关闭图像
            Dispatch.invoke(p1, "Close", Dispatch.Method, new Object[]{}, new int[1]);
        } catch (Exception e) {
            error = e;
        } finally {
            // Quit and release sit in their own try, so a cleanup failure is only logged and does
            // not replace the stored conversion error.
            try {
                if (cdr != null) {
                    cdr.invoke("Quit", new Variant[0]);
                    cdr.safeRelease();
                }
            } catch (Exception e) {
                KLog.error(e);
            }

            ComThread.Release();
        }

        // The stored failure is rethrown only after COM cleanup has finished.
        if (error != null) {
            throw error;
        }
    }

    /**
     * DWG文件转为指定格式图片文件
     *
     * @param sourcePath
     * @param targetPath
     * @throws Exception
     */
    public static void doDwgSaveAsImage(String sourcePath, String targetPath) throws Exception {
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) {
            throw new Exception("不支持在非windows下对此类文件执行转换操作 : " + sourcePath);
        }

        // 检查
        sourcePath = KStringTools.parsePath(sourcePath);
        targetPath = KStringTools.parsePath(targetPath);
        String targetDir = KStringTools.getParentPath(targetPath);

        // 输入文件不存在
        if (!KFileTools.isFile(sourcePath)) {
            throw new Exception("文件不存在 : " + sourcePath);
        }

        // 输出参数
        String imageType = "bmp";
        // These sizes are written to the active document's Width and Height before it is exported.
        int bmpwidth = 1600;
        int bmpheight = 1024;

        if (KFileTools.isExist(targetDir)) {
            if (KFileTools.isFile(targetDir)) {
                KFileTools.deleteFile(targetDir);
            }
            if (KFileTools.isDir(targetDir)) {
                KFileTools.deleteDirAll(targetDir);
            }
        }

        // 现在应该不存在
        if (KFileTools.isExist(targetDir)) {
            throw new Exception("目标位置已经存在 : " + sourcePath);
        }

        // 创建文件夹
        if (!KFileTools.isDir(targetDir)) {
            KFileTools.createDirs(targetDir);
            if (!KFileTools.isDir(targetDir)) {
                throw new Exception("创建临时文件夹失败 : " + targetDir);
            }
        }

        // The millisecond timestamp becomes the selection-set name, which gives each call its own
        // name.
        long t = System.currentTimeMillis();
        // Unlike the CorelDRAW, Visio and CATIA paths, this method makes no ComThread.InitSTA or
        // Release calls around its COM use.
        ActiveXComponent app = null;
        Dispatch rApp = null;
        Exception error = null;

        try {
            // 创建链接
            try {
                app = new ActiveXComponent("AutoCAD.Drawing");
            } catch (Exception e) {
                KLog.error(e);
                throw new Exception("请检查服务器上是否安装AutoCAD软件");
            }

            app.getObject();
            // The Application property gives the root object whose Documents collection opens the
            // file and whose ActiveDocument is then exported.
            rApp = app.getProperty("Application").toDispatch();
            Dispatch dDocs = Dispatch.get(rApp, "Documents").toDispatch();
            if (Dispatch.get(rApp, "Visible").getBoolean()) {
                Dispatch.put(rApp, "Visible", new Variant(true));
            }

            // 打开图像
            Dispatch.call(dDocs, "Open", sourcePath).toDispatch();

            ////////////////////////////////////////
            // 转换图像
            ////////////////////////////////////////
            Dispatch docTmp = Dispatch.get(rApp, "ActiveDocument").toDispatch();
            Dispatch.put(docTmp, "Width", new Variant(bmpwidth));
            Dispatch.put(docTmp, "Height", new Variant(bmpheight));
            // The trailing space in each command string ends the command input, just as pressing
            // Enter would.
            Dispatch.invoke(docTmp, "SendCommand", Dispatch.Method, new Object[]{new Variant("_zoom e ")}, new int[1]);
            // If the mspace or select-all commands fail, the exception is swallowed and the export
            // still goes ahead.
            try {
                Dispatch.invoke(docTmp, "SendCommand", 1, new Object[]{new Variant("mspace ")}, new int[1]);
            } catch (Exception ex) {
            }
            ;
            try {
                Dispatch.invoke(docTmp, "SendCommand", 1, new Object[]{new Variant("_ai_selall ")}, new int[1]);
            } catch (Exception ex) {
            }
            String selsetname = String.valueOf(t);
            Dispatch selsets = Dispatch.get(docTmp, "SelectionSets").toDispatch();
            // Add returns the new selection set, and the same Variant is later handed straight to
            // EXPORT.
            Variant var = Dispatch.call(selsets, "Add", new Variant(selsetname));
            Dispatch selections = var.getDispatch();
            Dispatch.invoke(selections, "Select", 1, new Object[]{new Variant(5)}, new int[1]);
            // The file name given to EXPORT is sourcePath with type "bmp". The copy at the end
            // therefore reads the image from sourcePath + ".bmp" and places it at targetPath.
            Dispatch.invoke(docTmp, "EXPORT", 1, new Object[]{new Variant(sourcePath), new Variant(imageType), var}, new int[1]);
            // The temporary selection set is deleted, and the document is then closed with false
            // so it is not saved.
            Dispatch.invoke(selections, "Delete", 1, new Object[]{}, new int[1]);

            Dispatch.invoke(docTmp, "Close", Dispatch.Method, new Object[]{new Variant(false)}, new int[1]);
        } catch (Exception e) {
            // The exception is rethrown unchanged. The finally block still asks AutoCAD to quit
            // and releases the component first.
            throw e;
        } finally {
            if (rApp != null) {
                Dispatch.invoke(rApp, "Quit", 1, new Object[0], new int[1]);
            }
            if (app != null) {
                app.safeRelease();
            }
        }

        if (error != null) {
            throw error;
        }

        // 复制图片
        KFileTools.copyFile(sourcePath + "." + imageType, targetPath);
    }

    /**
     * VSD文件转为指定格式图片文件
     *
     * <pre>
     * 依赖Visio软件
     * </pre>
     *
     * @param sourcePath 源图纸绝对路径
     * @param targetDir 目标图片保存目录
     */
    public static void doVsdSaveAsImage(String sourcePath, String targetDir) throws Exception {
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) {
            throw new Exception("不支持在非windows下对此类文件执行转换操作 : " + sourcePath);
        }

        // 检查
        sourcePath = KStringTools.parsePath(sourcePath);
        // Here the caller passes the directory itself, and it is emptied and recreated before the
        // pages are written into it.
        targetDir = KStringTools.parsePath(targetDir);

        // 输入文件不存在
        if (!KFileTools.isFile(sourcePath)) {
            throw new Exception("文件不存在 : " + sourcePath);
        }

        if (KFileTools.isExist(targetDir)) {
            if (KFileTools.isFile(targetDir)) {
                KFileTools.deleteFile(targetDir);
            }
            if (KFileTools.isDir(targetDir)) {
                KFileTools.deleteDirAll(targetDir);
            }
        }

        // 现在应该不存在
        if (KFileTools.isExist(targetDir)) {
            throw new Exception("目标位置已经存在 : " + sourcePath);
        }

        // 创建文件夹
        if (!KFileTools.isDir(targetDir)) {
            KFileTools.createDirs(targetDir);
            if (!KFileTools.isDir(targetDir)) {
                throw new Exception("创建临时文件夹失败 : " + targetDir);
            }
        }

        ComThread.InitSTA();
        ActiveXComponent vsd = null;
        Exception error = null;

        try {
            // 创建链接
            try {
                vsd = new ActiveXComponent("Visio.Application");
            } catch (Exception e) {
                KLog.error(e);
                throw new Exception("请检查服务器上是否安装Visio软件");
            }

            // Visio is kept hidden, and the document opened from the Documents collection then
            // becomes ActiveDocument, whose Pages are read.
            Dispatch.put(vsd.getObject(), "Visible", new Variant(false));
            Dispatch files = vsd.getProperty("Documents").toDispatch();
            Variant variant1 = new Variant(sourcePath);
            Dispatch.invoke(files, "Open", Dispatch.Method, new Object[]{variant1}, new int[1]).toDispatch();
            Dispatch doc = Dispatch.call(vsd.getProperty("ActiveDocument").toDispatch(), "Pages").toDispatch();
            // Page items are numbered from 1, so the loop runs 1..Count while jpgPath is filled
            // from index 0. For example, a 3-page file produces 1.jpg, 2.jpg and 3.jpg in
            // targetDir.
            int pageSize = Dispatch.get(doc, "Count").getInt();
            String[] jpgPath = new String[pageSize];
            for (int i = 1; i <= pageSize; i++) {
                Dispatch page = Dispatch.call(doc, "Item", i).toDispatch();
                jpgPath[i - 1] = String.valueOf(i) + ".jpg";
                Variant pageName = new Variant(targetDir + "/" + jpgPath[i - 1]);
                Dispatch.invoke(page, "Export", Dispatch.Method, new Object[]{pageName}, new int[1]);
            }
        } catch (Exception e) {
            // The error is logged here and kept for rethrow after Visio has quit. A failure while
            // quitting is ignored without any logging.
            KLog.error(e);
            error = e;
        } finally {
            try {
                if (vsd != null) {
                    vsd.invoke("Quit", new Variant[0]);
                    vsd.safeRelease();
                }
            } catch (Exception e) {
            }

            ComThread.Release();
        }

        if (error != null) {
            throw error;
        }
    }

    /**
     * UG导出JT文件
     *
     * @param sourcePath
     * @param targetPath
     * @throws Exception
     */
    public static void doUgPrtSaveAsJt(String sourcePath, String targetPath) throws Exception {
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) {
            throw new Exception("不支持在非windows下对此类文件执行转换操作 : " + sourcePath);
        }

        // 检查
        sourcePath = KStringTools.parsePath(sourcePath);
        targetPath = KStringTools.parsePath(targetPath);
        // As with the other converters, targetDir is the parent of targetPath and is deleted and
        // recreated before the script runs.
        String targetDir = KStringTools.getParentPath(targetPath);

        // 输入文件不存在
        if (!KFileTools.isFile(sourcePath)) {
            throw new Exception("文件不存在 : " + sourcePath);
        }

        if (KFileTools.isExist(targetDir)) {
            if (KFileTools.isFile(targetDir)) {
                KFileTools.deleteFile(targetDir);
            }
            if (KFileTools.isDir(targetDir)) {
                KFileTools.deleteDirAll(targetDir);
            }
        }

        // 现在应该不存在
        if (KFileTools.isExist(targetDir)) {
            throw new Exception("目标位置已经存在 : " + sourcePath);
        }

        // 创建文件夹
        if (!KFileTools.isDir(targetDir)) {
            KFileTools.createDirs(targetDir);
            if (!KFileTools.isDir(targetDir)) {
                throw new Exception("创建临时文件夹失败 : " + targetDir);
            }
        }

        // 创建脚本
        String batPath = KStringTools.parsePath(_Constants.AppPath + "/lib/ug2jt.bat");
        // Builds a line such as call "<AppPath>/lib/ug2jt.bat" "<source>" "<targetDir>". Each
        // argument goes through commandArg first, so a quote or line break cannot end its quoted
        // field.
        String batCmd = "call \"" + batPath + "\" \"" + commandArg(sourcePath) + "\" \"" + commandArg(targetDir) + "\"";
        KLog.info(batCmd);
        // Success is judged only by what the script leaves in targetDir, which is checked next.
        KLocalTools.Windows_RunCMD(batCmd);

        // 检查生成结果
        String[] normalDirList = new File(targetDir).list();
        // A null listing or an empty directory means the script produced nothing, and the method
        // throws.
        if (normalDirList != null && normalDirList.length > 0) {
            // do nothing
        } else {
            throw new Exception("找不到转换结果文件 : " + targetDir);
        }

        // 重命名
        String outPathName = "";
        // The first entry whose extension equals "jt", ignoring case, is chosen. Any other output
        // files are left as they are.
        for (int i = 0; i < normalDirList.length; i++) {
            String ext = KStringTools.getFileExt(normalDirList[i]);
            if (ext != null && ext.length() > 0 && ext.equalsIgnoreCase("jt")) {
                outPathName = KStringTools.parsePath(targetDir + "/" + normalDirList[i]);
                break;
            }
        }

        // The chosen file is renamed to the name part of targetPath, inside the same targetDir.
        KFileTools.renameFile(outPathName, KStringTools.getName(targetPath));
    }

    
    /**
     * Rejects a path containing a double quote, carriage return or line feed, and otherwise
     * returns it unchanged with no escaping.
     */
    private static String commandArg(String path) throws Exception {
        if (path.indexOf('"') >= 0 || path.indexOf('\r') >= 0 || path.indexOf('\n') >= 0) {
            throw new Exception("文件路径包含非法字符 : " + path);
        }
        return path;
    }

    /**
     * CATIA导出3dxml等
     *
     * @param sourcePath
     * @param targetPath
     * @throws Exception
     */
    public static void doCatiaSaveAs3DXML(String sourcePath, String targetPath) throws Exception {
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) {
            throw new Exception("不支持在非windows下对此类文件执行转换操作 : " + sourcePath);
        }

        // 检查
        sourcePath = KStringTools.parsePath(sourcePath);
        targetPath = KStringTools.parsePath(targetPath);
        String targetDir = KStringTools.getParentPath(targetPath);

        // 输入文件不存在
        if (!KFileTools.isFile(sourcePath)) {
            throw new Exception("文件不存在 : " + sourcePath);
        }

        if (KFileTools.isExist(targetDir)) {
            if (KFileTools.isFile(targetDir)) {
                KFileTools.deleteFile(targetDir);
            }
            if (KFileTools.isDir(targetDir)) {
                KFileTools.deleteDirAll(targetDir);
            }
        }

        // 现在应该不存在
        if (KFileTools.isExist(targetDir)) {
            throw new Exception("目标位置已经存在 : " + sourcePath);
        }

        // 创建文件夹
        if (!KFileTools.isDir(targetDir)) {
            KFileTools.createDirs(targetDir);
            if (!KFileTools.isDir(targetDir)) {
                throw new Exception("创建临时文件夹失败 : " + targetDir);
            }
        }
        
        // 格式检测
        String sourceExt = KStringTools.getFileExt(sourcePath).toLowerCase();
        // Only CATProduct, CATPart and CATDrawing sources are accepted. This check runs after the
        // target directory has already been cleared and recreated.
        if (!sourceExt.equalsIgnoreCase("CATProduct")
        		&& !sourceExt.equalsIgnoreCase("CATPart")
        		&& !sourceExt.equalsIgnoreCase("CATDrawing")) {
        	throw new Exception("文件格式不支持: "+sourceExt);
        }

        // The target file's extension becomes the format argument of ExportData, so a target such
        // as out.3dxml asks for 3dxml output.
        String targetExt = KStringTools.getFileExt(targetPath);

       
        // 路径转换
        String targetFile=targetPath.replaceAll("/", "\\\\");//路径中的/改为\
        // Both paths are handed to CATIA with backslash separators.
        String srcPath=sourcePath.replaceAll("/", "\\\\");//路径中的/改为\
         

        ComThread.InitSTA();
		ActiveXComponent app = null;
		Dispatch appDispatch = null;
		Dispatch docDispatch = null;
		Exception error = null;

		try {
			// 创建链接
			try {
				app = new ActiveXComponent("CATIA.Application");
			} catch (Exception e) {
				KLog.error(e);

				throw new Exception("请检查服务器上是否安装CATIA软件");
			}

			// CATIA is kept hidden. Documents.Open returns the document that is exported and then
			// closed.
			appDispatch = app.getProperty("Application").toDispatch();
		    Dispatch.put(appDispatch, "Visible", new Variant(false));
		    Dispatch Documents = Dispatch.get(appDispatch, "Documents").toDispatch();

			docDispatch = Dispatch.call(Documents, "Open",srcPath ).toDispatch();
			Dispatch.invoke(docDispatch, "ExportData", Dispatch.Method, new Object[]{new Variant(targetFile),new Variant(targetExt)}, new int[1]);
			Dispatch.invoke(docDispatch, "Close", Dispatch.Method, new Object[]{}, new int[1]);
			
		} catch (Exception e) {
			// The exception is rethrown as is, after the finally block has run Quit, safeRelease
			// and ComThread.Release.
			throw e;
		} finally {

			// A failure in Quit is only logged, so the component release and the apartment release
			// still happen.
			if (appDispatch != null) {
				try {
					Dispatch.invoke(appDispatch, "Quit", Dispatch.Method, new Object[0], new int[1]);
				} catch (Exception e) {
					KLog.error(e);
				}
			}

			if (app != null) {
				app.safeRelease();
			}

			ComThread.Release();
		}

		if (error != null) {
			throw error;
		}
    }

}
