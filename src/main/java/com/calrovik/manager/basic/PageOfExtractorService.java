/*
 * Builds a management panel for the text extraction service on this machine. The panel shows a
 * description listing the file types found in the service's server.xml, a running or stopped
 * status, the tail of the service's info log, and buttons to start, stop, refresh, open logs or
 * open a test dialog. Liveness is decided only by isServiceRun, which tries a local connection on
 * the port read from that same server.xml. Start and stop run a batch script on one thread while a
 * second thread polls isServiceRun for up to 20 seconds, and then refreshInfos redraws the status,
 * button states and log text.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.others.PageOfLogs;
import com.calrovik.manager.utils._CommonUtils;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

// 启动、停止提取服务
public class PageOfExtractorService extends KCDiv implements ActionListener {

	/**
	 * Start and stop are wired and shown only on Windows, and refreshInfos enables exactly one of
	 * them depending on whether the service answers.
	 */
	private KCButton button_start = new KCButton("启动服务");
	private KCButton button_stop = new KCButton("停止服务");
	private KCButton button_refresh = new KCButton("刷新状态");
	private KCButton button_test = new KCButton("测试提取文字");
	private KCButton button_log = new KCButton("查看日志");

	/**
	 * Status label that refreshInfos overwrites; the wait threads append one dot to it per second
	 * while they poll.
	 */
	private KCLabel tag_status = new KCLabel();
	/**
	 * Holds the trimmed tail of the service's info log, filled by refreshInfos.
	 */
	private KCTextarea textarea_infos = new KCTextarea();

	public PageOfExtractorService() {
		this.KC_SetLayout_Top();
		this.KC_SetMargin(20, 20, 20, 20);
		// Description
		KCDiv panel1 = new KCDiv();
		panel1.KC_SetLayout_Left();
		this.KC_Add(panel1, "70");
		{
			KCDiv panelLeft = new KCDiv();
			panelLeft.KC_SetLayout_Top();
			panel1.KC_Add(panelLeft, "15%");
			{
				panelLeft.KC_Add(new KCLabel("服务描述:"), "-1");
			}
			{
				String str = "提取文字服务用于提取文件中的文字信息, 系统中的全文本搜索功能以及OCR图片文字识别功能需要依赖该服务. ";
				String typeList = "";
				try {
					// The children of the Extractors element name the supported file types. If
					// reading fails, the exception is logged and the type list stays empty, so the
					// description still renders.
					String filePath = _Global.getInstallDir() + "/service/extractor-service/conf/server.xml";
					String xPath1 = "/Server/Extractors";
					String[] lines = KXmlTools.getFileElementChildren(filePath, xPath1);
					if (lines != null) {
						for (int i = 0; i < lines.length; i++) {
							// Each returned entry is cut after the parent path plus one separator:
							// for "/Server/Extractors/pdf" the prefix is 18 characters, so
							// substring(19) leaves "pdf".
							String str2 = lines[i].substring(xPath1.length() + 1, lines[i].length());
							// Joins the names with commas and no leading comma, so ["pdf","doc"]
							// becomes "pdf,doc".
							if (typeList.length() > 0) {
								typeList += ",";
								typeList += str2;
							} else {
								typeList += str2;
							}
						}
					}
				} catch (Exception e) {
					KLog.error(e);
				}
				str += "支持全文本搜索的文件类型有: " + typeList + ". ";
				str += 	"支持OCR的文件类型有: tif,tiff,jpg,jpeg,bmp,gif,png. ";
				str +=	"OCR功能需要服务器上安装MODI(MS Offiec中的Microsoft Office Document Imaging组件)程序. ";
				KCTextarea textarea = new KCTextarea();
				textarea.KC_SetEditable(false);
				textarea.KC_SetText(str);
				panel1.KC_Add(textarea, "85%");
			}
		}
		KC_Add(new KCDiv(), "10");
		// Status
		KCDiv panel2 = new KCDiv();
		panel2.KC_SetLayout_Left();
		this.KC_Add(panel2, "-1");
		{
			panel2.KC_Add(new KCLabel("服务状态:"), "15%");
			panel2.KC_Add(tag_status, "85%");
		}
		KC_Add(new KCDiv(), "10");
		// Details
		KCDiv panel3 = new KCDiv();
		panel3.KC_SetLayout_Left();
		this.KC_Add(panel3, "-1");
		{
			KCDiv panelLeft = new KCDiv();
			panelLeft.KC_SetLayout_Top();
			panel3.KC_Add(panelLeft, "15%");
			{
				panelLeft.KC_Add(new KCLabel("详细信息:"), "-1");
			}
			KCDiv panelRight = new KCDiv();
			panelRight.KC_SetLayout_Top();
			panel3.KC_Add(panelRight, "85%");
			{
				panelRight.KC_Add(textarea_infos, "150");
			}
			
		}
		this.KC_Add(new KCSeparator(), "-1");
		// Buttons
		KCDiv panelButtons = new KCDiv();
		panelButtons.KC_SetLayout_Right();
		panelButtons.KC_SetGap(5);
		this.KC_Add(panelButtons, "-1");
		{
			// Both buttons run .bat scripts through Windows_RunBAT, so on other systems they are
			// never added or listened to.
			if (KLocalTools.isWindowsOS()) {
				button_start.KC_OnClick(this);
				panelButtons.KC_Add(button_start, "-1");
				button_stop.KC_OnClick(this);
				panelButtons.KC_Add(button_stop, "-1");
			}
			button_log.KC_OnClick(this);
			panelButtons.KC_Add(button_log, "-1");
			button_test.KC_OnClick(this);
			panelButtons.KC_Add(button_test, "-1");
			button_refresh.KC_OnClick(this);
			panelButtons.KC_Add(button_refresh, "-1");
		}
		// Load
		new Thread() {
			public void run() {
				refreshInfos();
			}
		}.start();
	}

	// =======================================================================

	public void actionPerformed(ActionEvent e) {
		// Finds the clicked button by identity; any exception escaping a branch is logged instead
		// of propagating.
		try {
			// Start
			if (e.getSource() == button_start) {
				// If the service already answers on its port there is nothing to start, and the
				// buttons are left unchanged.
				if (PageOfExtractorService.isServiceRun()) {
					return;
				}
				// Both buttons stay disabled until the wait thread's refreshInfos re-enables the
				// right one, so a second start or stop cannot be issued meanwhile.
				button_start.KC_SetEnabled(false);
				button_stop.KC_SetEnabled(false);
				tag_status.KC_SetText("正在启动服务...");
				// The script runs on its own thread so the polling thread below can report
				// progress even while the script blocks.
				new Thread() {
					public void run() {
						KLocalTools.Windows_RunBAT(_Global.getInstallDir() + "/bin/Start-Extractor-Service.bat");
					}
				}.start();
				// wait
				new Thread() {
					public void run() {
						try {
							// Polls once per second for up to 20 000 ms, about 20 checks, adding a
							// dot after each failed check. It stops early once the port accepts
							// connections, and either way refreshInfos then shows the actual
							// outcome.
							int timeout = 20;
							long timeNow = System.currentTimeMillis();
							while (System.currentTimeMillis() - timeNow < timeout * 1000) {
								if (PageOfExtractorService.isServiceRun()) {
									break;
								}
								tag_status.KC_SetText(tag_status.KC_GetText() + ".");
								Thread.sleep(1000);
							}
						} catch (Exception e) {
							KLog.error(e);
						}
						refreshInfos();
					}
				}.start();
			}
			// Stop
			else if (e.getSource() == button_stop) {
				// Stopping is attempted only when the service is reachable; otherwise the click
				// does nothing.
				if (PageOfExtractorService.isServiceRun()) {
					button_start.KC_SetEnabled(false);
					button_stop.KC_SetEnabled(false);
					tag_status.KC_SetText("正在停止服务...");
					new Thread() {
						public void run() {
							KLocalTools.Windows_RunBAT(_Global.getInstallDir() + "/bin/Stop-Extractor-Service.bat");
						}
					}.start();
					// wait
					new Thread() {
						public void run() {
							try {
								int timeout = 20;
								long timeNow = System.currentTimeMillis();
								while (System.currentTimeMillis() - timeNow < timeout * 1000) {
									// Mirrors the start wait, but ends early once the port no
									// longer accepts connections.
									if (!PageOfExtractorService.isServiceRun()) {
										break;
									}
									tag_status.KC_SetText(tag_status.KC_GetText() + ".");
									Thread.sleep(1000);
								}
							} catch (Exception e) {
								KLog.error(e);
							}
							refreshInfos();
						}
					}.start();
				}
			}
			// Refresh
			else if (e.getSource() == button_refresh) {
				new Thread() {
					public void run() {
						try {
							// The button is disabled while refreshing and re-enabled only after
							// the confirmation dialog is dismissed.
							button_refresh.KC_SetEnabled(false);
							refreshInfos();
							JOptionPane.showMessageDialog(null, "刷新完毕");
							button_refresh.KC_SetEnabled(true);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
			}
			// Logs
			else if (e.getSource() == button_log) {
				new PageOfLogs("提取文字服务", _Global.getInstallDir() + "/service/extractor-service/logs");
			}
			// Test
			else if (e.getSource() == button_test) {
				try {
					new DialogOfExtractorTest();
				} catch (Exception ex) {
					KLog.error(ex);
				}
			}
		} catch (Exception ex) {
			KLog.error(ex);
		}
	}

	/**
	 * Sets the status text and button states from a single isServiceRun check, then shows the end
	 * of the info log; any failure is both shown in a message dialog and logged.
	 */
	private void refreshInfos() {
		try {
			if (PageOfExtractorService.isServiceRun()) {
				tag_status.KC_SetText("正在运行");
				button_start.KC_SetEnabled(false);
				button_stop.KC_SetEnabled(true);
			} else {
				tag_status.KC_SetText("已停止");
				button_start.KC_SetEnabled(true);
				button_stop.KC_SetEnabled(false);
			}
			// info log
			String infoStr = "";
			{
				String filePath = _Global.getInstallDir() + "/service/extractor-service/logs/extractor.info";
				// Reads only the file's end, passing 10000 as the tail size. Because the cut can
				// fall mid-line, text up to and including the first CRLF is dropped, and the last
				// CRLF with whatever follows it is dropped too: "ial\r\nA\r\nB\r\n" becomes
				// "A\r\nB". Text without any CRLF is kept whole.
				infoStr = _CommonUtils.readFileOnEnd(filePath, 10000);
				if (infoStr.indexOf("\r\n") >= 0) {
					infoStr = infoStr.substring(infoStr.indexOf("\r\n") + 2);
				}
				if (infoStr.lastIndexOf("\r\n") >= 0) {
					infoStr = infoStr.substring(0, infoStr.lastIndexOf("\r\n"));
				}
			}
			textarea_infos.KC_SetText(infoStr);
			textarea_infos.KC_ScrollBottom();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.toString());
			KLog.error(ex);
		}
	}

	// =======================================================================

	public static boolean isServiceRun() {
		try {
			return KMinaClient.canConnect("127.0.0.1", getServerPort());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Re-reads /Server/Port from the service's server.xml on every call; any exception is logged
	 * and 0 is returned, which isServiceRun then passes to canConnect.
	 */
	private static int getServerPort() {
		try {
			String filePath = _Global.getInstallDir() + "/service/extractor-service/conf/server.xml";
			String info = KXmlTools.getFileElement(filePath, "/Server/Port");
			int port = KStringTools.toInt(info);
			return port;
		} catch (Exception e) {
			KLog.error(e);
			return 0;
		}
	}
}
