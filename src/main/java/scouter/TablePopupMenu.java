/*
 * Provides a right-click menu for a JTable whose model is a DefaultTableModel. It copies a
 * gap-free rectangle of selected cells to the system clipboard as tab- or comma-separated text,
 * deletes the selected rows, or clears every row after the user confirms. show() records the
 * table, its model and its row sorter in fields that every action reads, so it must run before any
 * menu item fires. It also enables or disables the tab copy and delete items on each display.
 */
package scouter;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * テーブルのポップアップメニュー<br>
 */
public class TablePopupMenu extends JPopupMenu {

    private Action copyAction = null;	//コピー
    private Action copyAction2 = null;	//コピー
    private Action deleteAction = null;	//削除
    private Action googleAction = null;	//Google検索
    private Action yahooAction = null;	//Yahoo検索
    private Action clearAction = null;	//クリア
    private Action addLineAction = null;

    /**
     * Fetched once when the menu is built; it is the system-wide clipboard, so copied text can be
     * pasted into other applications.
     */
    Clipboard	clipboard = this.getToolkit().getSystemClipboard();
    /**
     * Set on each show(); the actions read it, so it points at whichever table last opened the
     * menu.
     */
    private JTable table = null;
    /**
     * Assigned by a cast in show(), so a table whose model is not a DefaultTableModel fails there
     * with ClassCastException.
     */
    DefaultTableModel tableModel = null;
    /**
     * Null when the table has no row sorter; the actions then use view row indices directly as
     * model indices.
     */
    TableRowSorter tableSorter = null;

