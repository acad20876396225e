/*
 * Drives the cluster page through its widgets, reached by name with ManagerKit.field. It checks
 * that server rows are added and removed, that dispatch targets are picked through a dialog, and
 * that the settings are saved to model-cluster.xml and read back by a new page. The one test runs
 * in order: each step depends on the grid state the step before left.
 */
package com.calrovik.manager.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCRadio;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.manager.ManagerKit;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class PageOfClusterTest {
	@RegisterExtension
	final ManagerKit sample = new ManagerKit();

	/**
	 * Fills the four text fields of an add-server dialog built on the page and runs its private
	 * doSave by reflection, so a row reaches the page's grid only if doSave accepts the input; the
	 * frame is then disposed so no window stays open.
	 */
	private static void addServer(PageOfCluster page, String name, String port) throws Exception {
		DialogOfAddClusterServer dialog = new DialogOfAddClusterServer(page);
		((KCText) ManagerKit.field(dialog, "Text_ServerName")).KC_SetText(name);
		((KCText) ManagerKit.field(dialog, "Text_InternalIp")).KC_SetText("localhost");
		((KCText) ManagerKit.field(dialog, "Text_InternalPort")).KC_SetText(port);
		((KCText) ManagerKit.field(dialog, "Text_WebserviceIp")).KC_SetText("localhost");
		ManagerKit.call(dialog, "doSave");
		((com.calrovik.commons.kcomponents.KCFrame) ManagerKit.field(dialog, "frame")).dispose();
	}

	// 集群配置: add and remove servers, pick the dispatch targets, enable load balancing, save, show again
	@Test
	void serversAndLoadBalance() throws Exception {
		PageOfCluster page = new PageOfCluster();
		KCDatagrid grid = ManagerKit.field(page, "Datagrid_ServerList");
		assertEquals(0, grid.KC_GetRowCount());
		// The non-numeric port "x" is rejected, so no row is added and the name s1 can be used
		// again on the next call.
		addServer(page, "s1", "x");
		assertEquals(0, grid.KC_GetRowCount());
		addServer(page, "s1", "9650");
		addServer(page, "s2", "9651");
		addServer(page, "s3", "9652");
		((KCRadio) grid.KC_GetValueAt(1, 0)).KC_SetSelected(true);
		// Row 1, holding s2, was selected above, so deleting leaves s1 and s3 in that order.
		ManagerKit.button(page, "删除服务器").doClick();
		assertEquals(2, grid.KC_GetRowCount());

		((KCSelect) ManagerKit.field(page, "Select_IsDispatchEnabled")).KC_SetSelectedOption("true");
		// Queued before the button below opens the selection dialog; the answer ticks every
		// checkbox in column 0 of that dialog's grid and clicks the first button found, so both
		// remaining servers become targets.
		sample.answers.add((Consumer<JDialog>) d -> {
			KCDatagrid items = ManagerKit.find(d, KCDatagrid.class);
			for (int i = 0; i < items.KC_GetRowCount(); i++)
				((KCCheckbox) items.KC_GetValueAt(i, 0)).KC_SetSelected(true);
			ManagerKit.find(d, KCButton.class).doClick();
		});
		((KCButton) ManagerKit.field(page, "Btn_SelectDispatchRemoteServers")).doClick();
		String targets = ((KCText) ManagerKit.field(page, "Text_DispatchRemoteServers")).KC_GetText();
		assertEquals("s1,s3", targets);

		// a required number missing: nothing is written
		Path file = Path.of(sample.config + "model-cluster.xml");
		// The five level fields are still empty here, so doSave must leave the file text exactly
		// as read.
		String before = Files.readString(file);
		ManagerKit.call(page, "doSave");
		assertEquals(before, Files.readString(file));

		for (String f : new String[] { "easylevel_cpuusagepercent", "easylevel_concurrentsession", "busylevel_cpuusagepercent",
				"busylevel_concurrentsession", "maxconcurrentsession" })
			((KCText) ManagerKit.field(page, "Text_" + f)).KC_SetText("50");
		ManagerKit.call(page, "doSave");
		assertEquals("操作成功", sample.last());

		PageOfCluster again = new PageOfCluster();
		KCDatagrid shown = ManagerKit.field(again, "Datagrid_ServerList");
		assertEquals(2, shown.KC_GetRowCount());
		assertEquals("s3", shown.KC_GetValueAt(1, 1));
		assertEquals("9652", shown.KC_GetValueAt(1, 3));
		assertEquals("30011", shown.KC_GetValueAt(1, 6));
		assertEquals("true", ((KCSelect) ManagerKit.field(again, "Select_IsDispatchEnabled")).KC_GetSelectedOption());
		assertEquals(targets, ((KCText) ManagerKit.field(again, "Text_DispatchRemoteServers")).KC_GetText());
		assertEquals("50", ((KCText) ManagerKit.field(again, "Text_maxconcurrentsession")).KC_GetText());
	}
}
