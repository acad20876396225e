/*
 * Wraps JTextField with KC_ calls for name, text, focus and key listeners. The name and editable
 * setters return this, so calls can be chained. Changing editability also switches the background
 * between a new JPanel's default color and white.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Color;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

//文本框
public class KCText extends JTextField {
    
    public KCText() {
        this("");
    }

    public KCText(String text) {
        super(text);
    }

    //设置组件名称
    public KCText KC_SetName(String name) {
        super.setName(name);
        return this;
    }

    //获取组件名称
    public String KC_GetName() {
        return super.getName();
    }

    //设置文本
    public void KC_SetText(String text) {
        super.setText(text);
    }

    //获取文本
    public String KC_GetText() {
        return super.getText();
    }

    //设置是否可编辑
    public KCText KC_SetEditable(boolean editable) {
        super.setEditable(editable);
        if( !editable ) {
            // A JPanel is created here only to read the default panel background, so a read-only
            // field gets the same color as a panel.
            super.setBackground((new JPanel()).getBackground());
        }
        else {
            // Making the field editable always resets it to white, which replaces any background
            // set before.
            super.setBackground( Color.WHITE );
        }
        return this;
    }

    //获取焦点
    public void KC_RequestFocus() {
        super.requestFocus();
    }

    //注册按键事件的监听者
    public void KC_AddKeyListener(KeyListener keyListener) {
        super.addKeyListener(keyListener);
    }

}
