/*
 * A scroll pane holding a JTable backed by a DefaultTableModel, with the columns defined once from
 * title and percentage pairs. The constructor validates every percentage, builds the model and
 * table, and installs a resize listener that spreads column widths in proportion to those
 * percentages whenever the table changes size. Column 0 is always editable. Other columns become
 * editable, and get the shared editor, only after KC_EnableMouseEvent. The remaining KC_ methods
 * forward row, value, selection and key-binding calls to the model or the table.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class KCDatagrid extends JScrollPane {
    private JTable m_table = null;
    DefaultTableModel m_model = null;

    /**
     * Holds the raw percentage numbers parsed from the titles, one per column in title order. The
     * resize listener reads them as relative weights.
     */
    private int[] columeWidths = null;

    /**
     * Holds the column indices consulted by isCellEditable. Duplicates are harmless because the
     * check returns at the first match.
     */
    private ArrayList<Integer> MouseClickAbleColumns = new ArrayList<Integer>();

    /**
     * The index must be a valid column, because getColumn throws for an index outside the column
     * model.
     */
    public void KC_EnableMouseEvent(int col) {

        MouseClickAbleColumns.add(col);
        m_table.getColumnModel().getColumn(col).setCellEditor(new MyTableEditor());

    }

    public JTable KC_GetJTable() {
        return m_table;
    }


    /**
     * Column titles with their width percentages, e.g.
     * {
     * {"First Name", "30%"}, {"Last Name","40%"}, {"Sport","30%" },
     * }
     *
     * @param title column definitions
     */
    public KCDatagrid(String[][] title) {
        super();

        // A null or empty definition array is rejected. So is any entry whose second element is
        // not an integer followed by "%".
        if (title == null || title.length == 0) {
            throw new IllegalArgumentException("KCDatagrid parameter format error");
        }
        for (int i = 0; i < title.length; i++) {
            if (!isPercent(title[i][1])) {
                throw new IllegalArgumentException("KCDatagrid parameter format error");
            }

        }
        m_model = new DefaultTableModel() {
            // Column 0 is editable whatever the list holds. Any other column is editable only when
            // its index appears in MouseClickAbleColumns.
            public boolean isCellEditable(int r, int c) {
                if (c == 0) {
                    return true;
                } else {
                    if (MouseClickAbleColumns.size() > 0) {
                        for (int i = 0; i < MouseClickAbleColumns.size(); i++) {
                            if (MouseClickAbleColumns.get(i).intValue() == c) {
                                return true;
                            }
                        }
                    }
                    return false;
                }

            }
        };
        m_table = new JTable(m_model) {

            @Override
            public void tableChanged(TableModelEvent arg0) {

                // The extra repaint redraws the whole table after any model change.
                super.tableChanged(arg0);
                repaint();
            }
        };
        for (int i = 0; i < title.length; i++) {
            String col = title[i][0];

            m_model.addColumn(col);


        }

        columeWidths = new int[title.length];
        for (int i = 0; i < title.length; i++) {
            // Strips the trailing "%" before parsing, so "30%" becomes 30. The earlier isPercent
            // check guarantees the parse succeeds.
            int width = Integer
                    .parseInt(title[i][1]
                            .substring(0, title[i][1].length() - 1));
            columeWidths[i] = width;
        }
        m_table.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // The widths are weights over their sum, not fractions of 100. With weights 30, 40
                // and 30 and a 500 px wide table, base is 100 and the columns get 150, 200 and
                // 150. Integer division drops any remainder.
                int base = 0;
                for (int i = 0; i < columeWidths.length; i++) {
                    base += columeWidths[i];
                }
                int maxWIdth = m_table.getSize().width;

                for (int i = 0; i < columeWidths.length; i++) {
                    int width = columeWidths[i] * maxWIdth / base;
                    m_table.getColumnModel().getColumn(i).setPreferredWidth(width);
                }

            }

        });
        m_table.getTableHeader().setReorderingAllowed(false);
        m_table.getTableHeader().setResizingAllowed(true);

        for (int i = 0; i < title.length; i++) {
            m_table.getColumnModel().getColumn(i).setCellRenderer(new MyCellRenderer());
        }
        // Column 0 gets the editor unconditionally, matching isCellEditable, which always allows
        // column 0.
        m_table.getColumnModel().getColumn(0).setCellEditor(new MyTableEditor());
        m_table.setRowHeight(m_table.getRowHeight() + 4);

        this.setViewportView(m_table);


    }

    public KCDatagrid KC_SetName(String name) {
        this.setName(name);
        return this;
    }

    public String KC_GetName() {
        return this.getName();
    }

    public KCDatagrid KC_SetResizingAllowed(boolean allowed) {
        m_table.getTableHeader().setResizingAllowed(allowed);
        return this;
    }

    public KCDatagrid KC_AddRow(Object[] row) {


        m_model.addRow(row);
        return this;

    }

    public KCDatagrid KC_SetValueAt(int rowIndex, int columnIndex, Object obj) {
        m_model.setValueAt(obj, rowIndex, columnIndex);
        return this;

    }

    public Object KC_GetValueAt(int rowIndex, int columnIndex) {

        return m_model.getValueAt(rowIndex, columnIndex);

    }

    public KCDatagrid KC_RemoveRow(int rowIndex) {

        m_model.removeRow(rowIndex);
        return this;
    }

    public KCDatagrid KC_RemoveAllRows() {
        int max = m_model.getRowCount();
        // Rows are removed from the last index down, so each remaining index stays valid as the
        // model shrinks.
        for (int i = max - 1; i >= 0; i--) {
            m_model.removeRow(i);
        }
        return this;
    }

    public int KC_GetRowCount() {

        // Counts the rows in the table view rather than asking the model.
        return m_table.getRowCount();
    }

    public int[] KC_GetSelectedRows() {
        return m_table.getSelectedRows();
    }

    public void KC_SetRowSelectionInterval(int start, int end) {
        m_table.setRowSelectionInterval(start, end);
    }

    public void KC_AddRowSelectionInterval(int start, int end) {
        m_table.addRowSelectionInterval(start, end);
    }

    public void KC_SelectAll() {
        m_table.selectAll();
    }

    public void KC_ClearSelection() {
        m_table.clearSelection();
    }


    public void KC_BindKeyAction(int key, Action action, String name) {
        // The binding is active while focus is anywhere inside the table, and the key matches only
        // with no modifiers. Reusing a name replaces the earlier action.
        m_table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(key, 0), name);
        m_table.getActionMap().put(name, action);
    }

    public void KC_Refresh() {
        m_table.revalidate();
        m_table.repaint();
    }


    private boolean isInt(String data) {
        boolean res = true;
        try {
            Integer.parseInt(data);
        } catch (Exception ex) {
            return false;
        }
        return res;
    }

    private boolean isPercent(String data) {
        boolean res = true;
        if (data == null || data.length() == 0) {
            res = false;
        } else {


            // The empty body leaves res true for valid input; only the else branch sets it to
            // false.
            if (data.endsWith("%") && isInt(data.substring(0, data.length() - 1))) {
            } else {
                res = false;
            }
        }
        return res;
    }

}
