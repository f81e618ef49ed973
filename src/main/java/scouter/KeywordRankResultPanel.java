/*
 * Holds the ranking result table for one requested keyword and the background search that fills
 * it. The panel owns its table model and row sorter; startSearchThread stores the enclosing
 * SearchResultPanel and starts a SearchKeywordResultThread that is handed this panel. setMenuIcon
 * and setTabIcon let callers show whether a search is running, through the toolbar buttons and the
 * tab icon. Stop and beforeClose ask the current thread to stop, while retry clears the rows and
 * starts a fresh thread once the previous one has ended.
 */
package scouter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class KeywordRankResultPanel extends JPanel {

    /**
     * The sorter is made before initComponents because initComponents installs it on the table;
     * the renderers and column widths are set afterwards, once the table and its model exist.
     * String, Integer and Double cells all go through the one shared renderer from MainFrame.
     */
    public KeywordRankResultPanel(MainFrame mainFrame, String reqKeyword) {
        this.mainFrame = mainFrame;
        this.reqKeyword = reqKeyword;
        sorterKeyword = new TableRowSorter<CommonResultModel>(keywordResultModel);
        initComponents();

        keywordResultTable.setDefaultRenderer(String.class, MainFrame.keywordResultTableRenderer);
        keywordResultTable.setDefaultRenderer(Integer.class, MainFrame.keywordResultTableRenderer);
        keywordResultTable.setDefaultRenderer(Double.class, MainFrame.keywordResultTableRenderer);

        /*幅設定*/
        TableColumn col = keywordResultTable.getColumnModel().getColumn(CommonResultModel.RANK_COL);
        // The Rank column is fixed at 40 pixels. These are view indices, equal to the model ones
        // because header reordering is turned off.
        col.setMinWidth(40);
        col.setMaxWidth(40);

        /*非表示*/
        col = keywordResultTable.getColumnModel().getColumn(CommonResultModel.G_PR_COL);
        // The PR and YC columns stay in the model but are shrunk to zero width.
        col.setMinWidth(0);
        col.setMaxWidth(0);
        col = keywordResultTable.getColumnModel().getColumn(CommonResultModel.YC_COL);
        col.setMinWidth(0);
        col.setMaxWidth(0);

    }

    public SearchResultPanel getSearchResultPanel() {
        return this.searchResultPanel;
    }

    /**
     * Does nothing until startSearchThread has stored the owning panel; otherwise it puts the
     * loading icon on this panel's tab while running and sets a null icon when not.
     */
    public void setTabIcon(boolean isRunnning) {
        if (this.searchResultPanel != null) {
            ImageIcon icon = null;
            if (isRunnning) {
                icon = MainFrame.loadingIcon;
            }
            searchResultPanel.setSelectResultTabbedPaneIcon(this, icon);
        }
    }

    /**
     * Each call replaces the stored thread with a new one, so stop, beforeClose and retry act on
     * the latest search only. The owning panel is stored first so that setTabIcon and the
     * double-click handler can reach it.
     */
    public SearchKeywordResultThread startSearchThread(SearchResultPanel searchResultPanel) {
        this.searchResultPanel = searchResultPanel;
        searchKeywordResultThread = new SearchKeywordResultThread(mainFrame, reqKeyword, this);
        searchKeywordResultThread.start();
        return searchKeywordResultThread;
    }

    public JScrollPane getKeywordResultScrollPane() {
        return this.keywordResultScrollPane;
    }

    /**
     * Does nothing when no search has been started.
     */
    void beforeClose() {
        if (searchKeywordResultThread != null) {
            searchKeywordResultThread.stopMe();
        }
    }

    public CommonResultModel getKeywordResultModel() {
        return this.keywordResultModel;
    }

    private void initComponents() {
        keywordResultScrollPane = new JScrollPane();
        keywordResultTable = new JTable();
        jToolBar1 = new JToolBar();
        stopButton = new JButton();
        retryButton = new JButton();

        this.keywordResultTable.getTableHeader().setReorderingAllowed(false);
        keywordResultTable.setModel(keywordResultModel);
        // Cells are selectable by column and the table shares MainFrame's popup menu; the sorter
        // installed below is the one built in the constructor.
        keywordResultTable.setColumnSelectionAllowed(true);
        keywordResultTable.setComponentPopupMenu(MainFrame.tablePopupMenu);
        keywordResultTable.setDoubleBuffered(true);
        keywordResultTable.setRowSorter(sorterKeyword);
        keywordResultTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                keywordResultTableMouseClicked(evt);
            }
        });
        keywordResultScrollPane.setViewportView(keywordResultTable);

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        stopButton.setIcon(new ImageIcon(getClass().getResource("/scouter/stop.png")));
        stopButton.setToolTipText("停止");
        stopButton.setFocusable(false);
        stopButton.setHorizontalTextPosition(SwingConstants.CENTER);
        stopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        stopButton.addActionListener(new ActionListener() {
            @Override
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
            @Override
            public void actionPerformed(ActionEvent evt) {
                retryButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(retryButton);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(keywordResultScrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 599, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addGap(2, 2, 2)
                        .addComponent(keywordResultScrollPane))
                );
    }

    private void keywordResultTableMouseClicked(MouseEvent evt) {
        // Only double clicks are handled; they go to MyTableUtil along with the owning panel,
        // which stays null until a search has been started.
        if (evt.getClickCount() == 2) {
            MyTableUtil.doubleClickCommonTable(evt, searchResultPanel);
        }
    }

    private void stopButtonActionPerformed(ActionEvent evt) {
        if (searchKeywordResultThread != null) {
            searchKeywordResultThread.stopMe();
        }
    }

    private void retryButtonActionPerformed(ActionEvent evt) {
        // Retry is ignored while the current thread is still alive. After the user confirms with
        // OK, the rows are removed before the new thread starts, so fresh results are not appended
        // to the old ones.
        if (searchKeywordResultThread.isAlive() == false) {
            if (JOptionPane.showConfirmDialog(this, "現在の結果をリフレッシュして再取得しますか？", "リフレッシュ確認",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
                keywordResultModel.setRowCount(0);
                startSearchThread(searchResultPanel);
            }
        }
    }

    public String getReqKeyword() {
        return this.reqKeyword;
    }

    /**
     * Stop and retry always get opposite states: running enables only stop, idle enables only
     * retry.
     */
    void setMenuIcon(boolean isRunning) {
        stopButton.setEnabled(isRunning);
        retryButton.setEnabled(!isRunning);
    }

    private CommonResultModel keywordResultModel = new CommonResultModel();
    /**
     * Public raw-typed sorter over keywordResultModel, created in the constructor.
     */
    public TableRowSorter sorterKeyword = null;
    private MainFrame mainFrame = null;
    private SearchKeywordResultThread searchKeywordResultThread = null;
    private String reqKeyword = null;
    private SearchResultPanel searchResultPanel = null;
    private JToolBar jToolBar1;
    private JScrollPane keywordResultScrollPane;
    private JTable keywordResultTable;
    private JButton retryButton;
    private JButton stopButton;
}
