/*
 * Static helpers that build Swing borders, giving the line and titled borders one fixed colour
 * parsed from hex.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class KCBorderFactory {
    /**
     * Arguments arrive as left, right, top, bottom and are reordered here into BorderFactory's
     * top, left, bottom, right order.
     */
    public static Border KC_CreateEmptyBorder(int left, int right, int top, int bottom) {
        return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    public static Border KC_CreateTitledBorder(String title) {
        return BorderFactory
                .createTitledBorder(BorderFactory
                                .createLineBorder(new Color(Integer.parseInt("7a8a99", 16))),
                        title);
    }

    /**
     * create border
     */
    public static Border KC_CreateLineBorder() {
        // Delegates with a thickness of 1, so both overloads produce the same colour.
        return KC_CreateLineBorder(1);
    }

    /**
     * create border
     *
     * @param thickness line thickness
     */
    public static Border KC_CreateLineBorder(int thickness) {


        LineBorder lineBorder = new LineBorder(new Color(Integer.parseInt("7a8a99", 16)), thickness);

        return lineBorder;
    }

}
