/*
 * Drives the status page against ports 9600 to 9603, partly in this JVM and, for the home-page
 * button, in a child JVM with a fake browser. The first test serves Tomcat on 9600 and opens
 * sockets only on 9601 and 9603, so the extractor row stays stopped. It then stops Tomcat and
 * presses the refresh button to see that row change. The second test rewrites the Connector in
 * server.xml and captures the URL the button hands to the browser.
 */
package com.calrovik.manager.basic;

import static com.calrovik.manager.ManagerKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.manager.ManagerKit;

import com.sun.net.httpserver.HttpServer;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** 系统状态: the state rows from live checks, 刷新系统状态 and 访问主页. */
class PageOfStatusTest
{
	@RegisterExtension
	static final ManagerKit kit = new ManagerKit().ports(9600, 9601, 9602, 9603);

	private static String text(PageOfStatus page, String label)
	{
		return ((KCLabel) field(page, label)).KC_GetText();
	}

	@Test
	void rowsShowLiveStateAndRefresh() throws Exception
	{
		HttpServer tomcat = tomcat(9600);
		try (ServerSocket index = new ServerSocket(9601); ServerSocket transform = new ServerSocket(9603))
		{
			PageOfStatus page = new PageOfStatus();
			// The rows are filled after the constructor returns, so both conditions are polled;
			// the Tomcat row is checked first and the transform row marks the end of the pass.
			waitFor("the first check", () -> "正在运行".equals(text(page, "labelTomcat")) && text(page, "labelTranslate").length() > 0);
			assertEquals("正在运行", text(page, "labelMysql"));
			assertEquals("正在运行", text(page, "labelIndex"));
			// 9602 is the one port left closed.
			assertEquals("已停止", text(page, "labelExtract"));
			assertEquals("正在运行", text(page, "labelTranslate"));

			tomcat.stop(0);
			// Earlier messages are cleared so that the wait below only sees the 操作完毕 from this
			// refresh.
			kit.shown.clear();
			page.actionPerformed(new ActionEvent(field(page, "buttonRefresh"), 0, ""));
			waitFor("操作完毕", () -> kit.shown.contains("操作完毕"));
			assertEquals("已停止", text(page, "labelTomcat"));
		}
		finally
		{
			tomcat.stop(0);
		}
	}

	/** 访问主页 opens http://<Connector address or this host>:<Connector port> with the first browser found. */
	@Test
	void homePageOpensConnectorUrl() throws Exception
	{
		Path xml = kit.dir.resolve("tomcat6.0/conf/server.xml");
		Files.write(xml, new String(Files.readAllBytes(xml), StandardCharsets.UTF_8)
				.replace("<Connector ", "<Connector address=\"127.0.0.2\" ").getBytes(StandardCharsets.UTF_8));
		Path bin = Files.createDirectories(kit.dir.resolve("fakebin"));
		File url = bin.resolve("url.txt").toFile();
		Path firefox = bin.resolve("firefox");
		// A shell script named like a browser writes its first argument, the URL, into url.txt.
		Files.write(firefox, ("#!/bin/sh\necho \"$1\" > " + url + "\n").getBytes(StandardCharsets.UTF_8));
		firefox.toFile().setExecutable(true);
		// The fake bin folder comes first on PATH, so the tool finds the script before any real
		// browser.
		assertEquals(0, kit.runMain(OpenHomePage.class, Map.of("PATH", bin + ":" + System.getenv("PATH"))));
		// The child exits right after the click and the script may still be writing, so the file
		// is polled.
		waitFor("the browser", () -> url.length() > 0);
		assertEquals("http://127.0.0.2:9600", new String(Files.readAllBytes(url.toPath()), StandardCharsets.UTF_8).trim());
	}

	/** Started in the install folder: presses 访问主页 and ends. */
	static class OpenHomePage
	{
		public static void main(String[] args) throws Exception
		{
			PageOfStatus page = new PageOfStatus();
			page.actionPerformed(new ActionEvent(field(page, "buttonGotoIndex"), 0, ""));
			System.exit(0);
		}
	}
}
