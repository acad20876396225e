/*
 * Checks the top-menu page against model-topmenu.xml: the static list of menus, and the edit
 * dialog that renames a menu, hides it and makes it the default. row joins columns 1 to 4 of a
 * grid row with spaces, giving id, name, shown and default flags in one string.
 */
package com.calrovik.manager.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.manager.ManagerKit;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class PageOfMenuTest {
	@RegisterExtension
	final ManagerKit sample = new ManagerKit();

	private static String row(int i) {
		KCDatagrid grid = PageOfMenu.datagrid;
		return grid.KC_GetValueAt(i, 1) + " " + grid.KC_GetValueAt(i, 2) + " " + grid.KC_GetValueAt(i, 3) + " " + grid.KC_GetValueAt(i, 4);
	}

	// The list is sorted by Order and leaves out menus whose module is not registered
	@Test
	void list() throws Exception {
		Path file = Path.of(sample.config + "model-topmenu.xml");
		// Appends a fourth menu with Order 0 that depends on an unregistered module, and changes
		// every Order of 1 to 9, so sorting rather than file order decides the rows.
		Files.writeString(file, Files.readString(file).replace("</MenuList>",
				"<Menu4><Id>other</Id><Name>其他</Name><DependModel>NoSuchModel</DependModel><Order>0</Order></Menu4></MenuList>")
				.replace("<Order>1</Order>", "<Order>9</Order>"));
		new PageOfMenu();
		// Three rows, not four: the added menu is dropped even though its Order of 0 would put it
		// first.
		assertEquals(3, PageOfMenu.datagrid.KC_GetRowCount());
		assertEquals("personalfile 个人文档 是 否", row(0));
		// publicfile, first in the unchanged list, now comes last, so it held Order 1.
		assertEquals("publicfile 公共文件 是 是", row(2));
	}

	// 修改菜单: rename, hide and make default; the file and the list show it
	@Test
	void editMenu() throws Exception {
		PageOfMenu page = new PageOfMenu();
		DialogOfCustomerMenu dialog = new DialogOfCustomerMenu(page, "personalfile");
		KCText name = ManagerKit.field(dialog, "Text_Name");
		KCSelect show = ManagerKit.field(dialog, "ComboBox_IsShow");
		KCSelect isDefault = ManagerKit.field(dialog, "ComboBox_IsDefaultMenu");
		assertEquals("个人文档", name.KC_GetText());
		assertEquals("是", show.KC_GetSelectedOption());
		assertEquals("否", isDefault.KC_GetSelectedOption());

		name.KC_SetText("我的文档");
		show.KC_SetSelectedOption("否");
		isDefault.KC_SetSelectedOption("是");
		((KCButton) ManagerKit.field(dialog, "button_Save")).doClick();
		assertEquals("操作成功. 重启Tomcat服务后生效", sample.last());
		// DefaultMenuId moves from publicfile to personalfile, as the flags in the two rows below
		// also show.
		assertEquals("personalfile", sample.get("model-topmenu.xml", "/Topmenu/DefaultMenuId"));
		assertEquals("personalfile", sample.get("model-topmenu.xml", "/Topmenu/HideMenuIds"));
		assertEquals("我的文档", sample.get("model-topmenu.xml", "/Topmenu/MenuList/Menu2/Name"));
		assertEquals("publicfile 公共文件 是 否", row(0));
		assertEquals("personalfile 我的文档 否 是", row(1));
	}
}
