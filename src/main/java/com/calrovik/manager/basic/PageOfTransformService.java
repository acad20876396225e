package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.others.PageOfLogs;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

/**
 * 预览服务控制台
 * 
 */
public class PageOfTransformService extends KCDiv implements ActionListener {
	// 启动按钮
	private KCButton button_start = new KCButton("启动服务");
	// 停止按钮
	private KCButton button_stop = new KCButton("停止服务");
	// 刷新按钮
	private KCButton button_refresh = new KCButton("刷新状态");
	// 日志按钮
	private KCButton button_log = new KCButton("查看日志");
	// 插件按钮
	private KCButton button_soft = new KCButton("安装插件");
	// 测试按钮
	private KCButton button_test = new KCButton("测试转换文件");
	// 状态标签
	private KCLabel tag_status = new KCLabel();
	// 详细信息
	private KCTextarea textarea_infos = new KCTextarea();

	/**
	 * 构造
	 */
	public PageOfTransformService() {

		// =======================================================================
		// 加载页面
		// =======================================================================
		this.KC_SetLayout_Top();
		this.KC_SetMargin(20, 20, 20, 20);

		// 服务描述
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			this.KC_Add(div, "60");
			{
				KCDiv label = new KCDiv();
				label.KC_SetLayout_Top();
				label.KC_Add(new KCLabel("服务描述:"), "-1");
				div.KC_Add(label, "15%");
			}
			String contents = "";
			contents += "文件转换服务用于将文件转换格式, 部分预览文件功能依赖该服务." + "\r\n";
			contents += "支持转换的文件类型有:doc,docx,rtf,xls,xlsx,csv,ppt,pptx,pps,pdf,txt,tiff,tif,jpg,jpeg,bmp,gif,png,ai,psd,cdr,dwg,vsd,prt(ug),catdrawing,catpart,catproduct等.";
			KCTextarea tag = new KCTextarea();
			tag.KC_SetEditable(false);
			tag.KC_SetText(contents);
			div.KC_Add(tag, "85%");
		}

		// 间距
		this.KC_Add(new KCDiv(), "10");

