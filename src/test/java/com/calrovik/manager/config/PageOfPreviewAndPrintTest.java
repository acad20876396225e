/*
 * Checks the preview and print pages: each shows its file-type lists and timeout from
 * model-preview.xml or model-print.xml, saves edits back, and a new page shows the saved values
 * again. On the preview page the RealPlayer button turns that viewer off, and the save stores it
 * as DisableReader.
 */
package com.calrovik.manager.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.manager.ManagerKit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class PageOfPreviewAndPrintTest {
	@RegisterExtension
	final ManagerKit sample = new ManagerKit();

	// 预览配置: the viewer lists, a disabled viewer and the timeout are saved and shown again
	@Test
	void preview() throws Exception {
		// The widgets are static fields of the page class, shared by every instance built.
		PageOfPreview page = new PageOfPreview();
		KCText pdf = ManagerKit.field(PageOfPreview.class, "Text_TransformView_Pdf");
		KCText real = ManagerKit.field(PageOfPreview.class, "Text_RealPlayer");
		KCButton realButton = ManagerKit.field(PageOfPreview.class, "Button_RealPlay");
		assertEquals("doc,docx,rtf,xls,xlsx,csv,ppt,pptx,pps,txt,tif,tiff,jpg,jpeg,bmp,png,pdf", pdf.KC_GetText());
		assertEquals("htm,html,mht,mhtml,jpg,jpeg,gif,png,bmp,swf", ((KCText) ManagerKit.field(PageOfPreview.class, "Text_BrowserView")).KC_GetText());
		assertEquals("3", PageOfPreview.Seletc_time.KC_GetSelectedOption());

		pdf.KC_SetText("doc,docx");
		// the button is static: every page built adds a listener, the last one is this page's
		ActionListener[] listeners = realButton.getActionListeners();
		// Called with a null event, so the listener works without reading its argument.
		listeners[listeners.length - 1].actionPerformed(null);
		// Turning the viewer off makes its text field read-only.
		assertFalse(real.isEditable());
		PageOfPreview.Seletc_time.KC_SetSelectedOption("5");
		page.actionPerformed(new ActionEvent(ManagerKit.field(PageOfPreview.class, "Button_Save"), ActionEvent.ACTION_PERFORMED, ""));
		assertEquals("操作成功. 重启预览打印服务及Tomcat服务后生效", sample.last());
		assertEquals("doc,docx", sample.get("model-preview.xml", "/KASS/TransformViewer/Pdf"));
		assertEquals("RealPlayer", sample.get("model-preview.xml", "/KASS/DisableReader"));
		assertEquals("5", sample.get("model-preview.xml", "/KASS/TransformServer/TimeOut"));

		pdf.KC_SetText("");
		new PageOfPreview();
		assertEquals("doc,docx", pdf.KC_GetText());
		// After the reload the button offers 启用, so RealPlayer was read back as disabled.
		assertEquals("启用", realButton.getText());
		assertEquals("5", PageOfPreview.Seletc_time.KC_GetSelectedOption());
	}

	// 打印配置: the lists and the timeout are saved and shown again; an out-of-range timeout shows as 5
	@Test
	void print() throws Exception {
		PageOfPrint page = new PageOfPrint();
		KCText pdf = ManagerKit.field(PageOfPrint.class, "Print_TransfromPdf");
		KCSelect time = ManagerKit.field(PageOfPrint.class, "Seletc_time");
		assertEquals("doc,docx,xls,xlsx,ppt,pptx", pdf.KC_GetText());
		assertEquals("3", time.KC_GetSelectedOption());

		pdf.KC_SetText("doc");
		page.actionPerformed(new ActionEvent(ManagerKit.field(page, "Button_Save"), ActionEvent.ACTION_PERFORMED, ""));
		assertEquals("操作成功. 重启预览打印服务及Tomcat服务后生效", sample.last());
		assertEquals("doc", sample.get("model-print.xml", "/KASS/TransformServer/TransfromPdf"));

		// 8 is written straight to the file, past the options the select offers.
		com.calrovik.commons.utils.KXmlTools.setFileElement(sample.config + "model-print.xml", "/KASS/TransformServer/TimeOut", "8");
		pdf.KC_SetText("");
		// pdf and time are static, so the new page's load is seen through the same widget
		// references.
		new PageOfPrint();
		assertEquals("doc", pdf.KC_GetText());
		assertEquals("5", time.KC_GetSelectedOption());
	}
}
