/*
 * Holds one cell of a KCTr. It is a panel with a 1x1 GridLayout that stretches whatever is put
 * into it. It also keeps a column span that KCTr reads when sizing the cell against the first row.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;

//活动表格列
public class KCTd extends JPanel {
    private int m_ColSpan = 1; //列跨度
    public KCTd(int colspan){
        // The span is not checked here, because KCTr.KC_NewTd rejects spans below 1 before it
        // builds the cell.
        m_ColSpan = colspan;
        super.setLayout(new GridLayout(1, 1)); 
    }
    //设置组件名称
    public KCTd KC_SetName(String name) {
        super.setName(name);
        return this;
    }
    //获取组件名称
    public String KC_GetName() {
        return super.getName();
    }
    //获得列跨度
    public int KC_GetColSpan() {
        return m_ColSpan;
    }
    //获得父行对象
    public KCTr KC_GetTr() {
        // The cast expects the cell to sit in a KCTr, as it does when KC_NewTd adds it; any other
        // parent throws ClassCastException.
        return (KCTr)(super.getParent());
    }
    //获得父表对象
    public KCTable KC_GetTable() {
        return KC_GetTr().KC_GetTable();
    }
    //向列内放置一个组件
    public void KC_Put(Component compnent) {
        super.add(compnent);
    }
    //获得列内容（目前的定义，只有一个组件）
    public Component KC_Get() {
        // This throws if nothing has been put in yet. If several components were put in, only the
        // first is returned.
        return super.getComponent(0);
    }
}
