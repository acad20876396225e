/*
 * Checks that the index page reads the index folder from the index service's server.xml, refuses a
 * folder that does not exist, and writes an existing one to /Server/IndexRoot.
 */
package com.calrovik.manager.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.manager.ManagerKit;

import java.awt.event.ActionEvent;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class PageOfIndexTest {
	@RegisterExtension
	final ManagerKit sample = new ManagerKit();

	// 索引库: the folder is shown, a missing one refused, an existing one saved and shown again
	@Test
	void loadAndSave() throws Exception {
		String server = sample.dir + "/service/index-service/conf/server.xml";
		PageOfIndex page = new PageOfIndex();
		KCText text = ManagerKit.field(PageOfIndex.class, "Text_IndexFile");
		assertEquals("service/index-service/index", text.KC_GetText());
		ActionEvent save = new ActionEvent(ManagerKit.field(PageOfIndex.class, "Button_SaveIndex"), ActionEvent.ACTION_PERFORMED, "");

		text.KC_SetText(sample.dir + "/missing");
		page.actionPerformed(save);
		// The third argument is the failure message, the text of sample.shown.
		assertEquals("该文件夹不存在", sample.last(), sample.shown.toString());

		String index = Files.createDirectories(sample.dir.resolve("index")).toString();
		text.KC_SetText(index);
		page.actionPerformed(save);
		assertEquals("操作成功. 重启索引服务后生效", sample.last());
		assertEquals(index, com.calrovik.commons.utils.KXmlTools.getFileElement(server, "/Server/IndexRoot"));
		// The static field is cleared before a new page is built, so the value can only come back
		// from server.xml.
		text.KC_SetText("");
		new PageOfIndex();
		assertEquals(index, text.KC_GetText());
	}
}