		// 服务状态
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			this.KC_Add(div, "-1");
			div.KC_Add(new KCLabel("服务状态:"), "15%");
			div.KC_Add(tag_status, "85%");
		}

		// 间距
		this.KC_Add(new KCDiv(), "10");

		// 详细信息
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			this.KC_Add(div, "-1");
			{
				KCDiv label = new KCDiv();
				label.KC_SetLayout_Top();
				label.KC_Add(new KCLabel("详细信息:"), "-1");
				div.KC_Add(label, "15%");
			}
			{
				KCDiv center = new KCDiv();
				center.KC_SetLayout_Top();
				div.KC_Add(center, "85%");
				center.KC_Add(textarea_infos, "150");
			}
		}

		// 分割线
		this.KC_Add(new KCSeparator(), "-1");

		// 按钮工具栏
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Right();
			div.KC_SetGap(5);
			this.KC_Add(div, "-1");

			// Start and Stop run .bat scripts, so they are wired and added only on Windows;
			// refreshInfos still sets their enabled state on other systems.
			if (KLocalTools.isWindowsOS()) {
				// 启动按钮
				button_start.KC_OnClick(this);
				div.KC_Add(button_start, "-1");

				// 停止按钮
				button_stop.KC_OnClick(this);
				div.KC_Add(button_stop, "-1");
			}

			// 日志按钮
			button_log.KC_OnClick(this);
			div.KC_Add(button_log, "-1");

			// 插件按钮
			button_soft.KC_OnClick(this);
			div.KC_Add(button_soft, "-1");

			// 测试按钮
			button_test.KC_OnClick(this);
			div.KC_Add(button_test, "-1");

			// 刷新按钮
			button_refresh.KC_OnClick(this);
			div.KC_Add(button_refresh, "-1");

		}

		// 启动线程加载界面标签
		new Thread() {
			// The connection check and the log read run off the constructing thread, so building
			// the panel does not wait on them.
			public void run() {
				refreshInfos();
			}
		}.start();

	}

	/**
	 * 按钮事件
	 * 
	 * @param evt
	 */
	public void actionPerformed(ActionEvent evt) {
		try {
			// 启动按钮
			if (evt.getSource() == button_start) {
				// A start request while the service already answers is ignored.
				if (isServiceRun()) {
					return;
				}
				// Both buttons are disabled so no second start or stop can be issued while this
				// one is pending; refreshInfos later re-enables one of them.
				button_start.KC_SetEnabled(false);
				button_stop.KC_SetEnabled(false);
				tag_status.KC_SetText("正在启动服务...");
				new Thread() {
					public void run() {
						// 执行批处理文件
						String batfile = _Global.getInstallDir() + "/bin/Start-Transform-Service.bat";
						// The script runs on its own thread so the polling thread below is not
						// held up by it.
						KLocalTools.Windows_RunBAT(batfile);
					}
				}.start();
				new Thread() {
					public void run() {
						try {
							// Polls once a second. While under 20 seconds and the service is not
							// yet up, it appends a dot to the label and sleeps. It breaks as soon
							// as the service answers or the time runs out; for example, three
							// failed checks add three dots.
							int timeout = 20;
							long time = System.currentTimeMillis();
							while (true) {
								long dev = System.currentTimeMillis() - time;
								// 判断超时
								if (dev < timeout * 1000) {
									if (!isServiceRun()) {
										tag_status.KC_SetText(tag_status.KC_GetText() + ".");
										Thread.sleep(1000);
										continue;
									}
								}
								break;
							}
						} catch (Exception e) {
							KLog.error(e);
						}
						// Refreshes in every case: started, timed out, or interrupted.
						refreshInfos();
					}
				}.start();
				return;
			}

			// 停止按钮
			if (evt.getSource() == button_stop) {
				// Stop acts only when the service answers; otherwise the click does nothing.
				if (isServiceRun()) {
					button_start.KC_SetEnabled(false);
					button_stop.KC_SetEnabled(false);
					tag_status.KC_SetText("正在停止服务...");
					new Thread() {
						public void run() {
							// 执行批处理文件
							String batfile = _Global.getInstallDir() + "/bin/Stop-Transform-Service.bat";
							KLocalTools.Windows_RunBAT(batfile);
						}
					}.start();
					new Thread() {
						public void run() {
							try {
								int timeout = 20;
								long time = System.currentTimeMillis();
								while (true) {
									long dev = System.currentTimeMillis() - time;
									// 判断超时
									if (dev < timeout * 1000) {
										// Mirror of the start loop: keeps waiting while the
										// connection still succeeds.
										if (isServiceRun()) {
											tag_status.KC_SetText(tag_status.KC_GetText() + ".");
											Thread.sleep(1000);
											continue;
										}
									}
									break;
								}
							} catch (Exception e) {
								KLog.error(e);
							}
							refreshInfos();
						}
					}.start();
				}
				return;
			}

			// 刷新按钮
			if (evt.getSource() == button_refresh) {
				new Thread() {
					public void run() {
						try {
							// 禁用刷新按钮
							button_refresh.KC_SetEnabled(false);
							// 刷新界面标签
							refreshInfos();
							// The button is re-enabled only after this blocking dialog is
							// dismissed.
							JOptionPane.showMessageDialog(null, "刷新完毕");
							// 启用刷新按钮
							button_refresh.KC_SetEnabled(true);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
				return;
			}

			// 日志按钮
			if (evt.getSource() == button_log) {
				new PageOfLogs("预览打印服务", _Global.getInstallDir() + "/service/transform-service/logs");
				return;
			}

			// 插件按钮
			if (evt.getSource() == button_soft) {
				new PageOfTransformPlugs();
				return;
			}

			// 测试按钮
			if (evt.getSource() == button_test) {
				try {
					// Has its own catch, so a failure opening the test dialog is logged here.
					new DialogOfTransformTest();
				} catch (Exception e) {
					KLog.error(e);
				}
				return;
			}
		} catch (Exception e) {
			KLog.error(e);
		}
	}

	/**
	 * 刷新界面标签
	 */
	private void refreshInfos() {
		try {
			// A single connection check sets both the label and which button is enabled.
			if (isServiceRun()) {
				tag_status.KC_SetText("正在运行");
				button_start.KC_SetEnabled(false);
				button_stop.KC_SetEnabled(true);
			} else {
				tag_status.KC_SetText("已停止");
				button_start.KC_SetEnabled(true);
				button_stop.KC_SetEnabled(false);
			}
			// 日志文件地址
			String logfile = _Global.getInstallDir() + "/service/transform-service/logs/transform.info";
			// 日志文本内容
			String contents = "";
			// Only the last 10000 bytes of the log are read.
			contents = getText(logfile, 10000);
			// 过滤第一行
			if (contents.indexOf("\r\n") >= 0) {
				contents = contents.substring(contents.indexOf("\r\n") + 2);
			}
			// 过滤最后一行
			if (contents.lastIndexOf("\r\n") >= 0) {
				// Text after the last CRLF is dropped; logs without CRLF line ends are shown in
				// full.
				contents = contents.substring(0, contents.lastIndexOf("\r\n"));
			}
			textarea_infos.KC_SetText(contents);
			// 自动滚屏
			textarea_infos.KC_ScrollBottom();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString());
			KLog.error(e);
		}
	}

	/**
	 * 服务是否运行
	 * 
	 * @return
	 */
	public static boolean isServiceRun() {
		try {
			// A successful connection means running; any exception is treated as not running.
			return KMinaClient.canConnect("127.0.0.1", getServerPort());
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 程序监听端口号
	 * 
	 * @return
	 */
	private static int getServerPort() {
		try {
			String xmlfile = _Global.getInstallDir() + "/service/transform-service/conf/server.xml";
			String port = KXmlTools.getFileElement(xmlfile, "/Server/Port");
			// On any failure it logs and returns 0, and isServiceRun then tries port 0.
			return KStringTools.toInt(port);
		} catch (Exception e) {
			KLog.error(e);
		}
		return 0;
	}

	/**
	 * 截取文件末尾部分指定字节的文本
	 * 
	 * @param file
	 * @param bytes
	 * @return
	 */
	private static String getText(String file, int bytes) {
		// A missing path or a directory yields an empty string.
		if (!KFileTools.isFile(file)) {
			return "";
		}
		RandomAccessFile fin = null;
		String contents = "";
		try {
			fin = new RandomAccessFile(file, "r");
			long length = fin.length();
			// Longer files are read from length minus bytes; shorter ones are read from the start.
			if (length > bytes) {
				fin.seek(length - bytes);
			}
			byte[] arr = new byte[bytes];
			fin.read(arr);
			// The bytes are decoded as UTF-8; an error at any step is logged and the result is an
			// empty string.
			contents = new String(arr, "UTF-8");
		} catch (Exception e) {
			KLog.error(e, file);
			contents = "";
		} finally {
			try {
				// Errors on close are ignored so they do not replace the text already read.
				if (fin != null)
					fin.close();
			} catch (Throwable e) {
			}
		}
		return contents;
	}

}
