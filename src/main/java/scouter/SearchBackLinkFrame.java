/*
 * Shows a BackLinkResultPanel for a URL in its own window, inside a tabbed pane, and starts the
 * panel's search while the frame is being built. showFrame builds the frame, centres it on the
 * parent window and shows it. The constructor sets the title from the filter, adds the panel as
 * the only tab and sizes the window from the parent. The CSV and clear toolbar buttons both act on
 * the panel's result model, and the close button and the close box both go through beforeClose.
 */
package scouter;

/**
 * リンク詳細表示画面
 */
public class SearchBackLinkFrame extends javax.swing.JFrame {

    /**
     * URLリスト・ソータ
     */
    javax.swing.table.TableRowSorter<CommonResultModel> sorterURL = null;
    /**
     * URLリスト・ポップアップ
     */
    TablePopupMenu tablePopupMenu = new TablePopupMenu();

    /**
     * Set once in the constructor; both toolbar handlers read its result model.
     */
    BackLinkResultPanel backLinkResultPanel = null;

    /**
     * Creates new form
     */
    public SearchBackLinkFrame(java.awt.Window parentWindow, String toUrl, int blMax,String fillter) {
        // Must run first, because it creates resultTabbedPane, which the panel is added to below.
        initComponents();
        setIconImage(MainFrame.iconIcon.getImage());
        String title = "";
        // fillter is matched exactly and case-sensitively: "external" and "internal" get their own
        // titles, and any other value gets the combined title. A null fillter throws
        // NullPointerException here.
        if (fillter.equals("external")) {
            title = toUrl + "のExternal Links(実被ﾘﾝｸ)詳細";
        } else if (fillter.equals("internal")) {
            title = toUrl + "のInternal Links(内部ﾘﾝｸ)詳細";
        } else {
            title = toUrl + "の Links(実被ﾘﾝｸ/内部ﾘﾝｸ)詳細";
        }
        this.setTitle(title);
        backLinkResultPanel = new BackLinkResultPanel(null, null, toUrl, -1, blMax, true,fillter);
        // The same title text names both the window and the tab.
        resultTabbedPane.add(title, backLinkResultPanel);
        // The search starts inside the constructor, so it begins before showFrame makes the window
        // visible.
        backLinkResultPanel.startSearchBackLinkThread(true, fillter);

        // pack lays out the components, then setSize replaces the packed size with three quarters
        // of the parent's size. For example, a 1001x800 parent gives 750x600, because the int cast
        // drops the fraction.
        pack();
        // parentWindow must not be null; it is also the window that showFrame centres this frame
        // on.
        java.awt.Dimension dimension = parentWindow.getSize();
        dimension.width = (int) (dimension.width * 0.75);
        dimension.height = (int) (dimension.height * 0.75);
        this.setSize(dimension);
    }

