/*
 * A thin JButton subclass that adds KC_-prefixed aliases for naming, text, tooltip, enabling and
 * click handling. The name and enable setters return this so calls can be chained.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

public class KCButton extends JButton {
    public KCButton() {
        super();
    }

    public KCButton(String text) {
        super(text);
    }

    public KCButton(String text, Icon icon) {
        super(text, icon);
    }

    public KCButton(Icon icon) {
        super(icon);
    }

    public KCButton KC_SetName(String name) {
        this.setName(name);
        return this;
    }

    public String KC_GetName() {
        return this.getName();
    }

    public void KC_SetText(String text) {
        super.setText(text);
    }

    public void KC_SetToolTipText(String toolTipText) {
        super.setToolTipText(toolTipText);
    }

    public KCButton KC_SetEnabled(boolean enabled) {
        this.setEnabled(enabled);
        return this;
    }

    public void KC_OnClick(ActionListener actionListener) {
        // Each call adds another listener rather than replacing one, so calling it twice makes
        // both listeners run on a single click.
        super.addActionListener(actionListener);
    }

}
