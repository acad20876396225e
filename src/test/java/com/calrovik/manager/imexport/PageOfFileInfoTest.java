/*
 * Drives PageOfFileInfo through its buttons: each test sets widgets looked up on the class through
 * ManagerKit.field, fires an ActionEvent whose source is the chosen button, then polls the console
 * until "操作完成" appears. setUp writes a partition config that mounts "/" on install.dir/files, two
 * files plus one stored version of a.txt, and points m_path at /imextest. The checks read the
 * resulting .ks_xml info files, the k_fileid_list rows and, after services() has started the index
 * and extractor servers, the fields the index holds for a path. tearDown stops those servers if
 * they were started and deletes every database row whose path lies under /imextest/.
 */
package com.calrovik.manager.imexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.ManagerKit;
import com.calrovik.manager.utils._DBConn;
import com.calrovik.stubs.extractorservice.ExtractorServer;
import com.calrovik.stubs.indexservice.IndexServer;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

// 文件信息导入 over a small storage tree mounted at "/" by model-kfs.xml
class PageOfFileInfoTest {
	/**
	 * The extension supplies the temporary install used throughout: install.dir, write relative to
	 * it, and the shown and last dialog records.
	 */
	@RegisterExtension
	final ManagerKit install = new ManagerKit();
	private PageOfFileInfo page;
	private String contents;

	@BeforeEach
	void setUp() throws Exception {
		// Files written under files/contents/publicfile/imextest are the ones the page reports as
		// /imextest/..., as the assertions on "[操作成功] /imextest/a.txt" show.
		install.write("tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml", "<KFS><PartionTable><Partion1><MountPoint>/</MountPoint><PhysicalLocation>"
				+ install.dir + "/files</PhysicalLocation></Partion1></PartionTable></KFS>");
		contents = "files/contents/publicfile/imextest/";
		install.write(contents + "a.txt", "hello world");
		// b.doc is empty and has no stored versions, so its info Version comes out as 1 and the
		// full-text run reports it with "[无文字内容]".
		install.write(contents + "sub/b.doc", "");
		// One stored version of a.txt gives it info Version 2, that is 1 stored version + 1.
		install.write("files/contents.versions/publicfile/imextest/a.txt/1", "old");
		page = new PageOfFileInfo();
		// Every test starts from /imextest; stopWithBadPath overwrites it.
		ManagerKit.<KCText>field(PageOfFileInfo.class, "m_path").KC_SetText("/imextest");
	}

	@AfterEach
	void tearDown() throws Exception {
		// index and extractor are assigned only by services(), so tests that never start the
		// servers have nothing to dispose.
		if (index != null) {
			index.dispose(true);
			extractor.dispose(true);
		}
		// Both the file numbers and the index backup rows are removed by prefix, so rows left by a
		// failed test do not leak into the next run.
		_DBConn.execute("delete from k_fileid_list where Tx_Path like ?", new Object[] { "/imextest/%" });
		_DBConn.execute("delete from k_index_backdatas where Tx_Path like ?", new Object[] { "/imextest/%" });
	}

	/**
	 * Clearing the console first matters: text left by an earlier run already contains "操作完成" and
	 * would end the wait at once. skip sets m_checkbox, which decides whether existing results are
	 * kept ("[已跳过]") or replaced.
	 */
	private String run(String button, boolean skip) throws Exception {
		ManagerKit.<KCCheckbox>field(PageOfFileInfo.class, "m_checkbox").KC_SetSelected(skip);
		KCTextarea console = ManagerKit.field(PageOfFileInfo.class, "m_console");
		console.KC_SetText("");
		page.actionPerformed(new ActionEvent(ManagerKit.field(PageOfFileInfo.class, button), ActionEvent.ACTION_PERFORMED, ""));
		ManagerKit.waitFor("操作完成", () -> console.KC_GetText().contains("操作完成"));
		return console.KC_GetText();
	}

