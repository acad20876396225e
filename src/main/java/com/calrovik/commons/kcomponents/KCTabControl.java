/*
 * Tabbed pane that creates a new KCDiv for each tab and keeps the pages in a list, so they can be
 * fetched by creation index. The list is locked on every access.
 */
package com.calrovik.commons.kcomponents;

import java.util.ArrayList;

import javax.swing.JTabbedPane;

/**
 * 选项卡, 每页是一个KCDiv, 按创建顺序编号
 */
public class KCTabControl extends JTabbedPane {
    private ArrayList<KCDiv> pages = new ArrayList<KCDiv>();

    public KCTabControl() {
        super();
    }

    public KCTabControl(String[] titles) {
        super();
        for (String title : titles) {
            KC_NewPage(title);
        }
    }

    public KCDiv KC_NewPage(String title) {
        KCDiv page = new KCDiv();
        synchronized (pages) {
            pages.add(page);
        }
        this.addTab(title, page);
        return page;
    }

    public KCDiv KC_GetPage(int index) {
        synchronized (pages) {
            // An index outside the list throws IndexOutOfBoundsException.
            return pages.get(index);
        }
    }
}
