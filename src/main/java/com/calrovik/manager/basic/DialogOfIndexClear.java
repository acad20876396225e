/*
 * Offers a window that walks the whole search index in ranges of 1000 documents and deletes
 * entries whose Tx_Path no longer resolves to an existing file. Starting asks for confirmation and
 * calls KFSUtils.initKFSParameter, then starts a worker thread. The worker reads the index server
 * address from model-index.xml, asks for the document count, and calls
 * checkAndClearInvalidDocuments for each range. The stop button and closing the window share
 * ClearThread to interrupt that worker, and progress is appended to the console text area.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.imexport.KFSUtils;
import com.calrovik.manager.imexport.PathManager;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * 清理无效索引对话框.
 * 
 */
public class DialogOfIndexClear extends KCDiv implements ActionListener {
	private KCFrame frame = null;

	private KCTextarea console = new KCTextarea();
	private KCButton button_clear = new KCButton("开始清理");
	private KCButton button_stop = new KCButton("终止清理");
	/**
	 * Set when a cleanup starts. The stop button and the window-close handler read it to interrupt
	 * the worker.
	 */
	private Thread ClearThread = null;

	public DialogOfIndexClear() {
		this.frame = new KCFrame("清理无效索引", 650, 350);
		KCDiv root = this.frame.KC_GetRootDiv();
		root.KC_SetMargin(10, 10, 10, 10);
		root.KC_SetGap(10);
		root.KC_SetLayout_Top();

		KCDiv console_div = new KCDiv();
		console_div.KC_Add(this.console, "-2");

		root.KC_Add(console_div, "90%");

		KCDiv buttons_div = new KCDiv();
		buttons_div.KC_SetLayout_Right();

		buttons_div.KC_SetGap(5);
		buttons_div.KC_Add(this.button_clear, "100");
		this.button_clear.KC_OnClick(this);
		buttons_div.KC_Add(this.button_stop, "100");
		this.button_stop.KC_SetEnabled(false);
		this.button_stop.KC_OnClick(this);
		root.KC_Add(buttons_div, "-1");

		// Closing the window interrupts the running cleanup; it stops before the next range.
		this.frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent arg0) {
				if (ClearThread != null) {
					ClearThread.interrupt();
				}
				frame.dispose();
			}
		});

		this.frame.KC_Show();
	}

	/**
	 * 开始或终止清理
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(button_clear)) {
			if (JOptionPane
					.showConfirmDialog(
							this,
							"该操作将索引库中的索引全部遍历,并清理掉无效索引数据。该操作执行时间可能比较长，您确定需要执行此操作？",
							"确定", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
				return;
			}

			try {
				// Runs on the event thread before the worker exists. If it throws, the message is
				// shown and no cleanup starts.
				KFSUtils.initKFSParameter();

				ClearThread = new Thread() {
					public void run() {
						try {
							button_stop.KC_SetEnabled(true);
							button_clear.KC_SetEnabled(false);

							String config_file = KStringTools.parsePath(_Global
									.getInstallDir()
									+ "/tomcat6.0/webapps/kass/_CONFIG/model-index.xml");

							String Index_Ip = KXmlTools.getFileElement(
									config_file, "/Index/ServerIp");
							int Index_Port = KStringTools.toInt(KXmlTools
									.getFileElement(config_file,
											"/Index/ServerPort"));

							// 获取索引总数量
							int Doc_All = ((Integer) KMinaClient.execute(
									Index_Ip, Index_Port, new Object[] {
											"getDocumentNumber",
											new Object[] {} }, 60000)).intValue();

							if (Doc_All <= 0) {
								println("在索引库中找不到任何索引信息.");
								return;
							}

							println("正在清理无效索引.");
							int step = 1000;
							// One range more than Doc_All / 1000 is planned. For example, 2500
							// documents give three ranges: [0-1000], [1000-2000] and [2000-2500].
							// Exactly 2000 documents also give three, the last being [2000-2000].
							int jobnum = Doc_All / step + 1;
							int startDocumentNo = 0;
							int endDocumentNo = 0;

							for (int i = 0; i < jobnum; i++) {
								// Thread.interrupted clears the flag, and it is checked only
								// between ranges, so a range already sent to the server finishes
								// first.
								if (Thread.interrupted()) {
									throw new InterruptedException();
								}
								startDocumentNo = i * step;
								if (i == 0) {
									startDocumentNo = 0;
								}
								endDocumentNo = (i + 1) * step;
								if (endDocumentNo > Doc_All) {
									endDocumentNo = Doc_All;
								}

								checkAndClearInvalidDocuments(Index_Ip,
										Index_Port, startDocumentNo,
										endDocumentNo);
							}

							println("无效索引清理操作完毕..");
						} catch (InterruptedException e) {
						} catch (Exception e2) {
							JOptionPane.showMessageDialog(null, e2.getMessage());
						}
						// Only the stop button is switched off here. The start button stays
						// disabled, so each window runs at most one cleanup.
						button_stop.KC_SetEnabled(false);
					}
				};
				ClearThread.start();

			} catch (Exception err) {
				JOptionPane.showMessageDialog(null, err.getMessage());
			}
		} else if (e.getSource().equals(button_stop)) {
			try {
				if (ClearThread != null) {
					ClearThread.interrupt();
				}
				// This message is appended right away, even though the current range may still be
				// running.
				console.KC_Append("已终止清理无效索引操作.\r\n");
				button_stop.KC_SetEnabled(false);
				button_clear.KC_SetEnabled(false);
			} catch (Exception err) {
				JOptionPane.showMessageDialog(null, err.getMessage());
			}
		}
	}

	/**
	 * 清理无效索引
	 */
	private void checkAndClearInvalidDocuments(String ip, int port,
			int startDocumentNo, int endDocumentNo) {
		// Fetches the Tx_Path value of each document in the range. Each row is expected to hold a
		// label at index 0 and the path at index 1, and rows shorter than two entries are skipped.
		// Paths that fail isKFSPath are deleted together in a single deleteDocuments call keyed by
		// Tx_Path. A failure is only printed, so the caller moves on to the next range.
		try {
			println("清理索引区间 [" + startDocumentNo + "-" + endDocumentNo + "]");
			// 检测所有索引状态
			String Tx_Paths[][] = (String[][]) KMinaClient
					.execute(
							ip,
							port,
							new Object[] {
									"getDocumentFieldValues",
									new Object[] { "Tx_Path", startDocumentNo,
											endDocumentNo } }, 60000);

			if (Tx_Paths == null) {
				println("该区间所有索引为已删除索引。");
				// Returning here skips the blank separator line printed at the end.
				return;
			}

			// 检测无效索引
			ArrayList<String> invalid_paths = new ArrayList<String>();
			for (int i = 0; i < Tx_Paths.length; i++) {
				String Tx_Path[] = Tx_Paths[i];
				if (Tx_Path != null && Tx_Path.length >= 2) {
					if (!isKFSPath(Tx_Path[1])) {
						invalid_paths.add(Tx_Path[1]);
						println("检测到无效索引[" + Tx_Path[0] + "]:" + Tx_Path[1]);
					}
				}
			}
			Tx_Paths = null;

			// 清理无效索引
			if (invalid_paths != null && invalid_paths.size() > 0) {
				println("开始清理该区间无效索引。");
				KMinaClient
						.execute(
								ip,
								port,
								new Object[] {
										"deleteDocuments",
										new Object[] {
												"Tx_Path",
												KStringTools
														.list2strings(invalid_paths) } },
								60000);
				println("该区间无效索引清理完毕。");
			} else {
				println("该区间不存在无效索引。");
			}
			invalid_paths = null;

		} catch (Exception e) {
			e.printStackTrace();
			println("[" + startDocumentNo + "-" + endDocumentNo + "]:"
					+ e.getMessage());
		}
		println(" ");
	}

	/**
	 * 判断文件是否在DFS里
	 * 
	 * @param path
	 *            文件路径.
	 * @return boolean.
	 * @exception Exception
	 */
	public static boolean isKFSPath(String path) throws Exception {
		// A path counts as valid when the location PathManager.getContent maps it to exists as a
		// file.
		if (KFileTools.isExist(PathManager.getContent(path))) {
			return true;
		}
		return false;
	}

	/**
	 * Called from the worker thread as well, so console text is appended off the event thread.
	 */
	private void println(String str) {
		console.KC_Append(str + "\r\n");
	}
}
