/*
 * Checks MainFrame's loaded settings and its keyword entry on the one frame TestSupport starts.
 * Buttons are clicked on the event thread, and an empty onEdt call afterwards lets the events that
 * click queued run before the model is read. State carries over between tests because the frame is
 * shared, so assertions read the last row or compare against a row count taken beforehand.
 */
package scouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainFrameTest {

    private static MainFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        frame = TestSupport.frame();
    }

    @Test
    public void startReadsToolPropertiesAndShowsTheKeywordTable() {
        assertEquals("3", MainFrame.toolProperties.getProperty("KEYWORD_RANK_MAX"));
        assertEquals(100, MainFrame.prineTecAPIWaitCount);
        assertTrue(MainFrame.isGetBLPanel);
        assertFalse(MainFrame.isYahooWebWithProID);
        assertTrue(frame.isShowing());
        // Identity check: the first table in the window must be backed by the frame's own
        // keywordModel.
        assertTrue(TestSupport.find(frame.getContentPane(), JTable.class, null).getModel() == frame.keywordModel);
    }

    @Test
    public void typedKeywordGoesToTheQueueAndTheHistory() throws Exception {
        JComboBox combo = TestSupport.find(frame.getContentPane(), JComboBox.class, null);
        TestSupport.onEdt(() -> {
            combo.getEditor().setItem("入力キーワード");
            TestSupport.find(frame.getContentPane(), JButton.class, "追加").doClick();
        });
        // An empty runnable queued after the click runs only once everything queued before it has
        // run, so the reads below see the click's full effect.
        TestSupport.onEdt(() -> { });
        int last = frame.keywordModel.getRowCount() - 1;
        assertEquals("入力キーワード", frame.keywordModel.getValueAt(last, 0));
        assertEquals("手入力", frame.keywordModel.getValueAt(last, 1));
        // The typed keyword must be at index 0 of the history list, which puts the newest entry
        // first.
        assertEquals(0, ((javax.swing.DefaultComboBoxModel) combo.getModel()).getIndexOf("入力キーワード"));
    }

    @Test
    public void fieldShowsTheKeywordJustAdded() throws Exception {
        JComboBox combo = TestSupport.find(frame.getContentPane(), JComboBox.class, null);
        frame.addHistoryArray("以前のキーワード");
        TestSupport.onEdt(() -> {
            // An older history entry is selected first, so the check below shows that adding
            // leaves the editor holding the typed text rather than the selection.
            combo.setSelectedItem("以前のキーワード");
            combo.getEditor().setItem("新しいキーワード");
            TestSupport.find(frame.getContentPane(), JButton.class, "追加").doClick();
        });
        TestSupport.onEdt(() -> { });
        assertEquals("新しいキーワード", combo.getEditor().getItem());
    }

    @Test
    public void autoKeywordSkipsListedAndSearchedKeywords() throws Exception {
        frame.addHistoryArray("検索済み");
        int before = frame.keywordModel.getRowCount();
        // The same word added twice and a word already in the history must together add one row,
        // labelled 自動追加 (automatic addition), at the previous end of the table.
        frame.addAutoKeyword("新しい語");
        frame.addAutoKeyword("新しい語");
        frame.addAutoKeyword("検索済み");
        assertEquals(before + 1, frame.keywordModel.getRowCount());
        assertEquals("自動追加", frame.keywordModel.getValueAt(before, 1));
    }
}