	/**
	 * Maps a repository path below /imextest to its info file contents.info/publicfile/imextest +
	 * path + ".ks_xml"; path "" reads the info file of /imextest itself.
	 */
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
		// The folder sub has an info file but no Version, so the XPath yields "".
		assertEquals("", info("/sub", "/Info/File/Version"));
		// A second stored version is added after the first run, yet Version stays 2: an already
		// written version is not recounted.
		install.write("files/contents.versions/publicfile/imextest/a.txt/2", "newer");
		run("btnInfo", false);
		assertEquals("2", info("/a.txt", "/Info/File/Version"));
	}

	// 建立文件编号 numbers each file version once; skip keeps it, overwrite replaces it
	@Test
	void makeFileNumber() throws Exception {
		run("btnInfo", false);
		// With skip on, the first run still numbers a.txt because no row exists yet.
		assertTrue(run("btnFileNumber", true).contains("[操作成功] /imextest/a.txt"));
		String sql = "select Pk_FileId from k_fileid_list where Tx_Path=? and Tx_Version=?";
		Object[] a2 = { "/imextest/a.txt", "2" };
		// Keeps the number given to version 2 of a.txt so the overwrite run can be compared with
		// it.
		String number = _DBConn.executeQuery(sql, a2)[0][0];
		assertTrue(run("btnFileNumber", true).contains("[已跳过] /imextest/a.txt"));
		run("btnFileNumber", false);
		// After the run with skip off there is still exactly one row for that path and version,
		// holding a new number.
		String[][] rows = _DBConn.executeQuery(sql, a2);
		assertEquals(1, rows.length);
		assertNotEquals(number, rows[0][0]);
	}

	// a partition mounted at /imex is not taken for the folder /imextest beside it
	@Test
	void folderBesideAPartition() throws Exception {
		// Partion2 mounts /publicfile/imex elsewhere; /publicfile/imextest begins with the same
		// characters but must still resolve through Partion1, so a.txt keeps Version 2 from the
		// files tree.
		install.write("tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml", "<KFS><PartionTable><Partion1><MountPoint>/</MountPoint><PhysicalLocation>" + install.dir
				+ "/files</PhysicalLocation></Partion1><Partion2><MountPoint>/publicfile/imex</MountPoint><PhysicalLocation>" + install.dir
				+ "/imex</PhysicalLocation></Partion2></PartionTable></KFS>");
		assertTrue(run("btnInfo", false).contains("[操作成功] /imextest/a.txt"));
		assertEquals("2", info("/a.txt", "/Info/File/Version"));
	}

	// 停止 works whatever the path field holds
	@Test
	void stopWithBadPath() throws Exception {
		ManagerKit.<KCText>field(PageOfFileInfo.class, "m_path").KC_SetText("/nowhere");
		page.actionPerformed(new ActionEvent(ManagerKit.field(PageOfFileInfo.class, "btnStop"), ActionEvent.ACTION_PERFORMED, ""));
		// With the path set to /nowhere, 停止 must still clear m_isContinue and must show no dialog.
		assertFalse(ManagerKit.<Boolean>field(PageOfFileInfo.class, "m_isContinue"));
		assertEquals(0, install.shown.size());
	}

	private static final String IP = "127.0.0.1";
	/**
	 * These ports are written both into the manager's config and into each server's server.xml,
	 * and fields() queries INDEX_PORT, so all three must agree.
	 */
	private static final int INDEX_PORT = 9701, EXTRACTOR_PORT = 9702;
	private NioSocketAcceptor index, extractor;

	// the stand-in index and extractor services of the temp install, on this test's ports
	private void services() throws Exception {
		// Writes the configs before starting the servers; the servers read their own server.xml at
		// start, the manager reads model-index.xml and model-fullsearch.xml.
		install.write("tomcat6.0/webapps/kass/_CONFIG/model-index.xml", "<Index><ServerIp>" + IP + "</ServerIp><ServerPort>" + INDEX_PORT + "</ServerPort></Index>");
		install.write("tomcat6.0/webapps/kass/_CONFIG/model-fullsearch.xml", "<FullSearch><ExtractorServer><Ip>" + IP + "</Ip><Port>" + EXTRACTOR_PORT + "</Port></ExtractorServer></FullSearch>");
		KXmlTools.setFileElement(install.dir + "/service/index-service/conf/server.xml", "/Server/Port", String.valueOf(INDEX_PORT));
		// The index is kept under install.dir/index, inside the temporary install.
		KXmlTools.setFileElement(install.dir + "/service/index-service/conf/server.xml", "/Server/IndexRoot", install.dir + "/index");
		KXmlTools.setFileElement(install.dir + "/service/extractor-service/conf/server.xml", "/Server/Port", String.valueOf(EXTRACTOR_PORT));
		index = IndexServer.start(install.dir + "/service/index-service");
		extractor = ExtractorServer.start(install.dir + "/service/extractor-service");
	}

	/**
	 * Turns the [name, value] pairs the index returns for a path into a map; a repeated name keeps
	 * its last value.
	 */
	private Map<String, String> fields(String path) {
		Map<String, String> m = new HashMap<String, String>();
		for (String[] f : IndexOperation.getFields(IP, INDEX_PORT, path))
			m.put(f[0], f[1]);
		return m;
	}

	// 建立基本索引 sends the info of folders and files; with skip on, a second run leaves them
	@Test
	void makeBasicIndex() throws Exception {
		services();
		run("btnInfo", false);
		assertTrue(run("btnBasicIndex", false).contains("[操作成功] /imextest/a.txt"));
		Map<String, String> a = fields("/imextest/a.txt");
		assertEquals("a.txt", a.get("Tx_Name"));
		assertEquals("2", a.get("Tx_Version"));
		assertEquals("txt", a.get("Tx_FileType"));
		// "hello world" is 11 bytes, hence Do_Size 11.
		assertEquals("11", a.get("Do_Size"));
		// The index holds CreateTime in seconds: the info file's time parsed to milliseconds,
		// divided by 1000.
		assertEquals(String.valueOf(KTimeTools.String2Long(info("/a.txt", "/Info/File/CreateTime")) / 1000), a.get("Dt_CreateTime"));
		// Folders are sent too: /imextest/sub is in the index under its own name.
		assertEquals("sub", fields("/imextest/sub").get("Tx_Name"));
		assertTrue(run("btnBasicIndex", true).contains("[已跳过] /imextest/a.txt"));
	}

	// 建立全文索引 indexes the extracted text; a file with none is reported, an indexed one skipped
	@Test
	void makeFullIndex() throws Exception {
		services();
		// Full-text indexing runs without a prior 建立文件信息; b.doc has no extracted text and is
		// reported rather than failing.
		String out = run("btnFullIndex", true);
		assertTrue(out.contains("[操作成功] /imextest/a.txt") && out.contains("[无文字内容] /imextest/sub/b.doc"), out);
		assertEquals("hello world", fields("/imextest/a.txt").get("Tx_Content"));
		assertTrue(run("btnFullIndex", true).contains("[已跳过] /imextest/a.txt"));
	}

	// 建立分类扩展属性索引 sends each property by its type and the file's categories
	@Test
	void makeCategoryIndex() throws Exception {
		services();
		String a = "/imextest/a.txt";
		// A date-typed property, a value for a.txt and two categories; the finally block removes
		// them even when an assertion fails.
		_DBConn.execute("insert into k_category_props values(?,?)", new Object[] { "ImexDate", "date" });
		_DBConn.execute("insert into k_category_file_props values(?,?,?)", new Object[] { a, "ImexDate", "2012-01-02" });
		_DBConn.execute("insert into k_category_file_cats values(?,?),(?,?)", new Object[] { a, "ImexC1", a, "ImexC2" });
		try {
			assertTrue(run("btnCategoryIndex", false).contains("[操作成功] /imextest/a.txt"));
			Map<String, String> f = fields(a);
			// A date value is sent as seconds: 2012-01-02 parsed with yyyy-MM-dd to milliseconds,
			// then divided by 1000.
			assertEquals(String.valueOf(KTimeTools.String2Long("2012-01-02", "yyyy-MM-dd") / 1000), f.get("ImexDate"));
			// The file's categories arrive as one field, each name in brackets and joined by
			// commas.
			assertEquals("[ImexC1],[ImexC2]", f.get("Tx_Category"));
		} finally {
			_DBConn.execute("delete from k_category_props where Tx_PropertyName=?", new Object[] { "ImexDate" });
			_DBConn.execute("delete from k_category_file_props where Tx_Path=?", new Object[] { a });
			_DBConn.execute("delete from k_category_file_cats where Tx_Path=?", new Object[] { a });
		}
	}

	// recovery before 建立基本索引 sends a path's only backup row too, with the value saved in the file Tx_Value
	// names under the relative IndexRoot, taken from the install folder when the manager starts in bin/
	@Test
	void recoverIndex() throws Exception {
		services();
		// A relative IndexRoot; with user.dir set to install.dir/bin on the next line, the page
		// must resolve it from the install folder.
		KXmlTools.setFileElement(install.dir + "/service/index-service/conf/server.xml", "/Server/IndexRoot", "service/index-service/index");
		System.setProperty("user.dir", Files.createDirectories(install.dir.resolve("bin")).toString());
		// The saved value file lies in RECOVER_INDEX_DATA under that IndexRoot, named as the row's
		// file column says.
		Path saved = install.write("service/index-service/index/RECOVER_INDEX_DATA/ImexB1.txt", "recovered");
		// The backup row's columns are id, path, field name Tx_Memo, type fulltext and the file
		// name ImexB1.txt, followed by three numbers.
		_DBConn.execute("insert into k_index_backdatas values(?,?,?,?,?,?,?,?)", new Object[] { "ImexB1", "/imextest/a.txt", "Tx_Memo", "fulltext", "ImexB1.txt", 1, 2, 1 });
		run("btnInfo", false);
		String out = run("btnBasicIndex", false);
		assertFalse(out.contains("[操作失败]"), out);
		assertEquals("recovered", fields("/imextest/a.txt").get("Tx_Memo"));
		// Once recovered, the saved file is deleted and the path has no backup rows left;
		// executeQuery returns null when no row matches.
		assertFalse(Files.exists(saved));
		assertNull(_DBConn.executeQuery("select * from k_index_backdatas where Tx_Path=?", new Object[] { "/imextest/a.txt" }));
	}
}
