/*
 * Builds the main Swing window of the search-rank and backlink analysis tool and holds
 * process-wide settings and helpers in static fields that other classes read. main loads
 * tool.properties into those statics first and only then creates the frame on the event thread.
 * Typed keywords go into the queue table keywordModel and into a duplicate-free history, the
 * expansion buttons run callables under a progress dialog, and start and stop drive a
 * MainSearchThread. setInfo, addHistoryArray, addSearchResultPanel and toThreadRunnningGUI pass
 * their Swing changes to the event thread with invokeLater, so they can be called from other
 * threads.
 */
package scouter;

import com.prinetec.api.response.UrlResponse;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * メイン画面。キーワードの待ち行列、キーワード拡張、解析の開始/停止、解析結果タブ、ログを持つ
 */
public class MainFrame extends javax.swing.JFrame {

    /**
     * While false, loadToolProperties drops read errors without a trace; set it to true to print
     * their stack traces.
     */
    public static final boolean DEBUG = false;
    /**
     * Java charset name that detects among Japanese encodings when decoding; it cannot encode, so
     * it is fit for reading only.
     */
    public static final String JIS_AUTO_ENCODE = "JISAutoDetect";
    /**
     * 起動時に作業フォルダの tool.properties から読み込む設定
     */
    public static final String TOOL_PROPERTIES_FILE = "tool.properties";
    /**
     * Filled once by loadToolProperties at start-up; a missing or unreadable file leaves it empty,
     * so each lookup then falls back to its default.
     */
    public static Properties toolProperties = new Properties();

    /**
     * Icons load during class initialization from the classpath; if one of these resources is
     * absent, getResource returns null and the ImageIcon constructor throws, so the class fails to
     * load.
     */
    public static final ImageIcon iconIcon = new ImageIcon(MainFrame.class.getResource("/scouter/icon.png"));
    public static final ImageIcon loadingIcon = new ImageIcon(MainFrame.class.getResource("/scouter/loading.gif"));
    public static final ImageIcon tabcloseIcon = new ImageIcon(MainFrame.class.getResource("/scouter/tab_close.png"));
    /**
     * Single shared instances: one popup menu, table menu and renderer serve every component that
     * is given them.
     */
    public static final DefaultTextComponentPopupMenu dtcp = new DefaultTextComponentPopupMenu();
    public static final TablePopupMenu tablePopupMenu = new TablePopupMenu();
    public static final KeywordResultTableRenderer keywordResultTableRenderer = new KeywordResultTableRenderer();
    /**
     * Null when the platform has no desktop support, so any use must check for null first.
     */
    public static final Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
    public static final MyWhois whois = new MyWhois();

    /**
     * Holds empty credentials until loadToolProperties replaces it with one built from the
     * configured access ID and secret key.
     */
    public static MyPrineTecUtil myPrineTecUtil = new MyPrineTecUtil("", "", false);
    /**
     * Defaults; only prineTecAPIWaitCount is overwritten from the properties, by
     * PRINETEC_API_WAIT.
     */
    public static long prineTecAPIWaitCount = 10000;
    public static long yahooAPIWaitCount = 1000;
    /**
     * Appended as is to the web search API URL; isYahooWebWithProID turns true only when this is
     * non-empty.
     */
    public static String proAppID = "";
    public static boolean isYahooWebWithProID = false;
    /**
     * True only when both the access ID and the secret key were configured.
     */
    public static boolean isGetBLPanel = false;
    /**
     * 解析したページのMETAキーワード(自動キーワード追加の待ち)
     */
    public static ArrayList addWaitKeyword = new ArrayList();
    /**
     * Gives 14 digits from year to second; shared by threads, so getResultLine formats under a
     * lock on it, as SimpleDateFormat is not thread-safe.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Used only inside setInfo's runnable, which always runs on the event thread, so it needs no
     * lock.
     */
    private static final SimpleDateFormat logFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * URLメトリクスで取得する項目(ut, uid, ueid, pid, pp, upa, pda)
     */
    public static final long PRINETEC_URL_COLS = 1 | 4 | 8 | 16 | 32 | 64 | 128;
    /**
     * 自動キーワード追加チェックの状態(getResultLineから参照)
     */
    private static volatile boolean isAutoAddKeyword = false;

