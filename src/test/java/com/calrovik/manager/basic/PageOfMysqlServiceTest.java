/*
 * Checks the MySQL service page and the SQL dialog against the database configured in the sample
 * install. The state test points model-database.xml at an unused port and then restores it. The
 * JDBC test queries through _DBConn directly. The SQL test drives the dialog with a synthetic
 * ActionEvent and reads whatever component the dialog puts into its body.
 */
package com.calrovik.manager.basic;

import static com.calrovik.manager.ManagerKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.manager.ManagerKit;
import com.calrovik.manager.utils._DBConn;

import java.awt.event.ActionEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Mysql服务 against the MariaDB of .ci/db: state, the JDBC details and 执行SQL语句. */
class PageOfMysqlServiceTest
{
	@RegisterExtension
	static final ManagerKit kit = new ManagerKit();

	@Test
	void stateFollowsTheConfiguredDatabase() throws Exception
	{
		PageOfMysqlService page = new PageOfMysqlService();
		KCLabel status = field(page, "tag_Status");
		// The first state is filled asynchronously, hence the poll. By contrast, the label is
		// checked right after refreshInfos returns.
		waitFor("the state", () -> status.KC_GetText().length() > 0);
		assertEquals("正在运行", status.KC_GetText());

		Path xml = kit.dir.resolve("tomcat6.0/webapps/kass/_CONFIG/model-database.xml");
		String s = new String(Files.readAllBytes(xml), StandardCharsets.UTF_8);
		// Only the port in the connection address changes, from 3306 to 9620, so the page's check
		// fails and the state must flip to 已停止.
		Files.write(xml, s.replace("127.0.0.1:3306", "127.0.0.1:9620").getBytes(StandardCharsets.UTF_8));
		try
		{
			page.refreshInfos();
			assertEquals("已停止", status.KC_GetText());
		}
		finally
		{
			// The original file is written back even when the assertion fails, so later tests in
			// the class still reach the database.
			Files.write(xml, s.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The connection table's max_connections comes over JDBC from show variables. */
	@Test
	void variablesComeOverJdbc() throws Exception
	{
		String max = null;
		// Each row is a String[] of name and value; the loop keeps the value of the last row named
		// max_connections.
		for (String[] row : _DBConn.executeQuery("show variables", new Object[] {}))
			if (row[0].equals("max_connections"))
				max = row[1];
		assertNotNull(max);
		// A query that matches nothing returns null, not an empty result.
		assertEquals(null, _DBConn.executeQuery("select Pk_Id from k_user_list where Pk_Id = ?", new Object[] { "no such id" }));
	}

	@Test
	void executeSqlShowsCountAndRows() throws Exception
	{
		DialogOfExecuteSQL dialog = new DialogOfExecuteSQL();
		KCTextarea sql = field(dialog, "Text_CmdSql");
		KCDiv body = field(dialog, "body");
		// One event, whose source is the Button_Exquery component, is reused for every run.
		ActionEvent click = new ActionEvent(field(dialog, "Button_Exquery"), 0, "");
		try
		{
			sql.KC_SetText("insert into k_user_list(Pk_Id, Pk_UserId, I_Type) values('test-sql-1', '测试用户', 1)");
			dialog.actionPerformed(click);
			// A statement that changes rows puts a text area holding the affected count into body.
			assertEquals("命令执行成功, 受影响的记录数为:1", find(body, KCTextarea.class).KC_GetText());

			sql.KC_SetText("select Pk_UserId, I_Type from k_user_list where Pk_Id = 'test-sql-1'");
			dialog.actionPerformed(click);
			// A query puts a grid into body instead; its values come back as strings, so I_Type 1
			// reads as "1".
			KCDatagrid grid = find(body, KCDatagrid.class);
			assertEquals(1, grid.KC_GetRowCount());
			assertEquals("测试用户", grid.KC_GetValueAt(0, 0));
			assertEquals("1", grid.KC_GetValueAt(0, 1));
		}
		finally
		{
			// The inserted row is deleted by its id even on failure, and the dialog's window is
			// disposed.
			_DBConn.execute("delete from k_user_list where Pk_Id = ?", new Object[] { "test-sql-1" });
			((java.awt.Window) field(dialog, "frame")).dispose();
		}
	}
}
