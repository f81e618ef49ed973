/*
 * Shows one keyword's results as a nested tabbed pane of keyword-rank and backlink sub-panels,
 * plus a tab header (a title label and a close label) for the main frame's result tabs. The
 * constructor reads the auto-save settings and, when they are usable, points autoSaveDir at a new
 * subfolder named by timestamp and keyword. Sub-panels are appended as tabs on the event thread,
 * and later icon or title updates find their tab by component index. Closing and table export look
 * at the class name of each sub-panel to decide how to handle it.
 */
package scouter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class SearchResultPanel extends javax.swing.JPanel {

	private MainFrame mainFrame = null;
	private String unqID = "";
	String reqKeyword = null;

	JPanel tabPanel;
	JLabel tabLabel;
	private File autoSaveDir = null;

	/** Creates new form SearchResultPanel */
	public SearchResultPanel(MainFrame mainFrame, String reqKeyword) {

		this.mainFrame = mainFrame;
		this.reqKeyword = reqKeyword;
		// The ID comes from the main frame once, at construction, and getPanelID returns it
		// unchanged.
		this.unqID = this.mainFrame.getUnqID();
		// This must run before any call that reads selectResultTabbedPane, because that field is
		// created here.
		initComponents();

		// createTabPanel also assigns tabLabel, so getTabTitle and setTabIcon depend on this call;
		// the tab shows the loading icon until setTabIcon(false).
		this.tabPanel = createTabPanel(reqKeyword, MainFrame.loadingIcon);

		// Auto save is on only when AUTO_SAVE_ON is exactly "1". An empty path, a path that is not
		// a directory or a path that cannot be written is reported through setInfo, and
		// autoSaveDir stays null.
		String tmpStr = MainFrame.toolProperties.getProperty("AUTO_SAVE_ON", "0");
		if (tmpStr.equals("1")) {
			tmpStr = MainFrame.toolProperties.getProperty("AUTO_SAVE_PATH", "");
			if (tmpStr.isEmpty()) {
				mainFrame.setInfo("[AUTO保存パスNG]保存用パスが空です");
			} else {
				autoSaveDir = new File(tmpStr);
				if (!autoSaveDir.isDirectory()) {
					mainFrame.setInfo("[AUTO保存パスNG] 存在しないパス書込権限なし" + tmpStr);
					autoSaveDir = null;
				} else if (!autoSaveDir.canWrite()) {
					mainFrame.setInfo("[AUTO保存パスNG] 存在しないパス書込権限なし" + tmpStr);
					autoSaveDir = null;
				}
			}
		} // if (tmpStr.equals("1")) {

		try {
			if (autoSaveDir != null) {
				try {
					String ts = MainFrame.timeFormat.format(new Date(System.currentTimeMillis()));
					// Example: with path P, timestamp T and keyword K, the folder becomes P/T_K,
					// with K passed through replaceWindowsFileName first. The info message is
					// posted only when that folder did not already exist, and exceptions here are
					// ignored.
					autoSaveDir = new File(autoSaveDir, ts + "_" +
								   MyUtil.replaceWindowsFileName(reqKeyword));
					if (!autoSaveDir.exists()) {
						autoSaveDir.mkdirs();
						mainFrame.setInfo("[AUTO保存パス_フォルダ自動作成] " + autoSaveDir.getAbsolutePath());
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception ex) {
			if (MainFrame.DEBUG) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * @return the tabLabel.getText()
	 */
	public String getTabTitle() {
		return tabLabel.getText();
	}

	private JPanel createTabPanel(String title, ImageIcon icon) {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BorderLayout(5, 5));
		tabLabel = new JLabel(title, icon, JLabel.LEFT);
		panel.add(tabLabel, BorderLayout.CENTER);

		JLabel label = new JLabel(MainFrame.tabcloseIcon);
		label.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// The close label's parent is the panel built here, which the main frame uses as a
				// tab component, so its index in resultTabbedPane selects the tab to remove.
				Component tabComp = ((Component) e.getSource()).getParent();
				int index = mainFrame.resultTabbedPane.indexOfTabComponent(tabComp);
				mainFrame.keywordResultTabRemove(index);
			}
		});
		panel.add(label, BorderLayout.EAST);

		return panel;
	}

	/**
	 * @return the unqID
	 */
	public String getPanelID() {
		return unqID;
	}

	/**
	 * @param keywordRankResultPanel
	 *            the keywordRankResultPanel to add
	 */
	public void addKeywordRankResultPanel(final KeywordRankResultPanel keywordRankResultPanel) {
		// The insert runs later on the event thread, and using getTabCount as the position appends
		// the rank tab last. Exceptions are ignored.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					getSelectResultTabbedPane().insertTab("検索順位", MainFrame.loadingIcon, keywordRankResultPanel, keywordRankResultPanel
							    .getReqKeyword() + "での検索順位結果", getSelectResultTabbedPane().getTabCount());
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * @param backLinkResultPanel
	 *            the backLinkResultPanel to add
	 */
	public void addBackLinkResultPanel(final BackLinkResultPanel backLinkResultPanel) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					int index = getSelectResultTabbedPane().getTabCount();
					// The title is built with 0 as the second argument because no backlinks are
					// counted yet; setSelectResultTabbedPaneTitle replaces it later.
					String titile = BackLinkResultPanel.createBLTitle(backLinkResultPanel.getKeywordRank(),
											 0,
											 backLinkResultPanel.getBLMax);
					getSelectResultTabbedPane().insertTab(titile, MainFrame.loadingIcon, backLinkResultPanel,
									      "link:" + backLinkResultPanel.getToLinkUrlStr() +
									      "実効BLの解析結果", index);
				} catch (Exception e) {
				}
			}
		});
	}

	void setSelectResultTabbedPaneIcon(Component component, ImageIcon imageIcon) {
		int index = getSelectResultTabbedPane().indexOfComponent(component);
		// indexOfComponent gives -1 when the component is not yet a tab, for example while its
		// queued insert has not run, and then nothing changes.
		if (index != -1) {
			getSelectResultTabbedPane().setIconAt(index, imageIcon);
		}
	}

	/**
	 *
	 * @param component
	 * @param title
	 */
	void setSelectResultTabbedPaneTitle(Component component, String title) {
		int index = getSelectResultTabbedPane().indexOfComponent(component);
		if (index != -1) {
			getSelectResultTabbedPane().setTitleAt(index, title);
		}
	}


	void createStartSingleBackLinkPanel(String siteURL, int rank, int bLCount, String fillter) {
		BackLinkResultPanel backLinkResultPanel = null;

		backLinkResultPanel = new BackLinkResultPanel(this.mainFrame,
							      this,
							      siteURL,
							      rank,
							      bLCount,
							      true,
							      fillter);
		// The insert is only queued, so the search thread can start before the tab exists, and its
		// early icon or title updates then find no tab.
		this.addBackLinkResultPanel(backLinkResultPanel);
		backLinkResultPanel.startSearchBackLinkThread(true, fillter);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		selectResultTabbedPane = new javax.swing.JTabbedPane();

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
		    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(selectResultTabbedPane, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
		    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(selectResultTabbedPane, GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)
		);
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JTabbedPane selectResultTabbedPane;

	// End of variables declaration//GEN-END:variables
	/**
	 * Panel 削除前処理
	 */
	void beforeClose() {
		// Each sub-panel is told to clean up, and the class name decides which beforeClose is
		// called. The rank check comes first, so a name containing both substrings takes the rank
		// branch.
		int imax = this.getSelectResultTabbedPane().getTabCount();
		Component c = null;
		String className = null;
		BackLinkResultPanel panel = null;
		for (int i = 0; i < imax; i++) {
			c = this.getSelectResultTabbedPane().getComponent(i);
			className = c.getClass().getName();
			if (className.indexOf("KeywordRankResultPanel") != -1) {
				KeywordRankResultPanel rankPanel = (KeywordRankResultPanel) c;
				rankPanel.beforeClose();
			} else if (className.indexOf("BackLinkResultPanel") != -1) {
				panel = (BackLinkResultPanel) c;
				panel.beforeClose();
			}
		} // for (int i = 0; i < imax; i++) {
	}

	/**
	 * @return the selectedResultModel
	 */
	public DefaultTableModel getSelectedResultModel() {
		DefaultTableModel defaultTableModel = null;
		int index = this.getSelectResultTabbedPane().getSelectedIndex();
		// getSelectedIndex is -1 when no tab is selected. The result is null then, and also when
		// the selected tab is neither panel type.
		if (index >= 0) { // タブ選択有り
			// タブ選択有り
			Component c = this.getSelectResultTabbedPane().getComponentAt(index);
			String cName = c.getClass().getName();
			if (cName.indexOf("BackLinkResultPanel") != -1) {
				BackLinkResultPanel panel = (BackLinkResultPanel) c;
				defaultTableModel = panel.getBackLinkResultModel();
			} else if (cName.indexOf("KeywordRankResultPanel") != -1) {
				KeywordRankResultPanel panel = (KeywordRankResultPanel) c;
				defaultTableModel = panel.getKeywordResultModel();
			}
		} // if (index >= 0) { // タブ選択有り
		return defaultTableModel;
	}

	/**
	 * サブパネルの全タブのLoadingアイコンを消す
	 */
	void stopSubPanelLoadingIcon() {
		// Clears the icon of every sub-tab. The tab count is read when the runnable runs on the
		// event thread, not when this method is called.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				try {
					int imax = getSelectResultTabbedPane().getTabCount();

					for (int i = 0; i < imax; i++) {
						getSelectResultTabbedPane().setIconAt(i, null);
					}
				} catch (Exception e) {
				}

			}
		});

	}

	/**
	 * @return the autoSaveDir
	 */
	public File getAutoSaveDir() {
		return autoSaveDir;
	}

	/**
	 * @return the selectResultTabbedPane
	 */
	public JTabbedPane getSelectResultTabbedPane() {
		return selectResultTabbedPane;
	}

	/**
	 * @param isRunnning true to show the loading icon on the tab
	 */
	public void setTabIcon(boolean isRunnning) {
		// Passing false leaves the icon null, which removes the loading icon from the tab label.
		ImageIcon icon = null;
		if (isRunnning) {
			icon = MainFrame.loadingIcon;
		}
		tabLabel.setIcon(icon);
	}
}
