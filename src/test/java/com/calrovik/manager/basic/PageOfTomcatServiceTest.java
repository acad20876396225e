/*
 * Exercises the Tomcat service page against a fake server, a written startup record and the log
 * folder. The port editor runs in a child JVM because saving ends the process. The running test
 * serves ajax_serverinfo.jsp with a fixed #@#-separated record and checks both the raw values and
 * the numbers the page derives from them. The stopped test writes tomcat-info.xml with no server
 * listening, and the editor test reads server.xml after the child has exited.
 */
package com.calrovik.manager.basic;

import static com.calrovik.manager.ManagerKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelectableLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.manager.ManagerKit;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Tomcat服务: state, the details tables, the startup error, 修改端口号 and 查看日志. */
class PageOfTomcatServiceTest
{
	@RegisterExtension
	static final ManagerKit kit = new ManagerKit();

	/** The first n cells of the grid's row, space separated. */
	private static String cells(KCDatagrid grid, int n)
	{
		// Values are joined with one space and no trailing space, e.g. "10 1 50 90" for four cells
		// of row 0.
		String s = "";
		for (int i = 0; i < n; i++)
			s += (i > 0 ? " " : "") + grid.KC_GetValueAt(0, i);
		return s;
	}

	@Test
	void runningTomcatFillsDetails() throws Exception
	{
		// Sets the port the page is configured with; the fake server below must listen on the same
		// one.
		kit.tomcatPort(9610);
		final StringBuilder asked = new StringBuilder();
		HttpServer tomcat = HttpServer.create(new InetSocketAddress(9610), 0);
		// Only /kass requests are handled: the info page gets the record, and any other path gets
		// 200 with no body (length -1).
		tomcat.createContext("/kass", x -> {
			if (x.getRequestURI().getPath().endsWith("/ajax_serverinfo.jsp"))
			{
				// The request body is kept so the test can check what the page posts.
				asked.append(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				// Memory values are in bytes: 536870912 is 512 MB, 209715200 is 200 MB and
				// 1073741824 is 1024 MB.
				byte[] b = ("version=Apache Tomcat/6.0.35#@#totalMemory=536870912#@#freeMemory=209715200#@#maxMemory=1073741824"
						+ "#@#maxThreads=150#@#currentThreadsBusy=5#@#currentThreadCount=25"
						+ "#@#requestCount=10#@#errorCount=1#@#processingTime=500#@#maxTime=90").getBytes(StandardCharsets.UTF_8);
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
			}
			else
				x.sendResponseHeaders(200, -1);
			x.close();
		});
		tomcat.start();
		try
		{
			PageOfTomcatService page = new PageOfTomcatService();
			KCDatagrid request = field(page, "tableOfRequest");
			KCLabel port = field(page, "tag_Port");
			// the port is shown last, after the tables
			waitFor("the details", () -> port.KC_GetText().length() > 0);
			assertEquals("正在运行", ((KCLabel) field(page, "tag_Status")).KC_GetText());
			assertEquals("9610", port.KC_GetText());
			assertEquals("Apache Tomcat/6.0.35", ((KCLabel) field(page, "tag_Version")).KC_GetText());
			// The page posts the connector thread name built from its port.
			assertEquals("ThreadName=http-9610", asked.toString());
			// Total 512, used 512 - 200 = 312, max 1024, all in MB.
			assertEquals("512 312 1024", cells(field(page, "tableOfJVM"), 3));
			// Busy 5, idle 25 - 5 = 20, max 150.
			assertEquals("5 20 150", cells(field(page, "tableOfThread"), 3));
			// Requests 10, errors 1, average 500 / 10 = 50, max 90.
			assertEquals("10 1 50 90", cells(request, 4));
		}
		finally
		{
			tomcat.stop(0);
		}
	}

	@Test
	void stoppedTomcatShowsStartupError() throws Exception
	{
		kit.tomcatPort(9611);
		// Nothing listens on 9611, so the state is 已停止 and the shown error comes from this record.
		kit.write("tomcat6.0/webapps/kass/_CONFIG/tomcat-info.xml", "<KASS><Startup><Time>1262304000000</Time>"
				+ "<ErrorTitle>数据库连接失败</ErrorTitle><ErrorMessage>Access denied</ErrorMessage></Startup></KASS>");
		PageOfTomcatService page = new PageOfTomcatService();
		KCSelectableLabel error = field(page, "tag_StartupError");
		waitFor("the startup error", () -> error.getText().length() > 0);
		assertEquals("已停止", ((KCLabel) field(page, "tag_Status")).KC_GetText());
		// The expected format is [yyyy-MM-dd HH:mm] title (message). Hour and minute are matched
		// loosely because the epoch milliseconds are shown in local time.
		assertTrue(error.getText().matches("\\[2010-01-01 \\d\\d:\\d\\d\\] 数据库连接失败 \\(Access denied\\)"), error.getText());
	}

	/** 查看日志 opens the log viewer on tomcat6.0/webapps/kass/_LOG. */
	@Test
	void viewLogOpensLogList() throws Exception
	{
		// One file in _LOG gives one row, with its name in column 1.
		kit.write("tomcat6.0/webapps/kass/_LOG/kass.info", "started\r\n");
		PageOfTomcatService page = new PageOfTomcatService();
		click(page, "查看日志");
		waitFor("the log window", () -> window("查看日志") != null);
		Window w = window("查看日志");
		KCDatagrid grid = find(w, KCDatagrid.class);
		waitFor("the log list", () -> grid.KC_GetRowCount() == 1);
		assertEquals("kass.info", grid.KC_GetValueAt(0, 1));
		w.dispose();
	}

	/** 修改端口号 writes the Connector port into server.xml (by a '/' path) and ends the tool. */
	@Test
	void editPortSavesAndExits() throws Exception
	{
		// The child gets the new port as args[0]. Exit 0 means the save itself ended the process,
		// since EditPort's own exits are 3 and 4.
		assertEquals(0, kit.runMain(EditPort.class, Map.of(), "9645"));
		String xml = new String(Files.readAllBytes(kit.dir.resolve("tomcat6.0/conf/server.xml")), StandardCharsets.UTF_8);
		assertTrue(xml.contains("port=\"9645\""), xml);
		// The other port attribute in the file, 8005, must be left as it was.
		assertTrue(xml.contains("port=\"8005\""), xml);
	}

	/** Started in the install folder: opens 修改端口号, enters the port and saves; 4 when no port was shown, 3 when the save did not end the tool. */
	static class EditPort
	{
		public static void main(String[] args) throws Exception
		{
			// This JVM has no extension registered, so it builds its own kit and starts answering
			// before the dialog opens.
			new ManagerKit().startAnswering();
			DialogOfEditPort dialog = new DialogOfEditPort();
			KCText text = field(dialog, "text_1");
			// text_1 holds the current Connector port; anything but digits means none was shown.
			if (!text.KC_GetText().matches("\\d+"))
				System.exit(4);
			text.KC_SetText(args[0]);
			// A null event is passed, and the save runs without reading it.
			dialog.actionPerformed(null);
			System.exit(3);
		}
	}
}
