/*
 * Puts a line-wrapping JTextArea inside a scroll pane that scrolls only vertically. Text,
 * editability and caret calls go to the inner area, while name and border calls go to the pane.
 * KC_SetMaxLineCount adds a document listener that runs after each insertion and drops the oldest
 * lines, so the area keeps about the given number of lines.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//文本域
public class KCTextarea extends JScrollPane {
    
    /**
     * This is the inner text area that holds the text; the outer scroll pane only frames and
     * scrolls it.
     */
    JTextArea textarea = null;

    public KCTextarea() {
        this("");
    }

    public KCTextarea(String text) {
        textarea = new JTextArea(text);
        textarea.setLineWrap(true); //设置换行
        super.setViewportView(textarea);
        // Horizontal scrolling is turned off, and line wrapping keeps the text within the visible
        // width.
        super.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        super.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
    }

    //设置组件名称
    public KCTextarea KC_SetName(String name) {
        super.setName(name);
        return this;
    }

    //获取组件名称
    public String KC_GetName() {
        return super.getName();
    }

    //设置文本
    public void KC_SetText(String text) {
        textarea.setText(text);
    }

    //获取文本
    public String KC_GetText() {
        return textarea.getText();
    }

    //追加文本
    public void KC_Append(String text) {
        textarea.append(text);
    }

    //设置是否可编辑
    public KCTextarea KC_SetEditable(boolean editable) {
        textarea.setEditable(editable);
        if( !editable ) {
            textarea.setBackground( (new JPanel()).getBackground() );
        }
        else {
            textarea.setBackground( Color.WHITE );
        }
        return this;
    }

    //滚屏到顶部
    public KCTextarea KC_ScrollTop() {
        // Scrolling works by moving the caret; the area follows the caret back to offset 0.
        textarea.setCaretPosition(0);
        return this;
    }

    //滚屏到尾部
    public KCTextarea KC_ScrollBottom() {
        // The text length is the last valid caret position, just past the final character.
        textarea.setCaretPosition(textarea.getText().length());
        return this;
    }

    //设置边框
    public void KC_SetBorder(Border border) {
        super.setBorder(border);
    }

    //设置最大行数
    public void KC_SetMaxLineCount(final int count) {
        // Each call adds one more listener, so calling this twice leaves both limits in force.
        textarea.getDocument().addDocumentListener(new DocumentListener() {
            //每添加字符后执行
            @Override
            public void insertUpdate(DocumentEvent e) {
                // The change is deferred with invokeLater because Swing forbids changing a
                // document while it is still notifying its listeners.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // A text with count + 1 lines or fewer is left alone. Example with count 3
                        // and 6 lines: getLineEndOffset(2) is the end of the third line, so the
                        // first three lines are removed and three remain.
                        if( textarea.getLineCount() > count + 1 ) {
                            // 删除前n行, reduce是要删除的最后一行的结束offset
                            int reduce = 0;
                            // If the offset lookup fails, reduce stays 0 and the replaceRange
                            // below removes nothing.
                            try {
                                reduce = textarea.getLineEndOffset( textarea.getLineCount() - count - 1 );
                            }
                            catch(Exception e) {
                            }
                            // This removal fires removeUpdate, which is empty, so the trimming
                            // does not start itself again.
                            textarea.replaceRange("", 0, reduce);
                        }
                    }
                });
            }
            //每删除字符后执行
            public void removeUpdate(DocumentEvent e) {
            }
            //文档属性变化时执行
            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

}