    /**
     * Public queue of keywords waiting for analysis; addAutoKeyword locks on it while it checks
     * for duplicates and adds a row.
     */
    public BaseModel keywordModel = new BaseModel();
    /**
     * Every keyword entered or searched, kept once each; access is guarded by this frame's monitor
     * through the synchronized methods.
     */
    private ArrayList historyArray = new ArrayList();
    /**
     * Backs the editable keyword combo box; new entries go in at index 0, so the newest comes
     * first.
     */
    private DefaultComboBoxModel historyModel = new DefaultComboBoxModel();
    /**
     * The most recently started search thread, or null before the first start; stop reaches only
     * this one.
     */
    private MainSearchThread mainSearchThread = null;

    /**
     * initComponents must run first because it creates the buttons that toThreadRunnningGUI
     * changes; centering follows pack inside initComponents, so the size is known.
     */
    public MainFrame() {
        initComponents();
        setIconImage(iconIcon.getImage());
        toThreadRunnningGUI(false);
        setLocationRelativeTo(null);
    }

    /**
     * 設定ファイルを読み込み、設定値を反映する
     */
    static void loadToolProperties(File file) {
        // try-with-resources closes the stream; a missing file throws here and is caught, leaving
        // the properties empty.
        try (InputStream in = new FileInputStream(file)) {
            toolProperties.load(in);
        } catch (IOException ex) {
            if (DEBUG) {
                ex.printStackTrace();
            }
        }
        // These lookups run even when loading failed, so every setting then takes its default.
        proAppID = MyUtil.myGetProperty(toolProperties, "YAHOO_APPID", "");
        isYahooWebWithProID = !proAppID.isEmpty();
        String accessID = MyUtil.myGetProperty(toolProperties, "PRINETEC_ACCESS_ID", "");
        String secretKey = MyUtil.myGetProperty(toolProperties, "PRINETEC_SECRET_KEY", "");
        // isGetBLPanel needs both values; with only one of them set it stays false.
        isGetBLPanel = !accessID.isEmpty() && !secretKey.isEmpty();
        // A new instance replaces the empty-credential one, so calls made after this use the
        // configured keys.
        myPrineTecUtil = new MyPrineTecUtil(accessID, secretKey, false);
        try {
            // A value that is not a whole number leaves the earlier value, 10000 unless set
            // before.
            prineTecAPIWaitCount = Long.parseLong(MyUtil.myGetProperty(toolProperties, "PRINETEC_API_WAIT", "10000"));
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * 検索ページのURL (offsetは0始まり)
     */
    public static String createUserSearchYahooString(String srcStr, int offset, int count) {
        // offset counts from 0 but the b parameter from 1: offset 10 with count 10 gives
        // b=11&n=10, the second page of ten.
        return "http://search.yahoo.co.jp/search?p=" + URLEncoder.encode(srcStr, StandardCharsets.UTF_8)
                + "&ei=UTF-8&b=" + (offset + 1) + "&n=" + count;
    }

    public static URL createWebSearchYahooAPIURL(String srcStr, int start, int count) throws MalformedURLException {
        // Unlike the search page URL, start is passed unchanged, so callers give the 1-based
        // position themselves.
        return new URL("http://search.yahooapis.jp/WebSearchServicePro/V1/webSearch?appid=" + proAppID
                + "&query=" + URLEncoder.encode(srcStr, StandardCharsets.UTF_8)
                + "&start=" + start + "&results=" + count + "&adult_ok=1");
    }

    /**
     * 確認の上で表をクリアする
     */
    public static void clearTableModel(java.awt.Window parent, DefaultTableModel model) {
        // Cancel or closing the dialog leaves the model as it was.
        if (JOptionPane.showConfirmDialog(parent, "表のクリアをしますか？", "表クリア確認",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
            // Setting the row count to 0 drops every row and notifies the table.
            model.setRowCount(0);
        }
    }

    /**
     * URLのリンク情報(PrineTec URLメトリクス)とページ解析から結果の1行を作る
     *
     * @param mode 0:キーワード順位 1:バックリンク 2:URL解析
     */
    public static CommonResultLine getResultLine(String keyword, String url, String title, int rank, int mode) {
        // PRINETEC_URL_COLS ORs seven flags into 253, one bit per field of UrlResponse; res may be
        // null, and every metric then stays -1.
        UrlResponse res = myPrineTecUtil.getUrlMetricsResult(url, PRINETEC_URL_COLS);
        // Only the OUTSIDE_LINK and META_KEYWORDS entries of the returned map are read here; the
        // whole map is also passed into the result line.
        HashMap ht = ParseNeko.analyzeMetaKeyword(url, null, true, true, true);

        // A caller-given title wins; without one the metrics title is used, and an empty string
        // when that is missing too.
        if (title == null) {
            title = (res != null && res.getUt() != null) ? res.getUt() : "";
        }
        // -1 marks a metric that could not be obtained, for each of these counts and scores.
        int blAll = -1;
        int bl = -1;
        int inLink = -1;
        int domainBl = -1;
        int domainPage = -1;
        int pa = -1;
        int da = -1;
        if (res != null) {
            blAll = toMetric(res.getUid());
            bl = toMetric(res.getUeid());
            // Internal links are all links minus external ones, only when both are known: uid 120
            // and ueid 45 give inLink 75.
            if (blAll >= 0 && bl >= 0) {
                inLink = blAll - bl;
            }
            domainBl = toMetric(res.getPid());
            domainPage = toMetric(res.getPp());
            // Authority scores are rounded to whole numbers: upa 34.6 becomes 35, and a missing
            // score stays -1.
            pa = toMetric(res.getUpa());
            da = toMetric(res.getPda());
        }
        int outLink = -1;
        // Counts the outside links found by the page analysis; when the map has no such entry the
        // count stays -1.
        if (ht.get("OUTSIDE_LINK") != null) {
            outLink = ((ArrayList) ht.get("OUTSIDE_LINK")).size();
        }
        // The query path ends with the URL-encoded page address; whatever getPageRank returns is
        // turned into text with String.valueOf.
        String pr = String.valueOf(MyHttpAccess.getPageRank("/tbr?client=navclient-auto&features=Rank&q=info:"
                + URLEncoder.encode(url, StandardCharsets.UTF_8)));
        String analyzeDate;
        // Locking the shared formatter keeps concurrent calls from corrupting each other's result.
        synchronized (timeFormat) {
            analyzeDate = timeFormat.format(new Date());
        }

        // Meta keywords are queued only for keyword-rank mode 0 with auto-add checked; blank
        // entries are skipped, others trimmed, and duplicates are not filtered here.
        if (mode == 0 && isAutoAddKeyword && ht.get("META_KEYWORDS") != null) {
            for (String metaKeyword : (String[]) ht.get("META_KEYWORDS")) {
                if (!metaKeyword.trim().isEmpty()) {
                    addWaitKeyword.add(metaKeyword.trim());
                }
            }
        }
        // The domain is derived from the URL by MyUtil.getDomain; the argument order must match
        // the CommonResultLine constructor.
        return new CommonResultLine(keyword, rank, title, url, MyUtil.getDomain(url), blAll, bl, inLink, outLink,
                domainBl, domainPage, pr, "-1", pa, da, analyzeDate, ht);
    }

    /**
     * Null becomes -1; anything else is rounded to the nearest whole number, so 12.5 gives 13 and
     * a Long passes through unchanged.
     */
    private static int toMetric(Number value) {
        return value == null ? -1 : (int) Math.round(value.doubleValue());
    }

    /**
     * 情報ログに時刻付きで1行追加する
     */
    public void setInfo(final String msg) {
        // The time is taken on the calling thread, so the stamp shows when the message was raised,
        // not when the event thread appended it.
        final Date now = new Date();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Moving the caret to the document's end after appending keeps the newest line
                // scrolled into view.
                infoTextArea.append(logFormat.format(now) + " " + msg + "\n");
                infoTextArea.setCaretPosition(infoTextArea.getDocument().getLength());
            }
        });
    }

