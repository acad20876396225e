/*
 * Shows a window that loads the FTP settings from an XML file under the install directory into
 * four inputs, and writes them back to that file when Save is clicked. The constructor lays out
 * one row per setting and a button row. It registers this object as the click listener for both
 * buttons, shows the frame and then calls init to fill the inputs. actionPerformed tells the
 * buttons apart by comparing the event source with the two button fields. Errors while loading or
 * saving are logged with KLog rather than shown to the user.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * FTP服务参数配置管理
 */
public class DialogFtpConfig implements ActionListener {
	
	/**
	 * Created in the constructor and disposed by actionPerformed after a save or a cancel.
	 */
	private KCFrame frame = null;
	
	private KCText Text_FtpIp = new KCText();			//FTP服务器地址
	private KCText Text_FtpPort = new KCText();		//FTP端口号
	/**
	 * The options are plain strings, so init selects by the literal text "是" or "否", and
	 * actionPerformed reads that same text back.
	 */
	private KCSelect Select_OpenFtp = new KCSelect(new String[]{"是","否"});	//是否启用FTP
	/**
	 * Each option pairs a value with a label; init selects by the first element ("true" or
	 * "false"), and actionPerformed compares the selection against "false".
	 */
	private KCSelect Select_FtpCreateVersion = new KCSelect(new String[][]{{"true","创建新版本"},{"false","覆盖当前版本"}});
	
	private KCButton button_Save = new KCButton("保存");
	private KCButton button_Cancel = new KCButton("取消");
	
	/**
	 * 构造函数
	 */
	public DialogFtpConfig(){
		
		frame = new KCFrame("FTP服务参数配置",450,220);
		
		KCDiv div = frame.KC_GetRootDiv();
		div.KC_SetGap(5);
		div.KC_SetLayout_Top();
		div.KC_SetMargin(20,20,10,10);
		
		KCDiv div4 = new KCDiv();
		div4.KC_SetLayout_Left();
		div.KC_Add(div4,"-1");
		div4.KC_Add(new KCLabel("是否启动FTP服务:"), "250");
		div4.KC_Add(Select_OpenFtp,"-2");
		
		KCDiv div9 = new KCDiv();
		div9.KC_SetLayout_Left();
		div.KC_Add(div9,"-1");
		div9.KC_Add(new KCLabel("FTP服务地址(IP):"), "250");
		div9.KC_Add(Text_FtpIp,"-2");
		
		KCDiv div14 = new KCDiv();
		div14.KC_SetLayout_Left();
		div.KC_Add(div14,"-1");
		div14.KC_Add(new KCLabel("FTP服务端口号:"), "250");
		div14.KC_Add(Text_FtpPort,"-2");
		
		KCDiv div19 = new KCDiv();
		div19.KC_SetLayout_Left();
		div.KC_Add(div19,"-1");
		div19.KC_Add(new KCLabel("上传同名文件时的文件更新方式:"), "250");
		div19.KC_Add(Select_FtpCreateVersion,"-2");
		
		KCDiv div24 = new KCDiv();
		div24.KC_SetLayout_Right();
		div24.KC_SetMargin(0,0,0,0);
		div.KC_Add(div24,"-1");
		div24.KC_Add(button_Save,"-1");
		
		div24.KC_Add(new KCLabel(""),"5");
		div24.KC_Add(button_Cancel,"-1");
		
		button_Save.KC_OnClick(this);
		button_Cancel.KC_OnClick(this);
		
		// init runs only after the frame is shown, so the inputs are filled from the file after
		// the window appears.
		frame.KC_Show();
		
		//填充数据
		this.init();
		
	}
	
