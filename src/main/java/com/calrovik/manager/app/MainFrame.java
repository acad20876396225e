/*
 * Builds and shows a fixed-size management window: a row of four menu buttons sits above a content
 * area. Each button empties the content area and puts in one page. A page is created the first
 * time its button is clicked and kept in a field, so later clicks reuse the same instance. The
 * status page is added by default once the frame is shown.
 */
package com.calrovik.manager.app;

import com.calrovik.commons.kcomponents.KCBorderFactory;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.utils.KLog;
import com.calrovik.manager.basic.MainPage;
import com.calrovik.manager.utils._Global;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class MainFrame {
	private KCFrame				m_Frame = null;		//框架容器
	
	private KCDiv				m_MenuDiv = null;		//菜单区
	private KCDiv				m_ContentDiv = null;	//内容区
	
	private KCDiv				m_DivOfStatus = null;
	private KCDiv				m_DivOfConfig = null;
	private KCDiv				m_DivOfImexport = null;
	private KCDiv				m_DivOfLicense = null;
	
	/**
	 * The log file is set before the first log call so that the startup message lands in it. Any
	 * exception from building the window is logged and not rethrown.
	 */
	public static void main(String arg[]){
		try {
			KLog.Config_SetLogFile(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_LOG/Manage_Log/manage.info", null);
			KLog.info("启动管理工具");
			new MainFrame();
		} catch (Exception e) {
			KLog.error(e);
		}
	}
	
	public MainFrame(){
		m_Frame = new KCFrame("系统管理中心", 780, 500);
		m_Frame.KC_SetResizable(false);
		//关闭直接对程序结束
		m_Frame.KC_SetDefaultClose_Exit();
		//根目录下面的容器采用自上而下的布局方式
		KCDiv div = m_Frame.KC_GetRootDiv();
		div.KC_SetLayout_Top();
		div.KC_SetBorder(KCBorderFactory.KC_CreateEmptyBorder(5,5,5,8));
		div.KC_SetGap(6);
		div.KC_SetName("RootDiv");
		
		//菜单区
		m_MenuDiv = new KCDiv();
		m_MenuDiv.KC_SetName("MenuDiv");
		m_MenuDiv.KC_SetLayout_Left();
		m_MenuDiv.KC_SetGap(8);
		m_MenuDiv.KC_SetMargin(10, 10, 10, 12);
		m_MenuDiv.KC_SetBorder(KCBorderFactory.KC_CreateLineBorder());
		// The hex string parses to the RGB components (200, 221, 242) for the menu background.
		m_MenuDiv.KC_SetBackground(new Color(Integer.parseInt("c8ddf2", 16)));
		div.KC_Add(m_MenuDiv, "50");
		
		//内容区
		m_ContentDiv = new KCDiv();
		// The button handlers find this div by the name "ContentDiv". Renaming it here makes their
		// lookup fail.
		m_ContentDiv.KC_SetName("ContentDiv");
		div.KC_Add(m_ContentDiv, "-2");
		
		//菜单按钮区
		KCButton btn_Status = new KCButton("系统状态");
		KCButton btn_Config = new KCButton("系统配置");
		KCButton btn_Imexport = new KCButton("导入导出");
		KCButton btn_Register = new KCButton("产品注册");
		m_MenuDiv.KC_Add(btn_Status, "-1");
		m_MenuDiv.KC_Add(btn_Config, "-1");
		m_MenuDiv.KC_Add(btn_Imexport, "-1");
		m_MenuDiv.KC_Add(btn_Register, "-1");
		
		btn_Status.KC_OnClick(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The handler reaches the content div through the clicked button's root div rather
				// than through m_ContentDiv. Both lead to the same div only while the name
				// matches.
				KCDiv rootDiv = KCFrame.KC_GetRootDiv((JComponent)e.getSource());
				KCDiv contentDiv = (KCDiv)rootDiv.KC_GetComponentByName("ContentDiv");
				// Lazy creation means the page keeps whatever state it had when the user switched
				// away.
				if(m_DivOfStatus == null){
					m_DivOfStatus = new MainPage();
				}
				// The old page is removed first so the content area holds only one page.
				contentDiv.KC_RemoveAll();
				contentDiv.KC_Add(m_DivOfStatus, "-2");
				// Refreshing after the swap makes the newly added page appear.
				contentDiv.KC_Refresh();
			}
		});
		btn_Config.KC_OnClick(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				KCDiv rootDiv = KCFrame.KC_GetRootDiv((JComponent)e.getSource());
				KCDiv contentDiv = (KCDiv)rootDiv.KC_GetComponentByName("ContentDiv");
				if(m_DivOfConfig == null){
					m_DivOfConfig = new com.calrovik.manager.config.MainPage();
				}
				contentDiv.KC_RemoveAll();
				contentDiv.KC_Add(m_DivOfConfig, "-2");
				contentDiv.KC_Refresh();
			}
		});
		btn_Imexport.KC_OnClick(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				KCDiv rootDiv = KCFrame.KC_GetRootDiv((JComponent)e.getSource());
				KCDiv contentDiv = (KCDiv)rootDiv.KC_GetComponentByName("ContentDiv");
				if(m_DivOfImexport == null){
					m_DivOfImexport = new com.calrovik.manager.imexport.MainPage();
				}
				contentDiv.KC_RemoveAll();
				contentDiv.KC_Add(m_DivOfImexport, "-2");
				contentDiv.KC_Refresh();
			}
		});
		btn_Register.KC_OnClick(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				KCDiv rootDiv = KCFrame.KC_GetRootDiv((JComponent)e.getSource());
				KCDiv contentDiv = (KCDiv)rootDiv.KC_GetComponentByName("ContentDiv");
				if(m_DivOfLicense == null){
					m_DivOfLicense = new com.calrovik.manager.register.MainPage();
				}
				contentDiv.KC_RemoveAll();
				contentDiv.KC_Add(m_DivOfLicense, "-2");
				contentDiv.KC_Refresh();
			}
		});
		
		m_Frame.KC_Show();
		
		//默认显示系统状态页面
		m_DivOfStatus = new MainPage();
		m_ContentDiv.KC_Add(m_DivOfStatus, "-2");
		m_ContentDiv.KC_Refresh();
	}
	
}