    /**
     * 画面表示
     *
     * @param parentWindow 親ウィンドウ
     * @param toUrlStr 指向先
     * @param blMax リンク最大取得数
     * @param fillter external / internal / その他
     */
    public static void showFrame(java.awt.Window parentWindow, String toUrlStr, int blMax,String fillter) {
        SearchBackLinkFrame searchURLFrame = new SearchBackLinkFrame(parentWindow, toUrlStr, blMax,fillter);
        // Positioned after the constructor has set the final size, so the centring uses that size.
        searchURLFrame.setLocationRelativeTo(parentWindow);
        searchURLFrame.setVisible(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        searchURLCloseButton = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jLabel15 = new javax.swing.JLabel();
        jToolBar2 = new javax.swing.JToolBar();
        keywordResultCSVOutButton = new javax.swing.JButton();
        keywordResultClearButton = new javax.swing.JButton();
        jLabel10 = new javax.swing.JLabel();
        resultTabbedPane = new javax.swing.JTabbedPane();

        // Closing the window does nothing by itself; the listener below sends the close box to
        // beforeClose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // This default title is always replaced by the one the constructor sets.
        setTitle("External Links(実被リンク)詳細解析");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Icons load from the classpath under /scouter; getResource returns null if a file is not
        // there.
        searchURLCloseButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/close.png"))); // NOI18N
        searchURLCloseButton.setText("閉じる");
        searchURLCloseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchURLCloseButtonActionPerformed(evt);
            }
        });

        jPanel6.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        jPanel9.setBackground(new java.awt.Color(19, 19, 19));

        jLabel15.setBackground(new java.awt.Color(0, 0, 0));
        jLabel15.setFont(new java.awt.Font("MS UI Gothic", 1, 12)); // NOI18N
        jLabel15.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/t_backlink_result.png"))); // NOI18N

        javax.swing.GroupLayout jPanel9Layout = new javax.swing.GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        // jPanel9 is a dark header strip holding only the jLabel15 image, and the 626 gap up to
        // Short.MAX_VALUE lets the strip stretch to the right of the label.
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addComponent(jLabel15)
                .addContainerGap(626, Short.MAX_VALUE))
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addComponent(jLabel15)
                .addContainerGap())
        );

        jToolBar2.setFloatable(false);
        jToolBar2.setRollover(true);

        keywordResultCSVOutButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/csv_out.png"))); // NOI18N
        keywordResultCSVOutButton.setToolTipText("CSVファイル出力");
        keywordResultCSVOutButton.setFocusable(false);
        keywordResultCSVOutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keywordResultCSVOutButtonActionPerformed(evt);
            }
        });
        jToolBar2.add(keywordResultCSVOutButton);

        keywordResultClearButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/table_delete.png"))); // NOI18N
        keywordResultClearButton.setToolTipText("選択中の表のクリア");
        keywordResultClearButton.setFocusable(false);
        keywordResultClearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keywordResultClearButtonActionPerformed(evt);
            }
        });
        jToolBar2.add(keywordResultClearButton);

        // The note tells users that -1 in the results means not fetched or a fetch error.
        jLabel10.setText("※-1は未取得/取得時エラーと同義");

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        // Across, the toolbar has a fixed width of 373 with the note beside it, the header strip
        // spans the full width, and the tabbed pane below starts at 752 and can grow.
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jToolBar2, javax.swing.GroupLayout.PREFERRED_SIZE, 373, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabel10)
                .addContainerGap(201, Short.MAX_VALUE))
            .addComponent(jPanel9, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(resultTabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 752, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Down, the header is fixed at 16 and the toolbar at 25, so only the tabbed pane
        // (preferred 299) takes extra height.
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addComponent(jPanel9, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jToolBar2, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel10))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resultTabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 299, Short.MAX_VALUE)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The close button sits at the bottom right, under jPanel6, which takes all the remaining
        // space.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(685, Short.MAX_VALUE)
                .addComponent(searchURLCloseButton)
                .addContainerGap())
            .addComponent(jPanel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jPanel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(searchURLCloseButton)
                .addContainerGap())
        );

        // This gives a first size only; the constructor packs again after adding the panel and
        // then sets its own size.
        pack();
    }

    private void searchURLCloseButtonActionPerformed(java.awt.event.ActionEvent evt) {
        beforeClose();
    }

    private void keywordResultCSVOutButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Writes the panel's current result model to a CSV file in Windows-31J; the other
        // arguments are passed through as they stand.
        CSVWriteDialog.csvWriteFromTable(this, backLinkResultPanel.getBackLinkResultModel(), "Windows-31J", " ", false, null);
    }

    private void keywordResultClearButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Passes this frame and the panel's model to MainFrame.clearTableModel, so it works on the
        // same table the CSV button exports.
        MainFrame.clearTableModel(this, backLinkResultPanel.getBackLinkResultModel());
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        beforeClose();
    }

    /**
     * Shared by the close button and the close box; dispose releases the window's native
     * resources.
     */
    private void beforeClose() {
        setVisible(false);
        dispose();
    }

    // Variables declaration
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JToolBar jToolBar2;
    private javax.swing.JButton keywordResultCSVOutButton;
    private javax.swing.JButton keywordResultClearButton;
    private javax.swing.JTabbedPane resultTabbedPane;
    private javax.swing.JButton searchURLCloseButton;
    // End of variables declaration

}
