/*
 * Builds the configuration screen as a single tab control filling the panel. Five tabs are always
 * added first. The backup, preview and print tabs follow only when _Global.isInvalidModel does not
 * report their model as invalid. An "other" tab is always added, and a cluster tab is added last
 * on the same condition as the other optional tabs.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCTabControl;
import com.calrovik.manager.utils._Global;

/**
 * Configuration root: one tab control whose pages are filled before the constructor returns.
 */
public class MainPage extends KCDiv {

	public MainPage() {
		final KCTabControl tabcontrol = new KCTabControl();
		KC_Add(tabcontrol, "-2");

		// The pages are built on the calling thread, so they are complete before the page is shown.
		new Thread() {
			public void run() {
				// pageIndex counts only the tabs actually created, and each KC_GetPage call must
				// follow its KC_NewPage. With backup and preview disabled, print becomes index 5,
				// other 6 and cluster 7.
				int pageIndex = 0;
				{
					tabcontrol.KC_NewPage("基本配置");
					{
						KCDiv page = tabcontrol.KC_GetPage(pageIndex++);
						page.KC_Add(new PageOfBasicConfig(), "-2");
					}
				}

				{
					tabcontrol.KC_NewPage("文件存储");
					{
						KCDiv page = tabcontrol.KC_GetPage(pageIndex++);
						page.KC_Add(new PageOfFileStorageConfig(), "-2");
					}
				}

				{
					tabcontrol.KC_NewPage("数据库");
					{
						KCDiv page = tabcontrol.KC_GetPage(pageIndex++);
						page.KC_Add(new PageOfDBConfig(), "-2");
					}
				}

				{
					tabcontrol.KC_NewPage("索引库");
					{
						KCDiv page = tabcontrol.KC_GetPage(pageIndex++);
						page.KC_Add(new PageOfIndex(), "-2");
					}
				}

				{
					tabcontrol.KC_NewPage("菜单配置");
					{
						KCDiv page = tabcontrol.KC_GetPage(pageIndex++);
						page.KC_Add(new PageOfMenu(), "-2");
					}
				}

				// When a model name is reported invalid, its tab is skipped entirely, including
				// construction of its page object.
				if (!_Global.isInvalidModel("BackupModel")) {
					tabcontrol.KC_NewPage("备份配置");
					{
						KCDiv page = tabcontrol.KC_GetPage(pageIndex++);
						page.KC_Add(new PageOfBackup(), "-2");
					}
				}

				if (!_Global.isInvalidModel("PreviewModel")) {
					tabcontrol.KC_NewPage("预览配置");
					{
						KCDiv page = tabcontrol.KC_GetPage(pageIndex++);
						page.KC_Add(new PageOfPreview(), "-2");
					}
				}

				if (!_Global.isInvalidModel("PrintModel")) {
					tabcontrol.KC_NewPage("打印配置");
					{
						KCDiv page = tabcontrol.KC_GetPage(pageIndex++);
						page.KC_Add(new PageOfPrint(), "-2");
					}
				}

				tabcontrol.KC_NewPage("其他配置");
				{
					KCDiv page = tabcontrol.KC_GetPage(pageIndex++);
					page.KC_Add(new PageOfOther(), "-2");
				}

				if (!_Global.isInvalidModel("ClusterModel")) {
					tabcontrol.KC_NewPage("集群配置");
					{
						KCDiv page = tabcontrol.KC_GetPage(pageIndex++);
						page.KC_Add(new PageOfCluster(), "-2");
					}
				}
			}
		}.run();
	}
}
