/*
 * Opens a test window that sends a chosen local file path to an extraction service on localhost
 * and shows the returned text. The service port is read from the service's own server.xml under
 * the install directory. Picking a file only fills the path field. The extraction request runs on
 * a new thread, and its result is written into the text area.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class DialogOfExtractorTest implements ActionListener {
	private KCFrame frame = null;

	private KCText Tx_path = new KCText("");
	private KCButton Button_Select = new KCButton("选择");
	private KCButton Button_Exquery = new KCButton("提取文字");
	private KCTextarea body = new KCTextarea();

	/**
	 * Entry point for running this window on its own.
	 */
	public static void main(String args[]) {
		new DialogOfExtractorTest();
	}

	public DialogOfExtractorTest() {
		this.frame = new KCFrame("测试提取文字", 450, 320);
		KCDiv root = this.frame.KC_GetRootDiv();
		root.KC_SetMargin(10, 10, 10, 10);
		root.KC_SetGap(10);
		root.KC_SetLayout_Top();

		KCDiv div_2 = new KCDiv();
		div_2.KC_SetLayout_Left();
		div_2.KC_SetGap(5);
		root.KC_Add(div_2, "25");

		div_2.KC_Add(this.Tx_path, "-2");
		div_2.KC_Add(this.Button_Select, "-1");
		this.Button_Select.KC_OnClick(this);
		div_2.KC_Add(this.Button_Exquery, "-1");
		this.Button_Exquery.KC_OnClick(this);
		root.KC_Add(this.body, "-2");

		this.frame.KC_Show();
	}

	/**
	 * 动作侦听
	 */
	public void actionPerformed(ActionEvent e) {
		JButton source = (JButton) e.getSource();

		if (source == this.Button_Exquery) {
			// Disabled before the thread starts. The finally block enables it again, including
			// after the early returns for an empty path, a missing file or an unreachable service.
			this.Button_Exquery.setEnabled(false);
			// The wait for the service runs off the event thread, so the window keeps answering.
			new Thread() {
				public void run() {
					try {
						String path = Tx_path.KC_GetText();
						if (path == null || path.length() <= 0) {
							return;
						}

						if (!KFileTools.isFile(path)) {
							KDialogTools.Message("文件不存在: " + path);
							return;
						}

						if (!KMinaClient.canConnect("localhost", getServerPort())) {
							KDialogTools.Message("服务未启动");
							return;
						}

						// The path string itself is the request. The timeout is 1000 × 60 × 10 =
						// 600000 ms, or 10 minutes, and the reply is cast to String. getServerPort
						// reads the config file again for this call.
						String datas = (String) KMinaClient.execute("localhost",
								getServerPort(), path, 1000L * 60 * 10);
						body.KC_SetText(datas);

						KDialogTools.Message("操作完毕");
					} catch (Exception e1) {
						KLog.error(e1);
						KDialogTools.Error(e1);
					} finally {
						Button_Exquery.setEnabled(true);
					}
				}
			}.start();
		} else if (source == this.Button_Select) {
			// A cancelled or empty selection leaves the current path untouched.
			String path = KDialogTools.SelectLocalFile(null);
			if (path == null || path.length() == 0) {
				return;
			}
			this.Tx_path.KC_SetText(path);
		}
	}

	/**
	 * 获取服务端口
	 * 
	 * @return 端口号, 读取失败时为0
	 */
	private static int getServerPort() {
		// Reads /Server/Port from the service config. Any read or parse failure is logged and
		// gives 0.
		try {
			int port = KStringTools.toInt(KXmlTools.getFileElement(
					_Global.getInstallDir() + "/service/extractor-service/conf/server.xml",
					"/Server/Port"));
			return port;
		} catch (Exception e) {
			KLog.error(e);
			return 0;
		}
	}
}
