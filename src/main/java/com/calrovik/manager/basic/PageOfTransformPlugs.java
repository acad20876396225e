/*
 * Opens a window listing the entries of the transform service's plugin folder under the install
 * directory, one row per entry, each with a radio button and a label showing the name with an
 * icon. The constructor builds the grid and buttons, shows the frame, then calls init to fill the
 * rows. The Open button starts disabled and is enabled once any row's radio is clicked. Open
 * passes the selected radio's id, joined to the folder path, to the local file opener.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCRadio;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 预览打印插件目录
 * 
 */
public class PageOfTransformPlugs implements ActionListener {
	// 关闭按钮
	private KCButton Btn_Close = new KCButton("关闭");
	// 打开按钮
	private KCButton Btn_Open = new KCButton("打开");
	// 框架
	private KCFrame frame = null;
	// 列表
	private KCDatagrid datagrid = null;
	// 单选框组
	KCRadioGroup radiogroup = new KCRadioGroup();
	// 目录地址
	private final String FoldPath = KStringTools.parsePath(_Global.getInstallDir() + "/service/transform-service/lib/_PLUGIN");
	
	/**
	 * 公共构造
	 */
	public PageOfTransformPlugs() {
		// Frame is 450 by 300 pixels; the root div stacks the grid area above the button row.
		frame = new KCFrame("插件列表", 450, 300);
		KCDiv Rootdiv = frame.KC_GetRootDiv();
		Rootdiv.KC_SetMargin(10, 10, 10, 10);
		Rootdiv.KC_SetGap(10);
		Rootdiv.KC_SetLayout_Top();
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			div.KC_SetGap(5);
			Rootdiv.KC_Add(div, "200");
			// Two columns: an unlabelled 10% column holding the radio and a 90% column holding the
			// name label.
			datagrid = new KCDatagrid(new String[][] { { " ", "10%" }, { "插件名称", "90%" } });
			datagrid.KC_EnableMouseEvent(1);// 允许表格鼠标事件
			datagrid.KC_SetResizingAllowed(true);// 允许表格调整列宽
			div.KC_Add(datagrid, "-2");
		}
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Right();
			div.KC_SetGap(5);
			Rootdiv.KC_Add(div, "-1");
			Btn_Open.KC_OnClick(this);
			div.KC_Add(Btn_Open, "-1");
			// Stays disabled until a row's radio is clicked in init.
			Btn_Open.KC_SetEnabled(false);
			Btn_Close.KC_OnClick(this);
			div.KC_Add(Btn_Close, "-1");
		}
		frame.KC_Show();
		// init runs after the frame is shown, so the window appears before the folder is read.
		init();
	}
	
	/**
	 * 按钮事件
	 * 
	 * @param evt
	 */
	public void actionPerformed(ActionEvent evt) {
		try {
			// 关闭按钮
			if (evt.getSource() == Btn_Close) {
				frame.KC_Dispose();
				return;
			}
			// 打开按钮
			if (evt.getSource() == Btn_Open) {
				String id = radiogroup.KC_GetSelectedRadioId();
				// Nothing selected means nothing to open, so the click is ignored.
				if (id == null || id.length() <= 0) {
					return;
				}
				KLocalTools.openLocalFile(FoldPath + "/" + id);
				return;
			}
		} catch (Exception e) {
			KLog.error(e);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		try {
			datagrid.KC_RemoveAllRows();
			// A missing folder, or a path that is not a directory, leaves the grid empty with no
			// error.
			if (!KFileTools.isExist(FoldPath)) {
				return;
			}
			if (!KFileTools.isDir(FoldPath)) {
				return;
			}
			String[] filelist = KFileTools.getDirList(FoldPath, false, true);
			if (filelist == null || filelist.length <= 0) {
				return;
			}
			for (int i = 0; i < filelist.length; i++) {
				// The radio is created with the entry name, and that same string is read back as
				// its id when Open is clicked.
				KCRadio radio = radiogroup.KC_NewRadio(filelist[i]);
				KCLabel lab = new KCLabel(filelist[i]);
				// Icon is looked up from the entry's file extension.
				lab.KC_SetIcon(KLocalTools.getLocalFileIcon(KStringTools.getFileExt(filelist[i])));
				radio.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						Btn_Open.KC_SetEnabled(true);
					}
				});
				datagrid.KC_AddRow(new Object[] { radio, lab });
			}
		} catch (Exception e) {
			KLog.error(e);
		}
	}
}
