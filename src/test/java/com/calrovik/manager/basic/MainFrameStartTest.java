/*
 * Runs the whole tool in a separate JVM through Start and checks its exit code and the management
 * log it writes. The test serves a fake Tomcat on 9640, opens plain listening sockets on 9641 and
 * 9642, and leaves 9643 closed. It keeps them open only while the child runs, so the status rows
 * reflect exactly those ports. Start polls the live window for its tabs and rows and turns the
 * comparison into exit code 0 or 1.
 */
package com.calrovik.manager.basic;

import static com.calrovik.manager.ManagerKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCTabControl;
import com.calrovik.manager.ManagerKit;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The tool started from its install folder: the window, its tabs and the 系统状态 rows from live checks. */
class MainFrameStartTest
{
	@RegisterExtension
	static final ManagerKit kit = new ManagerKit().ports(9640, 9641, 9642, 9643);

	@Test
	void startShowsTabsAndLiveRows() throws Exception
	{
		HttpServer tomcat = tomcat(9640);
		try (ServerSocket index = new ServerSocket(9641); ServerSocket extractor = new ServerSocket(9642))
		{
			assertEquals(0, kit.runMain(Start.class, Map.of()));
		}
		finally
		{
			tomcat.stop(0);
		}
		// The log is read only after the child has exited and the sockets and fake Tomcat are
		// gone; it must hold the entry written when the tool starts.
		String log = new String(Files.readAllBytes(kit.dir.resolve("tomcat6.0/webapps/kass/_LOG/Manage_Log/manage.info")), StandardCharsets.UTF_8);
		assertTrue(log.contains("启动管理工具"), log);
	}

	/** Starts the tool as the README does and ends with 0 once the window shows the expected tabs and rows. */
	static class Start
	{
		private static String text(PageOfStatus page, String label)
		{
			return ((KCLabel) field(page, label)).KC_GetText();
		}

		public static void main(String[] args) throws Exception
		{
			com.garnonex.app.MainFrame.main(args);
			waitFor("the window", () -> window("系统管理中心") != null);
			Window w = window("系统管理中心");
			KCTabControl tabs = find(w, KCTabControl.class);
			// The tab count and the status page appear separately, so both are polled before
			// either is used.
			waitFor("the tabs", () -> tabs.getTabCount() == 6 && find(w, PageOfStatus.class) != null);
			PageOfStatus page = find(w, PageOfStatus.class);
			// labelTranslate is treated as the row filled last; once it has text, all five rows
			// are read together.
			waitFor("the rows", () -> text(page, "labelTranslate").length() > 0);
			String rows = text(page, "labelTomcat") + " " + text(page, "labelMysql") + " " + text(page, "labelIndex") + " "
					+ text(page, "labelExtract") + " " + text(page, "labelTranslate");
			String titles = "";
			for (int i = 0; i < tabs.getTabCount(); i++)
				titles += tabs.getTitleAt(i) + " ";
			// Printed to stderr so that a failing exit code can be traced to the actual titles and
			// rows.
			System.err.println(titles + "/ " + rows);
			// Each title is followed by one space, so the expected titles string ends with a space
			// while the rows string does not.
			System.exit(("系统状态 Tomcat服务 Mysql服务 索引服务 提取文字服务 文件转换服务 ".equals(titles)
					&& "正在运行 正在运行 正在运行 正在运行 已停止".equals(rows)) ? 0 : 1);
		}
	}
}
