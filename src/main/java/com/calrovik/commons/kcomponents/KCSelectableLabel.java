/*
 * Read-only text field made to look like a label, with no border and the look-and-feel's panel
 * background, so its text can be selected and copied but not edited.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * 可选中复制文字的标签: 只读、无边框、背景同面板
 */
public class KCSelectableLabel extends JTextField {
    public KCSelectableLabel(String text) {
        super(text);
        this.setEditable(false);
        this.setBorder(BorderFactory.createEmptyBorder());
        this.setBackground(UIManager.getColor("Panel.background"));
    }

    public void KC_SetText(String text) {
        this.setText(text);
    }
}
