/*
 * Shows and changes the physical storage directory of one file-storage partition, identified by
 * its mount point. The constructor derives a partition category and sub-path from the mount
 * point's prefix, looks up the current PhysicalLocation in model-kfs.xml, and builds the form. The
 * select button fills the path field from a directory chooser. Saving checks that the path is an
 * existing directory, then passes the mount point and directory to the parent page, which performs
 * the change, and closes the window.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DialogOfEditKfs implements ActionListener {
	private PageOfFileStorageConfig		parentPage					= null;
	private KCFrame						frame						= null;
	/**
	 * Mount point exactly as given by the caller. It is used both to find the partition entry and
	 * in the hand-off on save.
	 */
	private String						Tx_MountPoint				= "";
	private KCText						Text_PartionSubPath			= new KCText();
	private KCText						Text_FilePath				= new KCText();
	private KCButton					button_Select				= new KCButton("选择");
	private KCButton					button_Save					= new KCButton("保存");
	private KCButton					button_Cancel				= new KCButton("取消");

	/*
	 * 分区配置位于 model-kfs.xml 的 /KFS/PartionTable 下，
	 * 每一项以 MountPoint 标识分区，PhysicalLocation 为其物理存储位置。
	 */
	public DialogOfEditKfs(PageOfFileStorageConfig parPage, String mountPoint) {
		parentPage = parPage;
		Tx_MountPoint = mountPoint;
		String partionType = "";
		String partionSubPath = "";

		if (mountPoint.equals("/")) {
			partionType = "根分区";
			partionSubPath = "/";
		} else if (mountPoint.toLowerCase().startsWith("/publicfile")) {
			partionType = "公共文件";
			if (mountPoint.equalsIgnoreCase("/publicfile")) partionSubPath = "/";
			else partionSubPath = mountPoint.substring("/publicfile".length());
		} else if (mountPoint.toLowerCase().startsWith("/personalfile")) {
			partionType = "个人文档";
			if (mountPoint.equalsIgnoreCase("/personalfile")) partionSubPath = "/";
			else partionSubPath = mountPoint.substring("/personalfile".length());
		} else if (mountPoint.toLowerCase().startsWith("/systemfile")) {
			partionType = "其他文件";
			if (mountPoint.equalsIgnoreCase("/systemfile")) partionSubPath = "/";
			else partionSubPath = mountPoint.substring("/systemfile".length());
		} else {
			// Any other mount point is shown whole, with the type 未知.
			partionType = "未知";
			partionSubPath = mountPoint;
		}

		String physicalLocation = "";
		try {
			String installDir = _Global.getInstallDir();
			String kfsConfigPath = KStringTools.parsePath(installDir + "/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml");
			{
				String[] arr = KXmlTools.getFileElementChildren(kfsConfigPath, "/KFS/PartionTable");
				if (arr != null) {
					for (int i = 0; i < arr.length; i++) {
						String mp = KXmlTools.getFileElement(kfsConfigPath, arr[i] + "/MountPoint");
						// Mount points are compared case-insensitively and the first matching
						// entry wins. With no match, or if reading fails, the path field starts
						// empty.
						if (Tx_MountPoint.equalsIgnoreCase(mp)) {
							physicalLocation = KXmlTools.getFileElement(kfsConfigPath, arr[i] + "/PhysicalLocation");
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			KLog.error(e);
		}

		frame = new KCFrame("修改分区", 450, 200);
		KCDiv root = frame.KC_GetRootDiv();
		root.KC_SetLayout_Top();
		root.KC_SetMargin(30, 10, 10, 10);
		root.KC_SetGap(10);
		{
			KCDiv row = new KCDiv();
			row.KC_SetLayout_Left();
			root.KC_Add(row, "-1");
			{
				row.KC_Add(new KCLabel("分区类型:"), "120");
				row.KC_Add(new KCLabel(partionType), "-2");
				row.KC_Add(new KCLabel(""), "60");
			}
		}
		{
			KCDiv row = new KCDiv();
			row.KC_SetLayout_Left();
			root.KC_Add(row, "-1");
			{
				row.KC_Add(new KCLabel("文件夹逻辑位置:"), "120");
				row.KC_Add(Text_PartionSubPath, "-2");
				row.KC_Add(new KCLabel(""), "60");

				Text_PartionSubPath.KC_SetText(partionSubPath);
				// The sub-path is for display only; the save step uses Tx_MountPoint, not this
				// field.
				Text_PartionSubPath.KC_SetEditable(false);
			}
		}
		{
			KCDiv row = new KCDiv();
			row.KC_SetLayout_Left();
			root.KC_Add(row, "-1");
			{
				row.KC_Add(new KCLabel("文件夹物理位置:"), "120");
				row.KC_Add(Text_FilePath, "-2");
				row.KC_Add(button_Select, "60");
				button_Select.KC_OnClick(this);

				Text_FilePath.KC_SetText(physicalLocation);
			}
		}
		{
			KCDiv row = new KCDiv();
			row.KC_SetLayout_Left();
			root.KC_Add(row, "-1");
			{
				row.KC_Add(new KCLabel(""), "120");
				row.KC_Add(button_Save, "60");
				row.KC_Add(new KCLabel(""), "5");
				row.KC_Add(button_Cancel, "60");
			}
		}

		button_Save.KC_OnClick(this);
		button_Cancel.KC_OnClick(this);

		frame.KC_Show();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == button_Select) {
			OpenSelectFold();
		} else if (e.getSource() == button_Save) {
			doSave();
		} else if (e.getSource() == button_Cancel) {
			frame.dispose();
		}
	}

	private void OpenSelectFold() {
		JFileChooser chooser = new JFileChooser(".");
		chooser.setDialogTitle("请选择物理位置存放位置");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Only an approved choice changes the path field; cancelling the chooser keeps the current
		// text.
		int i = chooser.showOpenDialog(new JFrame());
		chooser.setVisible(true);
		if (i == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if (file != null) {
				// The chosen absolute path goes through KStringTools.parsePath, the same routine
				// used on the config file paths.
				Text_FilePath.KC_SetText(KStringTools.parsePath(file.getAbsolutePath()));
			}
		}
	}

	private void doSave() {
		try {
			String targetDir = Text_FilePath.KC_GetText();

			// A path that is not an existing directory stops the save with a message and leaves
			// the dialog open for correction.
			if (!KFileTools.isDir(targetDir)) {
				JOptionPane.showMessageDialog(null, "文件夹不存在: " + targetDir);
				return;
			}

			// The parent is refreshed before the edit is applied, and the frame is disposed only
			// if both calls return without an exception.
			parentPage.doRefresh_Local();
			parentPage.Local_doEdit_After(Tx_MountPoint, targetDir);
			frame.dispose();
		} catch (Exception e) {
			KLog.error(e);
		}
	}
}
