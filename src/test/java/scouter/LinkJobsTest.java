/*
 * Drives the link windows of the one running program that TestSupport.frame() starts, and checks
 * their tables against fixed expectations about the sample pages served on this machine. Windows
 * are built and disposed on the event thread through onEdt. Work that fills a table after its
 * window is built is awaited by polling with waitFor. The API-refusal test swaps the static
 * MainFrame.myPrineTecUtil and restores it in a finally block, so later tests still see the
 * configured instance.
 */
package scouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Backlinks, URL analysis, outgoing links and the link API's refusal.
 */
public class LinkJobsTest {

    /**
     * Set by start() for this class; TestSupport caches the frame, so every test class drives the
     * same window.
     */
    private static MainFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        frame = TestSupport.frame();
    }

    @Test
    public void backLinkFrameListsExternalAndInternalLinks() throws Exception {
        SearchBackLinkFrame[] blFrame = new SearchBackLinkFrame[1];
        // The frame must be constructed on the event thread, and the one-element array is how the
        // lambda hands the instance back to the test thread.
        TestSupport.onEdt(() -> blFrame[0] = new SearchBackLinkFrame(frame, "http://www.example.jp/", 10, "internal+external"));
        CommonResultModel model = blFrame[0].backLinkResultPanel.getBackLinkResultModel();
        // The model is still filling after the constructor returns, so the test polls for up to 60
        // seconds until exactly four rows are present; reading earlier would see a partial table.
        TestSupport.waitFor(() -> model.getRowCount() == 4, 60000);
        List<Object> keys = new ArrayList<>();
        for (int row = 0; row < 4; row++) {
            // Each key joins the keyword cell, which carries the link kind and target, and the URL
            // cell with a space, so one string pins both the kind of link and its source page.
            keys.add(model.getValueAt(row, CommonResultModel.KEYWORD_COL) + " " + model.getValueAt(row, CommonResultModel.URL_COL));
        }
        // The external row's position is not fixed, so only its presence is checked, whereas the
        // internal row must be the last of the four.
        assertTrue(keys.contains("external:http://www.example.jp/ http://blog.example.jp/"));
        assertEquals("internal:http://www.example.jp/ http://www.example.jp/seo/links.html", keys.get(3));
        TestSupport.onEdt(blFrame[0]::dispose);
    }

    @Test
    public void urlAnalysisAddsOneRowPerQueuedURL() throws Exception {
        SearchURLFrame[] urlFrame = new SearchURLFrame[1];
        TestSupport.onEdt(() -> urlFrame[0] = new SearchURLFrame(frame, "http://"));
        // Lines go straight into the model, and SearchURLCallable.call() then runs synchronously
        // on the test thread, so the result model is complete when call returns and no waiting is
        // needed.
        urlFrame[0].uRLBaseModel.addLine(new URLBaseLine("http://www.example.com/tools.html"));
        urlFrame[0].uRLBaseModel.addLine(new URLBaseLine("http://news.example.com/"));
        new SearchURLCallable(urlFrame[0]).call();

        CommonResultModel model = urlFrame[0].urlResultModel;
        assertEquals(2, model.getRowCount());
        assertEquals("URL Analyze:http://www.example.com/tools.html", model.getValueAt(0, CommonResultModel.KEYWORD_COL));
        assertEquals("キーワード調査ツール - Example Tools", model.getValueAt(0, CommonResultModel.TITLE_COL));
        assertEquals("www.example.com", model.getValueAt(0, CommonResultModel.DOMAIN_COL));
        assertEquals(2, model.getValueAt(0, CommonResultModel.BL_ALL_COL));
        assertEquals(1, model.getValueAt(0, CommonResultModel.BL_COL));
        assertEquals("http://news.example.com/", model.getValueAt(1, CommonResultModel.URL_COL));
        TestSupport.onEdt(urlFrame[0]::dispose);
    }

    @Test
    public void doubleClickAfterMovingAColumnReadsTheColumnClicked() throws Exception {
        SearchURLFrame[] urlFrame = new SearchURLFrame[1];
        TestSupport.onEdt(() -> urlFrame[0] = new SearchURLFrame(frame, "http://"));
        // Seeds one result row whose domain cell the double-click below will hit.
        urlFrame[0].addResultLine(MainFrame.getResultLine("k", "http://www.example.jp/", null, 0, 2));
        TestSupport.onEdt(() -> {
            urlFrame[0].setVisible(true);
            JTable table = resultTable(urlFrame[0].getContentPane(), urlFrame[0].urlResultModel);
            // Moving the domain column to view position 0 makes view and model indexes differ, so
            // the clicked view column 0 maps to DOMAIN_COL only through the table's column model.
            table.moveColumn(CommonResultModel.DOMAIN_COL, 0);
            Rectangle cell = table.getCellRect(0, 0, false);
            // A MOUSE_CLICKED event with a click count of 2, one pixel inside the cell, is
            // dispatched straight to the table as a double-click.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 1, cell.y + 1, 2, false));
        });
        DomainInfoDialog[] dialog = new DomainInfoDialog[1];
        // The dialog opens after the click has been handled, so every open window is scanned every
        // 100 ms for a showing DomainInfoDialog, for up to 20 seconds.
        TestSupport.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof DomainInfoDialog && window.isShowing()) {
                    dialog[0] = (DomainInfoDialog) window;
                }
            }
            return dialog[0] != null;
        }, 20000);
        // The WHOIS text naming EXAMPLE.JP shows that the clicked domain column was the one read.
        assertTrue(TestSupport.find(dialog[0].getContentPane(), JTextPane.class, null).getText().contains("EXAMPLE.JP"));
        TestSupport.onEdt(() -> {
            dialog[0].dispose();
            urlFrame[0].dispose();
        });
    }

    /**
     * Searches depth-first under root for the JTable whose model is this exact instance (identity,
     * not equality). Unlike TestSupport.find, it tells tables apart by model rather than taking
     * the first one. Returns null when none matches.
     */
    private static JTable resultTable(Container root, TableModel model) {
        for (Component child : root.getComponents()) {
            JTable table = child instanceof JTable && ((JTable) child).getModel() == model ? (JTable) child
                    : child instanceof Container ? resultTable((Container) child, model) : null;
            if (table != null) {
                return table;
            }
        }
        return null;
    }

    @Test
    public void outgoingLinksOfAResultRowAreListed() throws Exception {
        CommonResultLine line = MainFrame.getResultLine("k", "http://www.example.jp/", null, 1, 2);
        assertEquals(3, line.getOutLink());
        ToLinkInfoDialog[] dialog = new ToLinkInfoDialog[1];
        // The dialog is built from the row's own URL and page map, so it lists links from the page
        // data the row already holds.
        TestSupport.onEdt(() -> dialog[0] = new ToLinkInfoDialog(frame, line.getUrl(), line.getPageHT()));
        // find takes the first JTable in the dialog. Column 0 holds the link as written on the
        // page (relative for the internal one), and column 2 holds its kind: 内部リンク for internal
        // and 外部リンク for external.
        TableModel links = TestSupport.find(dialog[0].getContentPane(), JTable.class, null).getModel();
        assertEquals(4, links.getRowCount());
        assertEquals("/seo/links.html", links.getValueAt(0, 0));
        assertEquals("内部リンク", links.getValueAt(0, 2));
        assertEquals("http://blog.example.jp/", links.getValueAt(1, 0));
        assertEquals("外部リンク", links.getValueAt(1, 2));
        TestSupport.onEdt(dialog[0]::dispose);
    }

    @Test
    public void refusedLinkAPIGivesMinusOneMetrics() throws Exception {
        // MainFrame.myPrineTecUtil is static and shared by the whole run, so the configured
        // instance is saved here and put back in finally even when an assertion fails.
        MyPrineTecUtil configured = MainFrame.myPrineTecUtil;
        // An instance built from two empty strings and false must give null URL metrics, as the
        // next line asserts.
        MainFrame.myPrineTecUtil = new MyPrineTecUtil("", "", false);
        try {
            assertNull(MainFrame.myPrineTecUtil.getUrlMetricsResult("http://www.example.jp/", MainFrame.PRINETEC_URL_COLS));
            CommonResultLine line = MainFrame.getResultLine("k", "http://www.example.jp/", null, 1, 2);
            // With no metrics, the backlink, inbound-link and page-authority fields come out as -1
            // and the title as an empty string, while the outgoing-link count, which does not
            // depend on the API, stays 3.
            assertEquals(-1, line.getBlAll());
            assertEquals(-1, line.getInLink());
            assertEquals(-1, line.getPa());
            assertEquals("", line.getTitle());
            assertEquals(3, line.getOutLink());
        } finally {
            MainFrame.myPrineTecUtil = configured;
        }
    }
}
