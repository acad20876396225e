/*
 * Renders table cells that hold components from this package by returning the component itself. It
 * is colored with the table's selection background when selected and white otherwise. Any other
 * value uses the default label rendering. Labels and nested divs are made opaque so the background
 * set here is actually painted.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

//在表格中显示KC控件
class MyCellRenderer extends DefaultTableCellRenderer {
    //获取表格单元（object是我们放到表格里的KC对象）
    public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value returns null instead of going through the default rendering.
        if( object == null ) return null;
        // Only components whose class is in this renderer's own package are returned directly;
        // anything else uses the default renderer.
        if( (object instanceof java.awt.Component) && ( ((java.awt.Component)object).getClass().getPackage().getName().equals(this.getClass().getPackage().getName()) ) ) {
            Component component = (Component)object;
            if( isSelected == true ) {
                component.setBackground(table.getSelectionBackground());
            }
            else {
                component.setBackground(Color.white); //如果每个单元格都有人工设置的颜色，则在选择时会无法选择
            }
            //处理每种kc控件（获得透明色）
            if( object instanceof KCLabel ) ( (KCLabel)object ).setOpaque(true);
            if( object instanceof KCDiv ) SetOpaque_All((KCDiv)object);
            // The component stored in the model is returned as it is, so the background set above
            // stays on that stored object.
            return (Component)object;
        }
        return super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);
    }

    //遍历kcDiv内的控件，获得透明色
    private static void SetOpaque_All(KCDiv kcDiv) {
        // Recurses through nested KCDiv children and gives each div and label the parent's
        // background; other kinds of child keep their own.
        kcDiv.setOpaque(true);
        int count = kcDiv.getComponentCount();
        Component component = null;
        for( int i = 0; i < count; i++ ) {
            component = kcDiv.getComponent(i);
            if( component instanceof KCDiv ) {
                component.setBackground(kcDiv.getBackground());
                SetOpaque_All((KCDiv)component);
            }
            else if( component instanceof KCLabel ) {
                component.setBackground(kcDiv.getBackground());
                ( (KCLabel)component ).setOpaque(true);
            }
        }
    }
}
