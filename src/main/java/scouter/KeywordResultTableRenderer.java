/*
 * Renders result table cells with alternating row colours, right-aligned numbers, blue text in the
 * link and domain columns, and a dash for negative numbers. One renderer instance serves many
 * cells, so every call resets the colours and alignment before applying the column rules.
 */
package scouter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * テーブルセルレンダラ
 */
public class KeywordResultTableRenderer extends DefaultTableCellRenderer {

    private static final Color evenColor = new Color(210, 225, 235);

    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        String colName = table.getColumnName(column);

        if (isSelected) {
            this.setForeground(table.getSelectionForeground());
            this.setBackground(table.getSelectionBackground());
        } else {
            this.setForeground(table.getForeground());
            // row is the view index, so the stripes follow the sorted order; even rows such as 0,
            // 2 and 4 get the light blue tint.
            this.setBackground(row % 2 == 0 ? evenColor : table.getBackground());
        }

        // PR is right-aligned whatever its value type; every other column right-aligns only Number
        // values.
        if (colName.equals("PR")) {
            /*配置設定*/
            this.setHorizontalAlignment(RIGHT);

        } else {
            /*配置設定*/
            this.setHorizontalAlignment(value instanceof Number ? RIGHT : LEFT);
        }
        if (value != null) {
            // Both checks box their argument to Integer, so only Integer -1 and 0 are excluded;
            // any other non-null value in the listed columns is drawn in blue.
            if (!value.equals(-1) && !value.equals(0)) {
                //対象列の値は青にする
                if (colName.equals(CommonResultModel.getColName(CommonResultModel.BL_COL))
                        || colName.equals(CommonResultModel.getColName(CommonResultModel.DOMAIN_COL))
                        || colName.equals(CommonResultModel.getColName(CommonResultModel.URL_COL))
                        || colName.equals(CommonResultModel.getColName(CommonResultModel.INNER_LINK_COL))
                        || colName.equals(CommonResultModel.getColName(CommonResultModel.OUTSIDE_LINK_COL))
                        || colName.equals(CommonResultModel.getColName(CommonResultModel.BL_ALL_COL))) {
                    this.setForeground(Color.BLUE);
                }
            }
            if (value instanceof Number) {
                if (((Number) value).doubleValue() < 0) {
                    // Changes only the displayed text: -1 shows as "-" while the model keeps -1,
                    // and the right alignment set above still applies.
                    this.setValue("-");
                }
            }
        }

        return this;
    }
}
