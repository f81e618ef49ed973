package scouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The three keyword expansions, run from their buttons on the typed keyword.
 */
public class KeywordExpansionTest {

    private static MainFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        frame = TestSupport.frame();
    }

    /** Clicks the button with "SEO" typed and returns the queued keywords with their options. */
    private static Map<Object, Object> expand(String button) throws Exception {
        TestSupport.onEdt(() -> {
            frame.keywordModel.setRowCount(0);
            TestSupport.find(frame.getContentPane(), JComboBox.class, null).getEditor().setItem("SEO");
            TestSupport.find(frame.getContentPane(), JButton.class, button).doClick();
        });
        Map<Object, Object> queued = new HashMap<>();
        for (int row = 0; row < frame.keywordModel.getRowCount(); row++) {
            queued.put(frame.keywordModel.getValueAt(row, 0), frame.keywordModel.getValueAt(row, 1));
        }
        return queued;
    }

    @Test
    public void suggestionsComeFromBothSuggestServices() throws Exception {
        Map<Object, Object> queued = expand("予測ワード");
        assertTrue(((String) queued.get("SEO 被リンク")).matches("SEO:\\d{3} 予測"));
        assertTrue(queued.containsKey("SEO対策の基本"));
    }

    @Test
    public void relatedWordsAreQueued() throws Exception {
        Map<Object, Object> queued = expand("関連検索ワード");
        assertEquals(9, queued.size());
        assertEquals("SEO:001", queued.get("検索エンジン"));
    }

    @Test
    public void hatenaSimilarWordsAreQueued() throws Exception {
        Map<Object, Object> queued = expand("はてな連想ワード");
        assertEquals("連想 SEO: 000", queued.get("検索エンジン"));
        assertTrue(queued.containsKey("検索順位"));
    }
}
