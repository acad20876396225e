/*
 * Imports group, role and user CSV files through PageOfUser's buttons, exports them back to new
 * files and compares the lines, then checks the help dialog. run writes the file path into the
 * page's text field, clears the static Console, clicks and waits for an end message either in the
 * Console or as the last dialog. names lists every user id the tests may create; setUp adds the
 * Groups and Roles roots only when they do not yet exist, so tearDown deletes from all five TABLES
 * only rows this test could have made.
 */
package com.calrovik.manager.imexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.manager.ManagerKit;
import com.calrovik.manager.utils._DBConn;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

// 用户导入/导出 through the page's buttons, against MariaDB
class PageOfUserTest {
	/**
	 * Kept mutable because setUp may append the two roots.
	 */
	private final List<String> names = new ArrayList<String>(Arrays.asList("ImexG1", "ImexG2", "ImexR1", "ImexU1", "ImexU3"));
	private static final String[] TABLES = { "k_user_list", "k_user_prop", "k_auth_user", "k_user_group_tree", "k_user_role_tree" };
	@RegisterExtension
	final ManagerKit install = new ManagerKit();
	private PageOfUser page;

	@BeforeEach
	void setUp() throws Exception {
		// A root that already existed is left out of names and therefore survives tearDown.
		for (String root : new String[] { "Groups", "Roles" })
			if (_DBConn.executeQuery("select * from k_user_list where Pk_UserId=?", new Object[] { root }) == null)
				names.add(root);
		page = new PageOfUser();
	}

	@AfterEach
	void tearDown() throws Exception {
		for (String table : TABLES)
			for (String name : names)
				_DBConn.execute("delete from " + table + " where Pk_UserId=?", new Object[] { name });
	}

	/**
	 * The end text is matched in the Console or against the last dialog, because some outcomes,
	 * such as "文件已存在, 请重新输入文件位置", are shown as a dialog. The Console is split on "\r\n" into
	 * lines.
	 */
	private List<String> run(String button, String text, String csv, String end) throws Exception {
		KCText field = ManagerKit.field(PageOfUser.class, text);
		field.KC_SetText(install.dir + "/" + csv);
		PageOfUser.Console.KC_SetText("");
		KCButton b = ManagerKit.field(PageOfUser.class, button);
		page.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ""));
		ManagerKit.waitFor(end, () -> PageOfUser.Console.KC_GetText().contains(end) || install.last().equals(end));
		return Arrays.asList(PageOfUser.Console.KC_GetText().split("\r\n"));
	}

	/**
	 * Exported files are read back split on "\r\n", the same line ending the input files use.
	 */
	private List<String> csv(String name) throws Exception {
		return Arrays.asList(Files.readString(install.dir.resolve(name)).split("\r\n"));
	}

	// groups, roles and users (the help's row with empty lists included) come back out as they went in
	@Test
	void csvRoundTrip() throws Exception {
		// ImexX names a parent Nobody that does not exist: the import reports "[上级组不存在] Nobody"
		// and ImexX is never created, as checked further down.
		install.write("in/Group.csv", "组名称,上级组名称\r\nGroups,\r\nImexG1,Groups\r\nImexG2,ImexG1\r\nImexX,Nobody\r\n");
		install.write("in/Role.csv", "角色名称,上级角色名称\r\nRoles,\r\nImexR1,Roles\r\n");
		install.write("in/User.csv", "用户名,姓名,电子邮箱,电话,上级组列表,上级角色列表\r\n"
				+ "ImexU1,Tom,tom@demo.com,888,ImexG2,ImexR1\r\nImexU3,ImexU3,,,,\r\n");
		assertTrue(run("Button_GroupImport", "Text_GroupFilePath", "in/Group.csv", "操作完毕.").contains("[上级组不存在] Nobody"));
		run("Button_RoleImport", "Text_RoleFilePath", "in/Role.csv", "操作完毕.");
		List<String> users = run("Button_UserImport", "Text_UserFilePath", "in/User.csv", "操作完毕.");
		assertTrue(users.contains("[创建用户] ImexU3"), users.toString());
		assertEquals("1B0C2L2PlpHlcYnY0EgItt==", _DBConn.executeQuery("select Tx_Password from k_auth_user where Pk_UserId=?", new Object[] { "ImexU1" })[0][0]);

		run("Button_GroupExport", "Text_GroupFilePath", "Group.csv", "操作完毕.");
		// Role export ends on "角色导出完毕." rather than "操作完毕.", so the wait text differs.
		run("Button_RoleExport", "Text_RoleFilePath", "Role.csv", "角色导出完毕.");
		run("Button_UserExport", "Text_UserFilePath", "User.csv", "操作完毕.");
		assertTrue(csv("Group.csv").containsAll(Arrays.asList("组名称,上级组名称", "Groups,", "ImexG1,Groups", "ImexG2,ImexG1")));
		assertTrue(csv("Role.csv").containsAll(Arrays.asList("角色名称,上级角色名称", "Roles,", "ImexR1,Roles")));
		assertTrue(csv("User.csv").containsAll(Arrays.asList("用户名,姓名,电子邮箱,电话,上级组列表,上级角色列表",
				"ImexU1,Tom,tom@demo.com,888,ImexG2,ImexR1", "ImexU3,ImexU3,,,,")), csv("User.csv").toString());
		assertNull(_DBConn.executeQuery("select * from k_user_list where Pk_UserId=?", new Object[] { "ImexX" }));

		// A second export onto the existing Group.csv is refused with that message.
		run("Button_GroupExport", "Text_GroupFilePath", "Group.csv", "文件已存在, 请重新输入文件位置");
	}

	// 帮助 describes the three CSV files
	@Test
	void help() throws Exception {
		page.actionPerformed(new ActionEvent(ManagerKit.field(PageOfUser.class, "Button_Help"), ActionEvent.ACTION_PERFORMED, ""));
		// The help opens as a dialog whose text includes the sample user file.
		ManagerKit.waitFor("the help", () -> install.last().contains("用户结构文件样例"));
		assertTrue(install.last().contains("User3,User3,,,,"));
	}
}
