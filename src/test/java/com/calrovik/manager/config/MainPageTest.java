/*
 * Builds the 系统配置 page on the sample install and reads back each tab title together with the class
 * of that tab's first component. tabs polls because the tabs are filled by a background thread.
 * The second test removes a module from models.xml to see its tab dropped.
 */
package com.calrovik.manager.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCTabControl;
import com.calrovik.manager.ManagerKit;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class MainPageTest {
	@RegisterExtension
	final ManagerKit sample = new ManagerKit();

	// Builds 系统配置 and waits for its background thread to fill the last tab
	private static List<String> tabs(int count) throws Exception {
		KCTabControl tabs = ManagerKit.find(new MainPage(), KCTabControl.class);
		// Polls up to 500 times 20 ms, i.e. 10 s, until count tabs exist and the last one has
		// content. The count is checked first, so getComponentAt never runs on a tab that does not
		// exist yet. On timeout it returns whatever is there and the assertion shows it.
		for (int i = 0; i < 500 && (tabs.getTabCount() < count || ((KCDiv) tabs.getComponentAt(count - 1)).getComponentCount() == 0); i++)
			Thread.sleep(20);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			titles.add(tabs.getTitleAt(i) + ":" + ((KCDiv) tabs.getComponentAt(i)).getComponent(0).getClass().getSimpleName());
		return titles;
	}

	// Every page opens on the sample install
	@Test
	void allTabs() throws Exception {
		assertEquals(List.of("基本配置:PageOfBasicConfig", "文件存储:PageOfFileStorageConfig", "数据库:PageOfDBConfig", "索引库:PageOfIndex",
				"菜单配置:PageOfMenu", "备份配置:PageOfBackup", "预览配置:PageOfPreview", "打印配置:PageOfPrint", "其他配置:PageOfOther",
				"集群配置:PageOfCluster"), tabs(10));
	}

	// A module missing from models.xml hides its tab
	@Test
	void unregisteredModuleHidesTab() throws Exception {
		Path models = Path.of(sample.config + "models.xml");
		// (?s) lets .* span lines, so the whole PreviewModel block, tags included, is removed.
		Files.writeString(models, Files.readString(models).replaceAll("(?s)<PreviewModel>.*</PreviewModel>", ""));
		List<String> titles = tabs(9);
		// 预览配置 was at index 6; without it, 打印配置 moves up from 7.
		assertEquals("打印配置:PageOfPrint", titles.get(6));
		assertEquals(9, titles.size());
	}
}
