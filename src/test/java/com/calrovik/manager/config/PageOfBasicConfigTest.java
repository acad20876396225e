/*
 * Checks the basic settings page: its language list, saving to kbus.xml, and replacing or
 * exporting the main logo. Components and methods are reached by name as static members of
 * PageOfBasicConfig. File dialogs are answered from the kit's answers queue, with each click
 * taking the next queued file or folder.
 */
package com.calrovik.manager.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.manager.ManagerKit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class PageOfBasicConfigTest {
	@RegisterExtension
	final ManagerKit sample = new ManagerKit();

	// Load offers the languages that have a file; 保存 writes kbus.xml and the page shows it again
	@Test
	void loadAndSave() throws Exception {
		Path lang = Files.createDirectories(sample.dir.resolve("tomcat6.0/webapps/kass/_LANGUAGE"));
		Files.writeString(lang.resolve("en.txt"), "");
		// These two files in _LANGUAGE give exactly the two options en and zh-cn.
		Files.writeString(lang.resolve("zh-cn.txt"), "");
		new PageOfBasicConfig();
		KCText title = ManagerKit.field(PageOfBasicConfig.class, "Text_Title");
		KCSelect language = ManagerKit.field(PageOfBasicConfig.class, "Select_Language");
		assertEquals("KASS文档管理系统", title.KC_GetText());
		assertEquals(2, language.getItemCount());
		// zh-cn is the language read from the sample's kbus.xml.
		assertEquals("zh-cn", language.KC_GetSelectedOption());

		title.KC_SetText("文档中心");
		language.KC_SetSelectedOption("en");
		// doSave is called directly, without the button.
		ManagerKit.call(PageOfBasicConfig.class, "doSave");
		assertEquals("操作成功. 重启Tomcat服务后生效", sample.last());
		assertEquals("文档中心", sample.get("kbus.xml", "/KASS/GlobalParameters/SystemName"));
		assertEquals("en", sample.get("kbus.xml", "/KASS/GlobalParameters/SystemLanguage"));

		// The title is blanked so that InitGlobalParam must read it back from the saved file.
		title.KC_SetText("");
		ManagerKit.call(PageOfBasicConfig.class, "InitGlobalParam");
		assertEquals("文档中心", title.KC_GetText());
		assertEquals("en", language.KC_GetSelectedOption());
	}

	// 修改 replaces the main logo with a chosen GIF (other files refused); 导出 copies it to a folder
	@Test
	void replaceAndExportLogo() throws Exception {
		PageOfBasicConfig page = new PageOfBasicConfig();
		List<KCButton> buttons = ManagerKit.findAll(page, KCButton.class);
		// The first two buttons in component order are 修改 and 导出, as the asserts below confirm.
		KCButton modify = buttons.get(0), export = buttons.get(1);
		assertEquals("修改", modify.getText());
		assertEquals("导出", export.getText());

		Path png = Files.writeString(sample.dir.resolve("logo.png"), "png");
		// A PNG is queued first and must be refused with 请选择GIF图片文件.
		sample.answers.add(png.toFile());
		modify.doClick();
		assertEquals("请选择GIF图片文件", sample.last());

		// The bytes begin with the GIF89a header, and the installed logo must match them byte for
		// byte.
		byte[] gif = "GIF89a-new".getBytes();
		Path newLogo = Files.write(sample.dir.resolve("new.gif"), gif);
		sample.answers.add(newLogo.toFile());
		modify.doClick();
		assertEquals("操作成功", sample.last());
		Path logo = sample.dir.resolve("tomcat6.0/webapps/kass/_CUSTOM/mainlogo.gif");
		assertArrayEquals(gif, Files.readAllBytes(logo));

		File out = Files.createDirectories(sample.dir.resolve("out")).toFile();
		sample.answers.add(out);
		export.doClick();
		// The exported file keeps the name mainlogo.gif inside the chosen folder.
		assertEquals("导出文件位于: " + out + "/mainlogo.gif", sample.last());
		assertArrayEquals(gif, Files.readAllBytes(out.toPath().resolve("mainlogo.gif")));
	}
}