    /**
     * 検索履歴に追加する(同じキーワードは一度だけ)
     */
    public synchronized void addHistoryArray(final String keyword) {
        // Null is ignored and a keyword already in the history is not added again, matched with
        // equals.
        if (keyword == null || historyArray.contains(keyword)) {
            return;
        }
        historyArray.add(keyword);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The combo box model is changed on the event thread, while historyArray is
                // updated at once under the lock.
                historyModel.insertElementAt(keyword, 0);
            }
        });
    }

    /**
     * 解析結果を先頭のタブとして追加し、選択する
     */
    public void addSearchResultPanel(final SearchResultPanel searchResultPanel) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Index 0 puts the newest result first; the keyword is both the tab title and part
                // of the tooltip.
                resultTabbedPane.insertTab(searchResultPanel.reqKeyword, null, searchResultPanel,
                        searchResultPanel.reqKeyword + "の解析結果", 0);
                // The panel's own tabPanel replaces the plain title as the tab header.
                resultTabbedPane.setTabComponentAt(0, searchResultPanel.tabPanel);
                resultTabbedPane.setSelectedIndex(0);
            }
        });
    }

    public void keywordResultTabRemove(int index) {
        // A negative index, such as -1 for no selection, does nothing.
        if (index >= 0) {
            SearchResultPanel panel = (SearchResultPanel) resultTabbedPane.getComponentAt(index);
            // The panel gets its beforeClose call while it is still in the tabbed pane, before
            // removal.
            panel.beforeClose();
            resultTabbedPane.remove(index);
            // The panel reference is kept after removal, so its title can still go to the log.
            setInfo("[タブCLOSE]" + panel.getTabTitle() + "解析結果");
        }
    }

    /**
     * 解析中は開始ボタンを、停止中は停止ボタンを使えなくする
     */
    public void toThreadRunnningGUI(final boolean isRunning) {
        // Start and stop are always opposite, so only one of them can be clicked at a time.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                startButton.setEnabled(!isRunning);
                stopButton.setEnabled(isRunning);
            }
        });
    }

    /**
     * A new random UUID string on each call.
     */
    public String getUnqID() {
        return UUID.randomUUID().toString();
    }

    /**
     * True when the compound choice is selected; single is the default selection.
     */
    public boolean isAutoAddTypeFukugou() {
        return fukugouRadioButton.isSelected();
    }

    /**
     * 待ち行列にも検索履歴にも無いキーワードを待ち行列に追加する
     */
    public synchronized void addAutoKeyword(String keyword) {
        // A keyword already in the history is never queued again automatically.
        if (historyArray.contains(keyword)) {
            return;
        }
        // The duplicate check and the add run under one lock on the model, so two callers cannot
        // both add the same keyword.
        synchronized (keywordModel) {
            for (int i = 0; i < keywordModel.getRowCount(); i++) {
                if (keyword.equals(keywordModel.getValueAt(i, 0))) {
                    return;
                }
            }
            // The option column marks the row as added automatically.
            keywordModel.addLine(new BaseLine(keyword, "自動追加"));
        }
    }

    public void saveResultCSV(File dir, String keyword, DefaultTableModel model, String tag, String encode, String retStr, boolean firstLine) {
        // Characters not allowed in Windows file names are replaced, and the CSV is named after
        // the keyword inside dir.
        File file = new File(dir, MyUtil.replaceWindowsFileName(keyword) + ".csv");
        // The returned flag picks the log text: on failure the path is logged after the 保存失敗:
        // prefix.
        boolean saved = CSVWriteDialog.saveCSVFileStart(file, this, model, encode, retStr, firstLine, null);
        setInfo(tag + (saved ? "" : "保存失敗:") + file.getAbsolutePath());
    }

    public void saveBackLinkCSV(File dir, String keyword, String blUrl, int rank, DefaultTableModel model, String tag, String encode, String retStr, boolean firstLine) {
        // The name joins the prefix, rank and sanitized backlink URL: rank 3 gives BL_3_ followed
        // by the URL and .csv.
        File file = new File(dir, "BL_" + rank + "_" + MyUtil.replaceWindowsFileName(blUrl) + ".csv");
        boolean saved = CSVWriteDialog.saveCSVFileStart(file, this, model, encode, retStr, firstLine, null);
        setInfo(tag + (saved ? "" : "保存失敗:") + file.getAbsolutePath());
    }

    private String getInputKeyword() {
        // Reading the editor rather than the selected item also catches text typed but not yet
        // committed; null becomes an empty string.
        Object item = keywordComboBox.getEditor().getItem();
        return item == null ? "" : item.toString().trim();
    }

    /**
     * 入力欄のキーワードを手入力として待ち行列に追加する
     */
    private void addInputKeyword() {
        String keyword = getInputKeyword();
        // Blank or only-whitespace input shows a notice and adds nothing.
        if (keyword.isEmpty()) {
            MyUtil.infoDlg(this, "キーワードが入力されていません", "入力なし");
            return;
        }
        // The queue itself is not checked for duplicates, so the same keyword can be queued twice
        // by hand.
        keywordModel.addLine(new BaseLine(keyword, "手入力"));
        // Adding to the history also keeps addAutoKeyword from queueing this keyword again later.
        keywordComboBox.setSelectedItem(keyword);
        addHistoryArray(keyword);
    }

    /**
     * キーワード拡張を処理中ダイアログ付きで実行する。キャンセル時はnull
     */
    private Object runKeywordExpansion(String title, Callable callable) {
        // The expansion title goes into both the dialog title and its message; a null result is
        // taken as a cancel.
        return new ProgressDialog<Object>(this, title, "「" + getInputKeyword() + "」の" + title + "を取得しています", callable).getResult();
    }

    private boolean checkInputKeyword() {
        // Shows the notice and returns false when the input is blank, so callers skip the
        // expansion.
        if (getInputKeyword().isEmpty()) {
            MyUtil.infoDlg(this, "元になるキーワードが入力されていません", "入力なし");
            return false;
        }
        return true;
    }

    /**
     * Creates every component first and wires listeners and layouts afterwards; the listeners read
     * fields, so the creation block must stay first.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        keywordPanel = new JPanel();
        keywordComboBox = new JComboBox();
        addKeywordButton = new JButton();
        jToolBar1 = new JToolBar();
        keywordCSVReadButton = new JButton();
        keywordCSVOutButton = new JButton();
        keywordDeleteButton = new JButton();
        keywordClearButton = new JButton();
        keywordScrollPane = new JScrollPane();
        keywordTable = new JTable();
        expandPanel = new JPanel();
        jLabel1 = new JLabel();
        keywordDeepSpinner = new JSpinner();
        jLabel2 = new JLabel();
        keywordMaxSpinner = new JSpinner();
        suggestButton = new JButton();
        relatedButton = new JButton();
        hatenaButton = new JButton();
        isRensouAddTypeCheckBox = new JCheckBox();
        analyzePanel = new JPanel();
        startButton = new JButton();
        stopButton = new JButton();
        isGetPureBLCheckBox = new JCheckBox();
        isAutoAddCheckBox = new JCheckBox();
        tanntaiRadioButton = new JRadioButton();
        fukugouRadioButton = new JRadioButton();
        autoAddTypeGroup = new ButtonGroup();
        urlAnalyzeButton = new JButton();
        resultPanel = new JPanel();
        jToolBar2 = new JToolBar();
        resultCSVOutButton = new JButton();
        resultTabbedPane = new JTabbedPane();
        infoScrollPane = new JScrollPane();
        infoTextArea = new JTextArea();

        // Closing this window ends the whole program.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("検索順位・被リンク解析");

        keywordPanel.setBorder(BorderFactory.createTitledBorder("キーワード"));

        // Editable, so new keywords can be typed, and backed by historyModel, so earlier ones can
        // be picked.
        keywordComboBox.setEditable(true);
        keywordComboBox.setModel(historyModel);
        // The listener sits on the editor component because an editable combo box sends key
        // presses to its editor, not to itself.
        keywordComboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                keywordComboBoxKeyPressed(evt);
            }
        });

        addKeywordButton.setIcon(new ImageIcon(getClass().getResource("/scouter/add.png")));
        addKeywordButton.setText("追加");
        // Same path as pressing Enter in the input field.
        addKeywordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addInputKeyword();
            }
        });

        // Toolbars are fixed in place and highlight buttons under the mouse.
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        keywordCSVReadButton.setIcon(new ImageIcon(getClass().getResource("/scouter/csv_in.png")));
        keywordCSVReadButton.setToolTipText("CSV読込");
        keywordCSVReadButton.setFocusable(false);
        keywordCSVReadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Reads CSV rows into the queue with the same encoding and marker arguments that
                // the export button uses.
                CSVReadDialog.csvReadToTable(MainFrame.this, MainFrame.this, keywordModel, "Windows-31J", "<br>", true);
            }
        });
        jToolBar1.add(keywordCSVReadButton);

        keywordCSVOutButton.setIcon(new ImageIcon(getClass().getResource("/scouter/csv_out.png")));
        keywordCSVOutButton.setToolTipText("CSV出力");
        keywordCSVOutButton.setFocusable(false);
        keywordCSVOutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Writes the queue table to CSV with Windows-31J encoding.
                CSVWriteDialog.csvWriteFromTable(MainFrame.this, keywordModel, "Windows-31J", "<br>", true, null);
            }
        });
        jToolBar1.add(keywordCSVOutButton);

        keywordDeleteButton.setIcon(new ImageIcon(getClass().getResource("/scouter/table_row_delete.png")));
        keywordDeleteButton.setToolTipText("選択行削除");
        keywordDeleteButton.setFocusable(false);
        keywordDeleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Removes the rows currently selected in the queue table.
                MyTableUtil.deleteTableLine(keywordTable, keywordModel, null);
            }
        });
        jToolBar1.add(keywordDeleteButton);

        keywordClearButton.setIcon(new ImageIcon(getClass().getResource("/scouter/table_delete.png")));
        keywordClearButton.setToolTipText("表のクリア");
        keywordClearButton.setFocusable(false);
        keywordClearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                MyTableUtil.clearTable(keywordTable, keywordModel);
            }
        });
        jToolBar1.add(keywordClearButton);

        // The table shows the shared model and the shared table popup menu.
        keywordTable.setModel(keywordModel);
        keywordTable.setComponentPopupMenu(tablePopupMenu);
        keywordScrollPane.setViewportView(keywordTable);

        GroupLayout keywordPanelLayout = new GroupLayout(keywordPanel);
        keywordPanel.setLayout(keywordPanelLayout);
        // The combo box may shrink to 0, prefers 220 and grows with the panel, while the add
        // button keeps its size.
        keywordPanelLayout.setHorizontalGroup(
            keywordPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(keywordPanelLayout.createSequentialGroup()
                .addComponent(keywordComboBox, 0, 220, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addKeywordButton))
            .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(keywordScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );
        // The toolbar is fixed at 25 pixels high and the table takes the remaining height.
        keywordPanelLayout.setVerticalGroup(
            keywordPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(keywordPanelLayout.createSequentialGroup()
                .addGroup(keywordPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(keywordComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(addKeywordButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(keywordScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
        );

        expandPanel.setBorder(BorderFactory.createTitledBorder("キーワード拡張"));

        jLabel1.setText("深さ");
        // Depth runs from 1 to 3 in steps of 1, starting at 1.
        keywordDeepSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(3), Integer.valueOf(1)));
        jLabel2.setText("取得数");
        // Count runs from 1 to 100 in steps of 1, starting at 30.
        keywordMaxSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(30), Integer.valueOf(1), Integer.valueOf(100), Integer.valueOf(1)));

        suggestButton.setText("予測ワード");
        suggestButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // All three expansion buttons follow one pattern: check the input, build a
                // callable, run it with the dialog, and stop it on cancel.
                if (checkInputKeyword()) {
                    SearchKeywordInputCallable callable = new SearchKeywordInputCallable(MainFrame.this, getInputKeyword());
                    if (runKeywordExpansion("予測ワード", callable) == null) {
                        // On cancel the callable is told to stop, since the dialog alone does not
                        // end its work.
                        callable.stopMe();
                    }
                }
            }
        });
        relatedButton.setText("関連検索ワード");
        relatedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (checkInputKeyword()) {
                    SearchKeywordCallable callable = new SearchKeywordCallable(MainFrame.this, getInputKeyword());
                    if (runKeywordExpansion("関連検索ワード", callable) == null) {
                        callable.stopMe();
                    }
                }
            }
        });
        hatenaButton.setText("はてな連想ワード");
        hatenaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (checkInputKeyword()) {
                    SearchRensouHatenaCallable callable = new SearchRensouHatenaCallable(MainFrame.this, getInputKeyword());
                    if (runKeywordExpansion("はてな連想ワード", callable) == null) {
                        callable.stopMe();
                    }
                }
            }
        });
        // Unchecked by default; the field is public, so other classes can read the choice.
        isRensouAddTypeCheckBox.setText("連想ワードは元キーワードと組み合わせる");

        GroupLayout expandPanelLayout = new GroupLayout(expandPanel);
        expandPanel.setLayout(expandPanelLayout);
        expandPanelLayout.setHorizontalGroup(
            expandPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(expandPanelLayout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(keywordDeepSpinner, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(keywordMaxSpinner, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE))
            .addGroup(expandPanelLayout.createSequentialGroup()
                .addComponent(suggestButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(relatedButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(hatenaButton))
            .addComponent(isRensouAddTypeCheckBox)
        );
        expandPanelLayout.setVerticalGroup(
            expandPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(expandPanelLayout.createSequentialGroup()
                .addGroup(expandPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(keywordDeepSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2)
                    .addComponent(keywordMaxSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(expandPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(suggestButton)
                    .addComponent(relatedButton)
                    .addComponent(hatenaButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(isRensouAddTypeCheckBox))
        );

        analyzePanel.setBorder(BorderFactory.createTitledBorder("解析"));

        startButton.setIcon(new ImageIcon(getClass().getResource("/scouter/start.png")));
        startButton.setText("解析開始");
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Each click creates and starts a new thread and overwrites the reference, so stop
                // reaches only the latest one.
                mainSearchThread = new MainSearchThread(MainFrame.this);
                mainSearchThread.start();
            }
        });
        stopButton.setIcon(new ImageIcon(getClass().getResource("/scouter/stop.png")));
        stopButton.setText("停止");
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Stop before any start does nothing.
                if (mainSearchThread != null) {
                    mainSearchThread.stopMe();
                }
            }
        });
        // Checked by default, so backlinks of the top pages are analyzed unless the user turns it
        // off.
        isGetPureBLCheckBox.setSelected(true);
        isGetPureBLCheckBox.setText("上位ページの実被リンク(BL)も解析");
        isAutoAddCheckBox.setText("自動キーワード追加");
        // The state is copied into a volatile static, so getResultLine can read it from any thread
        // without touching Swing.
        isAutoAddCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                isAutoAddKeyword = isAutoAddCheckBox.isSelected();
            }
        });
        // The group makes single and compound exclusive, with single selected at start.
        autoAddTypeGroup.add(tanntaiRadioButton);
        tanntaiRadioButton.setSelected(true);
        tanntaiRadioButton.setText("単体");
        autoAddTypeGroup.add(fukugouRadioButton);
        fukugouRadioButton.setText("複合");
        urlAnalyzeButton.setIcon(new ImageIcon(getClass().getResource("/scouter/magnifier.png")));
        urlAnalyzeButton.setText("URLから解析");
        urlAnalyzeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SearchURLFrame.showFrame(MainFrame.this, "http://");
            }
        });

        GroupLayout analyzePanelLayout = new GroupLayout(analyzePanel);
        analyzePanel.setLayout(analyzePanelLayout);
        // The flexible gap pushes the URL button to the right edge, away from start and stop.
        analyzePanelLayout.setHorizontalGroup(
            analyzePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(analyzePanelLayout.createSequentialGroup()
                .addComponent(startButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(stopButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(urlAnalyzeButton))
            .addComponent(isGetPureBLCheckBox)
            .addGroup(analyzePanelLayout.createSequentialGroup()
                .addComponent(isAutoAddCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tanntaiRadioButton)
                .addComponent(fukugouRadioButton))
        );
        analyzePanelLayout.setVerticalGroup(
            analyzePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(analyzePanelLayout.createSequentialGroup()
                .addGroup(analyzePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(startButton)
                    .addComponent(stopButton)
                    .addComponent(urlAnalyzeButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(isGetPureBLCheckBox)
                .addGroup(analyzePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(isAutoAddCheckBox)
                    .addComponent(tanntaiRadioButton)
                    .addComponent(fukugouRadioButton)))
        );

        resultPanel.setBorder(BorderFactory.createTitledBorder("解析結果"));

        jToolBar2.setFloatable(false);
        jToolBar2.setRollover(true);
        // Exports whichever result table the selected tab reports as selected.
        resultCSVOutButton.setIcon(new ImageIcon(getClass().getResource("/scouter/csv_out.png")));
        resultCSVOutButton.setToolTipText("選択中の表をCSV出力");
        resultCSVOutButton.setFocusable(false);
        resultCSVOutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resultCSVOutButtonActionPerformed(evt);
            }
        });
        jToolBar2.add(resultCSVOutButton);

        // The log is read-only and six rows tall, and the shared text popup menu is attached.
        infoTextArea.setEditable(false);
        infoTextArea.setRows(6);
        infoTextArea.setComponentPopupMenu(dtcp);
        infoScrollPane.setViewportView(infoTextArea);

        GroupLayout resultPanelLayout = new GroupLayout(resultPanel);
        resultPanel.setLayout(resultPanelLayout);
        // Tabs and log prefer 640 pixels wide and stretch with the window.
        resultPanelLayout.setHorizontalGroup(
            resultPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jToolBar2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(resultTabbedPane, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
            .addComponent(infoScrollPane, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
        );
        // The log stays 120 pixels high while the tabs take the remaining height.
        resultPanelLayout.setVerticalGroup(
            resultPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(resultPanelLayout.createSequentialGroup()
                .addComponent(jToolBar2, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(resultTabbedPane, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(infoScrollPane, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The false flag makes the left column non-resizable, so the three left panels share its
        // width and the result panel takes the rest.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(keywordPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(expandPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(analyzePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resultPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The expansion and analysis panels keep their preferred height; the keyword panel absorbs
        // extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(keywordPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(expandPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(analyzePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(resultPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // pack sizes the window from the preferred sizes, which setLocationRelativeTo in the
        // constructor then needs.
        pack();
    }

    /**
     * 入力欄でEnterキーが押されたら追加する
     */
    private void keywordComboBoxKeyPressed(KeyEvent evt) {
        // Only Enter adds; other keys pass on to normal editing.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            addInputKeyword();
        }
    }

    private void resultCSVOutButtonActionPerformed(ActionEvent evt) {
        DefaultTableModel model = null;
        // -1 when there are no tabs, and the model then stays null.
        int index = resultTabbedPane.getSelectedIndex();
        if (index >= 0) {
            // Every tab is expected to be a SearchResultPanel, since addSearchResultPanel is where
            // tabs are inserted.
            model = ((SearchResultPanel) resultTabbedPane.getComponentAt(index)).getSelectedResultModel();
        }
        if (model == null) {
            MyUtil.infoDlg(this, "出力する解析結果が選択されていません", "選択なし");
            return;
        }
        // The same encoding as the keyword export, but a space is passed where the keyword export
        // passes <br>.
        CSVWriteDialog.csvWriteFromTable(this, model, "Windows-31J", " ", true, null);
    }

    public static void main(String args[]) {
        // Settings load before the frame exists, so the statics are set before any window or
        // search reads them.
        loadToolProperties(new File(TOOL_PROPERTIES_FILE));
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The frame is built and shown on the event thread.
                new MainFrame().setVisible(true);
            }
        });
    }

    private JButton addKeywordButton;
    private JPanel analyzePanel;
    private ButtonGroup autoAddTypeGroup;
    private JPanel expandPanel;
    private JRadioButton fukugouRadioButton;
    private JButton hatenaButton;
    private JScrollPane infoScrollPane;
    private JTextArea infoTextArea;
    private JCheckBox isAutoAddCheckBox;
    /**
     * The public components are read by other classes, so renaming them or making them private
     * affects more than this class.
     */
    public JCheckBox isGetPureBLCheckBox;
    public JCheckBox isRensouAddTypeCheckBox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JToolBar jToolBar1;
    private JToolBar jToolBar2;
    private JButton keywordCSVOutButton;
    private JButton keywordCSVReadButton;
    private JButton keywordClearButton;
    private JComboBox keywordComboBox;
    /**
     * Depth and count spinners are public for readers outside this class.
     */
    public JSpinner keywordDeepSpinner;
    private JButton keywordDeleteButton;
    public JSpinner keywordMaxSpinner;
    private JScrollPane keywordScrollPane;
    private JPanel keywordPanel;
    private JTable keywordTable;
    private JButton relatedButton;
    private JPanel resultPanel;
    private JButton resultCSVOutButton;
    /**
     * Public, so result tabs can be reached from outside this class; tabs are expected to be
     * SearchResultPanel instances.
     */
    public JTabbedPane resultTabbedPane;
    private JButton startButton;
    private JButton stopButton;
    private JButton suggestButton;
    private JRadioButton tanntaiRadioButton;
    private JButton urlAnalyzeButton;
}
