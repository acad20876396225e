/*
 * A JLabel wrapper with KC_-prefixed aliases for name, icon, text and colour, plus KC_Href, which
 * makes the label behave as a clickable link.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;

public class KCLabel extends JLabel {
    public KCLabel() {
        super();
    }

    public KCLabel(String text) {
        super(text);
    }

    public KCLabel(Icon image) {
        super(image);
    }

    public KCLabel KC_SetName(String name) {
        this.setName(name);
        return this;
    }

    public String KC_GetName() {
        return this.getName();
    }

    public void KC_SetIcon(Icon icon) {
        super.setIcon(icon);
    }

    public void KC_SetText(String text) {
        super.setText(text);
    }

    public String KC_GetText() {
        return super.getText();
    }

    public void KC_SetForeground(Color color) {
        super.setForeground(color);
    }

    public void KC_Href(MouseListener listener) {
        // Each call adds another listener alongside any earlier ones. The hand cursor makes the
        // label look clickable.
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        super.addMouseListener(listener);
    }


}
