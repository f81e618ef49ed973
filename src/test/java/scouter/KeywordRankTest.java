/*
 * End-to-end tests of keyword ranking on the shared MainFrame: a keyword is queued in
 * keywordModel, MainSearchThread or the 解析開始 button runs the queue, and each run puts a new
 * SearchResultPanel at index 0 of resultTabbedPane. The rank tab inside that panel is checked
 * against three expected URLs, and further tests cover back-link tabs for the top ranks, stopping
 * a run, retrying it, the limit on open tabs, the app ID path, automatically queued keywords and
 * auto-save to CSV. Static MainFrame flags and toolProperties are changed per test and set back in
 * restore.
 */
package scouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The keyword queue run by MainSearchThread, as the 解析開始 button starts it.
 */
public class KeywordRankTest {

    /**
     * The expected URLs for ranks 1, 2 and 3, in that order.
     */
    private static final String[] TOP3 = {"http://www.example.jp/", "http://www.example.com/", "http://blog.example.jp/"};
    private static MainFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        frame = TestSupport.frame();
    }

    @After
    public void restore() throws Exception {
        // These settings are static and the frame is shared, so each one is put back here to keep
        // one test's mode out of the next; this leaves auto-save off and allows 20 tabs.
        MainFrame.isYahooWebWithProID = false;
        MainFrame.proAppID = "";
        MainFrame.toolProperties.setProperty("AUTO_SAVE_ON", "0");
        MainFrame.toolProperties.setProperty("MAX_VIEW_TAB_COUNT", "20");
        TestSupport.onEdt(() -> {
            frame.isGetPureBLCheckBox.setSelected(true);
            TestSupport.find(frame.getContentPane(), JCheckBox.class, "自動キーワード追加").setSelected(false);
            frame.keywordModel.setRowCount(0);
        });
    }

    /** Queues one keyword, runs the whole queue and returns the new result panel. */
    private static SearchResultPanel search(String keyword) throws Exception {
        // The queue is cleared on the event thread; addLine is then called from the test thread.
        TestSupport.onEdt(() -> frame.keywordModel.setRowCount(0));
        frame.keywordModel.addLine(new BaseLine(keyword, "テスト"));
        MainSearchThread thread = new MainSearchThread(frame);
        thread.start();
        // join waits at most 180000 ms and returns quietly on timeout, so a run that is too slow
        // shows up only in the assertions that follow.
        thread.join(180000);
        TestSupport.onEdt(() -> { });
        // Each run puts its panel at index 0, so this is the panel of the run just finished.
        return (SearchResultPanel) frame.resultTabbedPane.getComponentAt(0);
    }

    /**
     * Starts "SEO" with 解析開始 and presses 停止 once the first page is ranked. Returns the new
     * result panel after the run has ended, and the rows ranked when 停止 returned in rowsAtStop.
     */
    private static SearchResultPanel searchAndStop(int[] rowsAtStop) throws Exception {
        JButton start = TestSupport.find(frame.getContentPane(), JButton.class, "解析開始");
        // Keeps the current front panel, or null when there are no tabs, so the wait below can
        // tell when a new panel has taken its place.
        Object before = frame.resultTabbedPane.getTabCount() == 0 ? null : frame.resultTabbedPane.getComponentAt(0);
        TestSupport.onEdt(() -> frame.keywordModel.setRowCount(0));
        frame.keywordModel.addLine(new BaseLine("SEO", "テスト"));
        TestSupport.onEdt(start::doClick);
        // Waits up to 60 s until a new panel is in front, has at least one inner tab and has at
        // least one ranked row, so ranking has started but may not have finished.
        TestSupport.waitFor(() -> frame.resultTabbedPane.getTabCount() > 0 && frame.resultTabbedPane.getComponentAt(0) != before
                && ((SearchResultPanel) frame.resultTabbedPane.getComponentAt(0)).getSelectResultTabbedPane().getTabCount() > 0
                && rankModel((SearchResultPanel) frame.resultTabbedPane.getComponentAt(0)).getRowCount() > 0, 60000);
        SearchResultPanel panel = (SearchResultPanel) frame.resultTabbedPane.getComponentAt(0);
        TestSupport.onEdt(() -> {
            TestSupport.find(frame.getContentPane(), JButton.class, "停止").doClick();
            // The row count is taken in the same event-thread task as the stop click, so no
            // event-thread work can add rows between the two.
            rowsAtStop[0] = rankModel(panel).getRowCount();
        });
        // The start button is enabled again once the run has ended.
        TestSupport.waitFor(start::isEnabled, 60000);
        return panel;
    }

    private static CommonResultModel rankModel(SearchResultPanel panel) {
        // The rank results are the panel's first inner tab; back-link tabs come after it.
        return ((KeywordRankResultPanel) panel.getSelectResultTabbedPane().getComponentAt(0)).getKeywordResultModel();
    }

    private static void assertTop3(CommonResultModel model) {
        assertEquals(3, model.getRowCount());
        for (int row = 0; row < 3; row++) {
            assertEquals("SEO", model.getValueAt(row, CommonResultModel.KEYWORD_COL));
            // RANK_COL holds an Integer, so row + 1 is boxed to compare: ranks 1, 2 and 3.
            assertEquals(row + 1, model.getValueAt(row, CommonResultModel.RANK_COL));
            assertEquals(TOP3[row], model.getValueAt(row, CommonResultModel.URL_COL));
            assertTrue((Integer) model.getValueAt(row, CommonResultModel.BL_ALL_COL) > 0);
            int pa = (Integer) model.getValueAt(row, CommonResultModel.PAGE_AUTHORITY_COL);
            // The page authority must lie in 1..100 inclusive, and G_PR_COL is a string that must
            // not be "-1".
            assertTrue(pa >= 1 && pa <= 100);
            assertNotEquals("-1", model.getValueAt(row, CommonResultModel.G_PR_COL));
        }
        assertEquals("SEO対策の基本 - Example JP", model.getValueAt(0, CommonResultModel.TITLE_COL));
    }

    @Test
    public void searchPageRanksPagesAndOpensBackLinkTabsForTopRanks() throws Exception {
        SearchResultPanel panel = search("SEO");
        assertTop3(rankModel(panel));

        JTabbedPane tabs = panel.getSelectResultTabbedPane();
        // Four inner tabs: the rank tab and one back-link tab for each of the three ranks.
        assertEquals(4, tabs.getTabCount());
        BackLinkResultPanel first = (BackLinkResultPanel) tabs.getComponentAt(1);
        assertEquals(1, first.getKeywordRank());
        CommonResultModel bl = first.getBackLinkResultModel();
        assertEquals(3, bl.getRowCount());
        List<Object> urls = new ArrayList<>();
        for (int row = 0; row < bl.getRowCount(); row++) {
            // Every back-link row's keyword is "external:" plus the ranked URL; with
            // isGetPureBLCheckBox selected, a page on the ranked page's own host must not be
            // listed.
            assertEquals("external:http://www.example.jp/", bl.getValueAt(row, CommonResultModel.KEYWORD_COL));
            urls.add(bl.getValueAt(row, CommonResultModel.URL_COL));
        }
        assertTrue(urls.contains("http://news.example.com/"));
        assertFalse(urls.contains("http://www.example.jp/seo/links.html"));
    }

    @Test
    public void stopReturnsBeforeTheSearchPageIsRanked() throws Exception {
        int[] rowsAtStop = new int[1];
        SearchResultPanel panel = searchAndStop(rowsAtStop);
        // Fewer than 3 rows both when stop returned and after the run ended.
        assertTrue(rowsAtStop[0] < 3);
        assertTrue(rankModel(panel).getRowCount() < 3);
    }

    @Test
    public void retryAfterAStoppedRunFillsItsBackLinkTabs() throws Exception {
        SearchResultPanel panel = searchAndStop(new int[1]);
        KeywordRankResultPanel rankPanel = (KeywordRankResultPanel) panel.getSelectResultTabbedPane().getComponentAt(0);
        // Clearing the rank rows first makes the retry fill all three from nothing.
        rankPanel.getKeywordResultModel().setRowCount(0);
        SearchKeywordResultThread retry = rankPanel.startSearchThread(panel);
        retry.join(180000);
        // After join, getLiveThreadCount must be 0, so no worker thread of the retry is still
        // running.
        assertEquals(0, retry.getLiveThreadCount());
        TestSupport.onEdt(() -> { });
        JTabbedPane tabs = panel.getSelectResultTabbedPane();
        assertEquals(3, rankPanel.getKeywordResultModel().getRowCount());
        // The last inner tab is a back-link panel that now has rows.
        assertTrue(((BackLinkResultPanel) tabs.getComponentAt(tabs.getTabCount() - 1)).getBackLinkResultModel().getRowCount() > 0);
    }

    @Test
    public void oldestTabsCloseDownToTheLimit() throws Exception {
        MainFrame.isYahooWebWithProID = true;
        TestSupport.onEdt(() -> frame.isGetPureBLCheckBox.setSelected(false));
        // A limit of 2 with three queued keywords: the SEO panel is closed, leaving タブB in front
        // and タブA behind it.
        MainFrame.toolProperties.setProperty("MAX_VIEW_TAB_COUNT", "2");
        TestSupport.onEdt(() -> frame.keywordModel.setRowCount(0));
        frame.keywordModel.addLine(new BaseLine("SEO", "テスト"));
        frame.keywordModel.addLine(new BaseLine("タブA", "テスト"));
        frame.keywordModel.addLine(new BaseLine("タブB", "テスト"));
        MainSearchThread thread = new MainSearchThread(frame);
        thread.start();
        thread.join(180000);
        TestSupport.onEdt(() -> { });
        assertEquals(2, frame.resultTabbedPane.getTabCount());
        assertEquals("タブB", ((SearchResultPanel) frame.resultTabbedPane.getComponentAt(0)).reqKeyword);
        assertEquals("タブA", ((SearchResultPanel) frame.resultTabbedPane.getComponentAt(1)).reqKeyword);

        // With the non-numeric limit "x", one more run leaves only a single tab.
        MainFrame.toolProperties.setProperty("MAX_VIEW_TAB_COUNT", "x");
        search("SEO");
        assertEquals(1, frame.resultTabbedPane.getTabCount());
    }

    @Test
    public void webSearchAPIRanksTheSamePages() throws Exception {
        MainFrame.isYahooWebWithProID = true;
        MainFrame.proAppID = "test-app-id";
        // With an app ID set and pure back-links off, the ranks must match the search-page path,
        // and the panel has only its rank tab.
        TestSupport.onEdt(() -> frame.isGetPureBLCheckBox.setSelected(false));
        SearchResultPanel panel = search("SEO");
        assertTop3(rankModel(panel));
        assertEquals(1, panel.getSelectResultTabbedPane().getTabCount());
    }

    @Test
    public void metaKeywordsOfResultsAreQueuedAsAutoKeywords() throws Exception {
        MainFrame.isYahooWebWithProID = true;
        TestSupport.onEdt(() -> {
            frame.isGetPureBLCheckBox.setSelected(false);
            // With automatic keywords on, every queued row has the note "自動追加", and the searched
            // keyword is not queued again.
            TestSupport.find(frame.getContentPane(), JCheckBox.class, "自動キーワード追加").setSelected(true);
        });
        search("SEO");
        List<Object> queued = new ArrayList<>();
        for (int row = 0; row < frame.keywordModel.getRowCount(); row++) {
            assertEquals("自動追加", frame.keywordModel.getValueAt(row, 1));
            queued.add(frame.keywordModel.getValueAt(row, 0));
        }
        assertTrue(queued.contains("検索順位"));
        assertTrue(queued.contains("ブログ"));
        assertFalse(queued.contains("SEO"));
    }

    @Test
    public void autoSaveWritesResultAndBackLinkFiles() throws Exception {
        // A fresh temporary directory, so exactly one folder is expected in it after the run.
        File dir = Files.createTempDirectory("autosave").toFile();
        MainFrame.isYahooWebWithProID = true;
        MainFrame.toolProperties.setProperty("AUTO_SAVE_ON", "1");
        MainFrame.toolProperties.setProperty("AUTO_SAVE_PATH", dir.getPath());
        search("SEO");

        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_SEO"));
        // The folder name ends with "_SEO"; SEO.csv has 4 lines, one more than the three ranked
        // rows.
        assertEquals(4, Files.readAllLines(new File(saved[0], "SEO.csv").toPath(), java.nio.charset.Charset.forName("Windows-31J")).size());
        assertTrue(new File(saved[0], "BL_1_http___www.example.jp_.csv").isFile());
    }
}
