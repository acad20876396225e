/*
 * Drives the manager's index-query, index-clear and extractor-test dialogs against index and
 * extractor servers that are started once on the kit's install directory. startServices writes
 * ports into three XML files and then starts both servers. The send and index helpers reach the
 * servers directly, either to set up data or to check what a dialog changed. All tests share one
 * index server, so each test uses its own path prefix. indexRulesOfTheService restarts that server
 * and stores the new acceptor in the static field, which stopServices then disposes.
 */
package com.calrovik.manager.basic;

import static com.calrovik.manager.ManagerKit.field;
import static org.junit.jupiter.api.Assertions.*;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.ManagerKit;
import com.calrovik.stubs.extractorservice.ExtractorServer;
import com.calrovik.stubs.indexservice.IndexServer;

import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.swing.SwingUtilities;

import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * 查询索引库, 清理索引 and 测试提取文字 through the dialogs, against the index and extractor
 * services started on a copy of the sample install (ports 9520, 9521). Message boxes are answered
 * "yes" by the kit, which keeps their texts.
 */
class IndexServiceJobsTest {

	/**
	 * The tests use the kit's dir, its reflective field lookup and its list of message-box texts
	 * (shown).
	 */
	@RegisterExtension
	static final ManagerKit kit = new ManagerKit();
	static Path install;
	static NioSocketAcceptor index, extractor;

	@BeforeAll
	static void startServices() throws Exception {
		install = kit.dir;
		KXmlTools.setFileElement(install + "/service/index-service/conf/server.xml", "/Server/Port", "9520");
		KXmlTools.setFileElement(install + "/service/extractor-service/conf/server.xml", "/Server/Port", "9521");
		// The manager side reads the index port from model-index.xml, so this must match the index
		// server's own server.xml port.
		KXmlTools.setFileElement(install + "/tomcat6.0/webapps/kass/_CONFIG/model-index.xml", "/Index/ServerPort", "9520");
		index = IndexServer.start(install + "/service/index-service");
		extractor = ExtractorServer.start(install + "/service/extractor-service");
	}

	@AfterAll
	static void stopServices() throws Exception {
		// MINA's dispose(true) waits for the acceptor to finish shutting down; windows the dialogs
		// left open are then disposed.
		index.dispose(true);
		extractor.dispose(true);
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	static Object send(int port, Object request) throws Exception {
		// Every request gets a 10000 ms timeout; the answer object is returned as sent, and null
		// counts as success for updates.
		return KMinaClient.execute("127.0.0.1", port, request, 10000);
	}

	static Object index(String command, Object... args) throws Exception {
		// The varargs arrive as one Object[], so index("getDocumentNumber") sends
		// {"getDocumentNumber", {}}.
		return send(9520, new Object[] { command, args });
	}

	@Test
	void queryShowsTheFieldsOfAnIndexedPath() throws Exception {
		// Each field is a {type, name, value} triple; updateIndex answers null when it is
		// accepted.
		assertNull(index("updateIndex", "Tx_Path", "/查询/a.txt",
				new String[][] { { "char", "Tx_Name", "a.txt" }, { "int", "Do_Size", "12" } }));
		DialogOfIndexQuery dialog = new DialogOfIndexQuery();
		KCText path = field(dialog, "text_path");
		KCButton query = field(dialog, "button_query");
		KCDatagrid grid = field(dialog, "datagrid");

		path.KC_SetText("/查询/a.txt");
		query.doClick();
		// Three rows: row 0 holds the path field (getFields puts Tx_Path first, see
		// indexRulesOfTheService), and rows 1 and 2 hold Tx_Name and Do_Size in the order given.
		assertEquals(3, grid.KC_GetRowCount());
		assertEquals("Tx_Name", grid.KC_GetValueAt(1, 0));
		assertEquals("a.txt", grid.KC_GetValueAt(1, 1));
		assertEquals("12", grid.KC_GetValueAt(2, 1));

		// a path with no index: the grid is emptied and the button works again
		path.KC_SetText("/查询/none.txt");
		query.doClick();
		assertEquals(0, grid.KC_GetRowCount());
		assertTrue(kit.shown.contains("找不到相关的索引信息"));
		assertTrue(query.isEnabled());
	}

	@Test
	void clearRemovesTheIndexOfFilesNoLongerStored() throws Exception {
		Path kfs = install.resolve("kfs");
		// Only keep.txt gets a stored file under the partition written to model-kfs.xml, so
		// gone.txt is the one index entry without a file.
		Files.createDirectories(kfs.resolve("contents/publicfile/清理"));
		Files.writeString(kfs.resolve("contents/publicfile/清理/keep.txt"), "x");
		Files.writeString(install.resolve("tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml"),
				"<KFS><PartionTable><P1><MountPoint>/</MountPoint><PhysicalLocation>" + kfs
						+ "</PhysicalLocation></P1></PartionTable></KFS>");
		String[][] name = { { "char", "Tx_Name", "x" } };
		index("updateIndex", "Tx_Path", "/清理/keep.txt", name);
		index("updateIndex", "Tx_Path", "/清理/gone.txt", name);

		DialogOfIndexClear dialog = new DialogOfIndexClear();
		((KCButton) field(dialog, "button_clear")).doClick();
		((Thread) field(dialog, "ClearThread")).join(20000);
		// The clear work runs on the dialog's ClearThread, which is joined for up to 20 s above
		// before the index is checked.
		assertNotNull(index("getFields", "Tx_Path", "/清理/keep.txt"));
		assertNull(index("getFields", "Tx_Path", "/清理/gone.txt"));
		String console = ((KCTextarea) field(dialog, "console")).KC_GetText();
		// The console prefixes each removed path with ':', so the kept path must not appear in
		// that form.
		assertTrue(console.contains(":/清理/gone.txt") && !console.contains(":/清理/keep.txt"), console);
		assertTrue(console.contains("无效索引清理操作完毕"), console);
	}

	@Test
	void extractorTestShowsTheTextOfTheFile() throws Exception {
		Path txt = install.resolve("提取.txt");
		Files.writeString(txt, "提取文字\r\n第二行");
		DialogOfExtractorTest dialog = new DialogOfExtractorTest();
		((KCText) field(dialog, "Tx_path")).KC_SetText(txt.toString());
		KCButton button = field(dialog, "Button_Exquery");
		button.doClick();
		// Extraction finishes after doClick returns; the button is enabled again only once the
		// answer has arrived.
		ManagerKit.waitFor("the answer", button::isEnabled);
		// The CRLF line break reaches the text area unchanged.
		assertEquals("提取文字\r\n第二行", ((KCTextarea) field(dialog, "body")).KC_GetText());
		assertTrue(kit.shown.contains("操作完毕"));

		// GBK text is read too; a type not under /Server/Extractors gives ""
		Files.write(txt, "中文内容".getBytes("GBK"));
		// A bare path string sent to the extractor port returns the extracted text itself.
		assertEquals("中文内容", send(9521, txt.toString()));
		Path pdf = Files.writeString(install.resolve("a.pdf"), "%PDF");
		assertEquals("", send(9521, pdf.toString()));
	}

	@Test
	void extractorTestLeavesTheWindowFreeWhileTheServiceWorks() throws Exception {
		String conf = install + "/service/extractor-service/conf/server.xml";
		DialogOfExtractorTest dialog = new DialogOfExtractorTest();
		((KCText) field(dialog, "Tx_path")).KC_SetText(Files.writeString(install.resolve("忙.txt"), "x").toString());
		KCButton button = field(dialog, "Button_Exquery");
		// a service that has taken the request and not answered yet
		try (ServerSocket busy = new ServerSocket(9522)) {
			// The dialog takes the extractor port from this file, and the plain ServerSocket
			// accepts the connection but never replies.
			KXmlTools.setFileElement(conf, "/Server/Port", "9522");
			// The click runs on the event thread, so finishing within 5 s shows the request does
			// not block that thread; the button stays disabled while it waits.
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> SwingUtilities.invokeAndWait(button::doClick));
			assertFalse(button.isEnabled());
		} finally {
			// Try-with-resources has already closed the busy socket by this point; restoring 9521
			// lets later tests reach the real extractor.
			KXmlTools.setFileElement(conf, "/Server/Port", "9521");
		}
		// the service gone, the dialog takes the next file
		ManagerKit.waitFor("the button", button::isEnabled);
	}

