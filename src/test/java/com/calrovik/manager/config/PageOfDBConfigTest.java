/*
 * Checks the database page against model-database.xml: the driver and URL each database type fills
 * in, a connection test with the current fields, and a save that only goes through after the
 * connection works. The widgets are static fields of PageOfDBConfig, so they are read from the
 * class and are shared by every page built.
 */
package com.calrovik.manager.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCPassword;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.manager.ManagerKit;

import java.awt.event.ActionEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Needs the MariaDB of .ci/db, which the sample model-database.xml names. */
class PageOfDBConfigTest {
	@RegisterExtension
	final ManagerKit sample = new ManagerKit();
	private PageOfDBConfig page;

	@BeforeEach
	void setUp() throws Exception {
		// Building a page before each test gives the shared static widgets the values the page
		// loads, so a test does not start with another test's edits.
		page = new PageOfDBConfig();
	}

	/**
	 * Reads a static field of PageOfDBConfig by name; T is inferred from the assignment, so a
	 * wrong type fails only where the value is used.
	 */
	private static <T> T widget(String name) throws Exception {
		return ManagerKit.field(PageOfDBConfig.class, name);
	}

	/**
	 * Sends an action event whose source is the Save button straight to the page's
	 * actionPerformed.
	 */
	private void pressSave() throws Exception {
		page.actionPerformed(new ActionEvent(widget("Button_Save"), ActionEvent.ACTION_PERFORMED, ""));
	}

	// Picking a type fills its driver and default URL; the saved type keeps the saved URL
	@Test
	void typeDefaults() throws Exception {
		KCSelect type = widget("DbType");
		KCText driver = widget("Text_JDBCDriver");
		KCText url = widget("Text_JDBCUrl");
		String saved = sample.get("model-database.xml", "/Database/JdbcUrl");
		assertEquals("MYSQL", type.KC_GetSelectedOption());
		assertEquals(saved, url.KC_GetText());

		type.KC_SetSelectedOption("POSTGRESQL");
		assertEquals("org.postgresql.Driver", driver.KC_GetText());
		assertEquals("jdbc:postgresql://localhost:5432/kass", url.KC_GetText());
		// Going back to MYSQL shows the saved URL, not a default, because MYSQL is the type stored
		// in the file.
		type.KC_SetSelectedOption("MYSQL");
		assertEquals("com.mysql.jdbc.Driver", driver.KC_GetText());
		assertEquals(saved, url.KC_GetText());
	}

	// 测试数据库连接 connects with the fields as they stand
	@Test
	void testConnection() throws Exception {
		ManagerKit.call(PageOfDBConfig.class, "doTestConnection");
		assertEquals("连接成功", sample.last());
		((KCPassword) widget("Text_Password")).KC_SetPassword("wrong");
		ManagerKit.call(PageOfDBConfig.class, "doTestConnection");
		assertTrue(sample.last().startsWith("连接出错："), sample.last());
	}

	// 保存 writes only after a working connection, then the page shows the file again
	@Test
	void saveAfterConnecting() throws Exception {
		((KCText) widget("MaxConnection")).KC_SetText("30");
		((KCPassword) widget("Text_Password")).KC_SetPassword("wrong");
		// The wrong password stops the save at the connection check, so MaxConnection in the file
		// keeps 20.
		pressSave();
		assertTrue(sample.last().startsWith("连接出错："), sample.last());
		assertEquals("20", sample.get("model-database.xml", "/Database/MaxConnection"));

		((KCText) widget("MaxConnection")).KC_SetText("30");
		((KCSelect) widget("LogQuerySql")).KC_SetSelectedOption("是");
		// MaxConnection is typed again but the password is not, so this save relies on the failed
		// one having put the fields back to the file's values, which the Password check below
		// confirms.
		pressSave();
		assertEquals("操作成功. 重启Tomcat服务后生效", sample.last());
		assertEquals("30", sample.get("model-database.xml", "/Database/MaxConnection"));
		assertEquals("true", sample.get("model-database.xml", "/Database/IsLogQuerySql"));
		// The type is written in lower case, mysql, though the select shows MYSQL.
		assertEquals("mysql", sample.get("model-database.xml", "/Database/DatabaseType"));
		assertEquals("kass", sample.get("model-database.xml", "/Database/Password"));
		assertEquals("30", ((KCText) widget("MaxConnection")).KC_GetText());
		assertEquals("是", ((KCSelect) widget("LogQuerySql")).KC_GetSelectedOption());
	}
}
