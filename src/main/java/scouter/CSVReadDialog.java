/*
 * Modal dialog and static loader that fill a DefaultTableModel from a CSV file. csvReadToTable
 * builds the dialog with a default encoding, replacement text and header-skip setting, attaches
 * the target model and blocks while the dialog is shown. The accept button then calls
 * loadCSVFileToTable, which asks for a file, decodes it with the chosen encoding, parses it with
 * opencsv and adds one table row per record. loadCSVFileToTable can also be called directly with a
 * file, and then no chooser or message dialog appears.
 */
package scouter;

import au.com.bytecode.opencsv.CSVReader;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.io.FileUtils;

/**
 * CSVファイル読込ダイアログ
 */
public class CSVReadDialog extends JDialog {

    /**
     * Target model, set by csvReadToTable after construction and before the dialog is shown; the
     * accept button adds rows to it.
     */
    public DefaultTableModel inModel = null;
    MainFrame mainFrame = null;

    public CSVReadDialog(MainFrame mainFrame, Window parent, String defEncode, String defRet, boolean defFirstLineOut) {
        // DEFAULT_MODALITY_TYPE makes the dialog application-modal, so setVisible(true) blocks the
        // caller until the dialog is hidden.
        super(parent, Dialog.DEFAULT_MODALITY_TYPE);
        this.mainFrame = mainFrame;
        initComponents();

        setIconImage(MainFrame.iconIcon.getImage());
        // These defaults run after initComponents and override its initial values. An encoding
        // that is not one of the combo's three entries leaves the selection unchanged, because the
        // combo is not editable.
        this.encodeComboBox.setSelectedItem(defEncode);
        this.csvRetTextField.setText(defRet);
        this.isFirstLineCheckBox.setSelected(defFirstLineOut);

    }

