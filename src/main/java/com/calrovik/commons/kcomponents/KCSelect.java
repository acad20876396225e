/*
 * Swing combo box whose items are Option value and label pairs; the box shows labels, while the
 * KC_ methods read and select by value. The constructors fill it through KC_NewOption, and
 * listeners added with KC_OnChange receive the box's standard ItemEvents.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * 下拉选择框, 每个选项是{值, 显示文字}; 事件源是KCSelect本身
 */
public class KCSelect extends JComboBox<KCSelect.Option> {

    static class Option {
        final String value;
        final String label;

        Option(String value, String label) {
            this.value = value;
            this.label = label;
        }

        /**
         * The default renderer shows toString, so this makes the label what the user sees.
         */
        public String toString() {
            return label;
        }
    }

    public KCSelect() {
        super();
    }

    //选项的值与显示文字相同
    public KCSelect(String[] options) {
        super();
        for (String option : options) {
            KC_NewOption(option);
        }
    }

    //每行为{值, 显示文字}
    public KCSelect(String[][] options) {
        super();
        for (String[] option : options) {
            // Each row needs at least two elements; a shorter row throws
            // ArrayIndexOutOfBoundsException.
            KC_NewOption(option[0], option[1]);
        }
    }

    public KCSelect KC_SetName(String name) {
        this.setName(name);
        return this;
    }

    public void KC_NewOption(String value) {
        KC_NewOption(value, value);
    }

    public void KC_NewOption(String value, String label) {
        this.addItem(new Option(value, label));
    }

    public void KC_RemoveAllOptions() {
        this.removeAllItems();
    }

    //选中项的值, 未选中时为""
    public String KC_GetSelectedOption() {
        // getSelectedItem is null when the box is empty or nothing is selected, hence the ""
        // fallback.
        Option option = (Option) this.getSelectedItem();
        return option == null ? "" : option.value;
    }

    //按值选中
    public void KC_SetSelectedOption(String value) {
        for (int i = 0; i < this.getItemCount(); i++) {
            // Stops at the first option with an equal value; a value that isn't present leaves the
            // current selection unchanged.
            if (this.getItemAt(i).value.equals(value)) {
                this.setSelectedIndex(i);
                return;
            }
        }
    }

    public void KC_OnChange(ItemListener listener) {
        this.addItemListener(listener);
    }

    public void KC_SetEnabled(boolean enabled) {
        this.setEnabled(enabled);
    }
}
