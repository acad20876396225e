/*
 * Builds a settings panel for the global parameters kept in kbus.xml under the install directory's
 * tomcat6.0/webapps/kass/_CONFIG folder. The constructor lays out one row per setting (title, logo
 * images, logo link, login URL, language) plus a save button, then calls InitGlobalParam to fill
 * the fields from the XML. The text fields, the language select and the save button are static, so
 * every instance shares them, and the static InitGlobalParam and doSave work on them without an
 * instance. The save button writes the fields back through doSave. The two image rows do not go
 * through doSave: their buttons copy GIF files straight to or from disk.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class PageOfBasicConfig extends KCDiv {
	// 已知语言表
	private final static String[][] KnownLanguageList = { { "zh-cn", "简体中文" },
			{ "zh-tw", "繁體中文" }, { "en", "English(英语)" }, { "ja", "日本語(日语)" },
			{ "ko", "한국의(韩语)" }, { "fr", "Français(法语)" },
			{ "de", "Deutsch(德语)" }, { "ru", "Русский(俄语)" } };
	private static String[][] SupportLanguageList = (String[][]) null;

	/**
	 * Static and created once, so every panel instance adds and wires this same button.
	 */
	private static KCButton Button_Save = new KCButton("保存");
	// 下面对应着GlobalParameters
	private static KCText Text_Title = new KCText();
	private static KCText Text_MainImageUrl = new KCText();
	private static KCText Text_LoginUrl = new KCText();
	private static KCSelect Select_Language = new KCSelect();

	/**
	 * 构造
	 */
	public PageOfBasicConfig() {
		KC_SetLayout_Top();
		// 设置页面的边界
		KC_SetMargin(100, 50, 10, 10);

		// 设置系统标题Text_Title
		KCDiv rline = new KCDiv();
		rline.KC_SetLayout_Left();
		KC_Add(rline, "-1");
		rline.KC_Add(new KCLabel("系统的页面标题:"), "240");
		rline.KC_Add(Text_Title, "-2");
		rline.KC_Add(new KCDiv(), "60");

		KC_Add(new KCDiv(), "10");

		// 主界面的LOGO
		final String[] MessageStringArray = { null };
		// The logo path is resolved once, here, and stored in a one-element array so the anonymous
		// listeners below can read it through a final reference.
		rline = new KCDiv();
		rline.KC_SetLayout_Left();
		KC_Add(rline, "-1");
		String MainLogoImg = "";
		try {
			String KBUS_FILE = KStringTools
					.parsePath(_Global.getInstallDir()
							+ "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml");
			// The XML element holds a path relative to webapps, so it is appended to the install
			// dir plus "/tomcat6.0/webapps". If the read throws, MainLogoImg stays empty and the
			// error is only logged.
			MainLogoImg = _Global.getInstallDir()
					+ "/tomcat6.0/webapps"
					+ KXmlTools.getFileElement(KBUS_FILE,
							"/KASS/GlobalParameters/MainLogoImgLocation");
		} catch (Exception e) {
			KLog.error(e);
		}
		MessageStringArray[0] = MainLogoImg;
		rline.KC_Add(new KCLabel("主界面LOGO图片(GIF):"), "240");
		KCButton modifyButton = new KCButton("修改");
		modifyButton.KC_OnClick(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				if (!KDialogTools
						.Confirm("您确定执行该操作? 请选择GIF图片文件, 最大尺寸不超过 223*80.")) {
					return;
				}
				final String srcFile = KDialogTools.SelectLocalFile(null);
				// A null or empty result means no file was chosen, so nothing changes.
				if (srcFile == null || srcFile.length() == 0) {
					return;
				}
				// The check is case-insensitive, so "LOGO.GIF" passes; only the suffix is checked,
				// not the file content.
				if (!srcFile.toLowerCase().endsWith(".gif")) {
					KDialogTools.Message("请选择GIF图片文件");
					return;
				}

				final String destFile = MessageStringArray[0];
				try {
					// The old image is deleted first, then the chosen file is copied under the
					// configured name, so the stored path itself never changes.
					KFileTools.deleteFile(destFile);
					KFileTools.copyFile(KStringTools.parsePath(srcFile),
							destFile);
					KDialogTools.Message("操作成功");
				} catch (Exception ee) {
					KDialogTools.Error(ee);
				}

			}
		});
		rline.KC_Add(modifyButton, "-1");
		rline.KC_Add(new KCDiv(), "3");
		KCButton exportButton = new KCButton("导出");
		exportButton.KC_OnClick(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				final String destFolder = KDialogTools
						.SelectLocalFolder(null);
				if (destFolder == null || destFolder.length() == 0) {
					return;
				}

				final String srcFile = MessageStringArray[0];
				try {
					// The exported copy keeps the source file name, e.g. folder "D:/out" and
					// source ".../logo.gif" give "D:/out/logo.gif".
					final String fn = KStringTools
							.parsePath(destFolder
									+ "/"
									+ KStringTools
											.getName(srcFile));
					KFileTools.copyFile(srcFile, fn);
					KDialogTools.Message("导出文件位于: " + fn);
					// After the copy, a file explorer is opened at the exported file.
					KLocalTools.openExplorer(fn);
				} catch (Exception ee) {
					KDialogTools.Error(ee);
				}
			}
		});
		rline.KC_Add(exportButton, "-1");

		KC_Add(new KCDiv(), "10");

		// 设置主界面LOGO图片的超链接_MainImageUrl
		rline = new KCDiv();
		rline.KC_SetLayout_Left();
		KC_Add(rline, "-1");
		rline.KC_Add(new KCLabel("主界面LOGO图片的链接网址:"), "240");
		rline.KC_Add(Text_MainImageUrl, "-2");
		rline.KC_Add(new KCDiv(), "60");

		KC_Add(new KCDiv(), "10");

		// OEM产品不能设置_LoginUrl
		if (!_Global.OEM_IsOEMProduct()) {
			// 设置系统登陆页LoginUrl
			rline = new KCDiv();
			rline.KC_SetLayout_Left();
			KC_Add(rline, "-1");
			rline.KC_Add(new KCLabel("登陆页URL地址(请谨慎修改该参数):"),
					"240");
			rline.KC_Add(Text_LoginUrl, "-2");
			rline.KC_Add(new KCDiv(), "60");

			KC_Add(new KCDiv(), "10");
		}

		final String[] Message2StringArray = { null };
		// 登陆页的图片
		rline = new KCDiv();
		rline.KC_SetLayout_Left();
		KC_Add(rline, "-1");
		String LoginLogoImg = "";
		try {
			String KBUS_FILE = KStringTools
					.parsePath(_Global.getInstallDir()
							+ "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml");
			// Same resolution as the main logo path, but read from LoginLogoImgLocation. It stays
			// empty if reading kbus.xml fails.
			LoginLogoImg = _Global.getInstallDir()
					+ "/tomcat6.0/webapps"
					+ KXmlTools.getFileElement(KBUS_FILE,
							"/KASS/GlobalParameters/LoginLogoImgLocation");
		} catch (Exception e) {
			KLog.error(e);
		}
		Message2StringArray[0] = LoginLogoImg;
		rline.KC_Add(new KCLabel("默认登陆页的图片(GIF):"), "240");
		KCButton modifyButton2 = new KCButton("修改");
		modifyButton2.KC_OnClick(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				if (!KDialogTools.Confirm("您确定执行该操作?")) {
					return;
				}
				final String srcFile = KDialogTools.SelectLocalFile(null);
				if (srcFile == null || srcFile.length() == 0) {
					return;
				}
				if (!srcFile.toLowerCase().endsWith(".gif")) {
					KDialogTools.Message("请选择GIF图片文件");
					return;
				}

				// Uses the login image path held by Message2StringArray, not the main logo path.
				final String destFile = Message2StringArray[0];
				try {
					KFileTools.deleteFile(destFile);
					KFileTools.copyFile(KStringTools.parsePath(srcFile),
							destFile);
					KDialogTools.Message("操作成功");
				} catch (Exception ee) {
					KDialogTools.Error(ee);
				}

			}
		});
		rline.KC_Add(modifyButton2, "-1");
		rline.KC_Add(new KCDiv(), "3");
		KCButton exportButton2 = new KCButton("导出");
		exportButton2.KC_OnClick(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				final String destFolder = KDialogTools
						.SelectLocalFolder(null);
				if (destFolder == null || destFolder.length() == 0) {
					return;
				}

				final String srcFile = Message2StringArray[0];
				try {
					final String fn = KStringTools
							.parsePath(destFolder
									+ "/"
									+ KStringTools
											.getName(srcFile));
					KFileTools.copyFile(srcFile, fn);
					KDialogTools.Message("导出文件位于: " + fn);
					KLocalTools.openExplorer(fn);
				} catch (Exception ee) {
					KDialogTools.Error(ee);
				}
			}
		});
		rline.KC_Add(exportButton2, "-1");

		KC_Add(new KCDiv(), "10");

		// 设置系统语言
		rline = new KCDiv();
		rline.KC_SetLayout_Left();
		KC_Add(rline, "-1");
		rline.KC_Add(new KCLabel("系统的默认语言:"), "240");
		rline.KC_Add(Select_Language, "-2");
		rline.KC_Add(new KCDiv(), "60");

		KC_Add(new KCDiv(), "10");

		// 插入分隔条
		KC_Add(new KCSeparator(), "20");
		
		// 插入按钮列表
		rline = new KCDiv();
		rline.KC_SetLayout_Right();
		KC_Add(rline, "-1");
		Button_Save.KC_OnClick(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Nothing is written unless the user confirms.
				if (KDialogTools.Confirm("您确认要执行该操作?")) {
					doSave();
				}
			}
		});
		rline.KC_Add(Button_Save, "-1");
		rline.KC_Add(new KCDiv(), "60");

		// 初始化全局参数
		InitGlobalParam();

	}
	
	/**
	 * 初始化全局参数
	 */
	private static void InitGlobalParam(){
		try {
			String progHome = _Global.getInstallDir();
			// If the install directory is missing or not a folder, nothing is read and the fields
			// keep their current contents.
			if (KFileTools.isExist(progHome)
					&& KFileTools.isDir(progHome)) {
				String KBUS_FILE = KStringTools.parsePath(progHome
						+ "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml");
				String title = KXmlTools.getFileElement(KBUS_FILE,
						"/KASS/GlobalParameters/SystemName");
				String language = KXmlTools.getFileElement(KBUS_FILE,
						"/KASS/GlobalParameters/SystemLanguage");
				String mainImgUrl = KXmlTools.getFileElement(KBUS_FILE,
						"/KASS/GlobalParameters/MainLogoImgURL");
				String loginUrl = KXmlTools.getFileElement(KBUS_FILE,
						"/KASS/GlobalParameters/LoginURL");
				Text_Title.KC_SetText(title);
				Text_MainImageUrl.KC_SetText(mainImgUrl);
				Text_LoginUrl.KC_SetText(loginUrl);

				// 调整语言选项的内容: 只列出存在语言文件的语言
				Select_Language.KC_RemoveAllOptions();
				int nl = 0;
				for (int i = 0; i < KnownLanguageList.length; i++) {
					// A language is listed only if its _LANGUAGE/<code>.txt file exists; with only
					// en.txt and ja.txt present, the select offers exactly those two.
					if (!KFileTools.isFile(progHome
							+ "/tomcat6.0/webapps/kass/_LANGUAGE/"
							+ KnownLanguageList[i][0] + ".txt")) {
						continue;
					}
					Select_Language.KC_NewOption(
							KnownLanguageList[i][0],
							KnownLanguageList[i][1]);
					nl++;
				}
				// If no language file exists, zh-cn is added as the single option so the select is
				// never empty.
				if (nl <= 0) {
					Select_Language.KC_NewOption("zh-cn", "简体中文");
				}
				// Selects the language stored in SystemLanguage, after the options exist.
				Select_Language.KC_SetSelectedOption(language);
			}
		} catch (Exception e) {
			KLog.error(e);
		}

	}
	
	/**
	 * 执行保存动作
	 */
	private static void doSave(){
		try {
			String title = Text_Title.KC_GetText();
			String mainImgUrl = Text_MainImageUrl.KC_GetText();
			String loginUrl = Text_LoginUrl.KC_GetText();
			String language = Select_Language.KC_GetSelectedOption();
			// An empty selection is saved as zh-cn, the same default used when no language file
			// exists.
			if (language.length() == 0) {
				language = "zh-cn";
			}
			String progHome = _Global.getInstallDir();
			String KBUS_FILE = KStringTools.parsePath(progHome
					+ "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml");

			// Each parameter is written with its own setFileElement call. If one call throws, the
			// calls that already ran have updated the file and the later ones are skipped.
			KXmlTools.setFileElement(KBUS_FILE,
					"/KASS/GlobalParameters/SystemName", title);
			KXmlTools.setFileElement(KBUS_FILE,
					"/KASS/GlobalParameters/MainLogoImgURL", mainImgUrl);
			KXmlTools.setFileElement(KBUS_FILE,
					"/KASS/GlobalParameters/SystemLanguage", language);
			if (!_Global.OEM_IsOEMProduct()) {
				KXmlTools.setFileElement(KBUS_FILE,
						"/KASS/GlobalParameters/LoginURL", loginUrl);
			}

			// The message tells the user the new values take effect only after Tomcat restarts.
			JOptionPane
					.showMessageDialog(null, "操作成功. 重启Tomcat服务后生效");
		} catch (Exception e) {
			KLog.error(e);
			// The exception message is shown in a dialog as well as being logged.
			JOptionPane.showMessageDialog(null, e.getMessage());
		}
	}
}
