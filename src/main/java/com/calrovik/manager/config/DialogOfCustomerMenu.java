/*
 * Edits one top-menu entry in the web application's model-topmenu.xml: whether it is the default
 * menu, whether it is hidden, and its display name. The constructor lays out the form, shows it,
 * and then calls init, which reads the three settings for the read-only id and fills the fields.
 * Saving compares the chosen values with the file, writes only the elements that need to change,
 * then asks the parent PageOfMenu to refresh and closes the window. Loading and saving both
 * resolve the same config path under the install directory, and any exception is only logged.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class DialogOfCustomerMenu implements ActionListener {
	private KCFrame			frame						= null;
	private KCText			Text_Id						= new KCText();
	private KCText			Text_Name					= new KCText();
	private KCSelect		ComboBox_IsShow				= new KCSelect(new String[] { "是", "否" });
	private KCSelect		ComboBox_IsDefaultMenu		= new KCSelect(new String[] { "是", "否" });
	private KCButton		button_Save					= new KCButton("保存");
	private KCButton		button_Cancel				= new KCButton("取消");
	/**
	 * Page that is told to refresh after a successful save.
	 */
	private PageOfMenu		parentPage					= null;

	public DialogOfCustomerMenu(PageOfMenu page, String id) {
		parentPage = page;
		frame = new KCFrame("修改菜单", 400, 200);
		KCDiv root = frame.KC_GetRootDiv();
		root.KC_SetGap(5);
		root.KC_SetLayout_Top();
		root.KC_SetMargin(20, 20, 10, 10);
		{
			KCDiv row = new KCDiv();
			row.KC_SetLayout_Left();
			root.KC_Add(row, "-1");
			{
				row.KC_Add(new KCLabel("菜单ID:"), "100");
				row.KC_Add(Text_Id, "-2");
				Text_Id.KC_SetEditable(false);
				// The id is fixed here and read back both by init and on save, so it is the only
				// key for every lookup in the config file.
				Text_Id.KC_SetText(id);
			}
		}
		{
			KCDiv row = new KCDiv();
			row.KC_SetLayout_Left();
			root.KC_Add(row, "-1");
			{
				row.KC_Add(new KCLabel("菜单名称:"), "100");
				row.KC_Add(Text_Name, "-2");
			}
		}
		{
			KCDiv row = new KCDiv();
			row.KC_SetLayout_Left();
			root.KC_Add(row, "-1");
			{
				row.KC_Add(new KCLabel("是否显示:"), "100");
				row.KC_Add(ComboBox_IsShow, "-2");
			}
		}
		{
			KCDiv row = new KCDiv();
			row.KC_SetLayout_Left();
			root.KC_Add(row, "-1");
			{
				row.KC_Add(new KCLabel("默认菜单:"), "100");
				row.KC_Add(ComboBox_IsDefaultMenu, "-2");
			}
		}
		{
			KCDiv row = new KCDiv();
			row.KC_SetLayout_Left();
			root.KC_Add(row, "-1");
			{
				row.KC_Add(new KCLabel(""), "100");
				row.KC_Add(button_Save, "-1");
				row.KC_Add(new KCLabel(""), "5");
				row.KC_Add(button_Cancel, "-1");
			}
		}

		button_Save.KC_OnClick(this);
		button_Cancel.KC_OnClick(this);
		frame.KC_Show();

		// init runs after the frame is shown, so the window is briefly visible with empty fields
		// until the XML has been read.
		init();
	}

	public void init() {
		try {
			String id = Text_Id.KC_GetText();
			// With an empty id nothing is loaded, and the name and both selectors keep their
			// initial state.
			if (id == null || id.length() == 0) return;

			String name = "";
			boolean isShow = true;
			boolean isDefaultMenu = false;

			String menuName = "";
			String installDir = _Global.getInstallDir();
			String topmenuConfigFile = KStringTools.parsePath(installDir + "/tomcat6.0/webapps/kass/_CONFIG/model-topmenu.xml");
			{
				{
					// Matching is case-insensitive, and a DefaultMenuId holding any other value
					// leaves the menu marked as not default.
					isDefaultMenu = id.equalsIgnoreCase(KXmlTools.getFileElement(topmenuConfigFile, "/Topmenu/DefaultMenuId"));

					// HideMenuIds is a comma-separated list, and a menu is shown unless its id
					// appears in it. For example, id "b" with "a,b,c" gives isShow false.
					String menuIds = KXmlTools.getFileElement(topmenuConfigFile, "/Topmenu/HideMenuIds");
					if (menuIds != null && menuIds.length() > 0) {
						String[] arr = menuIds.split(",");
						for (int i = 0; i < arr.length; i++) {
							if (id.equalsIgnoreCase(arr[i])) {
								isShow = false;
							}
						}
					}
				}

				{
					String[] arr = KXmlTools.getFileElementChildren(topmenuConfigFile, "/Topmenu/MenuList");
					if (arr != null) {
						for (int i = 0; i < arr.length; i++) {
							// Each MenuList child path is extended with /Id and /Name. The first
							// child whose Id matches supplies the name, and if none matches,
							// menuName stays empty.
							String sId = KXmlTools.getFileElement(topmenuConfigFile, arr[i] + "/Id");
							String sName = KXmlTools.getFileElement(topmenuConfigFile, arr[i] + "/Name");
							if (id.equalsIgnoreCase(sId)) {
								menuName = sName;
								break;
							}
						}
					}
				}
			}

			// The text field receives the result of _Global.getLang for the stored name, and save
			// writes the field's text back unchanged.
			name = _Global.getLang(menuName);

			Text_Name.KC_SetText(name);
			if (isShow)
				ComboBox_IsShow.KC_SetSelectedOption("是");
			else
				ComboBox_IsShow.KC_SetSelectedOption("否");
			if (isDefaultMenu)
				ComboBox_IsDefaultMenu.KC_SetSelectedOption("是");
			else
				ComboBox_IsDefaultMenu.KC_SetSelectedOption("否");
		} catch (Exception ex) {
			KLog.error(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			JButton button = (JButton) e.getSource();
			if (button.equals(button_Save)) {
				boolean isShow = ComboBox_IsShow.KC_GetSelectedOption().equalsIgnoreCase("是");
				boolean isDefaultMenu = ComboBox_IsDefaultMenu.KC_GetSelectedOption().equalsIgnoreCase("是");
				String id = Text_Id.KC_GetText();
				String name = Text_Name.KC_GetText();

				String installDir = _Global.getInstallDir();
				String topmenuConfigFile = KStringTools.parsePath(installDir + "/tomcat6.0/webapps/kass/_CONFIG/model-topmenu.xml");

				// 默认启动菜单
				if (isDefaultMenu) {
					KXmlTools.setFileElement(topmenuConfigFile, "/Topmenu/DefaultMenuId", id);
				} else {
					// The default is cleared only when this menu is the current default, so
					// unticking a menu that never was default leaves another menu's default
					// untouched.
					if (id.equalsIgnoreCase(KXmlTools.getFileElement(topmenuConfigFile, "/Topmenu/DefaultMenuId"))) {
						KXmlTools.setFileElement(topmenuConfigFile, "/Topmenu/DefaultMenuId", "");
					}
				}

				// 是否显示
				{
					String menuIds = KXmlTools.getFileElement(topmenuConfigFile, "/Topmenu/HideMenuIds");
					// curFlag is the visibility currently stored in the file, worked out the same
					// way as in init.
					boolean curFlag = true;
					if (menuIds != null && menuIds.length() > 0) {
						String[] arr = menuIds.split(",");
						for (int i = 0; i < arr.length; i++) {
							if (id.equalsIgnoreCase(arr[i])) {
								curFlag = false;
							}
						}
					}

					// The list is rewritten only when the chosen visibility differs from the file,
					// so saving twice with the same choice does not append the id again.
					if (isShow != curFlag) {
						if (isShow) {
							// 去掉指定的menuId
							if (menuIds != null && menuIds.length() > 0) {
								// Rebuilding drops empty entries and every case-insensitive match
								// of the id. For example, id "B" with "a,,b,c" becomes "a,c".
								String[] arr = menuIds.split(",");
								menuIds = "";
								for (int i = 0; i < arr.length; i++) {
									if (arr[i] == null || arr[i].length() == 0) continue;
									if (id.equalsIgnoreCase(arr[i])) continue;

									if (menuIds == null || menuIds.length() == 0) menuIds = arr[i];
									else menuIds += "," + arr[i];
								}
							}
						} else {
							// 增加指定的MenuId
							if (menuIds == null || menuIds.length() == 0) menuIds = id;
							else menuIds += "," + id;
						}

						// When hiding, the id is appended: for id "d", "a,c" becomes "a,c,d", and
						// an empty list becomes just "d".
						KXmlTools.setFileElement(topmenuConfigFile, "/Topmenu/HideMenuIds", menuIds);
					}
				}

				// 名称
				{
					String[] arr = KXmlTools.getFileElementChildren(topmenuConfigFile, "/Topmenu/MenuList");
					if (arr != null) {
						for (int i = 0; i < arr.length; i++) {
							String sId = KXmlTools.getFileElement(topmenuConfigFile, arr[i] + "/Id");
							KXmlTools.getFileElement(topmenuConfigFile, arr[i] + "/Name");
							// Only the first MenuList entry with a matching Id is renamed. If no
							// entry matches, the new name is not stored anywhere.
							if (id.equalsIgnoreCase(sId)) {
								KXmlTools.setFileElement(topmenuConfigFile, arr[i] + "/Name", name);
								break;
							}
						}
					}
				}

				// This is reached only if every write above succeeded. An exception skips the
				// message, the refresh and the dispose, leaving the dialog open.
				JOptionPane.showMessageDialog(null, "操作成功. 重启Tomcat服务后生效");
				parentPage.doRefresh();
				frame.dispose();
			} else if (button.equals(button_Cancel)) {
				// Cancel closes the window without touching the file.
				frame.dispose();
			}
		} catch (Exception ex) {
			KLog.error(ex);
		}
	}
}
