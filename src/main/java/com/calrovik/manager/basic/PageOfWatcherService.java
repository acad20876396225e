/*
 * Builds a Swing settings page that manages a Windows service named Kass-Watcher-Service and
 * chooses which other services that service monitors. Button clicks go through actionPerformed,
 * which either runs shell commands or batch files to start, stop, register or unregister the
 * service, or flips an IsWatch flag in the watcher's server.xml. Each of those paths then calls
 * refreshInfos. refreshInfos queries the service with sc, enables only the buttons that fit its
 * state, and rebuilds the grid and radio group from the XML flags. The radio group is replaced on
 * every refresh, and the set and cancel handlers read the selection from whichever group is
 * current.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCBorderFactory;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class PageOfWatcherService extends KCDiv implements ActionListener {

	/**
	 * Static, so one status label is shared by every instance of this page; refreshInfos writes
	 * the service state into it.
	 */
	private static KCLabel tag_status     = new KCLabel("");
	private KCButton Button_StartServer   = new KCButton("启动服务");
	private KCButton Button_StopServer    = new KCButton("停止服务");
	private KCButton Button_RegServer     = new KCButton("注册服务");
	private KCButton Button_UNRegServer   = new KCButton("卸载服务");

    /**
     * Each column spec pairs a header with a width share; the first column holds one radio button
     * per row, filled in by refreshInfos.
     */
    private  KCDatagrid datagrid    = new KCDatagrid(new String[][]{{"选择","8%"},{"服务名称","20%"},{"服务描述信息","60%"},{"是否监控","13%"}});
	private KCButton Button_SetWatcher    = new KCButton("设置监控");
	private KCButton Button_CancelWatcher = new KCButton("取消监控");
    /**
     * Stays null until the first refreshInfos run creates it, which is why the monitor handlers
     * return early on null; each refresh swaps in a new group.
     */
    KCRadioGroup radiogroup = null;
	
	/**
	 * Lays out two titled panels and wires all six buttons to this listener. It then starts a
	 * background thread for the first refreshInfos, so the sc queries do not hold up construction;
	 * until that thread finishes, the grid is empty and radiogroup is null.
	 */
	public PageOfWatcherService() {

		KC_SetLayout_Top();
		KC_SetMargin(20, 20, 20, 20);

		//监控服务管理
		KCDiv div2 = new KCDiv();
		div2.KC_SetLayout_Top();
		div2.KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder(" 监控服务管理 "));
		div2.KC_SetMargin(10, 10, 10, 10);
		div2.KC_SetGap(5);
		KC_Add(div2,"-1");
	
			div2.KC_Add(new KCLabel("将监控服务注册到Windows操作系统服务列表中. 操作系统启动时自动运行该监控服务, 随时监控并启动其他各项服务."),"-1");
			div2.KC_Add(tag_status,"-1");
			
			KCDiv div10 = new KCDiv();
			div10.KC_SetLayout_Right();
			div10.KC_SetGap(5);
			div2.KC_Add(div10,"-1");
			
				Button_StartServer.KC_OnClick(this);
				div10.KC_Add(Button_StartServer,"-1");

				Button_StopServer.KC_OnClick(this);
				div10.KC_Add(Button_StopServer,"-1");

				Button_RegServer.KC_OnClick(this);
				div10.KC_Add(Button_RegServer,"-1");

				Button_UNRegServer.KC_OnClick(this);
				div10.KC_Add(Button_UNRegServer,"-1");

		
		//监控服务配置
		KCDiv div18 = new KCDiv();
		div18.KC_SetLayout_Top();
		div18.KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder(" 监控服务配置 "));
		div18.KC_SetMargin(10, 10, 10, 10);
		div18.KC_SetGap(5);
		KC_Add(div18,"-1");
			
			div18.KC_Add(new KCLabel("支持监控的服务列表:"),"-1");
			div18.KC_Add(datagrid,"101");

			KCDiv div26 = new KCDiv();
			div26.KC_SetLayout_Right();
			div26.KC_SetGap(5);
			div18.KC_Add(div26,"-1");
		
				Button_SetWatcher.KC_OnClick(this);
				div26.KC_Add(Button_SetWatcher,"-1");

				Button_CancelWatcher.KC_OnClick(this);
				div26.KC_Add(Button_CancelWatcher,"-1");
		
		
		//初始化
		new Thread() { public void run() { refreshInfos(); } }.start();
	}
	
	/**
	 * Dispatches by comparing the event source to each button; every branch returns after
	 * handling, and any exception is logged rather than shown.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			
			if (e.getSource() == Button_StartServer) {
				StartService();
				refreshInfos();
    			return;
			}

			if (e.getSource() == Button_StopServer) {
				StopService();
				refreshInfos();
    			return;
			}
			
			if (e.getSource() == Button_RegServer) {
				// Registration runs a batch file, so the user must answer Yes; any other answer,
				// including closing the dialog, cancels.
				if (JOptionPane.showConfirmDialog(this, "您确认要执行该操作?", "确定", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
				RegServer();
				refreshInfos();
    			return;
			}

			if (e.getSource() == Button_UNRegServer) {
				if (JOptionPane.showConfirmDialog(this, "您确认要执行该操作?", "确定", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
				UnRegServer();
				refreshInfos();
    			return;
			}
			
			if (e.getSource() == Button_SetWatcher) {
				if(radiogroup == null) return;
                // Maps the selected radio id, compared ignoring case, to its XML flag path; for
                // example, Radio_Mysql gives /Server/IsWatchMysql. Any other id ends the handler
                // with no change.
                String radioId = radiogroup.KC_GetSelectedRadioId();
                String word_title = "";
                String strXPath = "";
                if(radioId.equalsIgnoreCase("Radio_Tomcat")) {
                	strXPath = "/Server/IsWatchTomcat";
                }
                else if(radioId.equalsIgnoreCase("Radio_Mysql")) {
                	strXPath = "/Server/IsWatchMysql";
                }
                else if(radioId.equalsIgnoreCase("Radio_Index")) {
                	strXPath = "/Server/IsWatchIndex";
                }
                else if(radioId.equalsIgnoreCase("Radio_Extractor")) {
                	strXPath = "/Server/IsWatchExtractor";
                }
                else if(radioId.equalsIgnoreCase("Radio_Transform")) {
                	strXPath = "/Server/IsWatchTransform";
                }
                else {
                	return;
                }

				String strXmlFile = _Global.getInstallDir() + "/service/watcher-service/conf/server.xml";

				//判断是否已经监控
				String strTmp = KXmlTools.getFileElement(strXmlFile, strXPath);
				// A flag already reading true in any case means there is nothing to do, so there
				// is no write and no message; a missing element (null) falls through and is
				// written as true.
				if((strTmp != null)&&(strTmp.equalsIgnoreCase("true"))) return;
				
                KXmlTools.setFileElement(strXmlFile, strXPath, "true");

				refreshInfos();
				// The message tells the user the change applies after the watcher service
				// restarts; nothing here restarts it.
				JOptionPane.showMessageDialog(null, "操作成功. 重启监控服务后生效");
    			return;
			}

			if (e.getSource() == Button_CancelWatcher) {
				if(radiogroup == null) return;
				// Same id-to-path mapping as the set branch; both copies must stay in step with
				// each other and with the radio ids created in refreshInfos.
				String radioId = radiogroup.KC_GetSelectedRadioId();
                String word_title = "";
                String strXPath = "";
                if(radioId.equalsIgnoreCase("Radio_Tomcat")) {
                	strXPath = "/Server/IsWatchTomcat";
                }
                else if(radioId.equalsIgnoreCase("Radio_Mysql")) {
                	strXPath = "/Server/IsWatchMysql";
                }
                else if(radioId.equalsIgnoreCase("Radio_Index")) {
                	strXPath = "/Server/IsWatchIndex";
                }
                else if(radioId.equalsIgnoreCase("Radio_Extractor")) {
                	strXPath = "/Server/IsWatchExtractor";
                }
                else if(radioId.equalsIgnoreCase("Radio_Transform")) {
                	strXPath = "/Server/IsWatchTransform";
                }
                else {
                	return;
                }

				String strXmlFile = _Global.getInstallDir() + "/service/watcher-service/conf/server.xml";

				//判断是否未监控
				String strTmp = KXmlTools.getFileElement(strXmlFile, strXPath);
				// Only a value of false, ignoring case, skips the write; a missing element or any
				// other value is overwritten with false.
				if((strTmp != null)&&(strTmp.equalsIgnoreCase("false"))) return;
				
                KXmlTools.setFileElement(strXmlFile, strXPath, "false");

				refreshInfos();
				JOptionPane.showMessageDialog(null, "操作成功. 重启监控服务后生效");
    			return;
			}
		}
		catch(Exception ex) {
			KLog.error(ex);
    		return;
		}
	}
	
	
	/**
	 * Runs on the constructor's background thread and on the event thread after each action.
	 * isRegService and isRunService each launch their own sc query, so one refresh can run the
	 * command twice.
	 */
	private void refreshInfos() {
		try {
			
			//显示监控服务状态
			if(isRegService()) {
				// When the service is registered and running, only Stop is enabled, so it must be
				// stopped before it can be unregistered; when it is registered but stopped, Start
				// and Unregister are enabled.
				if(isRunService()) {
					tag_status.KC_SetText("监控服务状态: 已启动");
					Button_StartServer.KC_SetEnabled(false);
					Button_StopServer.KC_SetEnabled(true);
					Button_RegServer.KC_SetEnabled(false);
					Button_UNRegServer.KC_SetEnabled(false);
				}
				else {
					tag_status.KC_SetText("监控服务状态: 已停止");
					Button_StartServer.KC_SetEnabled(true);
					Button_StopServer.KC_SetEnabled(false);
					Button_RegServer.KC_SetEnabled(false);
					Button_UNRegServer.KC_SetEnabled(true);
				}
			}
			else {
				// When the service is not registered, only Register is enabled.
				tag_status.KC_SetText("监控服务状态: 未注册");
				Button_StartServer.KC_SetEnabled(false);
				Button_StopServer.KC_SetEnabled(false);
				Button_RegServer.KC_SetEnabled(true);
				Button_UNRegServer.KC_SetEnabled(false);
			}

			//获取各服务是否受监控状态
			datagrid.KC_RemoveAllRows();
	        // Replaces the group the handlers read from, so a selection made in the old rows no
	        // longer counts.
	        radiogroup = new KCRadioGroup();
			
			String strXmlFile = _Global.getInstallDir() + "/service/watcher-service/conf/server.xml";

			//Tomcat是否监控
			boolean isExistTomcat = "true".equalsIgnoreCase(KXmlTools.getFileElement(strXmlFile, "/Server/IsWatchTomcat"));
			// A flag counts as monitored only when its text equals true, ignoring case; a missing
			// element or any other text shows as not monitored. The Tomcat and Mysql rows are
			// always added.
			datagrid.KC_AddRow(new Object[]{radiogroup.KC_NewRadio("Radio_Tomcat"),"Tomcat服务","Tomcat服务为用户提供网页访问支持",isExistTomcat ? "已监控" : "未监控"});

			//MySQL是否监控
			boolean isExistMysql= "true".equalsIgnoreCase(KXmlTools.getFileElement(strXmlFile, "/Server/IsWatchMysql"));
			datagrid.KC_AddRow(new Object[]{radiogroup.KC_NewRadio("Radio_Mysql"),"Mysql服务","Mysql数据库服务为系统提供数据库支持",isExistMysql ? "已监控" : "未监控"});

			//Index是否监控
			if(MainPage.hasIndexServer()) {
				// The Index, Extractor and Transform rows appear only when MainPage reports that
				// server, so their radio ids can be absent from the group.
				boolean isExistIndex = "true".equalsIgnoreCase(KXmlTools.getFileElement(strXmlFile, "/Server/IsWatchIndex"));
				datagrid.KC_AddRow(new Object[]{radiogroup.KC_NewRadio("Radio_Index"),"索引服务","提供系统的索引支持, 系统中跟文件搜索有关的功能依赖于该服务",isExistIndex ? "已监控" : "未监控"});
			}

			//Extractor是否监控
			if(MainPage.hasExtractorServer()) {
				boolean isExistExtractor = "true".equalsIgnoreCase(KXmlTools.getFileElement(strXmlFile, "/Server/IsWatchExtractor"));
				datagrid.KC_AddRow(new Object[]{radiogroup.KC_NewRadio("Radio_Extractor"),"提取文字服务","系统中的全文本搜索功能以及OCR图片文字识别功能需要依赖该服务",isExistExtractor ? "已监控" : "未监控"});
			}

			//Transform是否监控
			if(MainPage.hasTransformServer()) {
				boolean isExistTransform = "true".equalsIgnoreCase(KXmlTools.getFileElement(strXmlFile, "/Server/IsWatchTransform"));
				datagrid.KC_AddRow(new Object[]{radiogroup.KC_NewRadio("Radio_Transform"),"预览打印服务","系统中的文件预览及打印功能依赖该服务",isExistTransform ? "已监控" : "未监控"});
			}
			
		}
		catch(Exception e) {
			// Errors from the sc queries or XML reads are shown in a dialog rather than logged,
			// and the grid may be left only partly filled.
			JOptionPane.showMessageDialog(null, e.toString());
		}
	}
	
	private void RegServer() {
		try {
			
			// Builds a Windows path by turning every slash into a backslash; the replacement text
			// is one escaped backslash, so an install dir of C:/app gives
			// C:\app\bin\Install-Watcher-Service.bat.
			String strBATFile = (_Global.getInstallDir() + "/bin/Install-Watcher-Service.bat").replaceAll("/", "\\\\");
			KLocalTools.Windows_RunBAT(strBATFile);
			// Shown once Windows_RunBAT returns without throwing; the batch file's outcome is not
			// checked here.
			JOptionPane.showMessageDialog(null, "操作完毕");
			
		}
		catch(Exception ex) {
			KLog.error(ex);
			JOptionPane.showMessageDialog(null, ex.toString());
		}
	}
	private void UnRegServer() {
		try {
			// Same slash-to-backslash conversion as RegServer, pointing at the uninstall batch
			// file.
			String strBATFile = (_Global.getInstallDir() + "/bin/Uninstall-Watcher-Service.bat").replaceAll("/", "\\\\");
			KLocalTools.Windows_RunBAT(strBATFile);
			JOptionPane.showMessageDialog(null, "操作完毕");
			
		}
		catch(Exception ex) {
			KLog.error(ex);
			JOptionPane.showMessageDialog(null, ex.toString());
		}
	}

	//启动服务并返回是否正常运行
	private static boolean StartService() {
		// Uses net start with the service name; the boolean comes from a fresh sc query, while
		// actionPerformed refreshes the page itself afterwards.
		KLocalTools.Windows_RunCMD("net start Kass-Watcher-Service");
		return isRunService();
	}
	
	//停止服务并返回是否已经停止
	private static boolean StopService() {
		// Reports success when the service no longer shows RUNNING in the sc output.
		KLocalTools.Windows_RunCMD("net stop Kass-Watcher-Service");
		return !isRunService();
	}
	//返回服务是否已经正常注册
	private static boolean isRegService() {
		String strRltString = KLocalTools.Windows_RunCMD("sc query Kass-Watcher-Service");
		// Treats the OpenService error text in the sc output as not registered. Because the test
		// is indexOf > 0, a match at index 0 would not count, and any other output, including
		// other errors, counts as registered.
		if(strRltString.indexOf("EnumQueryServicesStatus:OpenService")>0) return false;
		return true;
	}
	//返回服务是否正常运行
	private static boolean isRunService() {
		String strRltString = KLocalTools.Windows_RunCMD("sc query Kass-Watcher-Service");
		// Looks for RUNNING anywhere after the first character of the sc output; every other
		// state, such as pending or stopped, counts as not running.
		if(strRltString.indexOf("RUNNING")>0) return true;
		return false;
	}

}
