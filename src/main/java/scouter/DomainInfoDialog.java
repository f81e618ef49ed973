/*
 * Displays the query result text for one domain in a dialog owned by the given window. showDialog
 * is the entry point: it builds the dialog, whose constructor lays out the components through
 * initComponents and then loads the text, and only after that packs, centres and shows it. The
 * layout stacks a dark header holding an image label, the scrolling text pane, a separator, and a
 * bottom row with a red notice and an accept button. The accept button and the window's close
 * control both dispose the dialog.
 */
package scouter;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

public class DomainInfoDialog extends JDialog {

    /**
     * The text pane must exist before its text is set, so initComponents runs first; the caret is
     * then moved to 0 so the view opens at the start of the text.
     */
    public DomainInfoDialog(Window parent, String domain, String initString) {
        super(parent);
        initComponents();
        this.setIconImage(MainFrame.iconIcon.getImage());
        // The title is the domain followed by a fixed suffix meaning query result.
        this.setTitle(domain + "の問い合わせ結果");

        this.infoTextPane.setText(initString);
        infoTextPane.setCaretPosition(0);

    }

    /**
     * The dialog comes from the default modeless JDialog constructor, so setVisible returns at
     * once and does not block the caller; clearing the local variable only drops this reference,
     * and the window stays open until it is disposed.
     */
    public static void showDialog(Window parent, String domain, String initString) {

        DomainInfoDialog dialog = new DomainInfoDialog(parent, domain, initString);

        // Packs again now that the text is loaded, since the pack inside initComponents ran before
        // any content was set.
        dialog.pack();

        // Centres on the parent window, or on the screen when parent is null.
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        dialog = null;

    }

    private void initComponents() {
        jSeparator1 = new JSeparator();
        acceptButton = new JButton();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        infoTextPane = new JTextPane();
        jLabel2 = new JLabel();

        // Closing from the title bar disposes the dialog, the same end state as pressing the
        // accept button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        acceptButton.setIcon(new ImageIcon(getClass().getResource("/scouter/accept.png")));
        acceptButton.setText("了解");
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        jPanel2.setBackground(new Color(19, 19, 19));

        jLabel1.setIcon(new ImageIcon(getClass().getResource("/scouter/t_domain.png")));
        jLabel1.setText("jLabel1");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addContainerGap(399, Short.MAX_VALUE))
                );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel1)
                );

        jScrollPane1.setViewportView(infoTextPane);

        jLabel2.setForeground(new Color(255, 0, 0));
        // Warns in red that JP domain queries are limited per IP per day.
        jLabel2.setText("※JPﾄﾞﾒｲﾝ問合せは、IP毎に一日のリクエストの回数制限があります");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the bottom row pushes the button right with a stretchable gap of at least
        // 170, while the header, separator and scroll pane widen with the window.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 170, Short.MAX_VALUE)
                        .addComponent(acceptButton)
                        .addContainerGap())
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 577, Short.MAX_VALUE)
                        .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE)
                        .addContainerGap())
                );
        // Vertically only the scroll pane grows from its default of 324 pixels; the header, the
        // 10-pixel separator and the bottom row keep their preferred heights, with 18-pixel gaps
        // around the text area.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(acceptButton)
                                .addComponent(jLabel2))
                        .addContainerGap())
                );

        pack();
    }

    /**
     * Hides the dialog and then disposes it, releasing its native window resources.
     */
    private void acceptButtonActionPerformed(ActionEvent evt) {
        this.setVisible(false);
        dispose();
    }

    private JButton acceptButton;
    private JTextPane infoTextPane;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
}
