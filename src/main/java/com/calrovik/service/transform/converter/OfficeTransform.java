/*
 * Converts Word, Excel and PowerPoint files to PDF or HTML by driving the installed Office
 * application through COM with JACOB, so it works only on Windows. Each public method follows the
 * same sequence: check the OS and the paths, clear the target file, enter a single-threaded COM
 * apartment, launch the Office application, open the source through its document collection, then
 * save or export in the chosen format. Quit and COM release happen in a finally block. Any error
 * raised along the way is held until that cleanup has run and is rethrown afterwards, so Quit is
 * attempted even when conversion fails.
 */
package com.calrovik.service.transform.converter;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComException;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;

/**
 * All members are static and there are no fields, so each call keeps its own COM objects and
 * apartment from start to finish.
 */
public class OfficeTransform {

	/**
	 * Sample entry point that converts one fixed PowerPoint path to PDF and prints any failure's
	 * stack trace instead of letting it escape.
	 */
	public static void main(String[] arr) {
		try {
			String sourcePath = "d:\\test.ppt";
			String targetPath = "d:\\ppt.pdf";
			doPowerPointSaveAsPdf(sourcePath, targetPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void doWordSaveAsPdf(String sourcePath, String targetPath) throws Exception {

		// The OS test runs before the null check, so a non-Windows host throws even for an empty
		// path. For example, os.name "Windows Server" lowercases to contain "windows" and passes,
		// while "Mac OS X" throws.
		if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
			throw new Exception("不支持在非windows下对此类文件执行转换操作 : " + sourcePath);
		}
		// A null or empty source ends the call quietly with no conversion and no error, and
		// targetPath is never examined in that case.
		if (sourcePath == null || sourcePath.length() == 0) {
			return;
		}

		// Both paths go through parsePath before any file test, so the existence checks and the
		// COM calls use the same strings.
		sourcePath = KStringTools.parsePath(sourcePath);
		targetPath = KStringTools.parsePath(targetPath);

		if (!KFileTools.isFile(sourcePath)) {
			throw new Exception("文件不存在 : " + sourcePath);
		}

		// An existing target is deleted first. The second check throws if the file is still
		// present, for example when the delete did not succeed, so Office is never handed an
		// occupied target.
		if (KFileTools.isFile(targetPath)) {
			KFileTools.deleteFile(targetPath);
		}

		if (KFileTools.isFile(targetPath)) {
			throw new Exception("目标文件已存在 : " + targetPath);
		}

		// InitSTA binds the calling thread to a COM apartment, and the ComThread.Release in
		// finally must run on that same thread, so the whole method must stay on one thread.
		ComThread.InitSTA();

		ActiveXComponent officeActiveX = null;
		Dispatch doc = null;
		// Holds the exception from the try body so it can be rethrown only after finally has quit
		// Word and released COM.
		Exception errThrowOut = null;

		try {
			try {
				// Word is launched through its ProgID. A failure here is logged and replaced by a
				// message asking whether Office is installed on the server.
				officeActiveX = new ActiveXComponent("Word.Application");
			} catch (Exception e) {
				KLog.error(e);
				throw new Exception("请检查服务器上是否安装OFFICE软件");
			}

			// Alerts are switched off so Word raises no modal prompts during the conversion. The
			// application window is then made visible.
			officeActiveX.setProperty("DisplayAlerts", new Variant(false));
			Object obj = new AutoKey();
			Dispatch.put(officeActiveX.getObject(), "Visible", new Variant(true));

			// Documents is the collection whose Open call returns the handle of the opened
			// document.
			Dispatch doscs = officeActiveX.getProperty("Documents").toDispatch();
			// int_open is passed as the call-type flags argument of Dispatch.invoke, the same slot
			// that the Excel export fills with Dispatch.Method.
			int int_open = 1;
			boolean boolean_addToRecentFiles = false;
			boolean boolean_readOnly = false;
			boolean boolean_isVisible = false;
			String passWord = "RandomPassword";
			boolean boolean_ConfirmConversions = true;
			boolean boolean_open = false;
			Variant dobj = null;
			try {
				Variant openPwd = new Variant(passWord);

				Variant vpath = new Variant(sourcePath);
				Variant adto = new Variant(boolean_addToRecentFiles);
				Variant doropen = new Variant(boolean_readOnly);
				Variant isvis = new Variant(boolean_isVisible);
				Variant oc = new Variant(boolean_ConfirmConversions);
				Variant nop = new Variant();
				// putNoParam turns nop into an omitted optional argument, so each slot holding it
				// leaves Word's default in effect.
				nop.putNoParam();

				// Open reads its arguments by position, so each index matters. Slot 0 gets the
				// path, slots 1 to 3 false, slots 4 and 7 the password string, slots 6 and 11
				// false, and the remaining seven slots are omitted. Moving a value to another
				// index changes which Open option it sets.
				Variant[] parm = new Variant[16];
				parm[0] = vpath; // FileName: 要打开的文档的文件名
				parm[1] = adto; // ConfirmConversions: 该值为 True 时，显示“文件转换”对话框；否则为 False
				parm[2] = doropen; // ReadOnly 该值为 True 时，以只读方式打开文档；否则为 False
				parm[3] = doropen;// AddToRecentFiles 该值为 True 时，将文档添加到“文件”菜单中“最近所用文件”列表；否则为 False
				parm[4] = openPwd; // PasswordDocument永 指定用于打开文档的密码。区分大小写。它最多可包含 255 个字符
				parm[5] = nop;// PasswordTemplate 指定用于打开文件的密码模板。区分大小写。它最多可包含 255 个字符
				parm[6] = isvis; // Revert 指定在出现错误时 Microsoft Word 处理未保存的所有更改的方式。如果该参数设置为
										// False，Word 不会发表评论（这是默认值），Word 不会发表评论
				parm[7] = openPwd; // WritePasswordDocument 指定用于保存文档的密码。区分大小
				parm[8] = nop; // WritePasswordTemplate 指定用于保存对模板或加载项所作修改的密码。区分大小写。如果文档是以“只读”建议方式打开，则它最多可包含
										// 255 个字符
				parm[9] = nop; // Format: 该值可为 WdOpenFormat 常数，指定打开文档时使用的文件转换程序
				parm[10] = nop; // Encoding 该值指定在文档中使用的编码方式
				parm[11] = isvis; // Visible: 该值为 True 时，文档在 Microsoft Word
									// 程序窗口中显示；否则为 False；如果隐藏文档，窗口作为对象显示在任务栏上
				parm[12] = nop; // OpenAndRepair 该值为 True 时，在出现文件损坏的问题时尝试修复文件
				parm[13] = nop; // DocumentDirection
				parm[14] = nop; // NoEncodingDialog 该值为 True 时，即使未安装相应的文件转换程序，“转换文件”对话框也不会显示列表
				parm[15] = nop; // XMLTransform 该值指定一个用于将 XML 数据加到新文档中的 XSL 变换

				// The trailing int array is the argument-error slot that JACOB fills with the
				// index of a rejected argument.
				dobj = Dispatch.invoke(doscs, "Open", int_open, parm, new int[1]);
				boolean_open = true;
			} catch (Exception e) {
				throw e;
			}

			if (!boolean_open) {
				throw new Exception("转换时打开文件失败");
			}

			// Turns Open's Variant result into the document dispatch that SaveAs is called on.
			doc = dobj.toDispatch();

			Object objdoc = new AutoKey();

			try {
				// SaveAs takes the target path and format code 17 as its first two positional
				// arguments. Any failure is logged and replaced by a message about a security
				// restriction or a missing PDF add-in, so the COM detail appears only in the log.
				Dispatch.invoke(doc, "SaveAs", int_open, new Object[] { targetPath, new Variant(17) }, new int[1]);
			} catch (Exception ex) {
				KLog.error(ex);
				throw new Exception("文档安全限制或者OFFICE没有安装SaveAsPDF插件");
			}
		} catch (Exception ex) {
			// Every exception from the body lands here instead of propagating, including the
			// rethrown Open failure and the translated messages, so that finally can quit Word
			// first.
			errThrowOut = ex;
		} finally {
			try {
				if (officeActiveX != null) {
					// The Word document is not closed explicitly; Quit is sent with no arguments
					// and the component is released. Errors from this cleanup are only logged, so
					// they cannot replace errThrowOut.
					officeActiveX.invoke("Quit", new Variant[0]);
					officeActiveX.safeRelease();
				}
			} catch (Exception e) {
				KLog.error(e);
			}
			// Pairs with InitSTA and runs even when Quit or safeRelease threw.
			ComThread.Release();
		}

		// Rethrows after cleanup. Without it, a failed conversion would return to the caller as if
		// it had succeeded.
		if (errThrowOut != null)
			throw errThrowOut;
	}

	public static void doExcelSaveAsPdf(String sourcePath, String targetPath) throws Exception {

		// Same guard order as the Word PDF path: the OS check comes first, then an empty source
		// returns quietly.
		if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
			throw new Exception("不支持在非windows下对此类文件执行转换操作 : " + sourcePath);
		}
		if (sourcePath == null || sourcePath.length() == 0) {
			return;
		}

		sourcePath = KStringTools.parsePath(sourcePath);
		targetPath = KStringTools.parsePath(targetPath);

		if (!KFileTools.isFile(sourcePath)) {
			throw new Exception("文件不存在 : " + sourcePath);
		}

		if (KFileTools.isFile(targetPath)) {
			KFileTools.deleteFile(targetPath);
		}

		if (KFileTools.isFile(targetPath)) {
			throw new Exception("目标文件已存在 : " + targetPath);
		}

		ComThread.InitSTA();

		ActiveXComponent officeActiveX = null;
		Dispatch doc = null;
		Exception errThrowOut = null;

		try {
			try {
				// Excel is launched through its ProgID, and a launch failure is mapped to the same
				// "install Office" message.
				officeActiveX = new ActiveXComponent("Excel.Application");
			} catch (Exception ex) {
				KLog.error(ex);
				throw new Exception("请检查服务器上是否安装OFFICE软件");
			}

			officeActiveX.setProperty("DisplayAlerts", new Variant(false));
			Object obj = new AutoKey();
			// Automation Excel
			Dispatch.put(officeActiveX.getObject(), "Visible", new Variant(true));

			// Workbooks.Open returns the handle of the opened workbook.
			Dispatch doscs = officeActiveX.getProperty("Workbooks").toDispatch();

			int int_open = 1;
			String passWord = "RandomPassword";
			Variant dobj = null;
			try {
				Variant openPwd = new Variant(passWord); // 密码
				Variant vpath = new Variant(sourcePath);// 文件路径
				Variant adto = new Variant(false);
				Variant doropen = new Variant(true);
				Variant nop = new Variant();
				// noParam makes nop an omitted optional argument for every slot it fills.
				nop.noParam();

				// Workbooks.Open is positional. Slot 0 gets the path, slot 2 false, slots 4 and 5
				// the password string and slot 6 true, and the other ten slots are omitted.
				Variant[] parm = new Variant[15];
				parm[0] = vpath; // FileName
				parm[1] = nop; // UpdateLinks
				parm[2] = adto; // ReadOnly
				parm[3] = nop; // Format
				parm[4] = openPwd; // Password
				parm[5] = openPwd; // WriteResPassword
				parm[6] = doropen; // IgnoreReadOnlyRecommended
				parm[7] = nop; // Origin
				parm[8] = nop; // Delimiter
				parm[9] = nop; // Editable
				parm[10] = nop; // Notify
				parm[11] = nop; // Converter
				parm[12] = nop; // AddToMru
				parm[13] = nop; // Local
				parm[14] = nop; // CorruptLoad

				dobj = Dispatch.invoke(doscs, "Open", int_open, parm, new int[1]);
			} catch (ComException ex) {
				throw ex;
			}

			doc = dobj.toDispatch();

			Object objdoc = new AutoKey();

			try {
				// ExportAsFixedFormat is invoked as a method with six positional arguments: 0, the
				// target path, 1, true, true and 1. Any failure is logged and replaced by the
				// add-in message.
				Dispatch.invoke(doc, "ExportAsFixedFormat", Dispatch.Method,
						new Object[] { 0, targetPath, new Variant(1), new Variant(true), new Variant(true), new Variant(1) },
						new int[1]);
			} catch (Exception ex) {
				KLog.error(ex);
				throw new Exception("文档安全限制或者OFFICE没有安装SaveAsPDF插件");// 文档限制
			}
			if (doc != null) {
				// The workbook is closed with false as SaveChanges before Quit, so Excel keeps no
				// edits to the source file.
				Dispatch.call(doc, "Close", Boolean.valueOf(false));
				doc = null;
			}
		} catch (Exception ex) {
			// Holds the failure so finally can quit Excel and release COM before it is rethrown.
			errThrowOut = ex;
		} finally {
			try {
				if (officeActiveX != null) {
					officeActiveX.invoke("Quit", new Variant[0]);
					officeActiveX.safeRelease();
				}
			} catch (Exception e) {
				KLog.error(e);
			}
			// Releases the apartment entered by InitSTA on this thread, whether or not Quit
			// succeeded.
			ComThread.Release();
		}

		if (errThrowOut != null)
			throw errThrowOut;
	}

	public static void doPowerPointSaveAsPdf(String sourcePath, String targetPath) throws Exception {

		// Same guards as the other PDF methods, with the OS check ahead of the empty-source
		// return.
		if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
			throw new Exception("不支持在非windows下对此类文件执行转换操作 : " + sourcePath);
		}
		if (sourcePath == null || sourcePath.length() == 0) {
			return;
		}

		sourcePath = KStringTools.parsePath(sourcePath);
		targetPath = KStringTools.parsePath(targetPath);

		if (!KFileTools.isFile(sourcePath)) {
			throw new Exception("文件不存在 : " + sourcePath);
		}

		if (KFileTools.isFile(targetPath)) {
			KFileTools.deleteFile(targetPath);
		}

		if (KFileTools.isFile(targetPath)) {
			throw new Exception("目标文件已存在 : " + targetPath);
		}

		ComThread.InitSTA();

		ActiveXComponent officeActiveX = null;
		Dispatch doc = null;
		Exception errThrowOut = null;

		try {
			try {
				// PowerPoint is launched through its ProgID, and a launch failure is mapped to the
				// "install Office" message.
				officeActiveX = new ActiveXComponent("Powerpoint.Application");
			} catch (Exception ex) {
				KLog.error(ex);
				throw new Exception("请检查服务器上是否安装OFFICE软件");
			}

			// PowerPoint takes a numeric alert level here rather than the boolean that Word and
			// Excel use.
			officeActiveX.setProperty("DisplayAlerts", new Variant(1));// ppAlertsNone
			Object obj = new AutoKey();

			Dispatch.put(officeActiveX.getObject(), "Visible", new Variant(true));

			Dispatch doscs = officeActiveX.getProperty("Presentations").toDispatch();

			int int_open = 1;
			boolean boolean_readOnly = false;
			boolean boolean_isVisible = true;
			Variant dobj = null;
			try {
				Variant vpath = new Variant(sourcePath);
				Variant doropen = new Variant(boolean_readOnly);
				Variant isvis = new Variant(boolean_isVisible);

				// Presentations.Open is given four positional arguments: the path, false, false
				// and true.
				Variant[] parm = new Variant[4];
				parm[0] = vpath; // FileName: 要打开的文档的文件名
				parm[1] = doropen; // ReadOnly
				parm[2] = doropen; // Untitled
				parm[3] = isvis; // WithWindow

				dobj = Dispatch.invoke(doscs, "Open", int_open, parm, new int[1]);

			} catch (ComException ex) {
				throw ex;
			}

			obj = new AutoKey();
			doc = dobj.toDispatch();

			// SaveAs goes to the application's ActivePresentation rather than to doc, while the
			// Close call below still uses doc.
			Dispatch exSht = officeActiveX.getProperty("ActivePresentation").toDispatch();

			try {
				// SaveAs receives the target path and format code 32. Failures are logged and
				// mapped to the add-in message.
				Dispatch.invoke(exSht, "SaveAs", int_open, new Object[] { targetPath, 32 }, new int[1]);
			} catch (Exception ex) {
				KLog.error(ex);
				throw new Exception("文档安全限制或者OFFICE没有安装SaveAsPDF插件");
			}
			if (doc != null) {
				// Close is called without arguments before Quit in finally.
				Dispatch.call(doc, "Close");
				doc = null;
			}
		} catch (Exception ex) {
			errThrowOut = ex;
		} finally {
			try {
				if (officeActiveX != null) {
					officeActiveX.invoke("Quit", new Variant[0]);
					officeActiveX.safeRelease();
				}
			} catch (Exception e) {
				KLog.error(e);
			}
			// Pairs with InitSTA and runs after any Quit failure has been logged.
			ComThread.Release();
		}

		if (errThrowOut != null)
			throw errThrowOut;
	}

