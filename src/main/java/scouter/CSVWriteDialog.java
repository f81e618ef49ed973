/*
 * Exports the rows of a table model to a CSV file, either through a modal options dialog or
 * directly from code. csvWriteFromTable builds the dialog with starting values for encoding,
 * line-break replacement, header row and skipped columns, then blocks in setVisible(true) until a
 * button hides it. The accept button passes the chosen options to saveCSVFileStart in chooser
 * mode. That method writes the file with opencsv and, because the dialog itself is the parent,
 * records the written path in outFile. After the modal wait ends, csvWriteFromTable reads outFile
 * and returns it, null if nothing was saved.
 */
package scouter;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.io.output.FileWriterWithEncoding;

/**
 * 表のデータをCSV書き出しのためのオプションダイアログ
 * 及び実際に書き出しを行うクラス
 */
public class CSVWriteDialog extends javax.swing.JDialog {

    /**
     * Table to export. csvWriteFromTable sets it after construction and before showing the dialog,
     * because the accept handler reads it.
     */
    public DefaultTableModel outModel = null;
    
    /**
     * Set only by saveCSVFileStart, after a successful write with this dialog as parent. It stays
     * null after close, a cancelled chooser or a failed write.
     */
    File outFile = null;
    
    /**
     * Model column indexes to leave out. They are matched as Integer values, because
     * saveCSVFileStart boxes each int index when it calls indexOf.
     */
    ArrayList skipCols = null;
    
    
    boolean isDirectoryMode = false;

    public CSVWriteDialog(java.awt.Window parent, String defEncode, String defRet, boolean defFirstLineOut, ArrayList skipCols) {
        // DEFAULT_MODALITY_TYPE makes the dialog application-modal, so setVisible(true) in
        // csvWriteFromTable does not return until the dialog is hidden or disposed.
        super(parent, java.awt.Dialog.DEFAULT_MODALITY_TYPE);
        if(skipCols == null){
            // A null list becomes an empty one, so the accept handler always passes a list.
            this.skipCols = new ArrayList();
        }else{
            this.skipCols = skipCols;
        }
        
        initComponents();
        
        this.setIconImage(MainFrame.iconIcon.getImage());
        
        //オプション設定
        encodeComboBox.setSelectedItem(defEncode);
        // These calls overwrite the defaults from initComponents, a single space and a checked
        // box. The setSelectedItem just above leaves Windows-31J selected when defEncode is not
        // one of the three items, because a non-editable JComboBox ignores unknown values.
        csvRetTextField.setText(defRet);
        isFirstLineCheckBox.setSelected(defFirstLineOut);
    }
    
    /**
     * テーブルデータをCSV書き出しする<br />
     * ポイント;<br />
     * ・DefaultTableModelを引数とする<br />
     * ・ホスト画面(parent)、エンコーディング文字列、改行置換文字列、<br />
     * 　書き出し時の1行目カラム名付与オプション、除外項目リストを引数とする<br />
     * ・ファイルを戻り値返す
     * 
     * @param parent 表示親フレーム(ダイアログ)
     * @param outModel 書き出し対象の表モデル
     * @param defEncode エンコーディングの初期値
     * @param defRet 改行置換用文字列の初期値
     * @param defFirstLineOut 一行目にカラム名を列挙するかの初期値
     * @param skipCols 書き出し対象外のカラム
     * @return ダイアログに設定された出力ファイル(未設定の場合はnull)
     */
    public static File csvWriteFromTable(java.awt.Window parent, DefaultTableModel outModel, String defEncode, String defRet, boolean defFirstLineOut, ArrayList skipCols){
        
        File outFile = null;
        
        //まずダイアログモーダル表示で書き出し設定を聞く
        CSVWriteDialog cSVWriteDialog = new CSVWriteDialog(parent, defEncode, defRet, defFirstLineOut, skipCols);
        cSVWriteDialog.outModel = outModel;
        cSVWriteDialog.pack();
        cSVWriteDialog.setLocationRelativeTo(parent);
        // Blocks here while the modal dialog is open. The accept button, the close button and the
        // window close button all end the wait.
        cSVWriteDialog.setVisible(true);
        
        //ファイルを設定する
        outFile = cSVWriteDialog.outFile;
        
        //ダイアログを破棄する
        cSVWriteDialog.setVisible(false);
        // outFile was copied before dispose, so the returned File does not depend on the released
        // dialog.
        cSVWriteDialog.dispose();
        cSVWriteDialog = null;
        
        //出力ファイルをメインに伝える
        return outFile;

    }    
    
