/*
 * Works through the queued keywords in MainFrame's keyword model in the background, opening a
 * result tab per keyword and waiting for each round's searches to end before starting the next
 * round. Each round first closes the oldest tabs beyond the configured limit, then starts
 * SearchKeywordResultThreads up to MAX_THREAD_COUNT, records each keyword in history, and queues
 * removal of the head row on the event thread; it then joins every thread it started and clears
 * the list. stopMe may be called from another thread: it raises the shared flag and stops the
 * running searches, and the list is guarded by this object's lock.
 */
package scouter;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * 検索実行スレッド
 *
 */
public class MainSearchThread extends Thread {

    public MainSearchThread(MainFrame baseUI) {
        this.mainFrame = baseUI;
    }
    private MainFrame mainFrame;
    /**
     * Static, so every instance shares it. stopMe sets it, and run clears it on start and at its
     * end, after every search it started has finished.
     */
    public static volatile boolean endOn = false;
    /**
     * Threads started in the current round; add, clear and stopMe's loop all synchronize on this
     * object.
     */
    private ArrayList searchKeywordThreadArray = new ArrayList();
    /**
     * With a limit of 1 each round starts at most one search, so keywords run one at a time in row
     * order.
     */
    private int MAX_THREAD_COUNT = 1; //スレッド並列実行数
    /**
     * Counts finished rounds across all instances and is never reset here.
     */
    static int roopCount = 0;

    /**
     * 終了
     */
    public synchronized void stopMe() {
        endOn = true;
        int jmax = searchKeywordThreadArray.size();
        SearchKeywordResultThread waitThread = null;
        for (int j = 0; j < jmax; j++) {
            waitThread = (SearchKeywordResultThread) searchKeywordThreadArray.get(j);
            waitThread.stopMe();
        }
    }

    /**
     * Counts how many threads started in the current round are still alive.
     */
    public int getLiveThreadCount() {
        int jmax = searchKeywordThreadArray.size();
        int count = 0;
        SearchKeywordResultThread waitThread = null;
        for (int j = 0; j < jmax; j++) {
            waitThread = (SearchKeywordResultThread) searchKeywordThreadArray.get(j);
            if (waitThread.isAlive()) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public void run() {

        endOn = false;
        int maxViewTabCount = 0;
        // A value that is not a number leaves the limit at 0, which closes every older tab in each
        // round.
        String tmpStr = MainFrame.toolProperties.getProperty("MAX_VIEW_TAB_COUNT", "20");
        try {
            maxViewTabCount = Integer.parseInt(tmpStr);
        } catch (NumberFormatException nfex) {
        }

        mainFrame.toThreadRunnningGUI(true);
        // The number of rounds is fixed by the row count at start, so rows added during the run
        // are taken only while rounds remain.
        int rmax = mainFrame.keywordModel.getRowCount();
        mainFrame.setInfo("[取得処理全体] " + "開始");
        int nowViewTabCount = 0;
        int jmax = 0;

        SearchResultPanel panel = null;
        int delCount = 0;

        for (int r = 0; r < rmax && !endOn; r++) {

            /*表示上のタブ数が上限数以上の場合はクローズする*/
            nowViewTabCount = mainFrame.resultTabbedPane.getTabCount();
            // Closes the oldest tabs from the end, so the new tab makes at most the limit.
            // Example: 20 tabs with a limit of 20 gives delCount 1, closing index 19.
            if (nowViewTabCount >= maxViewTabCount) {
                delCount = nowViewTabCount - Math.max(maxViewTabCount - 1, 0);
                panel = null;

                // Walks from the last tab index downward: with 25 tabs and a limit of 20, delCount
                // is 6 and indices 24 to 19 close, leaving 19 before the new tab is added.
                for (int c = 0, i = nowViewTabCount - 1; c < delCount; c++, i--) {
                    panel = (SearchResultPanel) mainFrame.resultTabbedPane.getComponentAt(i);
                    // beforeClose is called on each panel before it is removed from the tabbed
                    // pane.
                    panel.beforeClose();
                    mainFrame.resultTabbedPane.remove(panel);
                    mainFrame.setInfo("[タブMAX表示設定によりCLOSE]" + panel.getTabTitle() + "解析結果");
                }

            }

            // Keywords are read from row 0 while the thread list has room; once MAX_THREAD_COUNT
            // threads are running, the else branch ends the loop for this round.
            while (mainFrame.keywordModel.getRowCount() != 0) {
                try {
                    if (searchKeywordThreadArray.size() < MAX_THREAD_COUNT && !endOn) {

                        String baseKeyword = (String) mainFrame.keywordModel.getValueAt(0, 0);
                        //履歴としての保存
                        mainFrame.addHistoryArray(baseKeyword);

                        //新規のkeywordResultPanel すべてこの時点でセット
                        SearchResultPanel searchResultPanel = new SearchResultPanel(mainFrame, baseKeyword);
                        KeywordRankResultPanel keywordRankResultPanel = new KeywordRankResultPanel(mainFrame, baseKeyword);
                        searchResultPanel.addKeywordRankResultPanel(keywordRankResultPanel);
                        synchronized (this) {
                            searchKeywordThreadArray.add(keywordRankResultPanel.startSearchThread(searchResultPanel));
                        }

                        mainFrame.addSearchResultPanel(searchResultPanel);

                        //モデルの削除を非同期で行う
                        try {
                            // The row is removed later on the event thread, where Swing models are
                            // changed. The next read of row 0 happens only after this round's
                            // join, by which time the queued removal has had the 250 ms sleep and
                            // the whole search to run.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mainFrame.keywordModel.removeRow(0);
                                    } catch (Exception ex) {
                                    }
                                }
                            });

                            System.gc();
                            Thread.sleep(250);
                        } catch (InterruptedException ex) {
                        }
                    } else {
                        break;
                    }
                } catch (Exception ex) {
                    if (MainFrame.DEBUG) {
                        ex.printStackTrace();
                    }
                }
            }
            jmax = searchKeywordThreadArray.size();
            SearchKeywordResultThread waitThread = null;
            // Waits for every started search to finish, so a round ends only when all its threads
            // have ended; stopMe ends them early through their own stopMe.
            for (int j = 0; j < jmax; j++) {
                waitThread = (SearchKeywordResultThread) searchKeywordThreadArray.get(j);
                try {
                    waitThread.join();
                    waitThread = null;
                } catch (InterruptedException ex) {
                    if (MainFrame.DEBUG) {
                        ex.printStackTrace();
                    }
                }
            }
            synchronized (this) {
                searchKeywordThreadArray.clear();
            }
            ++roopCount;

        }

        searchKeywordThreadArray = null;

        // Reports the run as interrupted if stopMe raised the flag, and as complete otherwise.
        if (endOn) {
            mainFrame.setInfo("[取得処理全体] " + "中断");
        } else {
            mainFrame.setInfo("[取得処理全体] " + "完了");
        }
        endOn = false;
        mainFrame.toThreadRunnningGUI(false);
    }
}