	/**
	 * Unlike the PDF methods, there is no early return for an empty source here. A null or empty
	 * path goes straight to parsePath and the existence check.
	 */
	public static void doWordSaveAsHtml(String sourcePath, String targetPath) throws Exception {

		if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
			throw new Exception("不支持在非windows下对此类文件执行转换操作 : " + sourcePath);
		}

		sourcePath = KStringTools.parsePath(sourcePath);
		targetPath = KStringTools.parsePath(targetPath);

		if (!KFileTools.isFile(sourcePath)) {
			throw new Exception("文件不存在 : " + sourcePath);
		}

		if (KFileTools.isFile(targetPath)) {
			KFileTools.deleteFile(targetPath);
		}

		if (KFileTools.isFile(targetPath)) {
			throw new Exception("目标文件已存在 : " + targetPath);
		}

		ComThread.InitSTA();

		ActiveXComponent officeActiveX = null;
		Dispatch doc = null;
		Exception errThrowOut = null;

		try {
			try {
				officeActiveX = new ActiveXComponent("Word.Application");
			} catch (Exception e) {
				KLog.error(e);
				throw new Exception("请检查服务器上是否安装OFFICE软件");
			}

			officeActiveX.setProperty("DisplayAlerts", new Variant(false));
			Object obj = new AutoKey();
			Dispatch.put(officeActiveX.getObject(), "Visible", new Variant(true));
			Dispatch doscs = officeActiveX.getProperty("Documents").toDispatch();
			int int_open = 1;
			String passWord = "RandomPassword";
			boolean boolean_addToRecentFiles = false;
			boolean boolean_readOnly = false;
			boolean boolean_isVisible = false;
			boolean boolean_ConfirmConversions = true;
			boolean boolean_open = false;
			Variant dobj = null;
			try {
				Variant openPwd = new Variant(passWord);

				Variant vpath = new Variant(sourcePath);
				Variant adto = new Variant(boolean_addToRecentFiles);
				Variant doropen = new Variant(boolean_readOnly);
				Variant isvis = new Variant(boolean_isVisible);
				Variant oc = new Variant(boolean_ConfirmConversions);
				Variant nop = new Variant();
				nop.putNoParam();

				Variant[] parm = new Variant[16];
				parm[0] = vpath; // FileName: 要打开的文档的文件名
				parm[1] = adto; // ConfirmConversions: 该值为 True 时，显示“文件转换”对话框；否则为 False
				parm[2] = doropen; // ReadOnly 该值为 True 时，以只读方式打开文档；否则为 False
				parm[3] = doropen;// AddToRecentFiles 该值为 True 时，将文档添加到“文件”菜单中“最近所用文件”列表；否则为 False
				parm[4] = openPwd; // PasswordDocument永 指定用于打开文档的密码。区分大小写。它最多可包含 255 个字符
				parm[5] = nop;// PasswordTemplate 指定用于打开文件的密码模板。区分大小写。它最多可包含 255 个字符
				parm[6] = isvis; // Revert 指定在出现错误时 Microsoft Word 处理未保存的所有更改的方式。如果该参数设置为
													// False，Word 不会发表评论（这是默认值），Word 不会发表评论
				parm[7] = openPwd; // WritePasswordDocument 指定用于保存文档的密码。区分大小
				parm[8] = nop; // WritePasswordTemplate 指定用于保存对模板或加载项所作修改的密码。区分大小写。如果文档是以“只读”建议方式打开，则它最多可包含
													// 255 个字符
				parm[9] = nop; // Format: 该值可为 WdOpenFormat 常数，指定打开文档时使用的文件转换程序
				parm[10] = nop; // Encoding 该值指定在文档中使用的编码方式
				parm[11] = isvis; // Visible: 该值为 True 时，文档在 Microsoft Word
													// 程序窗口中显示；否则为 False；如果隐藏文档，窗口作为对象显示在任务栏上
				parm[12] = nop; // OpenAndRepair 该值为 True 时，在出现文件损坏的问题时尝试修复文件
				parm[13] = nop; // DocumentDirection
				parm[14] = nop; // NoEncodingDialog 该值为 True 时，即使未安装相应的文件转换程序，“转换文件”对话框也不会显示列表
				parm[15] = nop; // XMLTransform 该值指定一个用于将 XML 数据加到新文档中的 XSL 变换

				// Open receives the same sixteen positional arguments as in the Word PDF
				// conversion, with the same password and omitted slots.
				dobj = Dispatch.invoke(doscs, "Open", int_open, parm, new int[1]);
				boolean_open = true;
			} catch (Exception e) {
				throw e;
			}

			if (!boolean_open) {
				throw new Exception("转换时打开文件失败");
			}

			doc = dobj.toDispatch();

			Object objdoc = new AutoKey();

			// SaveAs uses format code 8 and has no translating catch, so a COM failure reaches the
			// caller unchanged after cleanup.
			Dispatch.invoke(doc, "SaveAs", int_open, new Object[] { targetPath, new Variant(8) }, new int[1]);
		} catch (Exception ex) {
			// Captures the failure so Word is quit and COM released before it is rethrown.
			errThrowOut = ex;
		} finally {
			try {
				if (officeActiveX != null) {
					officeActiveX.invoke("Quit", new Variant[0]);
					officeActiveX.safeRelease();
				}
			} catch (Exception e) {
				KLog.error(e);
			}
			ComThread.Release();
		}

