/*
 * A toolbar that cannot be dragged off its container; it takes KCButton items and separators.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JToolBar;

//工具条
public class KCToolbar extends JToolBar {
    public KCToolbar(){
        super.setFloatable(false);
    }
    //添加一个按钮
    public void KC_AddButton(KCButton button) {
        super.add(button);
    }
    //增加分割条
    public void KC_AddSeparator() {
        super.addSeparator();
    }
}
