/*
 * Checks the page of other settings, whose one save spreads values over several files: web.xml's
 * session timeout, the file-sync lock password stored DES-encrypted, office copy, PDF image OCR in
 * the extractor service, and two WebDAV options; PageOfOther.init then reads them back. It also
 * resets the admin password row in the database and round-trips the FTP dialog through
 * model-ftp.xml. The page's widgets are static, so they are read from the class, and setUp builds
 * a page before each test.
 */
package com.calrovik.manager.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCPassword;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KCodeTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.ManagerKit;
import com.calrovik.manager.utils._CommonUtils;
import com.calrovik.manager.utils._DBConn;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class PageOfOtherTest {
	@RegisterExtension
	final ManagerKit sample = new ManagerKit();
	private PageOfOther page;

	@BeforeEach
	void setUp() throws Exception {
		page = new PageOfOther();
	}

	/**
	 * Reads a static field of PageOfOther by name; T is inferred from the assignment.
	 */
	private static <T> T widget(String name) throws Exception {
		return ManagerKit.field(PageOfOther.class, name);
	}

	/**
	 * Sends an action event whose source is the named button straight to the page's
	 * actionPerformed.
	 */
	private void press(String button) throws Exception {
		page.actionPerformed(new ActionEvent(widget(button), ActionEvent.ACTION_PERFORMED, ""));
	}

	// 保存 writes each setting to its own file; the page shows them again
	@Test
	void loadAndSave() throws Exception {
		KCText timeout = widget("Text_SessionTimeOut");
		KCPassword lock = widget("Text_FileSyncConfigPassword");
		KCSelect copy = widget("Select_EditOfficeCopy");
		KCSelect ocr = widget("Select_ExtractingPdfImagesOcr");
		KCSelect webdav = widget("Select_WebdavActive");
		KCSelect version = widget("Select_WebdavAutoCreateVersion");
		assertEquals("30", timeout.KC_GetText());
		assertEquals("http://127.0.0.1:8080/kass", ((KCText) widget("Text_NetAccessAddress")).KC_GetText());
		assertEquals("是", copy.KC_GetSelectedOption());
		assertEquals("否", ocr.KC_GetSelectedOption());

		// One value is changed per target file, so each file's write is checked on its own below.
		timeout.KC_SetText("60");
		lock.KC_SetPassword("锁定");
		copy.KC_SetSelectedOption("否");
		ocr.KC_SetSelectedOption("是");
		webdav.KC_SetSelectedOption("否");
		// This select takes the raw option false, while the others use 是 and 否.
		version.KC_SetSelectedOption("false");
		press("Save");
		assertEquals("操作成功. 重启相关服务后生效", sample.last());
		String webXml = sample.dir + "/tomcat6.0/webapps/kass/WEB-INF/web.xml";
		assertEquals("60", _CommonUtils.getElement(webXml, "/web-app/session-config/session-timeout"));
		// The rewritten web.xml must keep its default namespace declaration, not only the new
		// timeout.
		assertTrue(Files.readString(Path.of(webXml)).contains("xmlns=\"http://java.sun.com/xml/ns/javaee\""));
		// The file holds the password encrypted, so it is decrypted before comparing.
		assertEquals("锁定", KCodeTools.decryptDES(sample.get("model-filesync.xml", "/KASS/ClientLockConfigPassword")));
		assertEquals("false", sample.get("model-filecenter.xml", "/Kass/EditOfficeCanCopy"));
		assertEquals("true", KXmlTools.getFileElement(sample.dir + "/service/extractor-service/conf/server.xml", "/Server/ExtractingPdfImagesOcr"));
		assertEquals("false", sample.get("model-webdav.xml", "/Webdav/IsUseWebdav"));
		assertEquals("false", sample.get("model-webdav.xml", "/Webdav/IsAutoCreateVersion"));

		// Both fields are cleared before init, so the checks below pass only if init reloads them
		// from the files.
		timeout.KC_SetText("");
		lock.KC_SetPassword("");
		PageOfOther.init();
		assertEquals("60", timeout.KC_GetText());
		assertEquals("锁定", lock.KC_GetPassword());
		assertEquals("否", copy.KC_GetSelectedOption());
		assertEquals("false", version.KC_GetSelectedOption());
	}

	// 重置管理员密码 sets admin's hash to that of the empty password (needs the MariaDB of .ci/db)
	@Test
	void resetAdminPassword() throws Exception {
		// Keeps the admin password column so it can be restored; a null result is treated as no
		// admin row, and a temporary one is inserted and deleted afterwards.
		String[][] before = _DBConn.executeQuery("select Tx_Password from k_auth_user where Pk_UserId = ?", new Object[] { "admin" });
		if (before == null)
			_DBConn.execute("insert into k_auth_user(Pk_UserId, Tx_Password, I_Active, I_ModifyPasswd) values(?,?,?,?)", new Object[] { "admin", "x", 1, 0 });
		try {
			press("Button_SetAdminPassword");
			assertEquals("操作成功. 重启Tomcat服务后生效", sample.last());
			String[][] after = _DBConn.executeQuery("select Tx_Password from k_auth_user where Pk_UserId = ?", new Object[] { "admin" });
			assertEquals("1B2M2Y8AsgTpgAmY7PhCfg==", after[0][0]);
		} finally {
			if (before == null)
				_DBConn.execute("delete from k_auth_user where Pk_UserId = ?", new Object[] { "admin" });
			else
				_DBConn.execute("update k_auth_user set Tx_Password = ? where Pk_UserId = ?", new Object[] { before[0][0], "admin" });
		}
	}

	// FTP 配置: the dialog shows model-ftp.xml and saves it
	@Test
	void ftpConfig() throws Exception {
		// The dialog reads model-ftp.xml when built; its widgets are instance fields, so they are
		// read from the dialog.
		DialogFtpConfig dialog = new DialogFtpConfig();
		KCText port = ManagerKit.field(dialog, "Text_FtpPort");
		KCSelect open = ManagerKit.field(dialog, "Select_OpenFtp");
		KCSelect version = ManagerKit.field(dialog, "Select_FtpCreateVersion");
		assertEquals("21", port.KC_GetText());
		assertEquals("否", open.KC_GetSelectedOption());

		port.KC_SetText("2121");
		open.KC_SetSelectedOption("是");
		version.KC_SetSelectedOption("true");
		((KCButton) ManagerKit.field(dialog, "button_Save")).doClick();
		assertEquals("操作成功. 重启相关服务后生效", sample.last());
		assertEquals("true", sample.get("model-ftp.xml", "/FTP/IsUseFtp"));
		assertEquals("2121", sample.get("model-ftp.xml", "/FTP/Server/Port"));
		assertEquals("true", sample.get("model-ftp.xml", "/FTP/CreateVersionOnOverwriteFile"));

		// A second dialog reads the saved file; its frame is disposed so no window stays open.
		DialogFtpConfig again = new DialogFtpConfig();
		assertEquals("2121", ((KCText) ManagerKit.field(again, "Text_FtpPort")).KC_GetText());
		assertEquals("是", ((KCSelect) ManagerKit.field(again, "Select_OpenFtp")).KC_GetSelectedOption());
		((KCFrame) ManagerKit.field(again, "frame")).dispose();
	}
}
