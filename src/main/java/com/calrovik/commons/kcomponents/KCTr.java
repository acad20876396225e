/*
 * Lays out one row of a KCTable as cells placed side by side by a KCLayout. The first row created
 * sizes its cells from the table's width strings, and every later row copies the first row's
 * widths. Later rows are resized each time a cell is added to them, and again whenever the first
 * row is resized, because its listener walks all other rows of the parent table. A cell's width is
 * the sum of the first row's column widths over the cell's span, plus the column gap between the
 * columns it spans. A row must be added to a KCTable before cells are created in it, because
 * sizing reads the parent.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

//活动表格行
public class KCTr extends JPanel {

    private String[] m_ColumeWidth = null; //列宽定义
    private int m_ColumeGap = 0; //列间距
    private boolean m_IsFirstTr = false; //是否是第一行（不是索引，而是当前行是表格里创建的第一个行）

    //columeWidth: 列宽定义
    //columeGap: 两列之间的间隔
    public KCTr(String[] columeWidth, int columeGap, boolean isFirstTr) {
        // The array is cloned, so later edits to the table's array do not change this row's
        // widths.
        m_ColumeWidth = columeWidth.clone();
        if( columeGap > 0 ) {
            m_ColumeGap = columeGap;
        }
        m_IsFirstTr = isFirstTr;
        //使用行column完全填充排版
        KCLayout layout = new KCLayout(65);
        layout.KC_SetGap(m_ColumeGap); // 列间间距
        super.setLayout(layout);
        // Only the first row listens for resizes, because its widths are the reference for all the
        // other rows.
        if( m_IsFirstTr ) {
            //注册组件大小变换的监听者
            super.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent evt) {
                    // This cast expects the row to be a child of a KCTable; every other child of
                    // that table is cast to KCTr below.
                    KCTable table = (KCTable)(evt.getComponent().getParent());
                    // 遍历table中的每一行
                    if( table.getComponentCount() <= 1 ) {
                        return; //第一行刚初始化完，第二行还没加入
                    }
                    for( int j = 1; j < table.getComponentCount(); j++ ) { //从第二行开始
                        KCTr kctrScan = (KCTr)table.getComponent(j);
                        //以第一行的列布局为标准，设置本行里列的大小尺寸
                        layoutAsFirstTr(kctrScan);
                    }
                }
            });
        }
    }

    //以第一行的列布局为标准，对tr设置列的位置
    //由componentListener和KC_NewTd调用
    private void layoutAsFirstTr(KCTr kctr) {
        //获取第一行（用于确定列的布局）
        //设置列宽
        KCTr kctrFirst = (KCTr)super.getParent().getComponent(0);
        // The first row takes its widths from the width strings, so it is never resized against
        // itself.
        if( kctrFirst == kctr ) {
            return;
        }
        KCLayout layout0 = (KCLayout)kctrFirst.getLayout();
        //以表格的第一行为依据，确定每个列应该有的宽度。包括列宽度和列之间间隔
        int[] sizes = layout0.KC_CalculateSize(kctrFirst);
        int columeGap = layout0.KC_GetGap(); // 列间间距
        //根据每个列的宽度计算，算出每个td应该有的宽度
        int index = 0;
        // Example with sizes {100, 80, 60} and a gap of 5: a span-1 cell gets 100, and the next
        // cell with span 2 gets 80 + 60 + 5 = 145, with one gap for the one column boundary it
        // covers.
        int totalWidth = 0;
        KCLayout layout = (KCLayout)kctr.getLayout();
        for( int k = 0; k < kctr.getComponentCount(); k++ ) {
            KCTd kctd = (KCTd)kctr.getComponent(k);
            int colSpan = kctd.KC_GetColSpan();
            totalWidth = 0;
            for( int l = 0; l < colSpan; l++ ) {
                // If a row's spans add up to more columns than sizes holds, this index runs past
                // the end and throws ArrayIndexOutOfBoundsException.
                totalWidth += sizes[index + l]; //添加本列宽度
                if( l > 0 ) { //因为第一列前不需要设置间距空
                    totalWidth += columeGap; //添加列间间距
                }
            }
            // The width is passed to KCLayout as a string, the same form as the table's width
            // definitions.
            layout.KC_SetComponentSize(kctd, String.valueOf(totalWidth));
            index = index + colSpan;
        }
        // revalidate makes Swing lay out the row again with the new cell widths.
        kctr.revalidate();
    }

    //设置组件名称
    public KCTr KC_SetName(String name) {
        super.setName(name);
        return this;
    }

    //获取组件名称
    public String KC_GetName() {
        return super.getName();
    }

    //向行添加新列
    public KCTd KC_NewTd() {
        return KC_NewTd(1);
    }

    //向行添加新列
    //colSpan：列占表格列宽定义里的几列（默认是1）
    public KCTd KC_NewTd(int colSpan) {
        // Spans below 1 are rejected here. A span wider than the table is only caught later, when
        // sizing runs out of first-row widths.
        if( colSpan <= 0 ) {
            throw new IllegalArgumentException("KC_NewTd colspan error: " + colSpan);
        }
        // In the first row each cell takes exactly one width string, so spans there are limited to
        // 1.
        if( m_IsFirstTr == true && colSpan > 1 ) {
            throw new IllegalArgumentException("This KCTr is first tr, it's KCTd can't set colspan>1. colspan: " + colSpan);
        }
        KCTd kctd = new KCTd(colSpan);
        // In the first row, the number of cells before this add picks the next width string.
        // Adding more cells than there are widths throws ArrayIndexOutOfBoundsException.
        if( m_IsFirstTr == true ) {
            //直接向行里放置td
            super.add(kctd, m_ColumeWidth[getComponentCount()]);
        }
        else {
            //其他行放置td后，以第一行为标准进行格式化
            super.add(kctd, "-2");
            // Other rows add the cell with the constraint "-2", then resize all of this row's
            // cells from the first row. This needs the row to be inside a table already, which is
            // the case for rows made by KC_NewTr.
            layoutAsFirstTr(this);
        }
        return kctd;
    }

    //找到本行的表格对象
    public KCTable KC_GetTable() {
        return (KCTable)(super.getParent());
    }

    //获取本行行号
    public int KC_GetTrNumber() {
        // The row number is the row's position among the table's children, found by a linear scan;
        // the result is -1 if the row is not among them.
        KCTable kcTable = (KCTable)(super.getParent());
        int count = kcTable.getComponentCount();
        for( int i = 0; i < count; i++ )
            if( kcTable.getComponent(i) == this ) {
                return i;
            }
        return -1;
    }

    //获取一个列
    //columIndex:列索引
    public KCTd KC_GetTd(int columIndex) {
        // 按各列的colspan累计，找到包含columIndex的td
        int j = 0;
        int tdEndIndex = -1;
        // The loop walks the cells and adds up their spans in j. Example with spans {1, 2, 1}: the
        // cells cover columns 0, 1-2 and 3, so index 2 returns the second cell and index 4 returns
        // null.
        for( int i = 0; i < getComponentCount(); i++ ) {
            KCTd kctd = (KCTd)getComponent(i);
            int colspan = kctd.KC_GetColSpan();
            if( columIndex >= j && columIndex < j + colspan ) {
                tdEndIndex = i;
                break;
            }
            j += colspan;
        }
        return tdEndIndex >= 0 ? (KCTd)this.getComponent(tdEndIndex) : null;
    }
}
