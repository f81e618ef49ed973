/*
 * Tests table behaviour that does not need the program's main window: the page maps
 * CommonResultModel keeps beside its rows, clipboard copies through the shared
 * MainFrame.tablePopupMenu, and that popup being attached to the back-link table. The clipboard
 * and popup tests build their own Swing components on the event thread.
 */
package scouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class ResultTableTest {

    private static CommonResultLine line(String url, HashMap ht) {
        // Only the URL and the page map vary between lines; the other constructor arguments are
        // fixed values.
        return new CommonResultLine("k", 1, "t", url, "d", 1, 1, 0, 0, 1, 1, "-1", "-1", 1, 1, "", ht);
    }

    @Test
    public void pageMapsStayWithTheirRowsWhenRowsAreRemoved() {
        CommonResultModel model = new CommonResultModel();
        HashMap first = new HashMap();
        HashMap second = new HashMap();
        HashMap third = new HashMap();
        model.addLine(line("http://a/", first));
        model.addLine(line("http://b/", second));
        model.addLine(line("http://c/", third));

        // After row 0 is removed, each map must move up with its row, so the maps are checked by
        // identity at their new indexes.
        model.removeRow(0);
        assertSame(second, model.getHt(0));
        assertSame(third, model.getHt(1));

        // After clearing with setRowCount(0), a newly added row must get its own map and not one
        // left over from the cleared rows.
        model.setRowCount(0);
        HashMap fresh = new HashMap();
        model.addLine(line("http://d/", fresh));
        assertSame(fresh, model.getHt(0));
    }

    @Test
    public void copiedCellsFollowTheColumnsAsShown() throws Exception {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a", "b", "c"}, {"d", "e", "f"}}, new Object[] {"1", "2", "3"});
        JTable table = new JTable(model);
        JFrame window = new JFrame();
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        String[] copied = new String[2];
        TestSupport.onEdt(() -> {
            window.add(table);
            window.pack();
            window.setVisible(true);
            table.moveColumn(2, 0); // shown as 3, 1, 2
            // With view columns 0 and 1 selected over both rows, the copy covers model columns 2
            // and 0, which is why the expected text reads c then a.
            table.setRowSelectionInterval(0, 1);
            table.setColumnSelectionInterval(0, 1);
            try {
                for (int i = 0; i < 2; i++) {
                    // Showing the popup on the table makes that table the menu's invoker before
                    // each menu item is clicked.
                    MainFrame.tablePopupMenu.show(table, 0, 0);
                    TestSupport.find(MainFrame.tablePopupMenu, JMenuItem.class,
                            i == 0 ? "選択範囲をクリップボードへコピー(タブ区切り)" : "選択範囲をクリップボードへコピー(カンマ区切り)").doClick();
                    copied[i] = (String) clipboard.getData(DataFlavor.stringFlavor);
                }
            } catch (Exception ex) {
                // clipboard.getData throws checked exceptions that a Runnable cannot declare, so
                // they are rethrown as an AssertionError that fails the test with the cause.
                throw new AssertionError(ex);
            }
            window.dispose();
        });
        // Each row ends with CRLF, including the last, and cells are joined by a tab or a comma
        // with no quoting.
        assertEquals("c\ta\r\nf\td\r\n", copied[0]);
        assertEquals("c,a\r\nf,d\r\n", copied[1]);
    }

    @Test
    public void backLinkTableCarriesThePopupMenu() throws Exception {
        TestSupport.onEdt(() -> {
            BackLinkResultPanel panel = new BackLinkResultPanel(null, null, "http://www.example.jp/", 1, 5, true, "external");
            // The popup must be set on the inner table; the panel itself must carry none.
            assertSame(MainFrame.tablePopupMenu, TestSupport.find(panel, JTable.class, null).getComponentPopupMenu());
            assertNull(panel.getComponentPopupMenu());
        });
    }
}
