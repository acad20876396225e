/*
 * Checks three register pages on a copy of the sample install: PageOfProductInfo shows the trial
 * figures, PageOfRegister refuses a wrong activation code and leaves system-info.xml untouched,
 * and PageOfModel writes DisabledModels in kbus.xml. install.config and install.get reach the
 * copied config files, and install.last is the last dialog text.
 */
package com.calrovik.manager.register;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.ManagerKit;
import com.calrovik.manager.utils._DBConn;

import java.awt.event.ActionEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

// 产品信息, 产品注册 and 功能模块管理 on a copy of the sample install, with the licence stand-in
class RegisterPagesTest {
	@RegisterExtension
	final ManagerKit install = new ManagerKit();

	@AfterEach
	void tearDown() throws Exception {
		// Removes the user row inserted by productInfoShowsTrial.
		_DBConn.execute("delete from k_user_list where Pk_UserId=?", new Object[] { "ImexP1" });
	}

	// no dongle and no matching activation code: the trial figures, even with a serial written in by hand
	@Test
	void productInfoShowsTrial() throws Exception {
		// One extra user row, so the user count shown in text_7 is at least one.
		_DBConn.execute("insert into k_user_list(Pk_Id,Pk_UserId,I_Type) values(?,?,?)", new Object[] { "ImexP1", "ImexP1", 1 });
		PageOfProductInfo page = new PageOfProductInfo();
		assertEquals("标准版 (2012-01-01)", page.text_1.KC_GetText());
		assertEquals("试用版", page.text_2.KC_GetText());
		assertEquals("试用版(10)", page.text_3.KC_GetText());
		assertEquals("试用版(10)", page.text_4.KC_GetText());
		assertEquals("试用版(90)", page.text_5.KC_GetText());
		assertEquals("2012-01-01", page.text_6.KC_GetText());
		// text_7 is a positive count followed by 个.
		assertTrue(page.text_7.KC_GetText().matches("[1-9][0-9]*个"), page.text_7.KC_GetText());

		// A serial and activation code written straight into the file still leave the product
		// shown as 试用版.
		KXmlTools.setFileElement(install.config + "system-info.xml", "/KASS/Sn", "KASS-0001");
		KXmlTools.setFileElement(install.config + "system-info.xml", "/KASS/ActiveCode", "0001");
		assertEquals("试用版", new PageOfProductInfo().text_2.KC_GetText());
	}

	// a wrong activation code is refused and nothing is written
	@Test
	void wrongCodeRefused() throws Exception {
		PageOfRegister page = new PageOfRegister();
		KCText machineCode = ManagerKit.field(page, "machineCodeText");
		// The machine code is filled in after construction; registering before it appears would
		// not test the code check.
		ManagerKit.waitFor("the machine code", () -> machineCode.KC_GetText().length() > 0);
		ManagerKit.<KCText>field(page, "serialText").KC_SetText("KASS-0001");
		ManagerKit.<KCText>field(page, "activeCodeText").KC_SetText("0001");
		page.actionPerformed(new ActionEvent(ManagerKit.field(page, "registerButton"), ActionEvent.ACTION_PERFORMED, ""));
		assertEquals("注册失败", install.last());
		// Both Sn and ActiveCode remain empty after the refusal.
		assertEquals("", install.get("system-info.xml", "/KASS/Sn"));
		assertEquals("", install.get("system-info.xml", "/KASS/ActiveCode"));
	}

	/**
	 * Selects the module's radio button, then fires button_1 to enable it or button_2 to disable
	 * it.
	 */
	private void click(PageOfModel page, String model, boolean enable) {
		page.radiogroup.KC_SetSelectedRadio(model);
		page.actionPerformed(new ActionEvent(enable ? page.button_1 : page.button_2, ActionEvent.ACTION_PERFORMED, ""));
	}

	// 禁用模块/启用模块 edit DisabledModels in kbus.xml; a module that must stay on is refused
	@Test
	void enableAndDisableModels() throws Exception {
		PageOfModel page = new PageOfModel();
		// 22 modules are listed; row 5 is OcrModel, whose status column 4 is checked below.
		assertEquals(22, page.datagrid.KC_GetRowCount());
		click(page, "OcrModel", false);
		click(page, "PrintModel", false);
		assertEquals("操作成功. 重启Tomcat服务后生效", install.last());
		// Disabled names are stored comma-joined in the order they were disabled.
		assertEquals("OcrModel,PrintModel", install.get("kbus.xml", "/KASS/Model/DisabledModels"));
		assertEquals("已禁用", page.datagrid.KC_GetValueAt(5, 4));

		// FileCenterModel is one that cannot be disabled; the list is left as it was.
		click(page, "FileCenterModel", false);
		assertEquals("无法禁用该模块", install.last());
		click(page, "OcrModel", true);
		// Enabling removes only OcrModel from the list.
		assertEquals("PrintModel", install.get("kbus.xml", "/KASS/Model/DisabledModels"));
		assertEquals("已启用", page.datagrid.KC_GetValueAt(5, 4));
	}
}
