/*
 * Supplies a divider subclass whose paint method is empty, so the divider keeps its place and size
 * in the split pane layout but draws nothing.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Graphics;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane UI whose divider paints nothing.
 */
class FlatSplitPaneUI extends BasicSplitPaneUI {

    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        return new BasicSplitPaneDivider(this) {
            @Override
            public void paint(Graphics g) {
            }
        };
    }


}
