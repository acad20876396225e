package com.calrovik.manager.imexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._DBConn;

import java.awt.event.ActionEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// 文件信息导入 over a small storage tree mounted at "/" by model-kfs.xml
class PageOfFileInfoTest {
	private TempInstall install;
	private PageOfFileInfo page;
	private String contents;

	@BeforeEach
	void setUp() throws Exception {
		install = new TempInstall();
		install.write("tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml", "<KFS><PartionTable><Partion1><MountPoint>/</MountPoint><PhysicalLocation>"
				+ install.dir + "/files</PhysicalLocation></Partion1></PartionTable></KFS>");
		contents = "files/contents/publicfile/imextest/";
		install.write(contents + "a.txt", "hello world");
		install.write(contents + "sub/b.doc", "");
		install.write("files/contents.versions/publicfile/imextest/a.txt/1", "old");
		page = new PageOfFileInfo();
		TempInstall.<KCText>field(PageOfFileInfo.class, "m_path").KC_SetText("/imextest");
	}

	@AfterEach
	void tearDown() throws Exception {
		_DBConn.execute("delete from k_fileid_list where Tx_Path like '/imextest/%'", null);
		install.close();
	}

	private String run(String button, boolean skip) throws Exception {
		TempInstall.<KCCheckbox>field(PageOfFileInfo.class, "m_checkbox").KC_SetSelected(skip);
		KCTextarea console = TempInstall.field(PageOfFileInfo.class, "m_console");
		console.KC_SetText("");
		page.actionPerformed(new ActionEvent(TempInstall.field(PageOfFileInfo.class, button), ActionEvent.ACTION_PERFORMED, ""));
		TempInstall.await(() -> console.KC_GetText().contains("操作完成"));
		return console.KC_GetText();
	}

	private String info(String path, String xpath) throws Exception {
		return KXmlTools.getFileElement(install.dir + "/files/contents.info/publicfile/imextest" + path + ".ks_xml", xpath);
	}

	// 建立文件信息 fills the info files (version = stored versions + 1); a version once set stays
	@Test
	void makeInfo() throws Exception {
		String out = run("btnInfo", false);
		assertTrue(out.contains("[操作成功] /imextest/a.txt") && out.contains("[操作成功] /imextest/sub/b.doc"), out);
		assertEquals("2", info("/a.txt", "/Info/File/Version"));
		assertEquals("1", info("/sub/b.doc", "/Info/File/Version"));
		assertNotEquals("", info("/a.txt", _KfsConstants.Key_Version_CreateTime("2")));
		assertNotEquals("", info("", "/Info/File/ModifyTime"));
		assertEquals("", info("/sub", "/Info/File/Version"));
		install.write("files/contents.versions/publicfile/imextest/a.txt/2", "newer");
		run("btnInfo", false);
		assertEquals("2", info("/a.txt", "/Info/File/Version"));
	}

	// 建立文件编号 numbers each file version once; skip keeps it, overwrite replaces it
	@Test
	void makeFileNumber() throws Exception {
		run("btnInfo", false);
		assertTrue(run("btnFileNumber", true).contains("[操作成功] /imextest/a.txt"));
		String sql = "select Pk_FileId from k_fileid_list where Tx_Path='/imextest/a.txt' and Tx_Version='2'";
		String number = _DBConn.executeQuery(sql, null)[0][0];
		assertTrue(run("btnFileNumber", true).contains("[已跳过] /imextest/a.txt"));
		run("btnFileNumber", false);
		String[][] rows = _DBConn.executeQuery(sql, null);
		assertEquals(1, rows.length);
		assertNotEquals(number, rows[0][0]);
	}

	// 停止 works whatever the path field holds
	@Test
	void stopWithBadPath() throws Exception {
		TempInstall.<KCText>field(PageOfFileInfo.class, "m_path").KC_SetText("/nowhere");
		page.actionPerformed(new ActionEvent(TempInstall.field(PageOfFileInfo.class, "btnStop"), ActionEvent.ACTION_PERFORMED, ""));
		assertFalse(TempInstall.<Boolean>field(PageOfFileInfo.class, "m_isContinue"));
		assertEquals(0, install.shown.size());
	}
}
