package com.calrovik.manager.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCPassword;
import com.calrovik.commons.kcomponents.KCRadio;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.manager.ManagerKit;
import com.calrovik.stubs.kfsserver.KFSNameServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class PageOfFileStorageConfigTest {
	@RegisterExtension
	final ManagerKit sample = new ManagerKit();

	private static KCDatagrid grid(PageOfFileStorageConfig page) throws Exception {
		return ManagerKit.field(page, "Local_datagrid");
	}

	private static void press(PageOfFileStorageConfig page, String button) throws Exception {
		page.actionPerformed(new ActionEvent(ManagerKit.field(page, button), ActionEvent.ACTION_PERFORMED, ""));
	}

	private static void select(PageOfFileStorageConfig page, String mountPoint) throws Exception {
		KCDatagrid grid = grid(page);
		for (int i = 0; i < grid.KC_GetRowCount(); i++) {
			if (mountPoint.equals(grid.KC_GetValueAt(i, 2)))
				((KCRadio) grid.KC_GetValueAt(i, 0)).KC_SetSelected(true);
		}
	}

	private Path folder(String name) throws Exception {
		return Files.createDirectories(sample.dir.resolve(name));
	}

	// 添加分区 through the dialog: a sub-path and a whole category; the same mount point twice is refused
	@Test
	void addPartitions() throws Exception {
		PageOfFileStorageConfig page = new PageOfFileStorageConfig();
		assertEquals(1, grid(page).KC_GetRowCount());
		String folder = folder("研发文档").toString();

		DialogOfAddKfs dialog = new DialogOfAddKfs(page);
		((KCText) ManagerKit.field(dialog, "Text_MountPath")).KC_SetText("/研发部/");
		((KCText) ManagerKit.field(dialog, "Text_FilePath")).KC_SetText(folder);
		((KCButton) ManagerKit.field(dialog, "button_Save")).doClick();
		assertFalse(((KCFrame) ManagerKit.field(dialog, "frame")).isDisplayable());

		dialog = new DialogOfAddKfs(page);
		((KCSelect) ManagerKit.field(dialog, "Select_PartionType")).KC_SetSelectedOption("/personalfile");
		((KCText) ManagerKit.field(dialog, "Text_MountPath")).KC_SetText("/");
		((KCText) ManagerKit.field(dialog, "Text_FilePath")).KC_SetText(folder);
		((KCButton) ManagerKit.field(dialog, "button_Save")).doClick();

		KCDatagrid grid = grid(page);
		assertEquals(3, grid.KC_GetRowCount());
		assertEquals("/publicfile/研发部", grid.KC_GetValueAt(1, 2));
		assertEquals("公共文件", grid.KC_GetValueAt(1, 1));
		assertEquals("/personalfile", grid.KC_GetValueAt(2, 2));
		assertEquals("个人文档", grid.KC_GetValueAt(2, 1));
		assertEquals(folder, grid.KC_GetValueAt(2, 3));

		page.Local_doAdd_After("/PersonalFile", folder);
		assertEquals("该分区已存在.", sample.last());
		assertEquals(3, grid.KC_GetRowCount());
	}

	// 添加分区 with the folder name typed without its leading slash
	@Test
	void addPartitionWithoutSlash() throws Exception {
		PageOfFileStorageConfig page = new PageOfFileStorageConfig();
		DialogOfAddKfs dialog = new DialogOfAddKfs(page);
		((KCText) ManagerKit.field(dialog, "Text_MountPath")).KC_SetText("研发部");
		((KCText) ManagerKit.field(dialog, "Text_FilePath")).KC_SetText(folder("研发文档").toString());
		((KCButton) ManagerKit.field(dialog, "button_Save")).doClick();
		assertEquals("/publicfile/研发部", grid(page).KC_GetValueAt(1, 2));
	}

	// 修改分区 and 删除分区 on the grid, then 保存 writes the table and the page shows it again
	@Test
	void editDeleteAndSave() throws Exception {
		PageOfFileStorageConfig page = new PageOfFileStorageConfig();
		String files = folder("files").toString();
		String pub = folder("pub").toString();
		page.Local_doAdd_After("/publicfile", pub);
		page.Local_doAdd_After("/systemfile", pub);

		select(page, "/systemfile");
		press(page, "Local_Button_Del");
		select(page, "/");
		press(page, "Local_Button_Del");
		assertEquals("系统不允许删除根分区", sample.last());

		DialogOfEditKfs dialog = new DialogOfEditKfs(page, "/");
		assertEquals("/srv/kass/datas/files", ((KCText) ManagerKit.field(dialog, "Text_FilePath")).KC_GetText());
		((KCText) ManagerKit.field(dialog, "Text_FilePath")).KC_SetText(files);
		((KCButton) ManagerKit.field(dialog, "button_Save")).doClick();
		// the edit reloads the grid from the file first, so only the saved rows remain
		assertEquals(1, grid(page).KC_GetRowCount());
		assertEquals(files, grid(page).KC_GetValueAt(0, 3));
		page.Local_doAdd_After("/publicfile", pub);

		press(page, "Button_Save");
		assertEquals("操作成功,重启Tomcat服务后生效!", sample.last());
		assertEquals(files, sample.get("model-kfs.xml", "/KFS/PartionTable/Partion1/PhysicalLocation"));
		assertEquals("/publicfile", sample.get("model-kfs.xml", "/KFS/PartionTable/Partion2/MountPoint"));
		assertEquals(pub, sample.get("model-kfs.xml", "/KFS/PartionTable/Partion2/PhysicalLocation"));
		assertFalse(new File(sample.config + "model-kfs.xml.client.bak").exists());

		KCDatagrid shown = grid(new PageOfFileStorageConfig());
		assertEquals(2, shown.KC_GetRowCount());
		assertEquals("公共文件", shown.KC_GetValueAt(1, 1));
		assertEquals(pub, shown.KC_GetValueAt(1, 3));
	}

	// A table without a root partition is refused before the file is touched
	@Test
	void saveWithoutRootKeepsFile() throws Exception {
		String pub = folder("pub").toString();
		Files.writeString(Path.of(sample.config + "model-kfs.xml"), "<KFS><IsUseRemoteKFS>false</IsUseRemoteKFS><PartionTable>"
				+ "<Partion1><MountPoint>/publicfile</MountPoint><PhysicalLocation>" + pub + "</PhysicalLocation></Partion1>"
				+ "</PartionTable></KFS>");
		PageOfFileStorageConfig page = new PageOfFileStorageConfig();
		page.Local_Save();
		assertEquals("找不到根分区配置.", sample.last());
		assertEquals(pub, sample.get("model-kfs.xml", "/KFS/PartionTable/Partion1/PhysicalLocation"));
		assertFalse(new File(sample.config + "model-kfs.xml.client.bak").exists());
	}

	// A save that fails half-way puts the old file back and drops the backup
	@Test
	void failedSaveRestoresFile() throws Exception {
		byte[] before = Files.readAllBytes(Path.of(sample.config + "model-kfs.xml"));
		PageOfFileStorageConfig page = new PageOfFileStorageConfig();
		// a folder name XML cannot hold: the file written with it can't be read back
		page.Local_doAdd_After("/publicfile/x", folder("a\u0001b").toString());
		page.Local_Save();
		assertTrue(sample.last().startsWith("错误信息"), sample.last());
		assertEquals(new String(before, "UTF-8"), Files.readString(Path.of(sample.config + "model-kfs.xml")));
		assertFalse(new File(sample.config + "model-kfs.xml.client.bak").exists());
	}

	// KFS mode: the name servers, account and folder are shown, edited and saved
	@Test
	void kfsModeSave() throws Exception {
		PageOfFileStorageConfig page = new PageOfFileStorageConfig();
		page.doRefresh_KFS();
		KCDatagrid servers = ManagerKit.field(page, "KFS_datagrid");
		assertEquals(1, servers.KC_GetRowCount());
		assertEquals("9520", servers.KC_GetValueAt(0, 2));

		Page_EditKFS_AddServer add = new Page_EditKFS_AddServer(page);
		((KCText) ManagerKit.field(add, "Text_Ip")).KC_SetText("localhost");
		((KCText) ManagerKit.field(add, "Text_Port")).KC_SetText("x");
		ManagerKit.call(add, "doSave");
		assertEquals(1, servers.KC_GetRowCount());
		((KCText) ManagerKit.field(add, "Text_Port")).KC_SetText("9661");
		ManagerKit.call(add, "doSave");
		assertEquals(2, servers.KC_GetRowCount());
		((KCCheckbox) servers.KC_GetValueAt(0, 0)).KC_SetSelected(true);
		ManagerKit.button(page, "移除").doClick();
		assertEquals(1, servers.KC_GetRowCount());

		((KCPassword) ManagerKit.field(page, "KFS_Text_PassWord")).KC_SetPassword("密码");
		((KCRadioGroup) ManagerKit.field(page, "globals_radiogroup")).KC_SetSelectedRadio("KassFileSystem");
		page.save();
		assertEquals("操作成功,重启Tomcat服务后生效!", sample.last());
		assertEquals("true", sample.get("model-kfs.xml", "/KFS/IsUseRemoteKFS"));
		assertEquals("localhost:9661", sample.get("model-kfs.xml", "/KFS/RemoteKFS/NameServers"));

		PageOfFileStorageConfig again = new PageOfFileStorageConfig();
		assertEquals("KassFileSystem", ((KCRadioGroup) ManagerKit.field(again, "globals_radiogroup")).KC_GetSelectedRadioId());
		assertEquals("密码", ((KCPassword) ManagerKit.field(again, "KFS_Text_PassWord")).KC_GetPassword());
		assertEquals(1, ((KCDatagrid) ManagerKit.field(again, "KFS_datagrid")).KC_GetRowCount());
	}

	// 测试KFS连接 against the stand-in name server: a good account, a wrong password, a stopped server
	@Test
	void testKfsConnection() throws Exception {
		HttpServer server = KFSNameServer.start(9655, "kass", "kass", folder("kfs").toFile());
		try {
			PageOfFileStorageConfig page = new PageOfFileStorageConfig();
			page.doRefresh_KFS();
			KCDatagrid servers = ManagerKit.field(page, "KFS_datagrid");
			servers.KC_RemoveAllRows();
			page.doAddServer_After("localhost", 9655);
			((KCText) ManagerKit.field(page, "KFS_Text_UserName")).KC_SetText("kass");
			KCPassword password = ManagerKit.field(page, "KFS_Text_PassWord");
			AbstractButton test = ManagerKit.button(page, "测试KFS连接");

			password.KC_SetPassword("kass");
			test.doClick();
			assertEquals("连接成功", sample.last());
			password.KC_SetPassword("wrong");
			test.doClick();
			assertEquals("无法访问名称服务器. 无效账号: localhost:9655 [kass,wrong]", sample.last());
			server.stop(0);
			test.doClick();
			assertEquals("无法访问名称服务器. 连接超时: localhost:9655", sample.last());
		} finally {
			server.stop(0);
		}
	}
}
