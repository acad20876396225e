/*
 * Checks KCSelect's value and label options and its change events, and that the demo builds a
 * frame with four tabs and a named select.
 */
package com.calrovik.commons.kcomponents;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class KCSelectTest {

	@Test
	void valueLabelAndChangeEvent() {
		// Each option is a value and a label; the first one becomes selected.
		KCSelect select = new KCSelect(new String[][] { { "true", "是" }, { "false", "否" } });
		assertEquals("true", select.KC_GetSelectedOption());
		assertEquals("是", select.getSelectedItem().toString());
		List<String> changes = new ArrayList<String>();
		select.KC_OnChange(e -> {
			// A selection change fires both a DESELECTED and a SELECTED event; keeping only
			// SELECTED leaves exactly one entry per change.
			if (e.getStateChange() == ItemEvent.SELECTED)
				changes.add(((KCSelect) e.getSource()).KC_GetSelectedOption());
		});
		select.KC_SetSelectedOption("false");
		assertEquals(List.of("false"), changes);
		select.KC_RemoveAllOptions();
		// With no options left, the selected value is the empty string.
		assertEquals("", select.KC_GetSelectedOption());
		// An option given by one string alone becomes the selected one here.
		select.KC_NewOption("zh-cn");
		assertEquals("zh-cn", select.KC_GetSelectedOption());
	}

	@Test
	void demoOpensItsTabbedPages() throws Exception {
		// The demo is built on the event thread and waited for, so the frame exists when the frame
		// list is read; the last frame in that list is the demo's.
		javax.swing.SwingUtilities.invokeAndWait(() -> new demo());
		KCFrame frame = KCFrame.KC_GetAllFrames()[KCFrame.KC_GetAllFrames().length - 1];
		KCTabControl tabs = (KCTabControl) frame.KC_GetRootDiv().getComponent(0);
		assertEquals(4, tabs.getTabCount());
		assertEquals("页面D", tabs.getTitleAt(3));
		KCSelect select = (KCSelect) frame.KC_GetRootDiv().KC_GetComponentByName("select_1");
		assertEquals("大一", select.KC_GetSelectedOption());
		// Disposed so the frame does not outlive the test.
		frame.KC_Dispose();
	}
}