    /**
     * 表示中のリスト内容をCSVファイルとして保存する
     *
     */
    public static boolean saveCSVFileStart(File saveFile, java.awt.Window parent, DefaultTableModel tableModel, String encode, String retReplaceStr, boolean firstLine, ArrayList skipCols) {
        // With saveFile null, a file chooser is shown along with info and error dialogs. With a
        // file given, it writes silently. Returns false for an empty table, a cancelled chooser or
        // a failed write.
        CSVWriter writer = null;
        //ファイルチューザーを作成
        JFileChooser fc = new JFileChooser();
        // The filter only affects the chooser; a given saveFile is used as it is.
        fc.setFileFilter(new FileFilterForCSV());


        //例外空処理
        if (skipCols == null) {
            skipCols = new ArrayList();
        }


        //csvの作製
        int elMax = tableModel.getRowCount();

        //空の場合はダイアログを表示しないで処理終了
        if (firstLine == false && elMax == 0 && saveFile == null) {
            // Only chooser mode with the header row off stops here. With firstLine true, an empty
            // table still produces a header-only file; with a given saveFile, it produces an empty
            // file.
            MyUtil.infoDlg(parent, "保存対象となる表が空です", "保存不要");
            return false;
        }

        String outPath = "";

        //実行
        int result = -1;
        if (saveFile == null) {
            // result stays -1 when saveFile is given, and the next test ignores it because it
            // checks saveFile first.
            result = fc.showSaveDialog(parent);
        }

        if (saveFile == null && result != JFileChooser.APPROVE_OPTION) {
            return false;

        }

        try {
            File outFile = null;

            if (saveFile == null) {
                outFile = fc.getSelectedFile();

                outPath = outFile.getPath();

                // The extension is added only when ".csv" appears nowhere in the path: "report"
                // becomes "report.csv", while "old.csv.txt" is kept as typed.
                if(outPath.indexOf(".csv") < 0){
                    outPath = outPath + ".csv";
                }
            } else {
                outFile = saveFile;
                outPath = outFile.getPath();
            }



            // The combo value is used as the charset name. An unknown name or an unwritable path
            // throws here, and the catch below handles it.
            writer = new CSVWriter(new FileWriterWithEncoding(outPath, encode));

            int colMax = tableModel.getColumnCount();
            int col = 0;
            int writeCol = 0;

            // One slot per kept column, assuming skipCols holds distinct indexes within
            // 0..colMax-1. With 16 columns and skipCols [3, 5], each line has 14 fields.
            String[] strLines = new String[colMax - skipCols.size()];

            //まず1行目に列名をつける
            if (firstLine) {
                // writeCol packs the kept columns to the left, so header fields and data fields
                // line up position by position.
                writeCol = 0;
                for (col = 0; col < colMax; col++) {
                    if (skipCols != null && skipCols.indexOf(col) == -1) {

                        strLines[writeCol] = tableModel.getColumnName(col);

                        writeCol++;
                    }
                }

                writer.writeNext(strLines);

            }

            String value = "";
            Object obj = null;
            for (int i = 0; i < elMax; i++) {
                strLines = new String[colMax - skipCols.size()];
                writeCol = 0;
                for (int j = 0; j < colMax; j++) {
                    if (skipCols != null && skipCols.indexOf(j) == -1) {

                        obj = tableModel.getValueAt(i, j);
                        // Only String and Number cells are written as text, so Integer 42 becomes
                        // "42". A null cell or any other type, such as Boolean, becomes an empty
                        // field.
                        if (obj instanceof String) {
                            value = (String) obj;
                        } else if (obj instanceof Number) {
                            value = String.valueOf(obj);
                        } else {
                            value = null;
                        }

                        // The line-break replacement below first turns each CRLF into LF, so a
                        // Windows break is replaced once. "a\r\nb" with " " gives "a b"; a lone CR
                        // is left unchanged.
                        if (value == null) {
                            value = "";
                        }

                        // CRLF and LF line breaks become retReplaceStr, taken as literal text.
                        strLines[writeCol] = value.replaceAll("\\r\\n", "\n").replaceAll("\\n", Matcher.quoteReplacement(retReplaceStr));
                        writeCol++;
                    }
                }

                writer.writeNext(strLines);

            }

            // Closing flushes the buffered rows, so a failure to write them ends in the catch
            // below. Completion and error dialogs appear only in chooser mode. Callers passing
            // saveFile get no message either way.
            writer.close();
            // Puts the written path, including any added .csv, on the calling dialog;
            // csvWriteFromTable learns what was saved this way.
            if (parent instanceof CSVWriteDialog) {
                ((CSVWriteDialog) parent).outFile = new File(outPath);
            }
            if (saveFile == null) {
                MyUtil.infoDlg(parent, "表示中のリストの内容をCSV保存しました", "CSV保存完了");
            }
        } catch (Exception ex) {
            // The stack trace is printed only in debug mode; otherwise the failure shows only as
            // the dialog below, in chooser mode.
            if(MainFrame.DEBUG){
                ex.printStackTrace();
            }
            
            if (saveFile == null) {
                MyUtil.errDlg(parent, "表をCSVに保存中にエラーが発生しました", "保存エラー");
            }
            return false;
        } finally {
            //CSVファイルのクローズ
            try {
                // Already closed after a successful write. If the failure came before the writer
                // was opened, writer is null here and the resulting exception ends in the catch
                // below.
                writer.close();
            } catch (Exception ex) {
                if(MainFrame.DEBUG){
                    ex.printStackTrace();
                }
            }

        }
        
        // Reached only when no exception escaped the write.
        return true;
    }    
    
    
    