    /**
     * Returns only after accept or close hides the dialog; dispose then releases it, so each call
     * builds a new dialog.
     */
    public static void csvReadToTable(MainFrame mainFrame, Window parent, DefaultTableModel inModel, String defEncode, String defRet, boolean defFirstLineOut) {
        CSVReadDialog dialog = new CSVReadDialog(mainFrame, parent, defEncode, defRet, defFirstLineOut);
        dialog.inModel = inModel;
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        dialog.dispose();
        dialog = null;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        isFirstLineCheckBox = new JCheckBox();
        this.csvRetTextField = new JTextField();
        encodeComboBox = new JComboBox<>();
        jLabel2 = new JLabel();
        acceptButton = new JButton();
        closeButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("CSV読込");
        setResizable(false);

        jPanel2.setBorder(BorderFactory.createTitledBorder("CSV読込オプション"));

        jLabel1.setText("改行へ変換読込文字");

        // These initial values are replaced by the constructor arguments.
        isFirstLineCheckBox.setSelected(true);
        isFirstLineCheckBox.setText("CSV1行目は列名行として読込SKIP");

        this.csvRetTextField.setText(" ");
        this.csvRetTextField.setComponentPopupMenu(MainFrame.dtcp);

        // Only these three encodings can be chosen, and the selected name is passed to
        // FileUtils.readFileToString.
        encodeComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"Windows-31J", "EUC_JP", "UTF-8"}));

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
                            .addComponent(this.csvRetTextField, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(179, GroupLayout.PREFERRED_SIZE))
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
                    .addComponent(this.csvRetTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 16, Short.MAX_VALUE)
                .addComponent(isFirstLineCheckBox)
                .addContainerGap())
        );

        acceptButton.setIcon(new ImageIcon(getClass().getResource("/scouter/accept.png")));
        acceptButton.setText("CSVファイル読込");
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        closeButton.setIcon(new ImageIcon(getClass().getResource("/scouter/close.png")));
        closeButton.setText("閉じる");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 455, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(194, Short.MAX_VALUE)
                .addComponent(acceptButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(closeButton)
                .addContainerGap())
        );

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {acceptButton, closeButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(closeButton)
                    .addComponent(acceptButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private void acceptButtonActionPerformed(ActionEvent evt) {
        // A null file makes the loader show its own chooser and result messages. The dialog hides
        // afterwards whether or not a file was chosen and whether or not loading succeeded.
        loadCSVFileToTable(null, this, inModel, (String) this.encodeComboBox.getSelectedItem(), this.csvRetTextField.getText(), this.isFirstLineCheckBox.isSelected());
        this.setVisible(false);
    }

    private void closeButtonActionPerformed(ActionEvent evt) {
        this.setVisible(false);
    }

    /**
     * With loadFile null, a chooser opens and cancelling it does nothing. With a file given, the
     * chooser is skipped and the success and error messages are suppressed. Rows are always
     * appended; the model is never cleared first.
     */
    public static void loadCSVFileToTable(File loadFile, Window parent, DefaultTableModel tableModel, String encode, String replaceRetStr, boolean isFirstLineSkip) {
        JFileChooser fc = new JFileChooser();

        fc.setFileFilter(new FileFilterForCSV());
        CSVReader reader = null;

        // -1 matches no chooser return value. It only survives when loadFile is given, and the
        // test below then passes on loadFile alone.
        int result = -1;
        if (loadFile == null) {
            result = fc.showOpenDialog(parent);
        }
        if (loadFile != null || result == JFileChooser.APPROVE_OPTION) {
            try {
                File f = null;
                if (loadFile == null) {
                    f = fc.getSelectedFile();
                } else {
                    f = loadFile;
                }

                // The whole file is read into memory with the given encoding before parsing; an
                // unknown encoding name or a read failure lands in the catch below.
                String dataString = FileUtils.readFileToString(f, encode);
                reader = new CSVReader(new StringReader(dataString));
                // readAll returns one String[] per CSV record, and quoted fields may contain
                // commas and line breaks.
                ArrayList loadVect = new ArrayList(reader.readAll());
                String[] nextLine;
                int readColCount;
                int rowSize = loadVect.size();
                for (int lineCnt = 0; lineCnt < rowSize; lineCnt++) {
                    ArrayList lineVect = new ArrayList();
                    // Skipping the first record treats it as a header, so with skip on a
                    // one-record file adds nothing.
                    if (isFirstLineSkip && lineCnt == 0) {
                        continue;
                    }

                    nextLine = (String[]) loadVect.get(lineCnt);

                    // nextLine[] is an array of values from the line
                    readColCount = nextLine.length;
                    for (int j = 0; j < readColCount; j++) {
                        try {
                            // replaceRetStr is a regular expression. The replacement "\\\n" is a
                            // backslash plus a newline, which replaceAll reads as an escaped
                            // literal newline, so with " " the field "a b c" becomes three lines.
                            // Metacharacters such as "." or "|" must be escaped to match
                            // literally.
                            lineVect.add(nextLine[j].replaceAll(replaceRetStr, "\\\n"));
                        } catch (ArrayIndexOutOfBoundsException e) {
                        }
                    }
                    // Records may have different field counts; DefaultTableModel pads or cuts each
                    // row to its column count.
                    tableModel.addRow(lineVect.toArray());
                }
            } catch (Exception ex) {
                if (loadFile == null) {
                    MyUtil.errDlg(parent, "読込中にエラーが発生しました", "読込エラー");
                }
                return;
            } finally {
                // The reader is closed on every path, including the early return from the catch.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        if (MainFrame.DEBUG) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            // This is reached only after a load that threw no exception.
            if (loadFile == null) {
                MyUtil.infoDlg(parent, "読み込みが完了しました", "読み込み完了");
            }

        }
    }

    private JButton acceptButton;
    private JButton closeButton;
    private JTextField csvRetTextField;
    private JComboBox encodeComboBox;
    private JCheckBox isFirstLineCheckBox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel2;
}
