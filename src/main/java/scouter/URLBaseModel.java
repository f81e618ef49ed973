/*
 * Single-column, read-only table model of URL strings, with one URLBaseLine appended per addLine
 * call.
 */
package scouter;

import javax.swing.table.DefaultTableModel;

/*
 * URL解析の入力URLリストのリードオンリーのモデル。行0が次に解析するURL
 */
public class URLBaseModel extends DefaultTableModel {

    public URLBaseModel() {
        super(new String[]{"URL"}, 0);
    }

    /**
     * Appends at the end, so rows are worked from row 0 in the order they were added.
     */
    synchronized void addLine(URLBaseLine l) {
        Object[] obj = {l.getUrl()};
        super.addRow(obj);
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public Class getColumnClass(int modelIndex) {
        return String.class;
    }
}
