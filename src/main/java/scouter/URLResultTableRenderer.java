/*
 * Paints table cells in the table's own colours, but fills unselected rows 0, 2, 4 and so on with
 * a fixed light blue to give striped rows.
 */
package scouter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * テーブルセルレンダラ(偶数行に色を付ける)
 */
public class URLResultTableRenderer extends DefaultTableCellRenderer {

    private static final Color evenColor = new Color(210, 225, 235);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The superclass call sets the text and border; its colours are then overwritten, and this
        // one renderer is returned for every cell.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (isSelected) {
            this.setForeground(table.getSelectionForeground());
            this.setBackground(table.getSelectionBackground());
        } else {
            this.setForeground(table.getForeground());
            // row is the view index, so the stripes follow the displayed order even when the table
            // is sorted.
            this.setBackground(row % 2 == 0 ? evenColor : table.getBackground());
        }
        return this;
    }
}
