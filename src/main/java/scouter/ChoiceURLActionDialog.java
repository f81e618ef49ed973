/*
 * Shows a small always-on-top dialog with three choices for a clicked URL: open it in a browser,
 * open the URL analysis frame, or cancel. showDialog builds, centres and shows the dialog. The
 * owner-only JDialog constructor makes it modeless, so showDialog returns at once and the work
 * happens later in the button handlers. Every handler first calls beforeClose to hide and dispose
 * the dialog, then acts on the stored URL and parent window.
 */
package scouter;

import java.awt.Window;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * URLリンククリック時の動作(ブラウザで開く/URL解析)を選択するダイアログ
 */
public class ChoiceURLActionDialog extends javax.swing.JDialog {

    /**
     * The URL each action works on. It is set in the constructor after initComponents and read
     * only by the handlers.
     */
    private String urlString = null;
    
    /**
     * Owner passed to the analysis frame and to its error dialog in place of this dialog.
     */
    private Window parentWindow = null;

    /*
     * コンストラクタ
     */
    public ChoiceURLActionDialog(Window parentWindow, String urlString) {
        // The owner-only JDialog constructor makes the dialog modeless, so callers are not
        // blocked.
        super(parentWindow);

        this.parentWindow = parentWindow;
        initComponents();

        this.setIconImage(MainFrame.iconIcon.getImage());
        
        this.urlString = urlString;
        
        this.pack();
        
    }
    
       
    /**
     * URLクリック動作選択ダイアログを表示するstaticメソッド
     */
    public static void showDialog(Window parentWindow,String urlString) {
        ChoiceURLActionDialog dialog = new ChoiceURLActionDialog(parentWindow, urlString);
        // Centres on the parent; with a null parent, Swing centres the dialog on the screen.
        dialog.setLocationRelativeTo(parentWindow);
        dialog.setVisible(true);
    }
    
    /*
     * フォームを閉じる共通処理
     */
    private void beforeClose() {
        // Each button handler calls this first, so the dialog is gone before the browser or
        // analysis frame opens and is not reused afterwards.
        this.setVisible(false);
        dispose();
    }

    private void initComponents() {
        browsButton = new javax.swing.JButton();
        analyzeURLButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("URLクリック動作選択");
        // Keeps the choice above other windows while it is modeless.
        setAlwaysOnTop(true);
        
        browsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/world_go.png"))); // NOI18N
        browsButton.setText("ブラウザで開く");
        browsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browsButtonActionPerformed(evt);
            }
        });
        
        analyzeURLButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/magnifier.png"))); // NOI18N
        analyzeURLButton.setText("URL解析を行う");
        analyzeURLButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                analyzeURLButtonActionPerformed(evt);
            }
        });

        cancelButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/cancel.png"))); // NOI18N
        cancelButton.setText("キャンセル");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The buttons stack in one column, each with a preferred width of 143 and free to grow,
        // and the separator spans the same column.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(cancelButton, GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
                        .addContainerGap())
                    .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 155, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(analyzeURLButton, GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
                        .addContainerGap())
                            .addGroup(layout.createSequentialGroup()
                               .addComponent(browsButton, GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
                               .addContainerGap())))
        );
        // Top-to-bottom order is browse, analyse, separator, cancel, with 18-pixel gaps before
        // each of the first three.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addComponent(browsButton)
                .addGap(18, 18, 18)
                .addComponent(analyzeURLButton)
                .addGap(18, 18, 18)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 5, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
        );
        pack();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {

        this.beforeClose();
    }

    private void browsButtonActionPerformed(java.awt.event.ActionEvent evt) {
        
        this.beforeClose();
        
        try {
            // Any failure to open the browser is swallowed. The dialog is already gone, so the
            // user gets no message.
            MyTableUtil.browsURLStr(this.urlString);
        } catch (Exception ex) {
        }
    }

    /**
     * Uses the stored parent, since this dialog has already been disposed. A failure is shown as
     * an error message.
     */
    private void analyzeURLButtonActionPerformed(java.awt.event.ActionEvent evt) {
        
        this.beforeClose();
        
        try {
            SearchURLFrame.showFrame(this.parentWindow, this.urlString);
        } catch (Exception ex) {
            MyUtil.errDlg(this.parentWindow, "URL解析画面を開けませんでした", "URL解析エラー");
        }
    }

    private javax.swing.JButton analyzeURLButton;
    private javax.swing.JButton browsButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JSeparator jSeparator1;
}
