/*
 * Fills the backup form, presses 保存 with a synthetic event, and checks the message after each try
 * and the values written to model-backup.xml. The form's components are static fields of
 * PageOfBackup, so a second constructor call refills the same components the test holds.
 */
package com.calrovik.manager.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.manager.ManagerKit;

import java.awt.event.ActionEvent;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class PageOfBackupTest {
	@RegisterExtension
	final ManagerKit sample = new ManagerKit();

	// 备份配置: a missing folder and a bad count are refused; a good form is saved and shown again
	@Test
	void loadAndSave() throws Exception {
		PageOfBackup page = new PageOfBackup();
		KCText time = ManagerKit.field(PageOfBackup.class, "Text_TaskTime");
		KCText mysqlDir = ManagerKit.field(PageOfBackup.class, "Text_MysqlBackPath");
		KCText copies = ManagerKit.field(PageOfBackup.class, "Text_IndexMaxNumber");
		KCSelect use = ManagerKit.field(PageOfBackup.class, "ComboBox");
		assertEquals("02:00:00", time.KC_GetText());
		assertEquals("否", use.KC_GetSelectedOption());
		ActionEvent save = new ActionEvent(ManagerKit.field(PageOfBackup.class, "Button_Save"), ActionEvent.ACTION_PERFORMED, "");

		// A folder that does not exist is refused before the count is looked at.
		mysqlDir.KC_SetText(sample.dir + "/missing");
		page.actionPerformed(save);
		assertEquals("文件夹不存在: " + sample.dir + "/missing", sample.last());

		String dir = Files.createDirectories(sample.dir.resolve("backup")).toString();
		mysqlDir.KC_SetText(dir);
		// With an existing folder the count is checked next, and 0 fails the above-zero rule.
		copies.KC_SetText("0");
		page.actionPerformed(save);
		assertEquals("最大备份数量必须为整数并大于零：0", sample.last());

		copies.KC_SetText("3");
		time.KC_SetText("03:30:00");
		use.KC_SetSelectedOption("是");
		page.actionPerformed(save);
		assertEquals("操作成功. 重启Tomcat服务后生效", sample.last());
		// Selecting 是 is saved as true.
		assertEquals("true", sample.get("model-backup.xml", "/Backup/IsUseBackup"));
		assertEquals(dir, sample.get("model-backup.xml", "/Backup/Mysql/BackupDir"));
		assertEquals("3", sample.get("model-backup.xml", "/Backup/Index/MaxCopies"));

		// The time is blanked so that only a fresh load can bring back 03:30:00.
		time.KC_SetText("");
		new PageOfBackup();
		assertEquals("03:30:00", time.KC_GetText());
		assertEquals("是", use.KC_GetSelectedOption());
	}
}