    /**
     * Builds the option panel (encoding combo, replacement field, header checkbox) and the two
     * buttons with GroupLayout. The values set here are defaults that the constructor replaces
     * afterwards.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        isFirstLineCheckBox = new javax.swing.JCheckBox();
        csvRetTextField = new javax.swing.JTextField();
        encodeComboBox = new javax.swing.JComboBox();
        jLabel2 = new javax.swing.JLabel();
        acceptButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();

        // Closing with the window button disposes the dialog. This also ends the modal wait in
        // csvWriteFromTable, with outFile still null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("CSV書出");
        setResizable(false);
        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("CSV書出オプション"));
        jLabel1.setText("改行置換文字");

        isFirstLineCheckBox.setSelected(true);
        isFirstLineCheckBox.setText("CSV1行目は列名を書き出す");

        csvRetTextField.setText(" ");
        csvRetTextField.setComponentPopupMenu(MainFrame.dtcp);

        // The item strings are charset names, passed unchanged to FileWriterWithEncoding.
        encodeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Windows-31J", "EUC_JP", "UTF-8" }));
        jLabel2.setText("文字エンコード");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(isFirstLineCheckBox)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(encodeComboBox, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE)
                            .addComponent(csvRetTextField, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)))).addContainerGap(207, GroupLayout.PREFERRED_SIZE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(encodeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(csvRetTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 16, Short.MAX_VALUE)
                .addComponent(isFirstLineCheckBox)
                .addContainerGap())
        );
        acceptButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/accept.png")));
        acceptButton.setText("CSVファイル書出");
        acceptButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        closeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scouter/close.png")));
        closeButton.setText("閉じる");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(acceptButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(closeButton))
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 449, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Gives both buttons the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {acceptButton, closeButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(closeButton)
                    .addComponent(acceptButton))
                .addContainerGap())
        );
        pack();
    }//GEN-END:initComponents

    private void acceptButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_acceptButtonActionPerformed
        //Call actionPerformed method of accept(CSV Save) button.

        //保存の実行
        saveCSVFileStart(null, this, outModel, (String) encodeComboBox.getSelectedItem(), csvRetTextField.getText(), isFirstLineCheckBox.isSelected(), this.skipCols);

        // The dialog hides whatever the save returned. A cancelled chooser or a failed write also
        // ends csvWriteFromTable's wait, which then returns null.
        setVisible(false);


    }//GEN-LAST:event_acceptButtonActionPerformed

    /**
     * Hides without saving, so csvWriteFromTable resumes with outFile null.
     */
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        // 処理をキャンセルする
        setVisible(false);
    }//GEN-LAST:event_closeButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton closeButton;
    private javax.swing.JTextField csvRetTextField;
    private javax.swing.JComboBox encodeComboBox;
    private javax.swing.JCheckBox isFirstLineCheckBox;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel2;
    // End of variables declaration//GEN-END:variables
}