    /**
     * コンストラクタ<br>
     */
    public TablePopupMenu() {

        //タブ区切りコピー
        this.add(copyAction = new AbstractAction("選択範囲をクリップボードへコピー(タブ区切り)") {

            @Override
            public void actionPerformed(ActionEvent evt) {

                StringBuilder s = new StringBuilder();

                int numcols = table.getSelectedColumnCount();
                int numrows = table.getSelectedRowCount();
                int[] rowsSelected = table.getSelectedRows();
                int[] colsSelected = table.getSelectedColumns();

                // An empty selection leaves the clipboard unchanged and shows no message.
                if (rowsSelected.length == 0 || colsSelected.length == 0) {
                    //nothing
                } else {
                    //行列が連続しているか否かチェック
                    if ((numrows - 1 != rowsSelected[rowsSelected.length - 1] - rowsSelected[0] ||
                            numrows != rowsSelected.length) ||
                            (numcols - 1 != colsSelected[colsSelected.length - 1] - colsSelected[0] ||
                            numcols != colsSelected.length)) {
                        // Reached when the rows or columns have gaps: first-to-last span plus one
                        // must equal the count, e.g. rows 2, 3, 5 give span 3 against count 3, so
                        // copying is refused.
                        JOptionPane.showMessageDialog(table.getParent(), "連続していないセルはコピーできません", "複写できません", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    //行列が連続しているときその範囲をコピー
                    int modelRow = 0;
                    // Rows are copied in their on-screen order; a sorter maps each view row back
                    // to its model row, since sorting reorders only the view.
                    for (int i = 0; i < numrows; i++) {
                        if (tableSorter != null) {
                            modelRow = tableSorter.convertRowIndexToModel(rowsSelected[i]);
                        } else {
                            modelRow = rowsSelected[i];
                        }
                        for (int j = 0; j < numcols; j++) {
                            // View columns are converted to model columns, so columns moved by
                            // dragging their header are copied as shown. A null cell is appended
                            // as the text "null".
                            s.append(tableModel.getValueAt(modelRow, table.convertColumnIndexToModel(colsSelected[j])));
                            // The separator goes only between cells, so each line has no trailing
                            // tab.
                            if (j < numcols - 1) {
                                s.append("\t");
                            }
                        }
                        // A single selected row gets no line break, while with several rows every
                        // row, including the last, ends with CRLF.
                        if (rowsSelected.length > 1) {
                            s.append("\r\n");
                        }
                    }
                    StringSelection contents =  new StringSelection(s.toString());
                    // The StringSelection is also passed as its own clipboard owner.
                    clipboard.setContents(contents, contents);
                }
            }
        });

        //カンマ区切りコピー
        this.add(copyAction2 = new AbstractAction("選択範囲をクリップボードへコピー(カンマ区切り)") {

            @Override
            public void actionPerformed(ActionEvent evt) {

                StringBuilder s = new StringBuilder();

                // Works exactly like the tab-separated copy above, differing only in the
                // separator.
                int numcols = table.getSelectedColumnCount();
                int numrows = table.getSelectedRowCount();
                int[] rowsSelected = table.getSelectedRows();
                int[] colsSelected = table.getSelectedColumns();

                if (rowsSelected.length == 0 || colsSelected.length == 0) {
                    //nothing
                } else {
                    //行列が連続しているか否かチェック
                    if ((numrows - 1 != rowsSelected[rowsSelected.length - 1] - rowsSelected[0] ||
                            numrows != rowsSelected.length) ||
                            (numcols - 1 != colsSelected[colsSelected.length - 1] - colsSelected[0] ||
                            numcols != colsSelected.length)) {
                        JOptionPane.showMessageDialog(table.getParent(), "連続していないセルはコピーできません", "複写できません", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    //行列が連続しているときその範囲をコピー
                    int modelRow = 0;
                    for (int i = 0; i < numrows; i++) {
                        if (tableSorter != null) {
                            modelRow = tableSorter.convertRowIndexToModel(rowsSelected[i]);
                        } else {
                            modelRow = rowsSelected[i];
                        }
                        for (int j = 0; j < numcols; j++) {
                            // Cell text is appended unchanged and unquoted, so a value that itself
                            // contains a comma looks like two fields.
                            s.append(tableModel.getValueAt(modelRow, table.convertColumnIndexToModel(colsSelected[j])));
                            if (j < numcols - 1) {
                                s.append(",");
                            }
                        }
                        if (rowsSelected.length > 1) {
                            s.append("\r\n");
                        }
                    }
                    StringSelection contents =  new StringSelection(s.toString());
                    clipboard.setContents(contents, contents);
                }
            }
        });

        this.add(deleteAction = new AbstractAction("選択行削除") {

            @Override
            public void actionPerformed(ActionEvent evt) {
                int[] rows = table.getSelectedRows();

                if (rows.length == 0) {
                    return;
                }

                // Sorting ascending lets the loop below remove rows from the highest view index
                // down. With rows {1, 3}, view row 3 goes first and view row 1 still keeps its
                // position.
                Arrays.sort(rows);
                int foucusRow = 0;

                //後ろの行から削除
                for (int i = rows.length - 1; i >= 0; i--) {
                    if (tableSorter != null) {
                        // The conversion happens just before each removal, after the sorter has
                        // processed the earlier removals.
                        foucusRow = tableSorter.convertRowIndexToModel(rows[i]);
                    } else {
                        foucusRow = rows[i];
                    }
                    tableModel.removeRow(foucusRow);
                }
            }
        });

        this.addSeparator();

        this.add(clearAction = new AbstractAction("表のクリア") {

            @Override
            public void actionPerformed(ActionEvent evt) {
                //確認ダイアログ
                if (JOptionPane.showConfirmDialog(table.getParent(), "表のクリアをしますか？", "表クリア確認", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
                    // Setting the row count to zero drops every row but keeps the columns.
                    tableModel.setRowCount(0);
                }
            }
        });
    }

    /**
     * オーバーライド<br>
     */
    @Override
    @SuppressWarnings("unchecked")
    public void show(Component c, int x, int y) {

        // The table is recorded even when it is disabled, but its model and sorter fields are not
        // refreshed in that case.
        table = (JTable) c;

        //テーブルが無効状態の場合は何も処理しない
        //有効状態以外はポップアップメニューが表示されない
        if (!c.isEnabled()) {
            // Returning before super.show() means the menu never appears.
            return;
        }

        tableModel = (DefaultTableModel) table.getModel();
        // The cast allows null, which the actions treat as an unsorted table.
        tableSorter = (TableRowSorter) table.getRowSorter();

        //選択行がある場合のみ有効化
        boolean flg = table.getSelectedRowCount() != 0;
        // Only the row selection is checked, so a selection with no columns still enables copy,
        // which then does nothing.
        copyAction.setEnabled(flg);
        deleteAction.setEnabled(flg);

        super.show(c, x, y);
    }
}
