/*
 * Swing panel that shows backlink results for one target URL in a sortable table, with a toolbar
 * to stop or rerun the search. The constructor fixes the row cap and the column widths.
 * startSearchBackLinkThread then creates and starts a SearchBackLinkThread that receives this
 * panel. The panel gives that thread its model, URL, rank and parent panel, plus setMenuIcon,
 * setTabIcon and setTabText for reporting progress. Stop, retry and beforeClose all act on the
 * most recently started thread, which is held in one field.
 */
package scouter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class BackLinkResultPanel extends JPanel {

    /**
     * Supplies the keyword and auto-save folder for new threads; it may be null, and then both
     * fall back to defaults.
     */
    private SearchResultPanel searchResultPanel = null;
    /**
     * Rows for the table; the sorter and the table are both bound to this one model, and retry
     * clears it.
     */
    private CommonResultModel backLinkResultModel = new CommonResultModel();
    private TableRowSorter sorterBackLink = null;
    private MainFrame mainFrame = null;
    private String toLinkUrlStr = "";
    private SearchBackLinkThread searchBackLinkThread = null;
    /**
     * Row cap passed in as max; the constructor clamps it to getBLCountMax.
     */
    public int getBLMax = 0;
    private int keywordRank = 0;
    private boolean singleRunMode = false;
    /**
     * Upper limit read from the BL_GET_MAX tool property; it stays 25 when the property does not
     * parse as an integer.
     */
    private int getBLCountMax = 25;
    /**
     * Filter that is reused when retry starts a new thread.
     */
    private String fillter = "external";

    /**
     * max becomes getBLMax after clamping: with BL_GET_MAX "50", a max of 100 gives 50, while a
     * max of 10 stays 10.
     */
    public BackLinkResultPanel(MainFrame mainFrame, SearchResultPanel searchResultPanel, String toLinkUrlStr, int keywordRank, int max, boolean singleRunMode, String fillter) {
        this.mainFrame = mainFrame;
        this.searchResultPanel = searchResultPanel;
        this.toLinkUrlStr = toLinkUrlStr;
        sorterBackLink = new TableRowSorter(backLinkResultModel);
        this.getBLMax = max;
        this.fillter = fillter;

        //BL_GET_MAXを読み出し
        String tmpStr = MyUtil.myGetProperty(MainFrame.toolProperties, "BL_GET_MAX", "25");
        if (tmpStr != null) {
            try {
                this.getBLCountMax = Integer.parseInt(tmpStr);
            } catch (NumberFormatException e) {
            }
        }
        if (max > this.getBLCountMax) {
            this.getBLMax = this.getBLCountMax;
        }

        // initComponents must run before the renderer and width setup below, because it creates
        // the table they configure.
        initComponents();

        this.keywordRank = keywordRank;

        KeywordResultTableRenderer renderer = new KeywordResultTableRenderer();
        backLinkResultTable.setDefaultRenderer(String.class, renderer);
        backLinkResultTable.setDefaultRenderer(Integer.class, renderer);

        //カラム幅の設定
        TableColumn col = backLinkResultTable.getColumnModel().getColumn(CommonResultModel.RANK_COL);
        // Equal min and max widths of 30 pin the rank column to a fixed width.
        col.setMinWidth(30);
        col.setMaxWidth(30);

        // The PR and YC columns stay in the model but get zero width, so they never show.
        col = backLinkResultTable.getColumnModel().getColumn(CommonResultModel.G_PR_COL);
        col.setMinWidth(0);
        col.setMaxWidth(0);
        col = backLinkResultTable.getColumnModel().getColumn(CommonResultModel.YC_COL);
        col.setMinWidth(0);
        col.setMaxWidth(0);

        this.singleRunMode = singleRunMode;
    }

    /**
     * Replaces any earlier thread reference without stopping that thread. With no
     * searchResultPanel, the keyword is empty and autoSaveDir is null.
     */
    public SearchBackLinkThread startSearchBackLinkThread(boolean isSingleMode, String fillter) {

        String reqKeyword = "";
        File autoSaveDir = null;
        if (searchResultPanel != null) {
            reqKeyword = searchResultPanel.reqKeyword;
            autoSaveDir = searchResultPanel.getAutoSaveDir();
        }

        searchBackLinkThread = new SearchBackLinkThread(mainFrame, reqKeyword, this.toLinkUrlStr, this.keywordRank, this, autoSaveDir, isSingleMode, fillter);
        searchBackLinkThread.start();
        return searchBackLinkThread;
    }

    /**
     * Stops the current search through stopMe, if a search was ever started.
     */
    void beforeClose() {
        if (searchBackLinkThread != null) {
            searchBackLinkThread.stopMe();
        }
    }

    /**
     * Only rank goes into the title, so rank 3 gives "BL＠3位".
     */
    public static String createBLTitle(int rank,int now,int max) {
        return "BL＠"+rank+"位";
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        backLinkResultScrollPane = new JScrollPane();
        backLinkResultTable = new JTable();
        jToolBar1 = new JToolBar();
        stopButton = new JButton();
        retryButton = new JButton();

        // The popup menu is the static one held by MainFrame, so other tables can share it.
        backLinkResultTable.setComponentPopupMenu(MainFrame.tablePopupMenu);

        // Column reordering is off, so the view indexes used for the widths in the constructor
        // keep matching the model's column constants.
        backLinkResultTable.getTableHeader().setReorderingAllowed(false);
        backLinkResultTable.setModel(backLinkResultModel);
        backLinkResultTable.setColumnSelectionAllowed(true);
        backLinkResultTable.setFocusable(false);
        // The sorter reorders rows in the view only; the model keeps its insertion order.
        backLinkResultTable.setRowSorter(sorterBackLink);
        backLinkResultTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                backLinkResultTableMouseClicked(evt);
            }
        });
        backLinkResultScrollPane.setViewportView(backLinkResultTable);

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        stopButton.setIcon(new ImageIcon(getClass().getResource("/scouter/stop.png")));
        stopButton.setToolTipText("停止");
        stopButton.setFocusable(false);
        stopButton.setHorizontalTextPosition(SwingConstants.CENTER);
        stopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        stopButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(stopButton);

        retryButton.setIcon(new ImageIcon(getClass().getResource("/scouter/table_refresh.png")));
        retryButton.setToolTipText("再取得");
        retryButton.setFocusable(false);
        retryButton.setHorizontalTextPosition(SwingConstants.CENTER);
        retryButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        retryButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                retryButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(retryButton);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addComponent(backLinkResultScrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 641, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(backLinkResultScrollPane, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE))
        );
    }

    private void backLinkResultTableMouseClicked(MouseEvent evt) {
        // Only double clicks are handled; the event is passed to MyTableUtil with a null second
        // argument.
        if (evt.getClickCount() == 2) {
            MyTableUtil.doubleClickCommonTable(evt, null);
        }
    }

    /**
     * Unlike beforeClose, which calls stopMe, the stop button calls stopSingle.
     */
    private void stopButtonActionPerformed(ActionEvent evt) {
        if (searchBackLinkThread != null) {
            searchBackLinkThread.stopSingle();
        }
    }

    private void retryButtonActionPerformed(ActionEvent evt) {
        // Retry does nothing when no search has been started yet or the current one is still
        // running.
        if (searchBackLinkThread == null || searchBackLinkThread.isAlive()) {
            return;
        }
        int ret = JOptionPane.showConfirmDialog(this, "現在の結果をリフレッシュして再取得しますか？", "リフレッシュ確認",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        // On OK, the old rows are cleared before a new single-mode thread starts with the stored
        // filter, so the fresh results do not mix with the old ones.
        if (ret == JOptionPane.OK_OPTION) {
            this.backLinkResultModel.setRowCount(0);
            startSearchBackLinkThread(true, this.fillter);
        }
    }

    private JScrollPane backLinkResultScrollPane;
    private JTable backLinkResultTable;
    private JToolBar jToolBar1;
    private JButton retryButton;
    private JButton stopButton;

    public CommonResultModel getBackLinkResultModel() {
        return backLinkResultModel;
    }

    public String getToLinkUrlStr() {
        return toLinkUrlStr;
    }

    public int getKeywordRank() {
        return keywordRank;
    }

    public SearchResultPanel getSearchResultPanel() {
        return searchResultPanel;
    }

    /**
     * Stop is enabled only while a search runs, and retry only while it is idle.
     */
    void setMenuIcon(boolean isRunning) {
        this.stopButton.setEnabled(isRunning);
        this.retryButton.setEnabled(!isRunning);
    }

    void setTabIcon(boolean isRunning) {
        JTabbedPane tp = null;
        try {
            // Finds the nearest enclosing JTabbedPane; the result is null when the panel is not
            // inside one.
            tp = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, this);
        } catch (Exception e) {
        }

        if (tp != null) {
            ImageIcon icon = MainFrame.loadingIcon;
            if (!isRunning) {
                // A null icon removes the loading icon once the search stops.
                icon = null;
            }
            // indexOfComponent returns -1 unless this panel is itself a tab, and in that case
            // nothing is changed.
            int index = tp.indexOfComponent(this);
            if (index >= 0) {
                tp.setIconAt(index, icon);
            }
        }
    }

    void setTabText(String text) {
        JTabbedPane tp = null;
        try {
            tp = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, this);
        } catch (Exception e) {
        }

        if (tp != null) {
            // Same lookup as in setTabIcon; the title is set only when this panel is a direct tab.
            int index = tp.indexOfComponent(this);
            if (index >= 0) {
                tp.setTitleAt(index, text);
            }
        }
    }
}