	/**
	 * FTP配置参数
	 */
	public void init(){
		
		try{
			
			// The same path is written out again in actionPerformed, so moving the file means
			// changing both places.
			String strXmlFilePath = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-ftp.xml";
			
			//是否开启FTP
			String IsUseFtp = KXmlTools.getFileElement(strXmlFilePath,"/FTP/IsUseFtp");
			// A missing or empty element is treated as "false"; then any value other than a
			// case-insensitive "true" selects "否".
			if(IsUseFtp == null || IsUseFtp.length() == 0){
				IsUseFtp = "false";
			}
			if(IsUseFtp.equalsIgnoreCase("true")){
				Select_OpenFtp.KC_SetSelectedOption("是");
			}else{
				Select_OpenFtp.KC_SetSelectedOption("否");
			}
			
			//FTP服务器地址
			String FtpIp = KXmlTools.getFileElement(strXmlFilePath,"/FTP/Server/IP");
			// IP and port are copied into the text fields as read, with no default and no check.
			Text_FtpIp.KC_SetText(FtpIp);
			
			//FTP服务器端口号
			String FtpPort = KXmlTools.getFileElement(strXmlFilePath,"/FTP/Server/Port");
			Text_FtpPort.KC_SetText(FtpPort);
			
			//是否创建新版本
			String CreateVersionOnOverwriteFile = KXmlTools.getFileElement(strXmlFilePath,"/FTP/CreateVersionOnOverwriteFile");
			// Same defaulting as above: an absent value selects the "false" option, which is
			// overwriting the current version.
			if(CreateVersionOnOverwriteFile == null || CreateVersionOnOverwriteFile.length() == 0){
				CreateVersionOnOverwriteFile = "false";
			}
			
			if(CreateVersionOnOverwriteFile.equalsIgnoreCase("true")){
				Select_FtpCreateVersion.KC_SetSelectedOption("true");
			}else{
				Select_FtpCreateVersion.KC_SetSelectedOption("false");
			}
			
		}catch(Exception e){
			// An exception stops loading at that point; fields not yet set keep their current
			// contents.
			KLog.error(e);
		}
	}
	
	/**
	 * 事件监听
	 */
	public void actionPerformed(ActionEvent event) {
		
		try{
			
			// The cast expects every source to be a JButton; a failing cast is caught and logged
			// below.
			JButton source = (JButton)event.getSource();
			
			if(source.equals(button_Save)){		//保存
				
				//是否启用FTP
				String is_FtpEnabled = "true";
				// Any selection other than "否" counts as enabled, so "true" is written.
				if( 	Select_OpenFtp.KC_GetSelectedOption().equalsIgnoreCase("否") 	){
					is_FtpEnabled = "false";
				}
				
				// Each setting is written with its own call on the same file, so a failure partway
				// leaves the earlier values saved and skips both the message and the dispose.
				KXmlTools.setFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-ftp.xml","/FTP/IsUseFtp",is_FtpEnabled);
				
				//FTP服务器地址
				String ip = Text_FtpIp.KC_GetText();
				KXmlTools.setFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-ftp.xml","/FTP/Server/IP",ip);
				
				//FTP服务器端口号
				String port = Text_FtpPort.KC_GetText();
				KXmlTools.setFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-ftp.xml","FTP/Server/Port",port);
				
				//是否创建新版本
				String is_CreateVersion = "true";
				// Defaults to "true"; only the "false" option writes "false".
				if( 	Select_FtpCreateVersion.KC_GetSelectedOption().equalsIgnoreCase("false") 	){
					is_CreateVersion = "false";
				}
				KXmlTools.setFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-ftp.xml","FTP/CreateVersionOnOverwriteFile",is_CreateVersion);
				
				// The message says a restart of the related services is needed; nothing here
				// restarts them.
				JOptionPane.showMessageDialog(null,"操作成功. 重启相关服务后生效");
				
				frame.dispose();
				
			}else if(source.equals(button_Cancel)){	//取消
			
				// Cancel closes the window without writing anything.
				frame.dispose();
			}
			 
		}catch(Exception e){
			KLog.error(e);
		}
	}
	

}