	@Test
	void indexRulesOfTheService() throws Exception {
		// a field of an unknown type is refused with the text that IndexOperation.updateIndex throws
		assertEquals("索引字段不正确: [number, Tx_X, 1]", index("updateIndex", "Tx_Path", "/规则/a.txt", new String[][] { { "number", "Tx_X", "1" } }));
		// A refused update stores nothing for the path.
		assertNull(index("getFields", "Tx_Path", "/规则/a.txt"));

		// a later update adds fields and replaces values
		index("updateIndex", "Tx_Path", "/规则/a.txt", new String[][] { { "char", "Tx_Name", "a" } });
		assertEquals(Boolean.FALSE, index("isExistField", "Tx_Path", "/规则/a.txt", "Tx_Content"));
		index("updateIndex", "Tx_Path", "/规则/a.txt", new String[][] { { "fulltext", "Tx_Content", "正文" }, { "char", "Tx_Name", "b" } });
		assertEquals(Boolean.TRUE, index("isExistField", "Tx_Path", "/规则/a.txt", "Tx_Content"));
		// Tx_Name keeps its position with the new value, and Tx_Content is appended after it.
		assertArrayEquals(new String[][] { { "Tx_Path", "/规则/a.txt" }, { "Tx_Name", "b" }, { "Tx_Content", "正文" } },
				(String[][]) index("getFields", "Tx_Path", "/规则/a.txt"));

		// a removed document leaves its number empty; the documents outlive a restart
		int n = (Integer) index("getDocumentNumber");
		// An empty field array still creates a document: b.txt gets number n and c.txt gets n+1.
		index("updateIndex", "Tx_Path", "/规则/b.txt", new String[0][]);
		index("updateIndex", "Tx_Path", "/规则/c.txt", new String[0][]);
		assertNull(index("removeIndex", "Tx_Path", "/规则/b.txt"));
		// Removing b.txt does not lower the count, which stays at n + 2.
		assertEquals(n + 2, index("getDocumentNumber"));
		// The static field is reassigned so that stopServices disposes the restarted acceptor.
		index.dispose(true);
		index = IndexServer.start(install + "/service/index-service");
		assertArrayEquals(new String[][] { { String.valueOf(n + 1), "/规则/c.txt" } },
				(String[][]) index("getDocumentFieldValues", "Tx_Path", n, n + 2));
		// Only the removed b.txt lies in this range, so the answer is null rather than an empty
		// array.
		assertNull(index("getDocumentFieldValues", "Tx_Path", n, n + 1));
	}
}