		if (errThrowOut != null)
			throw errThrowOut;
	}

	/**
	 * There is no empty-source early return in this method either; every path goes through
	 * parsePath and the file checks.
	 */
	public static void doExcelSaveAsHtml(String sourcePath, String targetPath) throws Exception {

		if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
			throw new Exception("不支持在非windows下对此类文件执行转换操作 : " + sourcePath);
		}

		sourcePath = KStringTools.parsePath(sourcePath);
		targetPath = KStringTools.parsePath(targetPath);

		if (!KFileTools.isFile(sourcePath)) {
			throw new Exception("文件不存在 : " + sourcePath);
		}

		if (KFileTools.isFile(targetPath)) {
			KFileTools.deleteFile(targetPath);
		}

		if (KFileTools.isFile(targetPath)) {
			throw new Exception("目标文件已存在 : " + targetPath);
		}

		ComThread.InitSTA();

		ActiveXComponent officeActiveX = null;
		Dispatch doc = null;
		Exception errThrowOut = null;

		try {
			try {
				officeActiveX = new ActiveXComponent("Excel.Application");
			} catch (Exception e) {
				KLog.error(e);
				throw new Exception("请检查服务器上是否安装OFFICE软件");
			}

			officeActiveX.setProperty("DisplayAlerts", new Variant(false));
			Object obj = new AutoKey();
			Dispatch.put(officeActiveX.getObject(), "Visible", new Variant(true));

			Dispatch doscs = officeActiveX.getProperty("Workbooks").toDispatch();

			int int_open = 1;
			String passWord = "RandomPassword";
			Variant dobj = null;
			try {
				Variant openPwd = new Variant(passWord); // 密码
				Variant vpath = new Variant(sourcePath);// 文件路径
				Variant adto = new Variant(false);
				Variant doropen = new Variant(true);
				Variant nop = new Variant();
				nop.noParam();

				// Uses the same fifteen positional Open arguments as the Excel PDF conversion.
				Variant[] parm = new Variant[15];
				parm[0] = vpath; // FileName
				parm[1] = nop; // UpdateLinks
				parm[2] = adto; // ReadOnly
				parm[3] = nop; // Format
				parm[4] = openPwd; // Password
				parm[5] = openPwd; // WriteResPassword
				parm[6] = doropen; // IgnoreReadOnlyRecommended
				parm[7] = nop; // Origin
				parm[8] = nop; // Delimiter
				parm[9] = nop; // Editable
				parm[10] = nop; // Notify
				parm[11] = nop; // Converter
				parm[12] = nop; // AddToMru
				parm[13] = nop; // Local
				parm[14] = nop; // CorruptLoad

				dobj = Dispatch.invoke(doscs, "Open", int_open, parm, new int[1]);
			} catch (ComException ex) {
				throw ex;
			}

			obj = new AutoKey();
			doc = dobj.toDispatch();

			// SaveAs is sent to the workbook's ActiveSheet rather than the workbook, with format
			// code 44. No translating catch surrounds it, so the raw COM error propagates.
			Dispatch activeSht = Dispatch.get(doc, "ActiveSheet").toDispatch();
			Dispatch.invoke(activeSht, "SaveAs", Dispatch.Method,
					new Object[] { targetPath, new Variant(44) }, new int[1]);
			
			if (doc != null) {
				// Closes the workbook without saving changes before the application quits.
				Dispatch.call(doc, "Close", Boolean.valueOf(false));
				doc = null;
			}
		} catch (Exception ex) {
			errThrowOut = ex;
		} finally {
			try {
				if (officeActiveX != null) {
					officeActiveX.invoke("Quit", new Variant[0]);
					officeActiveX.safeRelease();
				}
			} catch (Exception e) {
				KLog.error(e);
			}
			// Pairs with InitSTA and runs regardless of how cleanup went.
			ComThread.Release();
		}

		if (errThrowOut != null)
			throw errThrowOut;
	}

	public static void doPowerPointSaveAsHtml(String sourcePath, String targetPath) throws Exception {

		if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
			throw new Exception("不支持在非windows下对此类文件执行转换操作 : " + sourcePath);
		}
		// An empty source returns quietly here, as in the PowerPoint PDF path.
		if (sourcePath == null || sourcePath.length() == 0) {
			return;
		}

		sourcePath = KStringTools.parsePath(sourcePath);
		targetPath = KStringTools.parsePath(targetPath);

		if (!KFileTools.isFile(sourcePath)) {
			throw new Exception("文件不存在 : " + sourcePath);
		}

		if (KFileTools.isFile(targetPath)) {
			KFileTools.deleteFile(targetPath);
		}

		if (KFileTools.isFile(targetPath)) {
			throw new Exception("目标文件已存在 : " + targetPath);
		}

		ComThread.InitSTA();

		ActiveXComponent officeActiveX = null;
		Dispatch doc = null;
		Exception errThrowOut = null;

		try {
			try {
				officeActiveX = new ActiveXComponent("Powerpoint.Application");
			} catch (Exception e) {
				KLog.error(e);
				throw new Exception("请检查服务器上是否安装OFFICE软件");
			}

			officeActiveX.setProperty("DisplayAlerts", new Variant(1));// ppAlertsNone
			Object obj = new AutoKey();

			Dispatch.put(officeActiveX.getObject(), "Visible", new Variant(true));

			Dispatch doscs = officeActiveX.getProperty("Presentations").toDispatch();

			int int_open = 1;
			boolean boolean_readOnly = false;
			boolean boolean_isVisible = true;
			Variant dobj = null;
			try {
				Variant vpath = new Variant(sourcePath);
				Variant doropen = new Variant(boolean_readOnly);
				Variant isvis = new Variant(boolean_isVisible);

				Variant[] parm = new Variant[4];
				parm[0] = vpath; // FileName: 要打开的文档的文件名
				parm[1] = doropen; // ReadOnly
				parm[2] = doropen; // Untitled
				parm[3] = isvis; // WithWindow

				dobj = Dispatch.invoke(doscs, "Open", int_open, parm, new int[1]);

			} catch (ComException ex) {
				throw ex;
			}

			obj = new AutoKey();
			doc = dobj.toDispatch();

			// As in the PDF method, the save targets ActivePresentation while Close uses doc.
			Dispatch exSht = officeActiveX.getProperty("ActivePresentation").toDispatch();

			// SaveAs uses format code 12 with no translating catch, so a COM error reaches the
			// caller as is.
			Dispatch.invoke(exSht, "SaveAs", int_open, new Object[] { targetPath, 12 }, new int[1]);
			if (doc != null) {
				Dispatch.call(doc, "Close");
				doc = null;
			}
		} catch (Exception ex) {
			errThrowOut = ex;
		} finally {
			try {
				if (officeActiveX != null) {
					officeActiveX.invoke("Quit", new Variant[0]);
					officeActiveX.safeRelease();
				}
			} catch (Exception e) {
				KLog.error(e);
			}
			// Releases this thread's apartment after Quit has been attempted.
			ComThread.Release();
		}

		// Rethrows the held failure only after the cleanup has finished.
		if (errThrowOut != null)
			throw errThrowOut;
	}
}
