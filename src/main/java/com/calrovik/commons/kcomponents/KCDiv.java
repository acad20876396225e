/*
 * A JPanel that keeps a KCLayout as its layout manager and exposes chainable setters that forward
 * position flags, gap and margin to it. getKCLayout installs a fresh KCLayout whenever the current
 * layout is something else, so the layout calls keep working even after setLayout was changed from
 * outside. Components are added with string constraints and can be found again by name anywhere in
 * the nested component tree.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class KCDiv extends JPanel {
    public KCDiv() {
        // DefaultLayout
        super();
        this.setLayout(new KCLayout());

    }

    public KCDiv KC_SetName(String name) {
        this.setName(name);
        return this;
    }

    public String KC_GetName() {
        return this.getName();
    }


    private KCLayout getKCLayout() {
        KCLayout klayout = null;
        // Replacing a foreign layout creates a new KCLayout with its defaults. Any settings made
        // on an earlier KCLayout are lost if another layout was set in between.
        if (this.getLayout() == null || !(this.getLayout() instanceof KCLayout)) {
            klayout = new KCLayout();
            this.setLayout(klayout);
        } else {
            klayout = (KCLayout) this.getLayout();
        }
        return klayout;
    }


    // layout flag values are those understood by KCLayout
    public KCDiv KC_SetLayout_Left() {
        KCLayout klayout = getKCLayout();
        klayout.KC_SetFlag(5);
        return this;
    }

    public KCDiv KC_SetLayout_Right() {
        KCLayout klayout = getKCLayout();
        klayout.KC_SetFlag(9);
        return this;
    }

    public KCDiv KC_SetLayout_Top() {
        KCLayout klayout = getKCLayout();
        klayout.KC_SetFlag(18);
        return this;
    }

    public KCDiv KC_SetLayout_Bottom() {
        KCLayout klayout = getKCLayout();
        klayout.KC_SetFlag(34);
        return this;

    }

    public KCDiv KC_SetLayout_AutoZoom() {
        KCLayout klayout = getKCLayout();
        // ORs into the current flag so the position chosen earlier is kept. Calling a
        // KC_SetLayout_ position method afterwards replaces the whole flag and drops this bit.
        int flag = klayout.KC_GetFlag();
        // 0x40 is the auto-zoom bit
        if ((flag & 0x40) != 0x40) {
            klayout.KC_SetFlag(flag | 0x40);
        }
        return this;
    }

    public KCDiv KC_SetGap(int gap) {
        KCLayout klayout = getKCLayout();
        klayout.KC_SetGap(gap);

        return this;

    }

    public KCDiv KC_SetMargin(int left, int right, int top, int bottom) {
        KCLayout klayout = getKCLayout();
        klayout.KC_SetMargin(left, right, top, bottom);
        return this;
    }


    public KCDiv KC_SetBorder(Border border) {
        this.setBorder(border);
        return this;
    }

    public KCDiv KC_SetBackground(Color color) {
        this.setBackground(color);
        return this;
    }


    public KCDiv KC_Refresh() {

        this.revalidate();
        this.repaint();
        return this;
    }


    public KCDiv KC_RemoveAll() {
        this.removeAll();
        return this;
    }

    public KCDiv KC_Add(Component comp, String constraint) {
        if (this.getLayout() == null || !(this.getLayout() instanceof KCLayout)) {
            this.setLayout(new KCLayout());
        }
        this.add(comp, constraint);

        return this;
    }

    public Component KC_GetAt(int index) {
        return this.getComponent(index);
    }

    public Component KC_GetComponentByName(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }

        Component com = getSubComponent(this, name);


        return com;
    }

    /**
     * Searches depth-first in child order, checking a child's name before its descendants, with
     * names matched ignoring case. Unnamed components never match, because equalsIgnoreCase(null)
     * is false. When names repeat, the first hit wins.
     */
    private Component getSubComponent(Container container, String name) {
        Component[] components = container.getComponents();
        if (components == null || components.length == 0)
            return null;
        for (int i = 0; i < components.length; i++) {

            if (name.equalsIgnoreCase(components[i].getName())) {
                return components[i];
            }
            if (components[i] instanceof Container) {
                Component com = getSubComponent((Container) components[i], name);
                if (com != null) {
                    return com;
                }
            }


        }
        return null;

    }


}
