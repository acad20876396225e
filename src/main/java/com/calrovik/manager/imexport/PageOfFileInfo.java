/*
 * Swing page that walks a folder tree from a logical path and, per button, fills missing metadata
 * in each entry's info XML, sends basic, category or full-text fields to an index server, or
 * records file numbers in the database. A click reloads server settings, checks the path, asks for
 * confirmation and starts one recursive walker on a new thread. Each walker maps the logical path
 * to a physical folder through PathManager, lists its children and calls a per-entry set method
 * whose result code is printed as a numbered console line. The stop flag, the counter and the
 * buttons are static, so all instances share them.
 */
package com.calrovik.manager.imexport;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._DBConn;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * 文件辅助信息
 */
public class PageOfFileInfo extends KCDiv implements ActionListener {
	// 路径输入框
	private static KCText m_path = new KCText("/");

	// 日志控件
	private static KCTextarea m_console = new KCTextarea();

	/**
	 * Upper bound handed to the console's KC_SetMaxLineCount in the constructor.
	 */
	private static final int ConsoleMaxLine = 10000;
	/**
	 * Read when a worker thread starts: selected means existing data is kept, so the walkers
	 * receive isOverwrite = false and their set methods may return ResultType_Skip. doMakeInfo
	 * never reads it.
	 */
	private static KCCheckbox m_checkbox = new KCCheckbox("如果文件的索引或编号信息已存在, 则在导入信息时跳过该文件");

	// 导入按钮
	private static KCButton btnInfo = new KCButton("建立文件信息");
	private static KCButton btnBasicIndex = new KCButton("建立基本索引");
	private static KCButton btnFullIndex = new KCButton("建立全文索引");
	private static KCButton btnCategoryIndex = new KCButton("建立分类扩展属性索引");
	private static KCButton btnFileNumber = new KCButton("建立文件编号");
	/**
	 * Starts disabled and is enabled only while a worker runs, always opposite to the five
	 * operation buttons (see setStopEnabledStatus).
	 */
	private static KCButton btnStop = new KCButton("停止");

	// 是否执行
	private static boolean m_isContinue = true;

	private static boolean m_isChecked = false;

	/**
	 * Running number printed in brackets by printinfo, incremented once per printed entry and
	 * reset to 0 by clearConsole and clearCount.
	 */
	private static int CurrentNumber = 0;

	// 返回结果
	private static final int ResultType_Success = 1;
	/**
	 * Codes returned by the set methods and mapped by the walkers to console labels.
	 * ResultType_None has a label only in the category and full-text walkers; setFileNumber can
	 * also return -1, which no walker prints.
	 */
	private static final int ResultType_Skip = 2;
	private static final int ResultType_None = 3;
	private static final int ResultType_Failed = 0;
	/**
	 * Server addresses used by every index and extractor call, refreshed by InitParams on each
	 * operation click.
	 */
	private static String IndexServerIp = "";
	private static int IndexServerPort = 30001;
	private static String ExtractorServerIp = "";
	private static int ExtractorServerPort = 30005;

	/**
	 * 初始化参数
	 */
	private static void InitParams() {
		// After KFSUtils.initKFSParameter, reads the index server host and port from
		// model-index.xml and the extractor host and port from model-fullsearch.xml under the
		// install directory. An exception is only logged, leaving each field at whatever value it
		// had reached.
		try {
			KFSUtils.initKFSParameter();

			// 获取安装目录
			String installDir = _Global.getInstallDir();
			String ModelIndexPath = "";
			String ModelFullSearchPath = "";
			// A missing or non-directory install dir leaves all four server fields at their
			// previous values.
			if (!KFileTools.isExist(installDir) || !KFileTools.isDir(installDir)) {
				return;
			}

			// 检测配置文件
			ModelIndexPath = KStringTools.parsePath(installDir
					+ "/tomcat6.0/webapps/kass/_CONFIG/model-index.xml");
			IndexServerIp = KXmlTools.getFileElement(ModelIndexPath,
					"/Index/ServerIp");
			IndexServerPort = KStringTools.toInt(KXmlTools.getFileElement(
					ModelIndexPath, "/Index/ServerPort"));

			ModelFullSearchPath = KStringTools
					.parsePath(installDir
							+ "/tomcat6.0/webapps/kass/_CONFIG/model-fullsearch.xml");
			ExtractorServerIp = KXmlTools.getFileElement(ModelFullSearchPath,
					"/FullSearch/ExtractorServer/Ip");
			ExtractorServerPort = KStringTools.toInt(KXmlTools
					.getFileElement(ModelFullSearchPath,
							"/FullSearch/ExtractorServer/Port"));
		} catch (Exception e) {
			KLog.error(e);
		}
	}

	public PageOfFileInfo() {
		// Builds the page top-down: a path row, a spacer, the console, the overwrite checkbox and
		// a right-aligned button row.
		super();
		this.KC_SetLayout_Top();
		this.KC_SetMargin(10, 10, 10, 10);

		KCDiv _Panel = new KCDiv();
		this.KC_Add(_Panel, "-1");
		_Panel.KC_SetLayout_Left();
		_Panel.KC_SetGap(10);
		_Panel.KC_Add(new KCLabel("输入公共文件夹的位置:"), "-1");
		_Panel.KC_Add(m_path, "-2");

		this.KC_Add(new KCDiv(), "5");

		this.KC_Add(m_console, "-2");
		m_console.KC_SetMaxLineCount(ConsoleMaxLine);

		this.KC_Add(m_checkbox, "-1");

		KCDiv btnPanel = new KCDiv();
		this.KC_Add(btnPanel, "-1");
		btnPanel.KC_SetLayout_Right();
		btnPanel.KC_SetGap(5);

		btnInfo.KC_OnClick(this);
		btnPanel.KC_Add(btnInfo, "-1");

		btnBasicIndex.KC_OnClick(this);
		btnPanel.KC_Add(btnBasicIndex, "-1");

		// Optional buttons are wired and shown only when _Global.isInvalidModel returns false for
		// their model; hidden ones are still toggled by setStopEnabledStatus.
		if (!_Global.isInvalidModel("FullSearchModel")) {
			btnFullIndex.KC_OnClick(this);
			btnPanel.KC_Add(btnFullIndex, "-1");
		}

		if (!_Global.isInvalidModel("CategoryModel")) {
			btnCategoryIndex.KC_OnClick(this);
			btnPanel.KC_Add(btnCategoryIndex, "-1");
		}

		if (!_Global.isInvalidModel("FileIdModel")) {
			btnFileNumber.KC_OnClick(this);
			btnPanel.KC_Add(btnFileNumber, "-1");
		}

		btnStop.KC_OnClick(this);
		btnStop.KC_SetEnabled(false);
		btnPanel.KC_Add(btnStop, "-1");
	}

