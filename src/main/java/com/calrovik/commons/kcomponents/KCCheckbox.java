/*
 * A JCheckBox wrapper with KC_-prefixed aliases for name, selection, enabling and click listeners.
 * Only KC_SetName returns this for chaining.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class KCCheckbox extends JCheckBox {
    public KCCheckbox() {
        super();
    }

    public KCCheckbox(String text) {
        // The implicit super() builds an empty checkbox, and the text is set afterwards.
        this.setText(text);
    }

    public KCCheckbox KC_SetName(String name) {
        this.setName(name);
        return this;
    }

    public String KC_GetName() {
        return this.getName();
    }

    public void KC_SetSelected(boolean selected) {
        this.setSelected(selected);
    }

    public boolean KC_IsSelected() {
        return this.isSelected();
    }

    public void KC_OnClick(ActionListener actionListener) {
        super.addActionListener(actionListener);
    }

    public void KC_SetEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }


}
