/*
 * GUI tests on one shared MainFrame: each test types "SEO" into the keyword combo box, clicks one
 * expansion button and reads the keyword queue, where column 0 holds the queued word and column 1
 * its note. Depth comes from keywordDeepSpinner, which is set back to 1 after every test, and the
 * last line of the info log is checked for the reported count. A further test calls
 * SearchKeywordInputCallable directly to check that stopping it keeps deeper levels from being
 * queried.
 */
package scouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The three keyword expansions, run from their buttons on the typed keyword.
 */
public class KeywordExpansionTest {

    private static MainFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        // All tests share this frame, so any spinner or queue state carries over unless it is
        // reset.
        frame = TestSupport.frame();
    }

    @After
    public void restore() throws Exception {
        // Resets the depth so that a test which raised it does not deepen the next test.
        TestSupport.onEdt(() -> frame.keywordDeepSpinner.setValue(1));
    }

    /** Clicks the button with "SEO" typed and returns the queued keywords with their options. */
    private static Map<Object, Object> expand(String button) throws Exception {
        TestSupport.onEdt(() -> {
            // Clearing the queue first leaves only this click's words; the rows are read right
            // after the click, so the expansion must have finished within it.
            frame.keywordModel.setRowCount(0);
            TestSupport.find(frame.getContentPane(), JComboBox.class, null).getEditor().setItem("SEO");
            TestSupport.find(frame.getContentPane(), JButton.class, button).doClick();
        });
        Map<Object, Object> queued = new HashMap<>();
        for (int row = 0; row < frame.keywordModel.getRowCount(); row++) {
            // Keying the map by word collapses duplicates, and the last note seen for a word wins.
            queued.put(frame.keywordModel.getValueAt(row, 0), frame.keywordModel.getValueAt(row, 1));
        }
        return queued;
    }

    /** The newest line of the info log. */
    private static String lastInfo() throws Exception {
        TestSupport.onEdt(() -> { });
        String[] lines = TestSupport.find(frame.getContentPane(), JTextArea.class, null).getText().split("\n");
        // split drops trailing empty strings, so a log that ends with "\n" still yields its last
        // non-empty line here.
        return lines[lines.length - 1];
    }

    @Test
    public void suggestionsComeFromBothSuggestServices() throws Exception {
        Map<Object, Object> queued = expand("予測ワード");
        // The note is "SEO:" plus three digits and " 予測", e.g. "SEO:001 予測".
        assertTrue(((String) queued.get("SEO 被リンク")).matches("SEO:\\d{3} 予測"));
        assertTrue(queued.containsKey("SEO対策の基本"));
    }

    @Test
    public void deeperSuggestionsAreQueuedOnceAndCounted() throws Exception {
        TestSupport.onEdt(() -> frame.keywordDeepSpinner.setValue(2));
        expand("予測ワード");
        int rows = frame.keywordModel.getRowCount();
        Set<Object> words = new HashSet<>();
        boolean deeper = false;
        for (int row = 0; row < rows; row++) {
            words.add(frame.keywordModel.getValueAt(row, 0));
            // deeper becomes true once any note does not start with "SEO:"; rows equal to the size
            // of the word set shows that no word was queued twice.
            deeper |= !((String) frame.keywordModel.getValueAt(row, 1)).startsWith("SEO:");
        }
        assertTrue(deeper);
        assertEquals(rows, words.size());
        assertTrue(lastInfo().endsWith("予測ワード" + rows + "件"));
    }

    @Test
    public void cancelledSuggestionsQueryNoFurtherKeyword() throws Exception {
        TestSupport.onEdt(() -> {
            frame.keywordModel.setRowCount(0);
            frame.keywordDeepSpinner.setValue(3);
        });
        // Runs the callable on the test thread at depth 3 instead of through a button.
        SearchKeywordInputCallable callable = new SearchKeywordInputCallable(frame, "SEO");
        // stopMe runs on the first change to the table, that is as soon as the first word is
        // queued, so every row must keep a first-level "SEO:" note.
        javax.swing.event.TableModelListener cancel = e -> callable.stopMe();
        frame.keywordModel.addTableModelListener(cancel);
        try {
            callable.call();
        } finally {
            // Removed in finally so that later tests on the shared model are not stopped.
            frame.keywordModel.removeTableModelListener(cancel);
        }
        int rows = frame.keywordModel.getRowCount();
        for (int row = 0; row < rows; row++) {
            assertTrue(((String) frame.keywordModel.getValueAt(row, 1)).startsWith("SEO:"));
        }
        assertTrue(lastInfo().endsWith("中断： " + rows + "件"));
    }

    @Test
    public void relatedWordsOfEveryDepthAreCounted() throws Exception {
        TestSupport.onEdt(() -> frame.keywordDeepSpinner.setValue(2));
        expand("関連検索ワード");
        int rows = frame.keywordModel.getRowCount();
        // More than the 9 words found at depth 1, so depth 2 added further words.
        assertTrue(rows > 9);
        assertTrue(lastInfo().endsWith("関連検索ワード" + rows + "件"));
    }

    @Test
    public void relatedWordsAreQueued() throws Exception {
        Map<Object, Object> queued = expand("関連検索ワード");
        // Depth 1 yields exactly 9 related words, and "検索エンジン" carries the note "SEO:001".
        assertEquals(9, queued.size());
        assertEquals("SEO:001", queued.get("検索エンジン"));
    }

    @Test
    public void hatenaSimilarWordsAreQueued() throws Exception {
        Map<Object, Object> queued = expand("はてな連想ワード");
        // The note for Hatena words starts with "連想" and has a space after the colon.
        assertEquals("連想 SEO: 000", queued.get("検索エンジン"));
        assertTrue(queued.containsKey("検索順位"));
    }
}
