/*
 * Builds a management panel for the index service on this machine. The panel shows a fixed
 * description, a running or stopped status, the tail of the service's info log, and buttons to
 * start, stop, refresh, open logs, open a query dialog or open a clear dialog. Whether the service
 * is up is decided only by isServiceRun, a local connection attempt on the port named in the index
 * service's server.xml. Start and stop launch a batch script on one thread and poll isServiceRun
 * on another for up to 20 seconds before refreshInfos updates the label, buttons and log view.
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

public class PageOfIndexService extends KCDiv implements ActionListener {

	/**
	 * Only one of start and stop is enabled at a time, as chosen by refreshInfos from the
	 * service's reachability.
	 */
	private KCButton button_start = new KCButton("启动服务");
	private KCButton button_stop = new KCButton("停止服务");
	private KCButton button_refresh = new KCButton("刷新状态");
	private KCButton button_log = new KCButton("查看日志");
	private KCButton button_query = new KCButton("查询索引库");
	private KCButton button_clear = new KCButton("清理索引");

	/**
	 * Overwritten by refreshInfos; the wait threads grow it by one dot per poll.
	 */
	private KCLabel tag_status = new KCLabel();
	/**
	 * Receives the trimmed end of index.info in refreshInfos.
	 */
	private KCTextarea textarea_infos = new KCTextarea();

	public PageOfIndexService() {
		this.KC_SetLayout_Top();
		this.KC_SetMargin(20, 20, 20, 20);
		// Description
		KCDiv panel1 = new KCDiv();
		panel1.KC_SetLayout_Left();
		this.KC_Add(panel1, "-1");
		{
			panel1.KC_Add(new KCLabel("服务描述:"), "15%");
			panel1.KC_Add(new KCLabel("索引服务为系统提供文件索引支持, 系统中与文件搜索有关的功能依赖于该服务."), "85%");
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
				panelRight.KC_Add(textarea_infos, "200");
			}
		}
		this.KC_Add(new KCSeparator(), "-1");
		// Buttons
		KCDiv panelButtons = new KCDiv();
		panelButtons.KC_SetLayout_Right();
		panelButtons.KC_SetGap(5);
		this.KC_Add(panelButtons, "-1");
		{
			// Start and stop execute .bat files through Windows_RunBAT, so they are neither shown
			// nor listened to on other systems.
			if (KLocalTools.isWindowsOS()) {
				button_start.KC_OnClick(this);
				panelButtons.KC_Add(button_start, "-1");
				button_stop.KC_OnClick(this);
				panelButtons.KC_Add(button_stop, "-1");
			}
			button_log.KC_OnClick(this);
			panelButtons.KC_Add(button_log, "-1");
			button_query.KC_OnClick(this);
			panelButtons.KC_Add(button_query, "-1");
			button_clear.KC_OnClick(this);
			panelButtons.KC_Add(button_clear, "-1");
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
		// Branches on the identity of the event source; an exception thrown by any branch is
		// caught and logged here.
		try {
			// Start
			if (e.getSource() == button_start) {
				// An already reachable service makes the click a no-op, and the button states stay
				// as they are.
				if (PageOfIndexService.isServiceRun()) {
					return;
				}
				// Disabling both buttons until refreshInfos runs prevents a second start or stop
				// while the script and the poll are in progress.
				button_start.KC_SetEnabled(false);
				button_stop.KC_SetEnabled(false);
				tag_status.KC_SetText("正在启动服务...");
				// The script is isolated on its own thread so the poller keeps updating the label
				// even while the script is still running.
				new Thread() {
					public void run() {
						KLocalTools.Windows_RunBAT(_Global.getInstallDir() + "/bin/Start-Index-Service.bat");
					}
				}.start();
				// wait
				new Thread() {
					public void run() {
						try {
							// Checks about once a second within a 20 000 ms window, appending a
							// dot each time the port is still closed, and leaves early on success.
							// After success or timeout, refreshInfos shows the real state.
							int timeout = 20;
							long timeNow = System.currentTimeMillis();
							while (System.currentTimeMillis() - timeNow < timeout * 1000) {
								if (PageOfIndexService.isServiceRun()) {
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
				// A click does nothing unless the service is currently reachable.
				if (PageOfIndexService.isServiceRun()) {
					button_start.KC_SetEnabled(false);
					button_stop.KC_SetEnabled(false);
					tag_status.KC_SetText("正在停止服务...");
					new Thread() {
						public void run() {
							KLocalTools.Windows_RunBAT(_Global.getInstallDir() + "/bin/Stop-Index-Service.bat");
						}
					}.start();
					// wait
					new Thread() {
						public void run() {
							try {
								int timeout = 20;
								long timeNow = System.currentTimeMillis();
								while (System.currentTimeMillis() - timeNow < timeout * 1000) {
									// Same 20-second poll as for starting, except it exits once
									// connections stop succeeding.
									if (!PageOfIndexService.isServiceRun()) {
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
							// The button stays disabled until the "刷新完毕" dialog has been
							// dismissed, so repeated clicks cannot queue several refreshes.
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
				new PageOfLogs("索引服务", _Global.getInstallDir() + "/service/index-service/logs");
			}
			// Query
			else if (e.getSource() == button_query) {
				try {
					new DialogOfIndexQuery();
				} catch (Exception ex) {
					KLog.error(ex);
				}
			}
			// Clear
			else if (e.getSource() == button_clear) {
				try {
					new DialogOfIndexClear();
				} catch (Exception ex) {
					KLog.error(ex);
				}
			}
		} catch (Exception ex) {
			KLog.error(ex);
		}
	}

	/**
	 * Takes one isServiceRun result to set the status text and enable either start or stop, then
	 * loads the log tail; failures appear in a dialog and in the log.
	 */
	private void refreshInfos() {
		try {
			if (PageOfIndexService.isServiceRun()) {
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
				String filePath = _Global.getInstallDir() + "/service/index-service/logs/index.info";
				// Reads the end of the file with 10000 as the tail size, then drops everything
				// through the first CRLF, since that line may be cut, and everything from the last
				// CRLF on. Example: "x\r\nA\r\nB\r\n" becomes "A\r\nB".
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
	 * Reads the index service's configured port on each call; any exception is logged and yields
	 * 0, which isServiceRun hands to canConnect unchanged.
	 */
	private static int getServerPort() {
		try {
			String filePath = _Global.getInstallDir() + "/service/index-service/conf/server.xml";
			String info = KXmlTools.getFileElement(filePath, "/Server/Port");
			int port = KStringTools.toInt(info);
			return port;
		} catch (Exception e) {
			KLog.error(e);
			return 0;
		}
	}
}
