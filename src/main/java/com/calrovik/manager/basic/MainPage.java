/*
 * The main manager panel: a tab control with one page per service to watch. The status, Tomcat and
 * MySQL pages are always added. The index, text-extraction and transform pages are added only when
 * one of their related models is valid, and the watcher page only on Windows.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCTabControl;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.manager.utils._Global;

public class MainPage extends KCDiv{
	public MainPage(){
		final KCTabControl tabcontrol = new KCTabControl(); 
		KC_Add(tabcontrol,"-2");
		//---------------------------------------
		// The pages are built on the calling thread, so they are complete before the page is shown.
		new Thread(){
			@Override
			public void run() {
				// n holds the index of the page just created, so KC_GetPage(n++) fills that page
				// and moves on even when optional pages are skipped.
				int n = 0;
				{
					tabcontrol.KC_NewPage("系统状态");
					tabcontrol.KC_GetPage(n++).KC_Add(new PageOfStatus(), "-2");
				}
				{
					tabcontrol.KC_NewPage("Tomcat服务");
					tabcontrol.KC_GetPage(n++).KC_Add(new PageOfTomcatService(), "-2");
				}
				{
					tabcontrol.KC_NewPage("Mysql服务");
					tabcontrol.KC_GetPage(n++).KC_Add(new PageOfMysqlService(), "-2");
				}
				
				if(hasIndexServer()){
					tabcontrol.KC_NewPage("索引服务");
					tabcontrol.KC_GetPage(n++).KC_Add(new PageOfIndexService(), "-2");
				}
				
				if(hasExtractorServer()){
					tabcontrol.KC_NewPage("提取文字服务");
					tabcontrol.KC_GetPage(n++).KC_Add(new PageOfExtractorService(), "-2");
				}
				if(hasTransformServer()){
					tabcontrol.KC_NewPage("文件转换服务");
					tabcontrol.KC_GetPage(n++).KC_Add(new PageOfTransformService(), "-2");
				}
				if(KLocalTools.isWindowsOS()){
					tabcontrol.KC_NewPage("监控服务");
					tabcontrol.KC_GetPage(n++).KC_Add(new PageOfWatcherService(), "-2");
				}
			}
		}.run();
	}
	
	/**
	 * Returns false only when both FileCenterModel and FullSearchModel are invalid; the two checks
	 * below follow the same either-model rule with their own pairs.
	 */
	public static boolean hasIndexServer(){
		if(_Global.isInvalidModel("FileCenterModel") && 
			_Global.isInvalidModel("FullSearchModel") ){
			return false;
		}
		return true;
	}
	public static boolean hasExtractorServer(){
		if(_Global.isInvalidModel("FullSearchModel") && 
			_Global.isInvalidModel("OcrModel") ){
			return false;
		}
		return true;
	}
	public static boolean hasTransformServer(){
		if(_Global.isInvalidModel("PreviewModel") && 
			_Global.isInvalidModel("PrintModel") ){
			return false;
		}
		return true;
	}
}
