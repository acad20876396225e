/*
 * Paints a Metal button as usual, then draws two translucent vertical gradients over it. The top
 * half fades from fully clear at the middle to a light tint at the top edge. The bottom half fades
 * from fully clear at the middle to a bluish tint at the bottom edge.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

//为按钮上下两半各画上竖直方向的渐变
class MyButtonUI extends MetalButtonUI {

    private final static MyButtonUI buttonUI = new MyButtonUI();

    public static ComponentUI createUI(final JComponent c) {
        // A new UI object is returned for each component instead of one shared instance.
        return new MyButtonUI();
    }

    public void paint(final Graphics g, final JComponent c) {
        final Color s1 = new Color(230, 255, 255, 0);
        final Color e1 = new Color(255, 230, 255, 64);

        final Color r = new Color(200, 200, 230, 64);

        // The bottom gradient uses r's RGB with alpha 0 at one end and alpha 64 at the other, so
        // only its opacity changes.
        final Color s2 = new Color(r.getRed(), r.getGreen(), r.getBlue(), 0);
        final Color e2 = new Color(r.getRed(), r.getGreen(), r.getBlue(), 64);

        // The overlays are drawn after the standard painting, so they appear on top of it.
        super.paint(g, c);

        final Graphics2D g2d = (Graphics2D)g;

        final GradientPaint p1 = new GradientPaint(0.0f, c.getHeight() / 2.0f, s1, 0.0f, 0.0f, e1);
        final Rectangle r1 = new Rectangle(0, 0, c.getWidth(), c.getHeight() / 2);
        g2d.setPaint(p1);
        g2d.fill(r1);

        final GradientPaint p2 = new GradientPaint(0.0f, c.getHeight() / 2.0f, s2, 0.0f, c.getHeight(), e2);
        final Rectangle r2 = new Rectangle(0, c.getHeight() / 2, c.getWidth(), c.getHeight());
        g2d.setPaint(p2);
        g2d.fill(r2);
    }
}
