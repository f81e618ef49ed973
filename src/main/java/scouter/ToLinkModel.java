/*
 * Table model for the outgoing-link list, with three String columns and no editable cells, that is
 * filled one ToLinkLine at a time.
 */
package scouter;

import javax.swing.table.DefaultTableModel;

/*
 * 発リンク一覧のリードオンリーのモデル
 */
public class ToLinkModel extends DefaultTableModel {

    private static final String[] columnNames = {"リンク先URL", "リンク元URL", "種別"};

    public ToLinkModel() {
        super(columnNames, 0);
    }

    /**
     * Synchronized on the model, so concurrent callers append whole rows one at a time.
     */
    synchronized void addLine(ToLinkLine l) {
        Object[] obj = {l.getUrl(), l.getBaseURL(), l.getType()};
        super.addRow(obj);
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public Class getColumnClass(int modelIndex) {
        return String.class;
    }
}
