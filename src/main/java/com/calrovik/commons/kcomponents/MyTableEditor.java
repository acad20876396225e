/*
 * Edits table cells that hold KCCheckbox, KCRadio or KCDiv objects by returning the object itself
 * as the editor. While a checkbox or radio is being edited, this editor listens to it, and the
 * first change of its selected state stops editing. getCellEditorValue then removes that listener
 * and gives the same object back to the table.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

//在表格中获取KC编辑器
class MyTableEditor extends AbstractCellEditor implements TableCellEditor, ItemListener {
    KCCheckbox Checkbox = null; //本列绑定多选框
    KCRadio Radio = null; //本列绑定的单选框
    KCDiv Div = null;
    //jtable：表格对象
    //object：单元格内容（kc对象）
    public Component getTableCellEditorComponent(JTable jtable, Object object, boolean flag, int i, int j) {
        if( object == null ) return null;
        // Checkbox and Radio are cleared on every call, so getCellEditorValue reports only the
        // cell now being edited.
        Checkbox = null;
        Radio = null;
        if( object instanceof KCCheckbox ) {
            Checkbox = (KCCheckbox)object;
            // The listener is added each time editing starts and is removed in getCellEditorValue.
            Checkbox.addItemListener(this); //每改变选择状态，我们都收到通知
            return Checkbox;
        }
        else if( object instanceof KCRadio ){
            Radio = (KCRadio)object;
            Radio.addItemListener(this); //每改变选择状态，我们都收到通知
            return Radio;
        }
        else if( object instanceof KCDiv ) {
        	Div = (KCDiv)object;
            return Div;
        }
        return (Component)null;
    }
    /**
     * Checkbox is checked first, then Radio, then Div. The value handed back to the model is the
     * same object the editor showed.
     */
    public Object getCellEditorValue() {
        if( Checkbox != null ) {
            Checkbox.removeItemListener(this);
            return Checkbox;
        }
        else if( Radio != null ) {
            Radio.removeItemListener(this);
            return Radio;
        }
        else if( Div != null ) {
        	return Div;
        }
        else {
            return null;
        }
    }
    public void actionPerformed(ActionEvent actionevent) {
    }
    public void itemStateChanged(ItemEvent itemevent) {
        // fireEditingStopped makes JTable call getCellEditorValue, which removes this listener
        // from the component.
        super.fireEditingStopped(); //选择状态改变后结束编辑
    }
}
