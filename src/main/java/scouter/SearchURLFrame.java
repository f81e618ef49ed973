/*
 * Provides a Swing window where the user builds a list of URLs and then runs an analysis over
 * them, showing the results in a second, sortable table. URLs enter the upper table from the text
 * field (by Enter or the add button) or from a CSV file, and each one must start with "http". The
 * start button passes the frame itself to a SearchURLCallable and runs it under a ProgressDialog,
 * with the result table disabled meanwhile; addResultLine appends rows to urlResultModel.
 * Construction has to follow a fixed order: sorter first, then initComponents, then renderers,
 * text and size. Both the close button and the window's close box end in beforeClose.
 */
package scouter;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.table.TableRowSorter;

// URL文字列から解析する画面
public class SearchURLFrame extends javax.swing.JFrame {
	// 出力結果のテーブルモデルクラス
	CommonResultModel urlResultModel = new CommonResultModel();
	// 入力テーブルモデルクラス
	public URLBaseModel uRLBaseModel = new URLBaseModel();

	// テーブルモデルのソータ
	TableRowSorter<CommonResultModel> sorterURL = null;

	// テーブルのポップアップメニュー

	TablePopupMenu tablePopupMenu = new TablePopupMenu();

	/** 新しい SearchURLFrameを作成する */
	public SearchURLFrame(java.awt.Window parent, String initStr) {
		// The sorter must exist before initComponents runs, because initComponents installs it on
		// urlResultTable. If it were created afterwards, the table would get a null sorter. This
		// sorter would then no longer be the one passed to deleteTableLine.
		sorterURL = new TableRowSorter<CommonResultModel>(urlResultModel);
		// Builds and lays out all components and wires their listeners; the renderers below can
		// only be set once baseTable and urlResultTable exist.
		initComponents();
		// The window icon comes from the static MainFrame.iconIcon, so MainFrame's icon must be
		// loaded before any instance of this frame is built.
		setIconImage(MainFrame.iconIcon.getImage());
		// 入力テーブルモデルのセルレンダーセット
		URLResultTableRenderer drenderer = new URLResultTableRenderer();
		// Only cells whose column class is String use this renderer in the input table; columns
		// reporting other classes keep the JTable defaults.
		baseTable.setDefaultRenderer(String.class, drenderer);
		// 結果テーブルモデルのセルレンダーセット
		KeywordResultTableRenderer renderer = new KeywordResultTableRenderer();
		// One renderer instance serves both String and Integer columns of the result table, so
		// numeric columns such as the -1 values mentioned in the label are drawn by the same code.
		urlResultTable.setDefaultRenderer(String.class, renderer);
		urlResultTable.setDefaultRenderer(Integer.class, renderer);
		// This packs again after the renderers are set. The size it produces is overwritten by
		// setSize below.
		pack();
		// parent must not be null; its current size sets the starting size of this frame.
		Dimension dimension = parent.getSize();
		// The compound assignment multiplies in double and casts back to int, truncating: a parent
		// 1001 pixels wide gives 750.75, stored as 750.
		dimension.width *= 0.75;
		dimension.height *= 0.75;
		// 初期入力URL文字列を入れてみる
		inputURLTextField.setText(initStr);
		// Setting the size after pack replaces the packed size, so the frame opens at three
		// quarters of the parent's width and height rather than at its preferred size.
		setSize(dimension);
	}

	/**
	 * Convenience entry point that builds the frame, places it and shows it in one call; nothing
	 * is returned, so the caller keeps no reference to the window.
	 */
	public static void showFrame(Window parent, String init) {
		SearchURLFrame searchURLFrame = new SearchURLFrame(parent, init);
		// Positioning happens after the constructor has fixed the final size, so the centering
		// over the parent uses the 75 percent dimensions.
		searchURLFrame.setLocationRelativeTo(parent);
		searchURLFrame.setVisible(true);
	}

