/*
 * Shows a small window for changing the port attribute of the /Server/Service/Connector element in
 * the Tomcat server.xml under the install directory. The constructor builds the form, fills the
 * text field with the port currently in that file, and shows the frame. Clicking save writes the
 * typed value back to the same attribute, reports completion and ends the whole process.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.utils._CommonUtils;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class DialogOfEditPort implements ActionListener {
	private KCFrame frame = null;

	private KCButton button_1 = new KCButton("保存");
	private KCText text_1 = new KCText();

	public DialogOfEditPort() {
		this.frame = new KCFrame("修改Tomcat端口", 300, 150);
		KCDiv root = this.frame.KC_GetRootDiv();
		root.KC_SetMargin(30, 30, 30, 30);
		root.KC_SetGap(10);
		root.KC_SetLayout_Top();

		KCDiv div_2 = new KCDiv();
		div_2.KC_Add(new KCLabel("请输入端口号:"), "100");
		div_2.KC_Add(this.text_1, "100");
		root.KC_Add(div_2, "-1");

		KCDiv div_3 = new KCDiv();
		KCDiv div_4 = new KCDiv();
		div_3.KC_Add(div_4, "100");
		div_3.KC_Add(this.button_1, "-1");
		this.button_1.KC_OnClick(this);
		root.KC_Add(div_3, "-1");

		// If the file cannot be read, any exception leaves the field empty instead of stopping the
		// dialog from opening.
		String phone = "";
		try {
			phone = _CommonUtils.getElementAttribute(_Global.getInstallDir()
					+ "/tomcat6.0/conf/server.xml", "/Server/Service/Connector",
					"port");
		} catch (Exception e) {
			phone = "";
		}
		this.text_1.KC_SetText(phone);

		this.frame.KC_Show();
	}

	public void actionPerformed(ActionEvent e) {
		String phone = this.text_1.KC_GetText();

		// Only a null or empty field is rejected, and it is rejected silently. Any other text,
		// numeric or not, is written as the port.
		if (phone == null || phone.length() == 0) {
			return;
		}

		try {
			// The write passes the path through KStringTools.parsePath, while the read in the
			// constructor uses the raw concatenated path.
			_CommonUtils.setElementAttribute(KStringTools.parsePath(_Global.getInstallDir()
					+ "/tomcat6.0/conf/server.xml"),
					"/Server/Service/Connector", "port", phone);
			JOptionPane.showMessageDialog(null, "操作完毕. 重启Tomcat服务后生效");
			// System.exit ends the whole JVM, not just this window, so every other window in the
			// same process closes too.
			System.exit(0);
		} catch (Exception ex) {
			KLog.error(ex);
		}
	}
}
