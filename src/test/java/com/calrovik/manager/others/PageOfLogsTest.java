/*
 * Writes three log files with chosen modification times, opens PageOfLogs on that folder and
 * checks its grid, where column 0 holds a checkbox, column 1 the name and column 2 the size. 导出
 * zips the checked files into LOG.ZIP in a folder supplied through kit.answers and reports the
 * path in a dialog; 删除 asks for confirmation, deletes the checked files and relists. clean
 * disposes the "查看日志" window so the next test finds a fresh one.
 */
package com.calrovik.manager.others;

import static com.calrovik.manager.ManagerKit.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.manager.ManagerKit;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** 查看日志: the listing newest first, 导出 of the checked files to LOG.ZIP, 删除. */
class PageOfLogsTest
{
	@RegisterExtension
	final ManagerKit kit = new ManagerKit();
	private Path dir;

	@AfterEach
	void clean()
	{
		Window w = window("查看日志");
		if (w != null)
			w.dispose();
	}

	private KCDatagrid open() throws Exception
	{
		dir = Files.createDirectories(kit.dir.resolve("logs"));
		String[] names = { "a.info", "b.info", "c.info" };
		long now = System.currentTimeMillis();
		for (int i = 0; i < names.length; i++)
		{
			File f = dir.resolve(names[i]).toFile();
			Files.write(f.toPath(), ("日志 " + names[i]).getBytes(StandardCharsets.UTF_8));
			// File i is dated (i + 1) hours back except b.info, dated now: a.info is 1 hour old
			// and c.info 3 hours, so newest first gives b, a, c.
			f.setLastModified(now - (i == 1 ? 0 : (i + 1) * 3600000L));
		}
		KCDatagrid grid = field(new PageOfLogs("测试", dir.toString()), "datagrid");
		assertEquals(3, grid.KC_GetRowCount());
		return grid;
	}

	@Test
	void listsNewestFirstAndExportsChecked() throws Exception
	{
		KCDatagrid grid = open();
		assertArrayEquals(new Object[] { "b.info", "a.info", "c.info" },
				new Object[] { grid.KC_GetValueAt(0, 1), grid.KC_GetValueAt(1, 1), grid.KC_GetValueAt(2, 1) });
		// "日志 b.info" is 13 bytes in UTF-8: two 3-byte characters, one space and six ASCII
		// characters.
		assertEquals("13", grid.KC_GetValueAt(0, 2));

		Path out = Files.createDirectories(dir.resolve("out"));
		// The queued folder becomes the export target, as the message checked below shows.
		kit.answers.add(out.toFile());
		((KCCheckbox) grid.KC_GetValueAt(0, 0)).KC_SetSelected(true);
		((KCCheckbox) grid.KC_GetValueAt(2, 0)).KC_SetSelected(true);
		kit.shown.clear();
		click(window("查看日志"), "导出");
		waitFor("the export", () -> kit.shown.size() > 0);
		assertEquals("操作完毕. 导出文件位于: " + out + "/LOG.ZIP", kit.shown.get(0));
		try (ZipFile zip = new ZipFile(out.resolve("LOG.ZIP").toFile()))
		{
			assertEquals(2, zip.size());
			assertEquals("日志 c.info", new String(zip.getInputStream(zip.getEntry("c.info")).readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(zip.getEntry("b.info") != null);
		}
	}

	@Test
	void deletesCheckedAndRelists() throws Exception
	{
		KCDatagrid grid = open();
		((KCCheckbox) grid.KC_GetValueAt(1, 0)).KC_SetSelected(true);
		kit.shown.clear();
		click(window("查看日志"), "删除");
		waitFor("the relisting", () -> grid.KC_GetRowCount() == 2);
		// The first dialog shown is the confirmation question.
		assertEquals("您确定执行该操作?", kit.shown.get(0));
		assertTrue(!dir.resolve("a.info").toFile().exists() && dir.resolve("b.info").toFile().exists());
	}
}
