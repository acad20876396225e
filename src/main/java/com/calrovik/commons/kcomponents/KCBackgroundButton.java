/*
 * A button that paints its own flat fill behind the usual text and icon, choosing the colour pair
 * from a "BackgroundButton.Style" client property. KC_SetButtonNormal and KC_SetButtonActive write
 * that property and repaint. paintComponent reads it on every paint, so setting the property
 * directly with putClientProperty has the same effect. Every constructor calls init, so each
 * instance starts with no margin, no look-and-feel content fill and a hand cursor.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

class KCBackgroundButton extends JButton {

    /**
     * Within each pair the top and bottom colours are equal, so the gradient in paintComponent
     * renders as a uniform fill.
     */
    private static final Color Normal_Top = new Color(Integer.parseInt("EEEEEE", 16));
    private static final Color Normal_Bottom = new Color(Integer.parseInt("EEEEEE", 16));

    private static final Color Active_Top = new Color(Integer.parseInt("A3B8CC", 16));
    private static final Color Active_Bottom = new Color(Integer.parseInt("A3B8CC", 16));

    public KCBackgroundButton() {
        super();
        init();
    }

    public KCBackgroundButton(String text) {
        super(text);
        init();
    }

    public KCBackgroundButton(String text, Icon icon) {
        super(text, icon);
        init();
    }

    public KCBackgroundButton(Icon icon) {
        super(icon);
        init();
    }

    private void init() {
        this.setMargin(new Insets(0, 0, 0, 0));
        setContentAreaFilled(false);  //设置按钮透明，必须设置
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public KCBackgroundButton KC_SetName(String name) {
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

    public KCBackgroundButton KC_SetEnabled(boolean enabled) {
        this.setEnabled(enabled);
        return this;
    }

    public void KC_SetTextLeft() {
        this.setHorizontalAlignment(SwingConstants.LEFT);
    }

    public void KC_SetTextRight() {
        this.setHorizontalAlignment(SwingConstants.RIGHT);
    }


    public void KC_SetTextCenter() {
        this.setHorizontalAlignment(SwingConstants.CENTER);
    }


    public void KC_SetData(String key, String data) {
        this.putClientProperty(key, data);
    }

    public String KC_GetData(String key) {
        // Because of the cast, a non-String value stored under the same key through
        // putClientProperty makes this throw ClassCastException.
        return (String) this.getClientProperty(key);
    }

    public void KC_OnClick(ActionListener actionListener) {
        super.addActionListener(actionListener);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // A missing property falls back to Normal. Any value other than "active", compared
        // ignoring case, also paints the Normal colours.
        String Style = (String) this.getClientProperty("BackgroundButton.Style") == null ? "Normal" : (String) this
                .getClientProperty("BackgroundButton.Style");

        int width = this.getWidth();
        int height = this.getHeight();
        Graphics2D g2 = (Graphics2D) g;

        Color startColor = null;
        Color endColor = null;

        if (Style.equalsIgnoreCase("active")) {
            startColor = Active_Top;
            endColor = Active_Bottom;
        } else {
            startColor = Normal_Top;
            endColor = Normal_Bottom;
        }
        // The gradient runs vertically from one height above the button to twice its height, so
        // only the middle third falls inside the bounds. For a 30 px high button it spans y = -30
        // to 60, and only 0 to 30 is visible.
        GradientPaint p2 = new GradientPaint(width / 2, 0 - height, startColor, width / 2, 2 * height, endColor, false);
        g2.setPaint(p2);
        g2.fillRect(0, 0, width, height);
        // Runs after the fill so the text and icon are drawn on top of it.
        super.paintComponent(g);

    }

    @Override
    protected void printChildren(Graphics g) {


    }

    public void KC_SetButtonNormal() {

        this.putClientProperty("BackgroundButton.Style", "Normal");
        this.repaint();

    }

    public void KC_SetButtonActive() {
        this.putClientProperty("BackgroundButton.Style", "Active");
        this.repaint();
    }


}
