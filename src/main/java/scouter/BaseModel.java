/*
 * Read-only two-column table model, keyword and option, that holds the keywords waiting to be
 * searched; rows are added only through addLine.
 */
package scouter;

import javax.swing.table.DefaultTableModel;

/*
 * 検索待ちキーワードのリードオンリーのモデル(キーワード/オプション)
 */
public class BaseModel extends DefaultTableModel {

    /**
     * Static and shared by every instance; the column order here must match the order of the
     * values that addLine puts into each row.
     */
    private static final String[] columnNames = {"キーワード", "オプション"};

    public BaseModel() {
        super(columnNames, 0);
    }

    /**
     * Synchronized on the model itself, so callers that lock keywordModel before calling it take
     * the same monitor again.
     */
    synchronized void addLine(BaseLine l) {
        Object[] obj = {l.getKeyword(), l.getOption()};
        super.addRow(obj);
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public Class getColumnClass(int modelIndex) {
        return String.class;
    }
}
