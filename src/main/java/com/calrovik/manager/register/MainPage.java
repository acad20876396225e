/*
 * Fills a panel with a tab control and adds three tabs and their pages on a separate thread, so
 * the constructor returns before the tabs exist.
 */
package com.calrovik.manager.register;

import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCTabControl;

public class MainPage extends KCDiv
{
	public MainPage()
	{
		final KCTabControl tabcontrol	= new KCTabControl();
		
		this.KC_Add(tabcontrol,"-2");
		
		Thread t	= new Thread()
		{
			@Override
			public void run()
			{
				// Incremented after each KC_NewPage so every page goes into the tab just created.
				int pageindex				= 0;
				
				tabcontrol.KC_NewPage("产品信息");
				tabcontrol.KC_GetPage(pageindex ++).KC_Add(new PageOfProductInfo(),"-2");
				
				tabcontrol.KC_NewPage("产品注册");
				tabcontrol.KC_GetPage(pageindex ++).KC_Add(new PageOfRegister(),"-2");
				
				tabcontrol.KC_NewPage("功能模块管理");
				tabcontrol.KC_GetPage(pageindex ++).KC_Add(new PageOfModel(),"-2");
			}
		};
		
		t.start();
	}
}
