package com.calrovik.manager.imexport;

import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCTabControl;

public class MainPage extends KCDiv
{
	public MainPage()
	{
		 final KCTabControl tabcontrol = new KCTabControl();
		 KC_Add(tabcontrol,"-2");
		 // The pages are built on the calling thread, so they are complete before the constructor
		 // returns.
		 Thread t = new Thread()
		 {
			public void run()
			{
				// Page indexes follow creation order, so KC_GetPage(i++) returns the page that was
				// just added.
				int i=0;
				tabcontrol.KC_NewPage("文件信息导入");
				tabcontrol.KC_GetPage(i++).KC_Add(new PageOfFileInfo(),"-2");
				tabcontrol.KC_NewPage("用户导入/导出");
				tabcontrol.KC_GetPage(i++).KC_Add(new PageOfUser(),"-2");
			}
		 };
		 t.run();
	}

}
