/*
 * Builds a table-like panel out of rows: KC_NewTr hands the shared column-width strings, the
 * column gap and a first-row flag to a new KCTr, then adds it with the caller's layout constraint.
 * Rows are stacked by a KCLayout built with mode 2, using the row gap as its spacing.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JPanel;

//活动表格
public class KCTable extends JPanel {
    
    private String[] m_ColumeWidth = null; //列宽定义
    private int m_ColumeGap = 0; //列间距
    private int m_RowGap = 0; //行间距
    private int m_TrCount = 0; //当前已有的tr数目
    
    //columeWidth: 列宽定义
    public KCTable(String[] columeWidth) {
        this(columeWidth, 0, 0);
    }

    //columeWidth: 列宽定义
    //columeGap: 两列之间的间隔
    //rowGap: 两行之间的间隔
    public KCTable(String[] columeWidth, int columeGap, int rowGap) {
        // The array is cloned, so later edits to the caller's array do not change the widths given
        // to new rows.
        m_ColumeWidth = columeWidth.clone();
        // Zero or negative gaps are ignored, and the gap stays 0.
        if( columeGap > 0 ) {
            m_ColumeGap = columeGap;
        }
        if( rowGap > 0 ) {
            m_RowGap = rowGap;
        }
        //使用普通的换行排版
        KCLayout layout = new KCLayout(2);
        layout.KC_SetGap(m_RowGap);
        super.setLayout(layout);
    }

    //设置组件名称
    public KCTable KC_SetName(String name) {
        super.setName(name);
        return this;
    }

    //获取组件名称
    public String KC_GetName() {
        return super.getName();
    }

    //创建新行（但不会立即显示，只有向行内添加了列之后才会显示）
    public KCTr KC_NewTr(String constraint) {
        // Only the first row created gets true. That row becomes the width reference for every
        // later row.
        boolean isFirstTr = (m_TrCount == 0);
        KCTr tr = new KCTr(m_ColumeWidth, m_ColumeGap, isFirstTr);
        super.add(tr, constraint);
        m_TrCount++;
        return tr;
    }

}
