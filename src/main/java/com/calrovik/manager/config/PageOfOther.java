/*
 * Builds a settings panel that shows and edits several server settings kept in XML files under the
 * install directory, plus a button that resets the admin password in the database. The constructor
 * lays out one labelled row per setting and wires each button to this panel. Some rows appear only
 * when a module check passes or the product is not OEM. It then calls init, which loads the
 * current file values into the static widgets. actionPerformed tells buttons apart by comparing
 * the event source with those static fields. Save writes widget values back to their files; the
 * other buttons reset the password, open the FTP dialog or open a folder.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCPassword;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KCodeTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils.MD5;
import com.calrovik.manager.utils._CommonUtils;
import com.calrovik.manager.utils._DBConn;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class PageOfOther extends KCDiv implements ActionListener {
	
	/**
	 * Widgets are static so the static init can fill them without an instance; every PageOfOther
	 * built adds and registers these same objects.
	 */
	private static KCButton Button_SetAdminPassword = new KCButton("重置管理员密码");
	private static KCButton Button_FtpConfig = new KCButton("配置");
	private static KCText Text_SessionTimeOut = new KCText();
	private static KCText Text_NetAccessAddress = new KCText();
	private static KCPassword Text_FileSyncConfigPassword = new KCPassword();
	/**
	 * Yes/no selects hold the display text itself, so init and Save compare against "是" (yes) and
	 * "否" (no).
	 */
	private static KCSelect Select_ExtractingPdfImagesOcr = new KCSelect(new String[] { "是", "否" });
	private static KCSelect Select_EditOfficeCopy = new KCSelect(new String[] { "是", "否" });
	private static KCSelect Select_WebdavActive = new KCSelect(new String[] { "是", "否" });
	/**
	 * Options are value/label pairs; init selects by the value "true" or "false" and Save reads
	 * that value, never the label.
	 */
	private static KCSelect Select_WebdavAutoCreateVersion = new KCSelect(new String[][] { { "true","创建新版本" },{ "false","覆盖当前版本" } });
	
	private static KCText Text_FileIcon = new KCText();
	private static KCButton Button_FileIcon = new KCButton("查看");
	private static KCText Text_Language = new KCText();
	private static KCButton Button_Language = new KCButton("查看");
	
	private static KCButton Save = new KCButton("保存");

	public PageOfOther() {
		this.KC_SetLayout_Top();
		this.KC_SetGap(5);
		this.KC_SetMargin(100, 100, 10, 10);
		
		//重置管理员密码
		KCDiv DivTmp1 = new KCDiv();
		DivTmp1.KC_SetLayout_Left();
		this.KC_Add(DivTmp1, "-1");
		{
			DivTmp1.KC_Add(new KCLabel("将系统管理员账号(admin)的密码设置为空:"), "300");
			DivTmp1.KC_Add(Button_SetAdminPassword, "-1");
			// Registering this panel routes the click to actionPerformed, which finds the button
			// by comparing the source with this static field.
			Button_SetAdminPassword.KC_OnClick(this);
		}
		
		//设置用户的登陆会话超时时间(分钟)
		KCDiv DivTmp2 = new KCDiv();
		DivTmp2.KC_SetLayout_Left();
		this.KC_Add(DivTmp2, "-1");
		{
			DivTmp2.KC_Add(new KCLabel("设置用户的登陆会话超时时间(分钟):"), "300");
			DivTmp2.KC_Add(Text_SessionTimeOut, "-2");
		}
		
		//设置系统外网访问的IP地址及端口号
		KCDiv DivTmp3 = new KCDiv();
		DivTmp3.KC_SetLayout_Left();
		this.KC_Add(DivTmp3, "-1");
		{
			DivTmp3.KC_Add(new KCLabel("设置系统外网访问的IP地址及端口号:"), "300");
			DivTmp3.KC_Add(Text_NetAccessAddress, "-2");
		}

		// This row is added only when the FileSyncModel check passes, and Save guards the password
		// write with the same check, so a hidden field is never written back; init still reads it
		// either way.
		if (!_Global.isInvalidModel("FileSyncModel")) {
			//设置客户端同步服务配置锁定密码
			KCDiv DivTmp5 = new KCDiv();
			DivTmp5.KC_SetLayout_Left();
			this.KC_Add(DivTmp5, "-1");
			{
				DivTmp5.KC_Add(new KCLabel("设置客户端同步服务配置锁定密码:"), "300");
				DivTmp5.KC_Add(Text_FileSyncConfigPassword, "-2");
			}
		}
		
		if (!_Global.isInvalidModel("WebdavModel")) {
			//是否启用WEBDAV服务
			KCDiv DivTmp6 = new KCDiv();
			DivTmp6.KC_SetLayout_Left();
			this.KC_Add(DivTmp6, "-1");
			{
				DivTmp6.KC_Add(new KCLabel("是否启用WEBDAV服务:"), "300");
				DivTmp6.KC_Add(Select_WebdavActive, "-2");
			}
			
			//WEBDAV远程修改Office文件时的文件更新方式
			KCDiv DivTmp6_1 = new KCDiv();
			DivTmp6_1.KC_SetLayout_Left();
			this.KC_Add(DivTmp6_1, "-1");
			{
				DivTmp6_1.KC_Add(new KCLabel("WEBDAV远程修改Office文件时的文件更新方式:"), "300");
				DivTmp6_1.KC_Add(Select_WebdavAutoCreateVersion, "-2");
			}
		}
		
		// The FTP row holds only a button that opens DialogFtpConfig; no FTP value is read or
		// saved by this panel.
		if (!_Global.isInvalidModel("FTPModel")) {
			//FTP服务相关配置
			KCDiv DivTmp6_2 = new KCDiv();
			DivTmp6_2.KC_SetLayout_Left();
			this.KC_Add(DivTmp6_2, "-1");
			{
				DivTmp6_2.KC_Add(new KCLabel("FTP服务相关配置:"), "300");
				DivTmp6_2.KC_Add(Button_FtpConfig, "-1");
				Button_FtpConfig.KC_OnClick(this);
			}
		}
		
		//使用在线编辑功能时允许复制内容
		KCDiv DivTmp8 = new KCDiv();
		DivTmp8.KC_SetLayout_Left();
		this.KC_Add(DivTmp8, "-1");
		{
			DivTmp8.KC_Add(new KCLabel("使用在线编辑Office文件功能时允许复制内容:"), "300");
			DivTmp8.KC_Add(Select_EditOfficeCopy, "-2");
		}
		
		if (!_Global.isInvalidModel("OcrModel")) {
			//对PDF文件中的图片执行OCR并建立全文索引
			KCDiv DivTmp7 = new KCDiv();
			DivTmp7.KC_SetLayout_Left();
			this.KC_Add(DivTmp7, "-1");
			{
				DivTmp7.KC_Add(new KCLabel("对PDF文件中的图片执行OCR并建立全文索引:"), "300");
				DivTmp7.KC_Add(Select_ExtractingPdfImagesOcr, "-2");
			}
		}
		
		//如果在OEM模式下，以下配置项都不显示
		if(!_Global.OEM_IsOEMProduct()) {
			//扩展名文件图标路径
			KCDiv DivTmpImages = new KCDiv();
			DivTmpImages.KC_SetLayout_Left();
			this.KC_Add(DivTmpImages, "-1");
			{
				DivTmpImages.KC_Add(new KCLabel("自定义文件类型的显示图标(大图标及小图标):"), "300");
				DivTmpImages.KC_Add(Text_FileIcon, "-2");
				// The path shown is fixed and read-only; its button opens this same folder.
				Text_FileIcon.KC_SetText(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_FILE_ICON");
				Text_FileIcon.KC_SetEditable(false);

				DivTmpImages.KC_Add(new KCDiv(), "5");
				DivTmpImages.KC_Add(Button_FileIcon , "-1");
				Button_FileIcon.KC_OnClick(this);
			}
			
			//语言包文字替换文件路径
			KCDiv DivTmpLanguage = new KCDiv();
			DivTmpLanguage.KC_SetLayout_Left();
			this.KC_Add(DivTmpLanguage, "-1");
			{
				DivTmpLanguage.KC_Add(new KCLabel("自定义系统中的语言包文字:"), "300");
				DivTmpLanguage.KC_Add(Text_Language, "-2");
				Text_Language.KC_SetText(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_LANGUAGE");
				Text_Language.KC_SetEditable(false);

				DivTmpLanguage.KC_Add(new KCDiv(), "5");
				DivTmpLanguage.KC_Add(Button_Language , "-1");
				Button_Language.KC_OnClick(this);
			}
		}
		

		
		this.KC_Add(new KCSeparator(), "-1");

		// 保存按钮
		KCDiv DivSave = new KCDiv();
		DivSave.KC_SetLayout_Right();
		this.KC_Add(DivSave, "-1");
		{
			DivSave.KC_Add(Save, "-1");
			Save.KC_OnClick(this);
		}
		
		// Runs after every row exists; because the widgets are static it also fills widgets whose
		// rows were not added.
		init();
	}
	
    //初始化设置值
    public static void init() {
		try {
			String sessionTimeOut = _CommonUtils.getElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/WEB-INF/web.xml","/web-app/session-config/session-timeout");
			Text_SessionTimeOut.KC_SetText(sessionTimeOut);
			
			String NetAccessAddress = KXmlTools.getFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml", "/KASS/GlobalParameters/NetAccessAddress");
			Text_NetAccessAddress.KC_SetText(NetAccessAddress);
			
			String FileSyncConfigPassword = KXmlTools.getFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-filesync.xml", "/KASS/ClientLockConfigPassword");
			// The password is stored DES-encrypted, so only a non-empty value is decrypted; a null
			// or empty value goes to the field as read.
			if(FileSyncConfigPassword!=null && FileSyncConfigPassword.length() > 0) {
				FileSyncConfigPassword = KCodeTools.decryptDES(FileSyncConfigPassword);
			}
			Text_FileSyncConfigPassword.KC_SetPassword(FileSyncConfigPassword);
		
			String EditOfficeCanCopy = KXmlTools.getFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-filecenter.xml", "/Kass/EditOfficeCanCopy");
			if(EditOfficeCanCopy==null || EditOfficeCanCopy.length() == 0) {
				EditOfficeCanCopy = "true";
			}
			// Example: "TRUE" in the file matches ignoring case and selects "是"; "no" selects "否".
			if(EditOfficeCanCopy.equalsIgnoreCase("true")) {
				Select_EditOfficeCopy.KC_SetSelectedOption("是");
			}
			else {
				Select_EditOfficeCopy.KC_SetSelectedOption("否");
			}
			
			String ExtractingPdfImagesOcr = KXmlTools.getFileElement(_Global.getInstallDir() + "/service/extractor-service/conf/server.xml", "/Server/ExtractingPdfImagesOcr");
			if(ExtractingPdfImagesOcr==null || ExtractingPdfImagesOcr.length() == 0) {
				ExtractingPdfImagesOcr = "false";
			}
			if(ExtractingPdfImagesOcr.equalsIgnoreCase("true")) {
				Select_ExtractingPdfImagesOcr.KC_SetSelectedOption("是");
			}
			else {
				Select_ExtractingPdfImagesOcr.KC_SetSelectedOption("否");
			}
		
			String IsUseWebdav = KXmlTools.getFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-webdav.xml", "/Webdav/IsUseWebdav");
			if(IsUseWebdav==null || IsUseWebdav.length() == 0) {
				IsUseWebdav = "true";
			}
			if(IsUseWebdav.equalsIgnoreCase("true")) {
				Select_WebdavActive.KC_SetSelectedOption("是");
			}
			else {
				Select_WebdavActive.KC_SetSelectedOption("否");
			}
			
			String IsAutoCreateVersion = KXmlTools.getFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-webdav.xml", "/Webdav/IsAutoCreateVersion");
			if(IsAutoCreateVersion==null || IsAutoCreateVersion.length() == 0) {
				IsAutoCreateVersion = "true";
			}
			if(IsAutoCreateVersion.equalsIgnoreCase("true")) {
				// The select is set by option value, so "true" shows the create-new-version label.
				Select_WebdavAutoCreateVersion.KC_SetSelectedOption("true");
			}
			else {
				Select_WebdavAutoCreateVersion.KC_SetSelectedOption("false");
			}
		}
		catch(Exception e) {
			KLog.error(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			JButton option = (JButton)e.getSource();
			if (option.equals(Button_SetAdminPassword)) {
				// The reset runs only after a Yes in the confirmation dialog; No or closing the
				// dialog does nothing.
				if (JOptionPane.showConfirmDialog(this, "您确认要执行该操作?", "确定", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					doSetAdminPassword();
				}
			} else if (option.equals(Button_FtpConfig)) {
				new DialogFtpConfig();
			} else if (option.equals(Save)) {
				//设置用户的登录会话超时时间
				String sessionTimeOut = Text_SessionTimeOut.KC_GetText();
				// The timeout is written only when it differs from the file. Example: both "30"
				// gives no write, while "45" against "30" rewrites the element.
				if(!_CommonUtils.getElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/WEB-INF/web.xml", "/web-app/session-config/session-timeout").equals(sessionTimeOut)) {
					_CommonUtils.setElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/WEB-INF/web.xml", "/web-app/session-config/session-timeout", sessionTimeOut);
				}

				//设置系统外网访问的IP地址及端口号
				String NetAccessAddress = KXmlTools.getFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml", "/KASS/GlobalParameters/NetAccessAddress");
				String NetAccessAddressValue = Text_NetAccessAddress.KC_GetText();
				// The comparison ignores case, so changing only the letter case of the address is
				// not saved. A null file value never matches, which causes a write.
				if(!NetAccessAddressValue.equalsIgnoreCase(NetAccessAddress)) {
					KXmlTools.setFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml", "/KASS/GlobalParameters/NetAccessAddress", NetAccessAddressValue);
				}
				
				//设置客户端同步服务配置锁定密码
				if(!_Global.isInvalidModel("FileSyncModel")) {
					String FileSyncPassword = KXmlTools.getFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-filesync.xml", "/KASS/ClientLockConfigPassword");
					if(FileSyncPassword!=null && FileSyncPassword.length() > 0) {
						FileSyncPassword = KCodeTools.decryptDES(FileSyncPassword);
					}
					String FileSyncPasswordValue = Text_FileSyncConfigPassword.KC_GetPassword();
					// The typed plaintext is compared with the decrypted stored value and only a
					// change is written, re-encrypted. Example: an empty field against an empty
					// stored value gives no write.
					if(!FileSyncPasswordValue.equals(FileSyncPassword)) {
						KXmlTools.setFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-filesync.xml", "/KASS/ClientLockConfigPassword", KCodeTools.encryptDES(FileSyncPasswordValue));
					}
				}
				
				//对PDF文件中的图片执行OCR并建立全文索引
				if(!_Global.isInvalidModel("OcrModel")) {
					// The OCR flag is written on every Save. It defaults to "false" and becomes
					// "true" only when "是" is selected.
					String ExtractingPdfImagesOcr = "false";
					if(Select_ExtractingPdfImagesOcr.KC_GetSelectedOption().equalsIgnoreCase("是")) {
						ExtractingPdfImagesOcr = "true";
					}
					KXmlTools.setFileElement(_Global.getInstallDir() + "/service/extractor-service/conf/server.xml", "/Server/ExtractingPdfImagesOcr", ExtractingPdfImagesOcr);
				}
				
				//WEBDAV服务设置
				if(!_Global.isInvalidModel("WebdavModel")) {
					// WebDAV stays "true" unless "否" is selected, matching the default init uses
					// for an empty value.
					String WebdavActive = "true";
					if(Select_WebdavActive.KC_GetSelectedOption().equalsIgnoreCase("否")) {
						WebdavActive = "false";
					}
					KXmlTools.setFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-webdav.xml", "/Webdav/IsUseWebdav", WebdavActive);

					String AutoCreateVersion = "true";
					// Compared with the option value "false", not the displayed label.
					if(Select_WebdavAutoCreateVersion.KC_GetSelectedOption().equalsIgnoreCase("false")) {
						AutoCreateVersion = "false";
					}
					KXmlTools.setFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-webdav.xml", "/Webdav/IsAutoCreateVersion", AutoCreateVersion);
				}

				//使用在线编辑功能时允许复制内容
				String EditOfficeCanCopy = "true";
				if(Select_EditOfficeCopy.KC_GetSelectedOption().equalsIgnoreCase("否")) {
					EditOfficeCanCopy = "false";
				}
				// Written on every Save with no module check, matching its row, which is always
				// shown.
				KXmlTools.setFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-filecenter.xml", "/Kass/EditOfficeCanCopy", EditOfficeCanCopy);
				
				// Values are only written to files here; the message tells the user that the
				// related services must be restarted before they take effect.
				JOptionPane.showMessageDialog(null, "操作成功. 重启相关服务后生效");
			} else if (option.equals(Button_FileIcon)) {
				// The folder is opened on a new thread so the Swing event thread is not blocked.
				// Slashes become backslashes, e.g. "C:/kass/_FILE_ICON" becomes
				// "C:\kass\_FILE_ICON".
				new Thread() {
					public void run() {
						KLocalTools.openExplorer((_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_FILE_ICON").replaceAll("/", "\\\\"));
					}
				}.start();
			} else if (option.equals(Button_Language)) {
				new Thread() {
					public void run() {
						KLocalTools.openExplorer((_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_LANGUAGE").replaceAll("/", "\\\\"));
					}
				}.start();
			}
		} catch (Exception err) {
			err.printStackTrace();
			JOptionPane.showMessageDialog(null, "操作失败");
			KLog.error(err);
		}
	}
	
	//重置管理员密码
	private void doSetAdminPassword() {
		try {
			String strSql = "update k_auth_user set Tx_Password = ? where Pk_UserId = ?";
			Object[] args = new Object[]{ MD5.EncoderByMd5(""), "admin" };
			
			if(_DBConn.execute(strSql, args)) {
				JOptionPane.showMessageDialog(null, "操作成功. 重启Tomcat服务后生效");
			}
			else {
				JOptionPane.showMessageDialog(null, "操作失败");
			}
		}
		catch (Exception e) {
			KLog.error(e);
			JOptionPane.showMessageDialog(null, e.toString());
		}
	}
}
