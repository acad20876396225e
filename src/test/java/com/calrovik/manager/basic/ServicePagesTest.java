/*
 * Checks the index, extractor and transform service pages from their service ports and log files.
 * Each running test configures a port, writes a log and holds a ServerSocket on that port while
 * the page is built. It then polls the log area, which is filled after construction. The extractor
 * test leaves its port closed. The plugin test writes installers into the _PLUGIN folder and reads
 * the list window opened by 安装插件.
 */
package com.calrovik.manager.basic;

import static com.calrovik.manager.ManagerKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.manager.ManagerKit;

import java.awt.Window;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** 索引服务, 提取文字服务 and 文件转换服务: state from the service port, the log tail, 安装插件. */
class ServicePagesTest
{
	@RegisterExtension
	static final ManagerKit kit = new ManagerKit();

	private static String status(Object page)
	{
		// These pages name the label tag_status, unlike tag_Status on the Tomcat and MySQL pages.
		return ((KCLabel) field(page, "tag_status")).KC_GetText();
	}

	@Test
	void indexServiceRunningWithLogTail() throws Exception
	{
		kit.servicePort("index", 9630);
		StringBuilder log = new StringBuilder();
		// Each line is "索引 " plus the number and CRLF: 2000 lines and 16890 characters in all,
		// well over the 10000 allowed below.
		for (int i = 0; i < 2000; i++)
			log.append("索引 ").append(i).append("\r\n");
		kit.write("service/index-service/logs/index.info", log.toString());
		try (ServerSocket service = new ServerSocket(9630))
		{
			PageOfIndexService page = new PageOfIndexService();
			KCTextarea infos = field(page, "textarea_infos");
			waitFor("the log", () -> infos.KC_GetText().length() > 0);
			assertEquals("正在运行", status(page));
			String text = infos.KC_GetText();
			// The last line ends the text without its line break.
			assertTrue(text.endsWith("\r\n索引 1999"), text);
			// Starting with "索引 " and staying under 10000 characters shows that only a tail is
			// kept, cut at a line start.
			assertTrue(text.startsWith("索引 ") && text.length() < 10000, text);
		}
	}

	@Test
	void extractorServiceStoppedWithoutLog() throws Exception
	{
		// The port comes from this file rather than from servicePort; nothing listens on 9631.
		kit.write("service/extractor-service/conf/server.xml",
				"<Server><Port>9631</Port><Extractors><pdf>x</pdf><doc>y</doc></Extractors></Server>");
		PageOfExtractorService page = new PageOfExtractorService();
		waitFor("the state", () -> status(page).length() > 0);
		assertEquals("已停止", status(page));
		assertEquals("", ((KCTextarea) field(page, "textarea_infos")).KC_GetText());
		// The first text area found is the description, which lists the element names under
		// Extractors joined by commas.
		String description = ((KCTextarea) find(page, KCTextarea.class)).KC_GetText();
		assertTrue(description.contains("支持全文本搜索的文件类型有: pdf,doc."), description);
	}

	@Test
	void transformServiceRunningWithLogTail() throws Exception
	{
		kit.servicePort("transform", 9632);
		kit.write("service/transform-service/logs/transform.info", "启动\r\n转换 a.doc\r\n转换 b.xls\r\n");
		try (ServerSocket service = new ServerSocket(9632))
		{
			PageOfTransformService page = new PageOfTransformService();
			KCTextarea infos = field(page, "textarea_infos");
			waitFor("the log", () -> infos.KC_GetText().length() > 0);
			assertEquals("正在运行", status(page));
			// The expected text keeps the last two of the three lines and drops the trailing CRLF.
			assertEquals("转换 a.doc\r\n转换 b.xls", infos.KC_GetText());
		}
	}

	/** 安装插件 lists the installers in service/transform-service/lib/_PLUGIN. */
	@Test
	void pluginListShowsPluginFolder() throws Exception
	{
		kit.write("service/transform-service/lib/_PLUGIN/office-setup.exe", "x");
		kit.write("service/transform-service/lib/_PLUGIN/gs-setup.msi", "x");
		PageOfTransformService page = new PageOfTransformService();
		click(page, "安装插件");
		waitFor("the plugin list", () -> window("插件列表") != null);
		Window w = window("插件列表");
		KCDatagrid grid = find(w, KCDatagrid.class);
		waitFor("the rows", () -> grid.KC_GetRowCount() == 2);
		// Column 1 holds KCLabel components rather than strings. The two names are only checked
		// for presence, so the test does not depend on their order.
		String names = ((KCLabel) grid.KC_GetValueAt(0, 1)).KC_GetText() + "," + ((KCLabel) grid.KC_GetValueAt(1, 1)).KC_GetText();
		assertTrue(names.contains("office-setup.exe") && names.contains("gs-setup.msi"), names);
		w.dispose();
	}
}
