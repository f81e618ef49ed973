package scouter;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;

import javax.swing.JTable;

import org.junit.Test;

public class ResultTableTest {

    private static CommonResultLine line(String url, HashMap ht) {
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

        model.removeRow(0);
        assertSame(second, model.getHt(0));
        assertSame(third, model.getHt(1));

        model.setRowCount(0);
        HashMap fresh = new HashMap();
        model.addLine(line("http://d/", fresh));
        assertSame(fresh, model.getHt(0));
    }

    @Test
    public void backLinkTableCarriesThePopupMenu() throws Exception {
        TestSupport.onEdt(() -> {
            BackLinkResultPanel panel = new BackLinkResultPanel(null, null, "http://www.example.jp/", 1, 5, true, "external");
            assertSame(MainFrame.tablePopupMenu, TestSupport.find(panel, JTable.class, null).getComponentPopupMenu());
            assertNull(panel.getComponentPopupMenu());
        });
    }
}