	/**
	 * このメソッドはフォームエディタで編集された 内容に従って、initComponents メソッドの内容を再生成します。 警告: このメソッドの内容を 手作業で編集しないでください。
	 * 内容はフォームエディタで上書きされます。
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// Every component is created before any of them is configured, because the listener and
		// layout code below refers to them as fields.
		keywordInputPanel1 = new javax.swing.JPanel();
		jPanel14 = new javax.swing.JPanel();
		jLabel17 = new javax.swing.JLabel();
		jLabel35 = new javax.swing.JLabel();
		inputURLTextField = new javax.swing.JTextField();
		startSearchKeywordButton = new javax.swing.JButton();
		clearInputButton = new javax.swing.JButton();
		jScrollPane2 = new javax.swing.JScrollPane();
		baseTable = new javax.swing.JTable();
		inputURLButton = new javax.swing.JButton();
		jToolBar1 = new javax.swing.JToolBar();
		baseReadCSVButton = new javax.swing.JButton();
		baseOutCSVButton = new javax.swing.JButton();
		baseListSelectedDeleteButton = new javax.swing.JButton();
		baseListClearButton = new javax.swing.JButton();
		searchURLCloseButton = new javax.swing.JButton();
		jPanel6 = new javax.swing.JPanel();
		jPanel9 = new javax.swing.JPanel();
		jLabel15 = new javax.swing.JLabel();
		jToolBar2 = new javax.swing.JToolBar();
		keywordResultCSVOutButton = new javax.swing.JButton();
		resultSelectedDeleteButton = new javax.swing.JButton();
		keywordResultClearButton = new javax.swing.JButton();
		jLabel10 = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		urlResultTable = new javax.swing.JTable();

		// The close box does nothing by itself; closing works only through the window listener
		// below, which calls beforeClose to hide and dispose the frame.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("URLから解析");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		keywordInputPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

		jPanel14.setBackground(new java.awt.Color(19, 19, 19));

		jLabel17.setBackground(new java.awt.Color(0, 0, 0));
		jLabel17.setFont(new java.awt.Font("MS UI Gothic", 1, 12));
		// The leading slash makes getResource look the image up from the classpath root, under the
		// scouter package folder; the other icons are loaded the same way.
		jLabel17.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/t_url_inout.png"))); // NOI18N

		jLabel35.setFont(new java.awt.Font("MS UI Gothic", 0, 10));
		jLabel35.setForeground(new java.awt.Color(255, 255, 255));
		jLabel35.setText("Enterキーでも追加可能");

		// The header strip puts the title icon on the left and the Enter hint on the right, with a
		// stretchable gap of at least 606 pixels between them.
		javax.swing.GroupLayout jPanel14Layout = new javax.swing.GroupLayout(jPanel14);
		jPanel14.setLayout(jPanel14Layout);
		jPanel14Layout.setHorizontalGroup(jPanel14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel14Layout.createSequentialGroup().addComponent(jLabel17)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 606, Short.MAX_VALUE)
						.addComponent(jLabel35)));
		jPanel14Layout.setVerticalGroup(jPanel14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel14Layout.createSequentialGroup()
						.addGroup(jPanel14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jLabel17).addComponent(jLabel35))
						.addContainerGap()));

		inputURLTextField.setText("http://");
		// The field uses the popup menu object held in MainFrame.dtcp, one instance shared with
		// MainFrame rather than a menu of its own.
		inputURLTextField.setComponentPopupMenu(MainFrame.dtcp);
		// Pressing Enter fires both this action listener and the key listener below; the action
		// handler is empty, so a URL is added only once, through the key handler.
		inputURLTextField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				inputURLTextFieldActionPerformed(evt);
			}
		});
		inputURLTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				inputURLTextFieldKeyPressed(evt);
			}
		});

		startSearchKeywordButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/start.png"))); // NOI18N
		startSearchKeywordButton.setText("URL解析");
		startSearchKeywordButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				startSearchKeywordButtonActionPerformed(evt);
			}
		});

		clearInputButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/clear.gif"))); // NOI18N
		clearInputButton.setText("クリア");
		clearInputButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				clearInputButtonActionPerformed(evt);
			}
		});

		// No row sorter is set on baseTable, so its view rows and model rows always match;
		// baseTableMouseClicked relies on this when it reads the model with view indices.
		baseTable.setModel(uRLBaseModel);
		// The same popup menu instance is attached to both tables.
		baseTable.setComponentPopupMenu(tablePopupMenu);
		// Only double clicks act on this table; single clicks go through the table's default
		// selection handling.
		baseTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				baseTableMouseClicked(evt);
			}
		});
		jScrollPane2.setViewportView(baseTable);

		inputURLButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/add.png"))); // NOI18N
		inputURLButton.setText("URL追加");
		inputURLButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				inputURLButtonActionPerformed(evt);
			}
		});

		jToolBar1.setFloatable(false);
		jToolBar1.setRollover(true);

		baseReadCSVButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/csv_in.png"))); // NOI18N
		baseReadCSVButton.setToolTipText("CSVファイル読み込み");
		baseReadCSVButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				baseReadCSVButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(baseReadCSVButton);

		baseOutCSVButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/csv_out.png"))); // NOI18N
		baseOutCSVButton.setToolTipText("CSVファイル出力");
		baseOutCSVButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				baseOutCSVButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(baseOutCSVButton);

		baseListSelectedDeleteButton
				.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/table_row_delete.png"))); // NOI18N
		baseListSelectedDeleteButton.setToolTipText("選択中のキーワード削除");
		baseListSelectedDeleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				baseListSelectedDeleteButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(baseListSelectedDeleteButton);

		baseListClearButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/table_delete.png"))); // NOI18N
		baseListClearButton.setToolTipText("表のクリア");
		// The button does not take keyboard focus when clicked, so focus stays where it was.
		baseListClearButton.setFocusable(false);
		baseListClearButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		baseListClearButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		baseListClearButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				baseListClearButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(baseListClearButton);

		javax.swing.GroupLayout keywordInputPanel1Layout = new javax.swing.GroupLayout(keywordInputPanel1);
		keywordInputPanel1.setLayout(keywordInputPanel1Layout);
		// The input panel stretches the header and the URL table across its full width, with a
		// preferred width of 756 for the table; the text field is fixed at 518 pixels, followed by
		// the add and clear buttons.
		keywordInputPanel1Layout
				.setHorizontalGroup(keywordInputPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(jPanel14, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addGroup(keywordInputPanel1Layout.createSequentialGroup().addContainerGap().addGroup(keywordInputPanel1Layout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 756, Short.MAX_VALUE)
								.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
										keywordInputPanel1Layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE)
												.addComponent(startSearchKeywordButton))
								.addGroup(keywordInputPanel1Layout.createSequentialGroup().addGroup(keywordInputPanel1Layout
										.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addGroup(keywordInputPanel1Layout.createSequentialGroup()
												.addComponent(inputURLTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 518,
														javax.swing.GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
												.addComponent(inputURLButton)
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(clearInputButton))
										.addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
										.addGap(0, 0, Short.MAX_VALUE)))
								.addContainerGap()));
		// Vertically the panel stacks header, input row, toolbar, URL table and start button; only
		// the URL table, with a preferred height of 59, grows when the window is taller.
		keywordInputPanel1Layout.setVerticalGroup(keywordInputPanel1Layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(keywordInputPanel1Layout.createSequentialGroup().addComponent(jPanel14,
						javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(keywordInputPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(inputURLTextField, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(inputURLButton).addComponent(clearInputButton))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 25,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(startSearchKeywordButton).addContainerGap()));

		searchURLCloseButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/cancel.png"))); // NOI18N
		searchURLCloseButton.setText("閉じる");
		// The close button shares beforeClose with the window's close box, so both ways of closing
		// behave the same.
		searchURLCloseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				searchURLCloseButtonActionPerformed(evt);
			}
		});

		jPanel6.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

		jPanel9.setBackground(new java.awt.Color(19, 19, 19));

		jLabel15.setBackground(new java.awt.Color(0, 0, 0));
		jLabel15.setFont(new java.awt.Font("MS UI Gothic", 1, 12));
		jLabel15.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/t_url_result.png"))); // NOI18N

		javax.swing.GroupLayout jPanel9Layout = new javax.swing.GroupLayout(jPanel9);
		jPanel9.setLayout(jPanel9Layout);
		jPanel9Layout.setHorizontalGroup(jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				jPanel9Layout.createSequentialGroup().addComponent(jLabel15).addContainerGap(691, Short.MAX_VALUE)));
		jPanel9Layout.setVerticalGroup(jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel9Layout.createSequentialGroup().addComponent(jLabel15).addContainerGap()));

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

		resultSelectedDeleteButton
				.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/table_row_delete.png"))); // NOI18N
		resultSelectedDeleteButton.setToolTipText("選択中のキーワード削除");
		resultSelectedDeleteButton.setFocusable(false);
		resultSelectedDeleteButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		resultSelectedDeleteButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		resultSelectedDeleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				resultSelectedDeleteButtonActionPerformed(evt);
			}
		});
		jToolBar2.add(resultSelectedDeleteButton);

		keywordResultClearButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/table_delete.png"))); // NOI18N
		keywordResultClearButton.setToolTipText("選択中の表のクリア");
		keywordResultClearButton.setFocusable(false);
		keywordResultClearButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				keywordResultClearButtonActionPerformed(evt);
			}
		});
		jToolBar2.add(keywordResultClearButton);

		// The label tells the user that -1 in the results means a value was not obtained or an
		// error occurred while getting it.
		jLabel10.setText("※-1は未取得/取得時エラーと同義");

		urlResultTable.setModel(urlResultModel);
		// Cell selection lets the user pick single cells rather than whole rows, which matters for
		// what the double-click and delete helpers see as selected.
		urlResultTable.setCellSelectionEnabled(true);
		urlResultTable.setComponentPopupMenu(tablePopupMenu);
		// Here the table takes the sorter created in the constructor; clicking a header reorders
		// view rows, so the sorter is needed to convert them back to model rows.
		urlResultTable.setRowSorter(sorterURL);
		// Double clicks are passed on to MyTableUtil.doubleClickCommonTable.
		urlResultTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				urlResultTableMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(urlResultTable);

		javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
		jPanel6.setLayout(jPanel6Layout);
		jPanel6Layout
				.setHorizontalGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(jPanel9, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addGroup(jPanel6Layout.createSequentialGroup().addContainerGap().addGroup(jPanel6Layout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(jPanel6Layout.createSequentialGroup()
										.addComponent(jToolBar2, javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
										.addComponent(jLabel10))
								.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 756, Short.MAX_VALUE))
								.addContainerGap()));
		// In the result panel only the scroll pane, with a preferred height of 103, takes up extra
		// vertical space; the header stays 16 pixels and the toolbar 25.
		jPanel6Layout.setVerticalGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				jPanel6Layout.createSequentialGroup().addComponent(jPanel9, javax.swing.GroupLayout.PREFERRED_SIZE, 16,
						javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jToolBar2, javax.swing.GroupLayout.PREFERRED_SIZE, 25,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel10))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE)
						.addContainerGap()));

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Both panels fill the frame's width, while the close button is pushed to the right edge
		// by a gap that can grow without limit.
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(keywordInputPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)
				.addComponent(jPanel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(-1, Short.MAX_VALUE)
						.addComponent(searchURLCloseButton).addContainerGap()));
		// The two panels share the extra height, and an 18 pixel gap keeps the close button apart
		// from the result panel.
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addComponent(keywordInputPanel1, javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jPanel6,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGap(18, 18, 18).addComponent(searchURLCloseButton).addContainerGap()));

		// This is the first pack of the frame. The constructor packs again once the renderers are
		// installed.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Enter in the field also arrives here, but nothing is done; adding happens in
	 * inputURLTextFieldKeyPressed.
	 */
	private void inputURLTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
	}

	// URL入力でのキー入力イベント
	private void inputURLTextFieldKeyPressed(java.awt.event.KeyEvent evt) {
		// Only the Enter key triggers an add; every other key is left to the text field's normal
		// editing.
		switch (evt.getKeyCode()) {
		case KeyEvent.VK_ENTER:
			inputURLModule();
			break;
		default:
			break;
		}
	}

	// 検索開始
	private void startSearchKeywordButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The callable is given the frame itself and is built before the table is disabled, so a
		// failure in its constructor leaves the table enabled.
		SearchURLCallable searchURLCallable = new SearchURLCallable(this);
		// The result table stays disabled while the callable runs. Both exceptions are caught
		// below, so the last line re-enables it on every path.
		urlResultTable.setEnabled(false);
		try {
			// The dialog is handed the callable to run; its result is checked right after
			// construction.
			final ProgressDialog<Integer> dialog = new ProgressDialog<Integer>(this, "URL解析中", "URLから解析情報を取得しています",
					searchURLCallable);
			// A null result from the dialog leads to stopMe being called on the callable.
			if (dialog.getResult() == null) {
				searchURLCallable.stopMe();
			}
		} catch (Exception e) {
			// Any exception from stopMe is swallowed so that control still reaches the last line
			// and the table does not stay disabled.
			try {
				searchURLCallable.stopMe();
			} catch (Exception e2) {
			}
		}
		urlResultTable.setEnabled(true);
	}

	private void clearInputButtonActionPerformed(java.awt.event.ActionEvent evt) {
		inputURLTextField.setText("");
	}

	private void searchURLCloseButtonActionPerformed(java.awt.event.ActionEvent evt) {
		beforeClose();
	}

	private void keywordResultCSVOutButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// 無視する列の設定
		ArrayList<Integer> skipCols = new ArrayList();
		// Column index 1 of the result model is left out of the exported CSV; the raw ArrayList
		// creates an unchecked conversion, which compiles only with a warning.
		skipCols.add(1);
		// The Windows-31J encoding and the " " argument are the same ones used to read and write
		// the base URL list.
		CSVWriteDialog.csvWriteFromTable(this, urlResultModel, "Windows-31J", " ", false, skipCols);
	}

	private void keywordResultClearButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The result table is cleared through MainFrame.clearTableModel with this frame passed in,
		// while the base table uses MyTableUtil.clearTable.
		MainFrame.clearTableModel(this, urlResultModel);
	}

	private void urlResultTableMouseClicked(java.awt.event.MouseEvent evt) {
		if (evt.getClickCount() == 2) {
			// A double click is handed to the shared helper with null as its second argument,
			// unlike the base table, which opens the clicked value itself.
			MyTableUtil.doubleClickCommonTable(evt, null);
		}
	}

	// ウィンドウが閉じる時
	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		beforeClose();
	}

	private void resultSelectedDeleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The sorter is passed along because urlResultTable is sorted. The base table has no
		// sorter and passes null.
		MyTableUtil.deleteTableLine(urlResultTable, urlResultModel, sorterURL);
	}

	private void baseReadCSVButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The reader uses the same encoding and separator argument as the base list's writer, so a
		// list saved here can be loaded back with matching settings.
		CSVReadDialog.loadCSVFileToTable(null, this, uRLBaseModel, "Windows-31J", " ", false);
	}

	private void baseOutCSVButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The base list export passes null where the result export passes its list of skipped
		// columns.
		CSVWriteDialog.csvWriteFromTable(this, uRLBaseModel, "Windows-31J", " ", false, null);
	}

	private void baseListSelectedDeleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Null is passed as the sorter, which fits baseTable because no sorter is set on it.
		MyTableUtil.deleteTableLine(baseTable, uRLBaseModel, null);
	}

	private void baseListClearButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The base table is cleared through MyTableUtil, while the result table is cleared through
		// MainFrame.
		MyTableUtil.clearTable(baseTable, uRLBaseModel);
	}

	private void inputURLButtonActionPerformed(java.awt.event.ActionEvent evt) {
		inputURLModule();
	}

	// 基本URLリストテーブルのダブルクリックイベント
	private void baseTableMouseClicked(java.awt.event.MouseEvent evt) {
		if (evt.getClickCount() == 2) {
			//ダブルクリックだったら
			Point point = evt.getPoint();
			// The column and row are found from the click position in view coordinates.
			int col = baseTable.columnAtPoint(point);
			int row = baseTable.rowAtPoint(point);
			// The view indices are used directly as model indices, which holds only while
			// baseTable has no sorter.
			Object value = uRLBaseModel.getValueAt(row, col);
			// String.valueOf turns a null cell into the text "null", so the helper always receives
			// a non-null string.
			MyTableUtil.browsURLStr(String.valueOf(value));
		}
	}

	//ウィンドウを閉じる前の処理
	private void beforeClose() {
		// Hiding comes before dispose, which then releases the window's native resources; the
		// frame is not reused after this.
		setVisible(false);
		dispose();
	}

	// 入力されたURLを入力テーブルに追加する
	private void inputURLModule() {
		String inputValue = inputURLTextField.getText().trim();
		if (!inputValue.startsWith("http")) {
			MyUtil.infoDlg(this, "入力された文字列がhttpから始まる文字列ではありません", "URL形式エラー");
			// On rejection the typed text stays in the field, so the user can correct it.
			return;
		}
		// The new line is added to the model, which updates baseTable; the field is reset only
		// after that.
		uRLBaseModel.addLine(new URLBaseLine(inputValue));
		inputURLTextField.setText("http://");
	}

	/**
	 * Package-private entry that appends one finished result line to urlResultModel, the model
	 * that sorterURL wraps.
	 */
	void addResultLine(CommonResultLine commonResultLine) {
		urlResultModel.addLine(commonResultLine);
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton baseListClearButton;
	private javax.swing.JButton resultSelectedDeleteButton;
	private javax.swing.JButton baseListSelectedDeleteButton;
	private javax.swing.JButton baseOutCSVButton;
	private javax.swing.JButton baseReadCSVButton;
	/**
	 * Holds the URLs to analyse and is backed by uRLBaseModel.
	 */
	private javax.swing.JTable baseTable;
	private javax.swing.JButton clearInputButton;
	private javax.swing.JButton inputURLButton;
	private javax.swing.JTextField inputURLTextField;
	private javax.swing.JLabel jLabel10;
	private javax.swing.JLabel jLabel15;
	private javax.swing.JLabel jLabel17;
	private javax.swing.JLabel jLabel35;
	private javax.swing.JPanel jPanel14;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JPanel jPanel9;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JToolBar jToolBar1;
	private javax.swing.JToolBar jToolBar2;
	private javax.swing.JPanel keywordInputPanel1;
	private javax.swing.JButton keywordResultCSVOutButton;
	private javax.swing.JButton keywordResultClearButton;
	private javax.swing.JButton searchURLCloseButton;
	private javax.swing.JButton startSearchKeywordButton;
	/**
	 * Shows urlResultModel through sorterURL and is disabled while an analysis is running.
	 */
	private javax.swing.JTable urlResultTable;
	// End of variables declaration//GEN-END:variables

}
