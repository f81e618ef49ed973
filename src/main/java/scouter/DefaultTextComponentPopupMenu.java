/*
 * Provides a right-click menu for text components with cut, copy, paste, delete and a
 * character-count entry. show records the invoking component in tc and enables cut, copy and
 * delete only when it has selected text. The delete and count actions then work on that stored
 * component.
 */
package scouter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.text.DefaultEditorKit;

/**
 * JTextComponent用に共通で使うPopupMenu(デフォルト日本語対応)
 */

public class DefaultTextComponentPopupMenu extends javax.swing.JPopupMenu {

    public final DefaultEditorKit.CutAction cutAction = new DefaultEditorKit.CutAction();
    public final DefaultEditorKit.CopyAction copyAction = new DefaultEditorKit.CopyAction();
    public final DefaultEditorKit.PasteAction pasteAction = new DefaultEditorKit.PasteAction();

    /**
     * Null until the first show call; the delete and count actions rely on show having run first.
     */
    private javax.swing.text.JTextComponent tc = null;

    ////////////////////////////////////////////////////////////////////////
    ////////////自作アクション///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    private final Action deleteAction = new AbstractAction() {

        public void actionPerformed(ActionEvent evt) {
            try {
                // Replacing the selection with null removes the selected text; any exception is
                // ignored.
                tc.replaceSelection(null);
            } catch (Exception ex) {
            }
        }
    };
    private final Action countAction = new AbstractAction() {

        public void actionPerformed(ActionEvent evt) {
            MyUtil.showCountDialog(tc);
        }
    };

    public DefaultTextComponentPopupMenu() {
        super();
        add(cutAction).setText("切り取り");
        add(copyAction).setText("コピー");
        add(pasteAction).setText("貼り付け");
        add(deleteAction).setText("削除");
        addSeparator();
        add(countAction).setText("文字数カウンタ");

    }

    public void show(java.awt.Component c, int x, int y) {
        // The invoker must be a JTextComponent; any other component makes this cast throw
        // ClassCastException.
        tc = (javax.swing.text.JTextComponent) c;

        //選択がない場合には利用不可能にする

        boolean flg = tc.getSelectedText() != null;

        // Paste is left enabled whatever the selection.
        cutAction.setEnabled(flg);
        copyAction.setEnabled(flg);
        deleteAction.setEnabled(flg);

        super.show(c, x, y);
    }
}
