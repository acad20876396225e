/*
 * Horizontal Swing separator line with no behaviour added.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JSeparator;

/**
 * 水平分隔线
 */
public class KCSeparator extends JSeparator {
    public KCSeparator() {
        super(JSeparator.HORIZONTAL);
    }
}