	/**
	 * Dispatches on the event source. Each operation branch runs in the same order: a confirmation
	 * dialog, then a new thread that disables the operation buttons, clears the console, runs one
	 * walker, prints the elapsed time from computeTimeSpan and re-enables the buttons. The walk
	 * runs off the event thread, so a Stop click can be handled while it is in progress.
	 */
	public void actionPerformed(ActionEvent e) {
		// Stop needs neither the parameters nor the path check, so it works whatever the path field
		// holds.
		if (e.getSource() == btnStop) {
			// Only sets the flag; walkers and the recovery loop test it between entries, so the
			// entry being processed finishes first.
			m_isContinue = false;
			return;
		}

		// Reloaded on every run, so changes to the config files are picked up by the next click.
		InitParams();

		// Reset before starting; otherwise a previous Stop would make every walker return at once.
		m_isContinue = true;
		// 判断路径
		final String Tx_Path = m_path.KC_GetText().trim();
		// checkExist resolves the logical path through PathManager; a field that is empty after
		// trim fails here and only the dialog is shown.
		if (!checkExist(Tx_Path)) {
			JOptionPane.showMessageDialog(null, "该文件夹不存在: " + Tx_Path);
			return;
		}

		try {
			int optionType = JOptionPane.YES_NO_OPTION;
			if (e.getSource() == btnInfo) {
				// showConfirmDialog returns 0 (YES_OPTION) only for Yes; No or closing the dialog
				// returns without starting anything.
				if (JOptionPane
						.showConfirmDialog(
								this,
								"系统即将为该目录下的文件建立创建者、创建时间、修改者、修改时间、版本号等信息. 是否执行该操作?",
								"确定", optionType) != 0) {
					return;
				}
				// doMakeInfo runs without doRecoverIndex and without the checkbox value.
				new Thread() {
					public void run() {
						try {
							setStopEnabledStatus(true);
							clearConsole();
							println("系统即将为该目录下的文件建立基本信息: " + Tx_Path);
							long Decimal_StartTime = KTimeTools.getTimeLong();
							doMakeInfo(Tx_Path);
							long Decimal_EndTime = KTimeTools.getTimeLong();
							println("操作完成. 本次操作总计耗时: "
									+ computeTimeSpan(Decimal_StartTime,
											Decimal_EndTime));
							setStopEnabledStatus(false);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
			} else if (e.getSource() == btnBasicIndex) {
				if (JOptionPane
						.showConfirmDialog(
								this,
								"系统即将为该目录下的文件建立创建者、创建时间、修改者、修改时间、版本号等基本索引信息. 是否执行该操作?",
								"确定", optionType) != 0) {
					return;
				}
				new Thread() {
					public void run() {
						try {
							setStopEnabledStatus(true);
							clearConsole();
							// 执行索引恢复
							doRecoverIndex();
							// Recovery already printed numbered lines; clearCount restarts the
							// numbering so the walk's first entry is [1].
							clearCount();
							println("系统即将为该目录下的文件建立基本索引信息: " + Tx_Path);
							long Decimal_StartTime = KTimeTools.getTimeLong();
							// A selected checkbox means keep existing data, hence the negation
							// into isOverwrite.
							doMakeBasicIndex(Tx_Path, !m_checkbox.KC_IsSelected());
							long Decimal_EndTime = KTimeTools.getTimeLong();
							println("操作完成. 本次操作总计耗时: "
									+ computeTimeSpan(Decimal_StartTime,
											Decimal_EndTime));
							setStopEnabledStatus(false);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
			} else if (e.getSource() == btnCategoryIndex) {
				if (JOptionPane.showConfirmDialog(this,
						"系统即将为该目录下的文件建立文件分类索引. 您是否需要执行该操作?",
						"确定", optionType) != 0) {
					return;
				}
				new Thread() {
					public void run() {
						try {
							setStopEnabledStatus(true);
							clearConsole();
							// 执行索引恢复
							doRecoverIndex();
							clearCount();
							println("系统即将为该目录下的文件建立文件分类索引: " + Tx_Path);
							long Decimal_StartTime = KTimeTools.getTimeLong();
							doMakeCategoryIndex(Tx_Path, !m_checkbox.KC_IsSelected());
							long Decimal_EndTime = KTimeTools.getTimeLong();
							println("操作完成. 本次操作总计耗时: "
									+ computeTimeSpan(Decimal_StartTime,
											Decimal_EndTime));
							setStopEnabledStatus(false);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
			} else if (e.getSource() == btnFullIndex) {
				if (JOptionPane.showConfirmDialog(this,
						"系统即将为该目录下的文件建立全文索引信息. 您是否需要执行该操作?",
						"确定", optionType) != 0) {
					return;
				}
				new Thread() {
					public void run() {
						try {
							setStopEnabledStatus(true);
							clearConsole();
							// 执行索引恢复
							doRecoverIndex();
							clearCount();
							println("系统即将为该目录下的文件建立全文索引信息: " + Tx_Path);
							long Decimal_StartTime = KTimeTools.getTimeLong();
							doMakeFullIndex(Tx_Path, !m_checkbox.KC_IsSelected());
							long Decimal_EndTime = KTimeTools.getTimeLong();
							println("操作完成. 本次操作总计耗时: "
									+ computeTimeSpan(Decimal_StartTime,
											Decimal_EndTime));
							setStopEnabledStatus(false);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
			} else if (e.getSource() == btnFileNumber) {
				if (JOptionPane.showConfirmDialog(this,
						"系统即将为该目录下的文件建立文件编号. 您是否需要执行该操作?",
						"确定", optionType) != 0) {
					return;
				}
				new Thread() {
					public void run() {
						try {
							setStopEnabledStatus(true);
							clearConsole();
							println("系统即将为该目录下的文件建立文件编号: " + Tx_Path);
							long Decimal_StartTime = KTimeTools.getTimeLong();
							// Like doMakeInfo, file numbering does not call doRecoverIndex.
							doMakeFileNumber(Tx_Path, !m_checkbox.KC_IsSelected());
							long Decimal_EndTime = KTimeTools.getTimeLong();
							println("操作完成. 本次操作总计耗时: "
									+ computeTimeSpan(Decimal_StartTime,
											Decimal_EndTime));

							setStopEnabledStatus(false);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
			}
		} catch (Exception ex) {
			KLog.error(ex);
		}
	}

	/**
	 * Called with true when a worker starts and false when it finishes; the operation buttons are
	 * always the inverse of Stop, so a second walk cannot be started from the page while one runs.
	 */
	private void setStopEnabledStatus(boolean status) {
		btnInfo.KC_SetEnabled(!status);
		btnBasicIndex.KC_SetEnabled(!status);
		btnCategoryIndex.KC_SetEnabled(!status);
		btnFullIndex.KC_SetEnabled(!status);
		btnFileNumber.KC_SetEnabled(!status);
		btnStop.KC_SetEnabled(status);
	}

	public static void clearCount() {
		// Resets only the numbering; unlike clearConsole the console text stays.
		CurrentNumber = 0;
	}

	/**
	 * 清除控制台信息
	 */
	public static void clearConsole() {
		// Also resets the counter so a new run numbers from 1.
		CurrentNumber = 0;
		m_console.KC_SetText("");
	}

	/**
	 * 判断是否存在文件夹
	 * 
	 * @param T_Path
	 *            逻辑路径
	 * @return true:存在
	 */
	private static boolean checkExist(String T_Path) {
		// Null or empty input returns false without calling PathManager; an exception while
		// resolving is logged and also yields false.
		if (T_Path == null || T_Path.length() == 0) {
			return false;
		} else {
			try {
				return KFileTools.isDir(PathManager.getContent(T_Path));
			} catch (Exception e) {
				KLog.error(e);
				return false;
			}
		}
	}

	/**
	 * 打印导入信息
	 * 
	 * @param info
	 */
	public static void println(String info) {
		// Lines end with CRLF, and the console scrolls so the latest line stays visible.
		m_console.KC_Append(info + "\r\n");
		m_console.KC_ScrollBottom();
	}

	/**
	 * 打印导入信息
	 * 
	 * @param info
	 */
	public static void printinfo(String Tx_Path, String info) {
		// Incremented before formatting, so the first entry reads like "[1] [操作成功] /docs/a.txt"
		// followed by CRLF.
		CurrentNumber++;
		String msg = "[" + CurrentNumber + "] [" + info + "] " + Tx_Path
				+ "\r\n";
		m_console.KC_Append(msg);
		m_console.KC_ScrollBottom();
	}

	/**
	 * 计算时间差
	 * 
	 * @param Decimal_StartTime
	 *            开始时间
	 * @param Decimal_EndTime
	 *            结束时间
	 * @return 时间差
	 */
	public static String computeTimeSpan(long Decimal_StartTime,
			long Decimal_EndTime) {
		try {
			// A zero or negative span returns this short form, which has no seconds part.
			if ((Decimal_EndTime - Decimal_StartTime) <= 0) {
				return "0 小时 0 分";
			}
			// Both times become text through KTimeTools.Long2String and are parsed back with a
			// pattern without milliseconds, so milliseconds are dropped before subtracting; a
			// ParseException returns the raw numbers joined by " - ".
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date d1 = simpleDateFormat.parse(KTimeTools
					.Long2String(Decimal_EndTime));
			Date d2 = simpleDateFormat.parse(KTimeTools
					.Long2String(Decimal_StartTime));
			long diff = d1.getTime() - d2.getTime();
			// By its arithmetic, days holds whole hours, hours the leftover minutes and min the
			// leftover seconds, matching the labels appended below. Example: diff 3,725,000 ms
			// gives 1; then 62 minus 60 = 2; then 3725 - 3600 - 120 = 5, producing " 1 小时 2 分 5
			// 秒".
			long days = diff / (1000 * 60 * 60);
			long hours = (diff / (1000 * 60)) - (days * 60);
			long min = (diff / 1000) - (days * 60 * 60) - (hours * 60);
			StringBuffer sb = new StringBuffer();
			sb.append(" ");
			sb.append(days);
			sb.append(" 小时 ");
			sb.append(hours);
			sb.append(" 分 ");
			sb.append(min);
			sb.append(" 秒");
			return sb.toString();
		} catch (ParseException e) {
			return Decimal_StartTime + " - " + Decimal_EndTime;
		}
	}

	/**
	 * 建立文件和目录的创建者、创建时间、修改者、修改时间、版本号
	 * 
	 * @param Tx_Path
	 *            目录路径
	 */
	private void doMakeInfo(String Tx_Path) {
		// Checked at entry, so after Stop each nested call returns before touching its folder.
		if (!m_isContinue) {
			return;
		}
		try {
			// Tx_Path stays logical for setInfo and printing, while file is the physical folder
			// used for listing and isDir tests.
			String file = PathManager.getContent(Tx_Path);
			if (!KFileTools.isDir(file)) {
				throw new Exception("文件夹不存在：" + file);
			}

			// 为该目录建立信息
			int code = setInfo(Tx_Path, true);
			if (code == ResultType_Success) {
				printinfo(Tx_Path, "操作成功");
			} else if (code == ResultType_Skip) {
				printinfo(Tx_Path, "已跳过");
			} else if (code == ResultType_Failed) {
				printinfo(Tx_Path, "操作失败");
			}

			// 获取当前目录下的目录和文件列表
			String[] files = KFileTools.getDirList(file, true, true);
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length && m_isContinue; i++) {
					// Each child name is joined to both the physical and the logical parent,
					// keeping the two paths in step through the recursion.
					String srcFile = KStringTools.parsePath(file + "/"
							+ files[i]);
					String metaFile = KStringTools.parsePath(Tx_Path + "/"
							+ files[i]);
					// 判断是否为文件夹, 如果是获则取新的目录, 如果是文件直接建立信息
					if (KFileTools.isDir(srcFile)) {
						doMakeInfo(metaFile);
					} else {
						code = setInfo(metaFile, false);
						if (code == ResultType_Success) {
							printinfo(metaFile, "操作成功");
						} else if (code == ResultType_Skip) {
							printinfo(metaFile, "已跳过");
						} else if (code == ResultType_Failed) {
							printinfo(metaFile, "操作失败");
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure here abandons the rest of this folder only; the exception is caught inside
			// this call, so the parent's loop goes on with the next sibling.
			println(FormatError(e));
			KLog.error(e);
		}
	}

	/**
	 * 为文件和目录建立创建者、创建时间、修改者、修改时间、版本号
	 * 
	 * @param Tx_Path
	 *            逻辑路径
	 * @param isFolder
	 *            是否为目录. true:是文件夹, false:是文件
	 * @return 1:建立成功; 2:已跳过; 0:建立失败
	 */
	private int setInfo(String Tx_Path, boolean isFolder) {
		// Reads the entry's info XML and fills only fields that are empty or absent, collecting
		// XPaths and Values as parallel arrays where index i of one belongs to index i of the
		// other.
		try { // 切换到info目录下
			String infoFile = PathManager.getInfoFile(Tx_Path);

			// 获取INFO内容
			String xml = KXmlTools.readXmlFile(infoFile);

			// 创建人
			String Tx_CreateUser = KXmlTools.getXML(xml, "/Info/File/CreateUser", null);
			// 创建时间
			String Dt_CreateTime = KXmlTools.getXML(xml, "/Info/File/CreateTime", null);
			// 修改人
			String Tx_ModifyUser = KXmlTools.getXML(xml, "/Info/File/ModifyUser", null);
			// 修改时间
			String Dt_ModifyTime = KXmlTools.getXML(xml, "/Info/File/ModifyTime", null);
			// 版本号
			String Tx_Version = KXmlTools.getXML(xml, "/Info/File/Version", null);

			String[] XPaths = null;
			String[] Values = null;

			// 创建时间
			if (Dt_CreateTime == null || Dt_CreateTime.length() == 0) {
				XPaths = KStringTools.stringsAdd(XPaths, new String[] { "/Info/File/CreateTime" });
				Values = KStringTools.stringsAdd(Values, new String[] { KTimeTools.Long2String(KTimeTools.getTimeLong()) });
			}

			// 创建者
			if (Tx_CreateUser == null || Tx_CreateUser.length() == 0) {
				XPaths = KStringTools.stringsAdd(XPaths, new String[] { "/Info/File/CreateUser" });
				Values = KStringTools.stringsAdd(Values, new String[] { "" });
			}

			// 修改时间
			if (Dt_ModifyTime == null || Dt_ModifyTime.length() == 0) {
				XPaths = KStringTools.stringsAdd(XPaths, new String[] { "/Info/File/ModifyTime" });
				Values = KStringTools.stringsAdd(Values, new String[] { KTimeTools.Long2String(KTimeTools.getTimeLong())});
			}

			// 修改者
			if (Tx_ModifyUser == null || Tx_ModifyUser.length() == 0) {
				XPaths = KStringTools.stringsAdd(XPaths, new String[] { "/Info/File/ModifyUser" });
				Values = KStringTools.stringsAdd(Values, new String[] { "" });
			}

			// 版本号
			if (!isFolder) {
				if (Tx_Version == null || Tx_Version.length() == 0) {
					String[] versions = KFileTools.getDirList(
							PathManager.getVersionContent(Tx_Path), false,
							true);
					String Do_CurrentVersion = "1";
					if (versions == null) {
						Do_CurrentVersion = "1";
					} else {
						Do_CurrentVersion = String.valueOf(versions.length + 1);
					}

					XPaths = KStringTools.stringsAdd(XPaths, new String[] { "/Info/File/Version" });
					Values = KStringTools.stringsAdd(Values,	new String[] { Do_CurrentVersion });
					
					for (int i = 1; i <= KStringTools.toInt(Do_CurrentVersion); i++) {
						// Key names come from _KfsConstants; every version gets the current time
						// and an empty user.
						String version = String.valueOf(i);
						String[] versionNames = {
								_KfsConstants.Key_Version_CreateTime(version),
								_KfsConstants.Key_Version_CreateUser(version) };
						String[] versionValues = {
								KTimeTools.Long2String(KTimeTools.getTimeLong()),
								"" };
						// 放入XML
						XPaths = KStringTools.stringsAdd(XPaths, versionNames);
						// 添加子元素值
						Values = KStringTools.stringsAdd(Values, versionValues);
					}
				}
			}

			// 更新INFO文件
			if (XPaths != null && XPaths.length > 0) {
				// Each setXML call works on the text returned by the previous one, so all XPaths
				// are applied to one string before a single write.
				String xmlStr = xml;
				for (int i = 0; i < XPaths.length; i++) {
					xmlStr = KXmlTools.setXML(xmlStr, XPaths[i], null, Values[i]);
				}
				// 检测目录, 如果不存在则创建
				String parentDir = KStringTools.getParentPath(infoFile);
				// The info file's folder may not exist yet; if it still is not a folder after
				// createDirs, the thrown exception turns into ResultType_Failed.
				if (!KFileTools.isDir(parentDir)) {
					KFileTools.createDirs(parentDir);
					if (!KFileTools.isDir(parentDir)) {
						throw new Exception("创建文件夹失败:" + parentDir);
					}
				}
				KXmlTools.writeXmlFile(infoFile, xmlStr);
				return ResultType_Success;
			} else {
				// Nothing was empty, so the info file is left untouched.
				return ResultType_Skip;
			}
		} catch (Exception e) {
			// Printed to the console but not logged, unlike the walkers' catch blocks.
			println(FormatError(e));
			return ResultType_Failed;
		}
	}

	// 初始化索引恢复参数
	private static void initIndexRecoverParams() {
		// Reads IndexRoot from the index service's server.xml and points
		// _IndexConstants.FAILDATA_FILEROOTPATH at its RECOVER_INDEX_DATA subfolder. A relative
		// IndexRoot is taken under the install directory, e.g. data/index becomes
		// installDir/data/index/RECOVER_INDEX_DATA; an empty or missing IndexRoot leaves the
		// constant unchanged.
		try {
			// 获取安装目录
			String rootDir = _Global.getInstallDir();
			String IndexDataDir = "RECOVER_INDEX_DATA";
			if (!KFileTools.isExist(rootDir) || !KFileTools.isExist(rootDir)) {
				return;
			}
			// 检测索引服务配置文件
			String serverModelPath = KStringTools
					.parsePath(rootDir
							+ "/service/index-service/conf/server.xml");
			String ElementValue = KXmlTools.getFileElement(serverModelPath,
					"/Server/IndexRoot");
			// 索引根目录; 相对路径取安装目录下, 同索引服务
			if (ElementValue != null && ElementValue.length() > 0) {
				if (!new File(ElementValue).isAbsolute()) {
					ElementValue = rootDir + "/" + ElementValue;
				}
				// 错误目录
				_IndexConstants.FAILDATA_FILEROOTPATH = ElementValue + "/"
						+ IndexDataDir;
			}
		} catch (Exception e) {
			KLog.error(e);
		}
	}

	/**
	 * 检测是否有备份数据
	 * 
	 * @return
	 */
	private static boolean checkBackupIndex() {
		// Any row in k_index_backdatas means recovery is needed; a null result is taken as no
		// rows. A query failure is logged and returns true, so doRecoverIndex still goes on to
		// recovery.
		String sqlStr = "select * from k_index_backdatas";
		try {
			String[][] vals = _DBConn.executeQuery(sqlStr, new Object[] {});
			if (vals == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			KLog.error(e);
			return true;
		}
	}

	/**
	 * 恢复数据
	 */
	private void doRecoverIndex() {
		// Runs before the basic, category and full-text walks: replays every path with backup rows
		// through IndexOperation.recoverIndex and prints a numbered result per path.
		println("检测系统在运行过程未处理的索引数据.");

		// 检测是否有备份索引
		if (!checkBackupIndex()) {
			return;
		}

		// 初始化恢复参数
		initIndexRecoverParams();

		println("检测到系统在运行的过程有部分索引数据没有成功写入到索引库,"
				+ "执行此操作之前先将这些索引数据重新建立.");
		try {
			// Pauses five seconds after the notice; an interruption is ignored and recovery
			// continues.
			Thread.sleep(5000);
		} catch (Exception e) {
		}

		// 获取有备份索引的路径
		String sqlStr = "select Tx_Path from k_index_backdatas group by Tx_Path";
		try {
			String[][] vals = _DBConn.executeQuery(sqlStr, new Object[] {});
			if (vals != null) {
				// group by yields one row per path, so each path is recovered once even with
				// several backup rows; the stop flag is checked between paths.
				for (int i = 0; i < vals.length && m_isContinue; i++) {
					Exception exception = null;
					try {
						// Uses the server fields loaded by InitParams, which actionPerformed calls
						// before the worker starts.
						IndexOperation.recoverIndex(IndexServerIp,
								IndexServerPort, vals[i][0]);
					} catch (Exception e) {
						exception = e;
					} finally {
						// The finally block reports each path once: failure plus the formatted
						// exception, otherwise success.
						if (exception != null) {
							printinfo(vals[i][0], "操作失败");
							println(FormatError(exception));
						} else {
							printinfo(vals[i][0], "操作成功");
						}
					}
				}
			}
		} catch (Exception e) {
			KLog.error(e);
		}
		// A blank line separates recovery output from the walk that follows.
		println("");
	}

	/**
	 * 建立文件和目录的索引信息
	 * 
	 * @param Tx_Path
	 *            目录路径
	 */
	private void doMakeBasicIndex(String Tx_Path, boolean isOverwrite) {
		// Same traversal as doMakeInfo, folder before children, but calls setIndex and passes
		// isOverwrite unchanged through the recursion.
		if (!m_isContinue) {
			return;
		}
		try {
			String file = PathManager.getContent(Tx_Path);
			if (!KFileTools.isDir(file)) {
				throw new Exception("文件夹不存在：" + file);
			}

			// 为该目录建立索引
			int code = setIndex(Tx_Path, true, isOverwrite);
			if (code == ResultType_Success) {
				printinfo(Tx_Path, "操作成功");
			} else if (code == ResultType_Skip) {
				printinfo(Tx_Path, "已跳过");
			} else if (code == ResultType_Failed) {
				printinfo(Tx_Path, "操作失败");
			}

			// 获取当前目录下的目录和文件列表
			String[] files = KFileTools.getDirList(file, true, true);
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length && m_isContinue; i++) {
					String srcFile = KStringTools.parsePath(file + "/"
							+ files[i]);
					String metaFile = KStringTools.parsePath(Tx_Path + "/"
							+ files[i]);

					// 判断是否为文件夹, 如果是获则取新的目录, 如果是文件直接创建索引
					if (KFileTools.isDir(srcFile)) {
						doMakeBasicIndex(metaFile, isOverwrite);
					} else {
						code = setIndex(metaFile, false, isOverwrite);
						if (code == ResultType_Success) {
							printinfo(metaFile, "操作成功");
						} else if (code == ResultType_Skip) {
							printinfo(metaFile, "已跳过");
						} else if (code == ResultType_Failed) {
							printinfo(metaFile, "操作失败");
						}
					}
				}
			}
		} catch (Exception e) {
			println(FormatError(e));
			KLog.error(e);
		}
	}

	/**
	 * 为目录的文件建立索引
	 * 
	 * @param Tx_Path
	 *            逻辑路径
	 * @param isFolder
	 *            是否为目录. true:是文件夹, false:是文件
	 * @return 1:建立成功; 2:已跳过; 0:建立失败
	 */
	private int setIndex(String Tx_Path, boolean isFolder, boolean isOverwrite) {
		try {
			String Tx_CreateUser = InfoOperation.getCreateUser(Tx_Path);
			String Tx_ModifyUser = InfoOperation.getModifyUser(Tx_Path);
			// Times from InfoOperation go through String2Long and are divided by 1000, so the
			// index receives whole seconds, e.g. 1,500,000,000,999 becomes 1,500,000,000.
			long Dt_CreateTime = KTimeTools.String2Long(InfoOperation
					.getCreateTime(Tx_Path)) / 1000;
			long Dt_ModifyTime = KTimeTools.String2Long(InfoOperation
					.getModifyTime(Tx_Path)) / 1000;

			// 判断索引字段是否存在
			if (!isOverwrite) {
				// When keeping data, the server's field list for the path decides whether to skip;
				// a null list means nothing is indexed yet, so the entry is written.
				String[][] indexFieldsVal = IndexOperation.getFields(
						IndexServerIp, IndexServerPort, Tx_Path);
				if (indexFieldsVal != null) {
					boolean Tx_Name = false;
					boolean Pk_CreateUser = false;
					boolean Dt_CreateTime_ = false;
					boolean Pk_ModifyUser = false;
					boolean Dt_ModifyTime_ = false;

					boolean Tx_Version = false;
					boolean Tx_FileType = false;
					boolean Do_Size = false;

					// 判断每个字段是否为true
					for (int i = 0; i < indexFieldsVal.length; i++) {
						String Pk_TempName = indexFieldsVal[i][0];
						if (Pk_TempName.equals("Tx_Name")) {
							Tx_Name = true;
						} else if (Pk_TempName.equals("Pk_CreateUser")) {
							Pk_CreateUser = true;
						} else if (Pk_TempName.equals("Dt_CreateTime")) {
							Dt_CreateTime_ = true;
						} else if (Pk_TempName.equals("Pk_ModifyUser")) {
							Pk_ModifyUser = true;
						} else if (Pk_TempName.equals("Dt_ModifyTime")) {
							Dt_ModifyTime_ = true;
						}

						// 判断文件
						if (!isFolder) {
							if (Pk_TempName.equals("Tx_Version")) {
								Tx_Version = true;
							} else if (Pk_TempName.equals("Tx_FileType")) {
								Tx_FileType = true;
							} else if (Pk_TempName.equals("Do_Size")) {
								Do_Size = true;
							}
						}
					}

					// 判断是否跳过
					boolean isExistAllIndex = (!isFolder) ? (Tx_Name == true
							&& Dt_CreateTime_ == true && Dt_ModifyTime_ == true
							&& Tx_Version == true && Tx_FileType == true && Do_Size == true) : (Tx_Name == true
							&& Dt_CreateTime_ == true && Dt_ModifyTime_ == true);

					// 判断是否存在创建者
					if (Tx_CreateUser != null && Tx_CreateUser.length() > 0) {
						isExistAllIndex = isExistAllIndex & Pk_CreateUser;
					}

					// 判断是否存在修改者
					if (Tx_ModifyUser != null && Tx_ModifyUser.length() > 0) {
						isExistAllIndex = isExistAllIndex & Pk_ModifyUser;
					}

					if (isExistAllIndex) {
						return ResultType_Skip;
					}
				}
			}

			// Each row is type, field name, value; a folder sends these five rows, and a file
			// three more appended by stringsAdd.
			String[][] indexValues = new String[5][3];
			String Tx_Name = KStringTools.getName(Tx_Path);
			indexValues[0][0] = "char";
			indexValues[0][1] = "Tx_Name";
			indexValues[0][2] = Tx_Name;

			indexValues[1][0] = "char";
			indexValues[1][1] = "Pk_CreateUser";
			indexValues[1][2] = Tx_CreateUser;
			indexValues[2][0] = "datetime";
			indexValues[2][1] = "Dt_CreateTime";
			indexValues[2][2] = String.valueOf(Dt_CreateTime);

			indexValues[3][0] = "char";
			indexValues[3][1] = "Pk_ModifyUser";
			indexValues[3][2] = Tx_ModifyUser;
			indexValues[4][0] = "datetime";
			indexValues[4][1] = "Dt_ModifyTime";
			indexValues[4][2] = String.valueOf(Dt_ModifyTime);

			if (!isFolder) {
				String[][] cacheIndexValues = new String[3][3];
				String Tx_Version = InfoOperation.getVersion(Tx_Path);
				cacheIndexValues[0][0] = "int";
				cacheIndexValues[0][1] = "Tx_Version";
				cacheIndexValues[0][2] = String.valueOf(Tx_Version);
				String Tx_FileType = KStringTools.getFileExt(Tx_Path);
				cacheIndexValues[1][0] = "char";
				cacheIndexValues[1][1] = "Tx_FileType";
				cacheIndexValues[1][2] = Tx_FileType;
				// 获取文件大小
				long Do_Size = KFileTools.getFileSize(PathManager
						.getContent(Tx_Path));
				cacheIndexValues[2][0] = "int";
				cacheIndexValues[2][1] = "Do_Size";
				cacheIndexValues[2][2] = String.valueOf(Do_Size);
				indexValues = KStringTools.stringsAdd(indexValues,
						cacheIndexValues);
			}

			// All rows for the path go to the index server in one updateIndex call.
			IndexOperation.updateIndex(IndexServerIp, IndexServerPort, Tx_Path,
					indexValues);
			return ResultType_Success;
		} catch (Exception e) {
			println(FormatError(e));
			return ResultType_Failed;
		}
	}

	/**
	 * 建立文件分类索引
	 * 
	 * @param Tx_Path
	 *            逻辑路径
	 */
	private void doMakeCategoryIndex(String Tx_Path, boolean isOverwrite) {
		// Same traversal as doMakeBasicIndex, folder before children, with setCategoryExtPropIndex
		// per entry; ResultType_None is labelled 无信息.
		if (!m_isContinue) {
			return;
		}
		try {
			String file = PathManager.getContent(Tx_Path);
			if (!KFileTools.isDir(file)) {
				throw new Exception("文件夹不存在：" + Tx_Path);
			}

			// 为该文件夹建立分类索引
			int code = setCategoryExtPropIndex(Tx_Path);
			if (code == ResultType_Success) {
				printinfo(Tx_Path, "操作成功");
			} else if (code == ResultType_Skip) {
				printinfo(Tx_Path, "已跳过");
			} else if (code == ResultType_Failed) {
				printinfo(Tx_Path, "操作失败");
			} else if (code == ResultType_None) {
				printinfo(Tx_Path, "无信息");
			}

			// 获取当前文件夹下的目录和文件列表
			String[] dirList = KFileTools.getDirList(file, true, true);
			// 遍历当前文件夹下的目录, 文件列表
			if (dirList != null && dirList.length > 0) {
				for (int i = 0; i < dirList.length && m_isContinue; i++) {
					// 目录或文件
					String metaDir = KStringTools.parsePath(file + "/"
							+ dirList[i]);
					String metaFile = KStringTools.parsePath(Tx_Path + "/"
							+ dirList[i]);

					// 判断是否为文件夹, 如果是获则取新的目录, 如果是文件直接创建索引
					if (KFileTools.isDir(metaDir)) {
						doMakeCategoryIndex(metaFile, isOverwrite);
					} else {
						code = setCategoryExtPropIndex(metaFile);
						if (code == ResultType_Success) {
							printinfo(metaFile, "操作成功");
						} else if (code == ResultType_Skip) {
							printinfo(metaFile, "已跳过");
						} else if (code == ResultType_Failed) {
							printinfo(metaFile, "操作失败");
						} else if (code == ResultType_None) {
							printinfo(metaFile, "无信息");
						}
					}
				}
			}
		} catch (Exception e) {
			println(FormatError(e));
			KLog.error(e);
		}
	}

	/**
	 * 对扩展属性建立索引
	 * 
	 * @param Tx_Path
	 *            逻辑路径
	 * @return
	 */
	public int setCategoryExtPropIndex(String Tx_Path) {
		try {
			// Builds rows from the database: one per extended property of the path in
			// k_category_file_props, then one Tx_Category row. With no properties, indexValues
			// stays null and only the category row is appended.
			String[][] indexValues = (String[][]) null;

			String sql = "select Tx_PropertyName,Tx_PropertyValue from k_category_file_props where Tx_Path= ?";
			Object[] params = new Object[] { Tx_Path };
			String[][] vals = _DBConn.executeQuery(sql, params);
			if (vals != null) {
				indexValues = new String[vals.length][3];

				for (int i = 0; i < vals.length; i++) {
					// 获取属性名称
					String Tx_PropertyType = "";
					String Tx_PropertyName = vals[i][0];
					String Tx_PropertyValue = vals[i][1];

					// 获取属性的类型
					String sql1 = "select Tx_PropertyType from k_category_props where Tx_PropertyName= ?";
					Object[] params1 = new Object[] { Tx_PropertyName };
					String[][] vals1 = _DBConn.executeQuery(sql1,
							params1);
					// Only the first matching type row is used; a property with no type row keeps
					// an empty type and is indexed as char.
					if (vals1 != null) {
						Tx_PropertyType = vals1[0][0];
					}

					// 索引字段
					String F_Pk_PropID = Tx_PropertyName;
					String F_Pk_Type = "char";
					String F_Tx_Value = Tx_PropertyValue;

					// 判断每个扩展属性索引字段类型
					if (Tx_PropertyType.equalsIgnoreCase("number")) {// number, 数字
						F_Pk_Type = "int";
					} else if (Tx_PropertyType.equalsIgnoreCase("date")) { // date,
																			// 日期
						F_Pk_Type = "datetime";
						F_Tx_Value = String.valueOf(KTimeTools.String2Long(
								Tx_PropertyValue, "yyyy-MM-dd") / 1000);
					} else if (Tx_PropertyType.equalsIgnoreCase("datetime")) { // datetime,
																				// 时间
						F_Pk_Type = "datetime";
						F_Tx_Value = String.valueOf(KTimeTools.String2Long(
								Tx_PropertyValue, "yyyy-MM-dd HH:mm:ss") / 1000);
					} else if (Tx_PropertyType.equalsIgnoreCase("string")) {// string,
																			// 字符串
						F_Pk_Type = "fulltext";
					}
					indexValues[i][0] = F_Pk_Type;
					indexValues[i][1] = F_Pk_PropID;
					indexValues[i][2] = F_Tx_Value;
				}
			}

			// 分类
			String F_Pk_PropID = "Tx_Category";
			String F_Pk_Type = "char";
			String F_Tx_Value = "";

			String sql2 = "select Tx_Category from k_category_file_cats where Tx_Path= ?";
			Object[] params2 = new Object[] { Tx_Path };
			String[][] vals2 = _DBConn.executeQuery(sql2, params2);
			// Categories are bracketed and comma-joined, e.g. rows A and B give [A],[B]; with no
			// rows the empty value is still sent.
			if (vals2 != null) {
				for (int i = 0; i < vals2.length; i++) {
					if (i == 0) {
						F_Tx_Value = F_Tx_Value + "[" + vals2[i][0] + "]";
					} else {
						F_Tx_Value = F_Tx_Value + "," + "[" + vals2[i][0]
								+ "]";
					}
				}
			}
			indexValues = KStringTools.stringsAdd(indexValues,
					new String[][] { { F_Pk_Type, F_Pk_PropID, F_Tx_Value } });
			IndexOperation.updateIndex(IndexServerIp, IndexServerPort,
					Tx_Path, indexValues);
			return ResultType_Success;
		} catch (Exception e) {
			println(FormatError(e));
			return ResultType_Failed;
		}
	}

	/**
	 * 建立文件的全文索引
	 * 
	 * @param Tx_Path
	 *            逻辑路径
	 * @param isOverwrite
	 *            true:覆盖, false:不覆盖
	 */
	private void doMakeFullIndex(String Tx_Path, boolean isOverwrite) {
		// Unlike doMakeBasicIndex, folders get no entry of their own: only files reach
		// setFullIndex, and subfolders are only recursed into.
		if (!m_isContinue) {
			return;
		}
		try {
			String file = PathManager.getContent(Tx_Path);
			if (!KFileTools.isDir(file)) {
				throw new Exception("文件夹不存在：" + Tx_Path);
			}

			// 获取当前文件夹下的目录和文件列表
			String[] dirList = KFileTools.getDirList(file, true, true);
			// 遍历当前文件夹下的目录, 文件列表
			if (dirList != null && dirList.length > 0) {
				for (int i = 0; i < dirList.length && m_isContinue; i++) {
					// 目录或文件
					String metaDir = KStringTools.parsePath(file + "/"
							+ dirList[i]);
					String metaFile = KStringTools.parsePath(Tx_Path + "/"
							+ dirList[i]);

					// 判断是否为文件夹, 如果是获则取新的目录, 如果是文件直接创建索引
					if (KFileTools.isDir(metaDir)) {
						doMakeFullIndex(metaFile, isOverwrite);
					} else {
						int code = setFullIndex(metaFile, isOverwrite);
						if (code == ResultType_Success) {
							printinfo(metaFile, "操作成功");
						} else if (code == ResultType_Skip) {
							printinfo(metaFile, "已跳过");
						} else if (code == ResultType_Failed) {
							printinfo(metaFile, "操作失败");
						} else if (code == ResultType_None) {
							printinfo(metaFile, "无文字内容");
						}
					}
				}
			}
		} catch (Exception e) {
			println(FormatError(e));
			KLog.error(e);
		}
	}

	private int setFullIndex(String Tx_Path, boolean isOverwrite) {
		// Resolved outside the try, so an exception from PathManager here skips this method's
		// catch and reaches the walker's, which abandons the rest of that folder.
		String file = PathManager.getContent(Tx_Path);
		try {
			// 判断索引的字段是否存在
			if (!isOverwrite) {
				// With isOverwrite false, an existing Tx_Content field skips the file without
				// contacting the extractor.
				boolean isExist = IndexOperation.isExistField(IndexServerIp,
						IndexServerPort, Tx_Path, "Tx_Content");
				if (isExist) {
					return ResultType_Skip;
				}
			}
			String[][] indexValues = new String[1][3];
			// 建立索引
			String Tx_Content = (String) KMinaClient.execute(
					ExtractorServerIp, ExtractorServerPort, file, 300000L);
			if (Tx_Content != null && Tx_Content.length() > 0) {
				indexValues[0][0] = "fulltext";
				indexValues[0][1] = "Tx_Content";
				indexValues[0][2] = Tx_Content;
				IndexOperation.updateIndex(IndexServerIp, IndexServerPort,
						Tx_Path, indexValues);
				return ResultType_Success;
			} else {
				return ResultType_None;
			}
		} catch (Exception e) {
			println(FormatError(e));
			return ResultType_Failed;
		}
	}

	/**
	 * 建立文件编号文件
	 * 
	 * @param Tx_Path
	 *            逻辑路径
	 * @param isOverwrite
	 *            true:覆盖, false:不覆盖
	 */
	private void doMakeFileNumber(String Tx_Path, boolean isOverwrite) {
		// Same file-only traversal as doMakeFullIndex. The -1 returned by setFileNumber for an
		// empty path or missing version matches no branch, so such files print nothing and do not
		// advance the counter.
		if (!m_isContinue) {
			return;
		}
		try {
			String file = PathManager.getContent(Tx_Path);
			if (!KFileTools.isDir(file)) {
				throw new Exception("文件夹不存在：" + Tx_Path);
			}

			// 获取当前文件夹下的目录和文件列表
			String[] dirList = KFileTools.getDirList(file, true, true);
			// 遍历当前文件夹下的目录, 文件列表
			if (dirList != null && dirList.length > 0) {
				for (int i = 0; i < dirList.length && m_isContinue; i++) {
					// 目录或文件
					String metaDir = KStringTools.parsePath(file + "/"
							+ dirList[i]);
					String metaFile = KStringTools.parsePath(Tx_Path + "/"
							+ dirList[i]);
					// 判断是否为文件夹, 如果是获则取新的目录, 如果是文件直接建立编号
					if (KFileTools.isDir(metaDir)) {
						doMakeFileNumber(metaFile, isOverwrite);
					} else {
						int code = setFileNumber(metaFile, isOverwrite);
						if (code == ResultType_Success) {
							printinfo(metaFile, "操作成功");
						} else if (code == ResultType_Skip) {
							printinfo(metaFile, "已跳过");
						} else if (code == ResultType_Failed) {
							printinfo(metaFile, "操作失败");
						}
					}
				}
			}
		} catch (Exception e) {
			println(FormatError(e));
			KLog.error(e);
		}
	}

	/**
	 * 建立文件编号
	 * 
	 * @param Tx_Path
	 *            逻辑路径
	 * @return 1:建立成功; 2:已跳过; 0:建立失败; -1:路径或版本为空
	 */
	private static int setFileNumber(String Tx_Path, boolean isOverwrite) {
		try {
			if (Tx_Path == null || Tx_Path.length() == 0) {
				return -1;
			}
			String Tx_Version = InfoOperation.getVersion(Tx_Path);
			if (Tx_Version == null || Tx_Version.length() == 0) {
				return -1;
			}
			// 获取文件的编号信息
			String Pk_FileId = "";
			// 判断该文件是否存在
			boolean isExist = false;
			// 查找文件编号
			String FindNumberSql = "select Pk_Id from k_fileid_list where Tx_Path= ? and Tx_Version= ?";
			Object[] FindFileNumberParam = new Object[] { Tx_Path, Tx_Version };
			String[][] FindFileNumberVal = _DBConn.executeQuery(
					FindNumberSql, FindFileNumberParam);
			// A non-null result means a number already exists for this path and version.
			if (FindFileNumberVal != null) {
				isExist = true;
			}

			if (!isOverwrite) {
				if (isExist) {
					return ResultType_Skip;
				}
			} else {
				// 删除原文件对应的编号
				if (isExist) {
					// With overwrite, the old row is deleted first, leaving one number per path
					// and version after the insert below.
					String deleteFileNumberSql = "delete from k_fileid_list where Tx_Path= ? and Tx_Version= ?";
					Object[] deleteFileNumberParam = new Object[] { Tx_Path,
							Tx_Version };
					_DBConn.execute(deleteFileNumberSql,
							deleteFileNumberParam);
				}
			}

			// 创建文件编号
			int loop = 0;
			// The candidate is the current time in milliseconds; on a clash a suffix is added to
			// the same base, checking base, base-1 up to base-99, so at most 100 candidates are
			// tried before ResultType_Failed.
			Pk_FileId = String.valueOf(System.currentTimeMillis());
			String Cache_Pk_FileId = Pk_FileId;
			while (true) {
				// 查询是否有重复的FILE_NUMBER
				String Sql_1 = "select Pk_Id from k_fileid_list where Pk_FileId= ? ";
				Object[] Obj_l = new Object[] { Cache_Pk_FileId };
				String[][] Val_1 = _DBConn.executeQuery(Sql_1, Obj_l);
				if (Val_1 == null) {
					break;
				}
				// 重新获取文件编号
				loop = loop + 1;
				Cache_Pk_FileId = Pk_FileId + "-" + String.valueOf(loop);
				// 当循环100次都没有
				if (loop >= 100) {
					return ResultType_Failed;
				}
			}

			// 创建UniqueKey
			String Pk_Id = KStringTools.getRandomId();
			String sql = "insert into k_fileid_list(Pk_Id, Tx_Path, Tx_Version, Pk_FileId) values(?, ?, ?, ?)";
			Object[] param = new Object[] { Pk_Id, Tx_Path, Tx_Version,
					Cache_Pk_FileId };
			_DBConn.execute(sql, param);
			return ResultType_Success;

		} catch (Exception e) {
			println(FormatError(e));
			return ResultType_Failed;
		}
	}

	/**
	 * 格式化异常信息
	 * 
	 * @param exception
	 * @return
	 */
	private static String FormatError(Exception exception, Object Obj_1,
			Object Obj_2, Object Obj_3, Object Obj_4, Object Obj_5) {
		// Builds a CRLF-separated report: the exception's toString, one tab-indented "at" line per
		// stack frame, then a Parameter_n line for each non-null extra argument. A null exception
		// yields only the parameter lines.
		StringBuffer sb = new StringBuffer();
		if (exception != null) {
			sb.append(exception.toString()).append("\r\n");
			StackTraceElement stackElements[] = exception.getStackTrace();
			for (int i = 0; i < stackElements.length; i++) {
				sb.append("\t at ").append(stackElements[i]).append("\r\n");
			}
		}
		if (Obj_1 != null) {
			if (Obj_1 instanceof String) {
				sb.append("Parameter_1: " + Obj_1).append("\r\n");
			} else {
				sb.append("Parameter_1: " + String.valueOf(Obj_1)).append(
						"\r\n");
			}
		}
		if (Obj_2 != null) {
			if (Obj_2 instanceof String) {
				sb.append("Parameter_2: " + Obj_2).append("\r\n");
			} else {
				sb.append("Parameter_2: " + String.valueOf(Obj_2)).append(
						"\r\n");
			}
		}
		if (Obj_3 != null) {
			if (Obj_3 instanceof String) {
				sb.append("Parameter_3: " + Obj_3).append("\r\n");
			} else {
				sb.append("Parameter_3: " + String.valueOf(Obj_3)).append(
						"\r\n");
			}
		}
		if (Obj_4 != null) {
			if (Obj_4 instanceof String) {
				sb.append("Parameter_4: " + Obj_4).append("\r\n");
			} else {
				sb.append("Parameter_4: " + String.valueOf(Obj_4)).append(
						"\r\n");
			}
		}
		if (Obj_5 != null) {
			if (Obj_5 instanceof String) {
				sb.append("Parameter_5: " + Obj_5).append("\r\n");
			} else {
				sb.append("Parameter_5: " + String.valueOf(Obj_5)).append(
						"\r\n");
			}
		}
		return sb.toString();
	}

	/**
	 * 格式化异常信息
	 * 
	 * @param exception
	 * @return
	 */
	public static String FormatError(Exception exception, Object Obj_1,
			Object Obj_2, Object Obj_3, Object Obj_4) {
		// The shorter overloads pass null for the missing parameters, which omits their lines.
		return FormatError(exception, Obj_1, Obj_2, Obj_3, Obj_4, null);
	}

	/**
	 * 格式化异常信息
	 * 
	 * @param exception
	 * @return
	 */
	public static String FormatError(Exception exception, Object Obj_1,
			Object Obj_2, Object Obj_3) {
		return FormatError(exception, Obj_1, Obj_2, Obj_3, null, null);
	}

	/**
	 * 格式化异常信息
	 * 
	 * @param exception
	 * @return
	 */
	public static String FormatError(Exception exception, Object Obj_1,
			Object Obj_2) {
		return FormatError(exception, Obj_1, Obj_2, null, null, null);
	}

	/**
	 * 格式化异常信息
	 * 
	 * @param exception
	 * @return
	 */
	public static String FormatError(Exception exception, Object Obj_1) {
		return FormatError(exception, Obj_1, null, null, null, null);
	}

	/**
	 * 格式化异常信息
	 * 
	 * @param exception
	 * @return
	 */
	public static String FormatError(Exception exception) {
		return FormatError(exception, null, null, null, null, null);
	}
}
