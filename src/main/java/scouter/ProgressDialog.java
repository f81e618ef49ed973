/*
 * Shows a modal, fixed-size dialog with a message, an indeterminate progress bar and a cancel
 * button while a Callable runs on its own thread. The constructor builds the UI, wraps the
 * callable in a FutureTask whose done() schedules closing on the event thread, starts that thread
 * and then blocks in setVisible(true) until the dialog is hidden. The dialog closes when the task
 * ends, when cancel is pressed, or when the window's close box is used, which goes through the
 * same cancel path; getResult then reads the same task.
 */
package scouter;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * 処理中ダイアログ。コンストラクタで処理を別スレッドで実行し、終わるまでモーダル表示する
 */
public class ProgressDialog<T> extends JDialog {

    private final FutureTask<T> task;

    public ProgressDialog(Window parent, String title, String message, Callable callable) {
        // DEFAULT_MODALITY_TYPE is application-modal, so the setVisible(true) at the end of the
        // constructor does not return until the dialog is hidden.
        super(parent, Dialog.DEFAULT_MODALITY_TYPE);
        initComponents();
        setTitle(title);
        messageLabel.setText(message);

        // done() runs on the thread that completed or cancelled the task, so closing is pushed to
        // the event dispatch thread with invokeLater.
        task = new FutureTask<T>(callable) {
            @Override
            protected void done() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        beforeClose();
                    }
                });
            }
        };
        // 表示前に処理が終わっていた場合は表示された時点で閉じる
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent evt) {
                if (task.isDone()) {
                    beforeClose();
                }
            }

            @Override
            public void windowClosing(WindowEvent evt) {
                // The default close operation is DO_NOTHING_ON_CLOSE, so the close box only takes
                // effect through this cancel call.
                cancelButtonActionPerformed(null);
            }
        });
        // The task starts before pack and setVisible, so it may finish before the window opens;
        // the windowOpened check covers that case.
        new Thread(task).start();

        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /**
     * 処理の戻り値。キャンセルされた場合、例外で終わった場合はnull
     */
    public T getResult() {
        try {
            // get() waits for the task to end; after a cancel it throws CancellationException at
            // once, even if the worker thread is still running.
            return task.get();
        } catch (Exception ex) {
            if (MainFrame.DEBUG) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    private void beforeClose() {
        // Hiding the dialog ends the modal setVisible(true) call in the constructor, which lets
        // the caller go on to getResult.
        setVisible(false);
        dispose();
    }

    private void initComponents() {
        messageLabel = new JLabel();
        progressBar = new JProgressBar();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        progressBar.setIndeterminate(true);

        // The icon is read from the classpath resource /scouter/cancel.png, so that file must be
        // packaged with these classes.
        cancelButton.setIcon(new ImageIcon(getClass().getResource("/scouter/cancel.png")));
        cancelButton.setText("キャンセル");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(messageLabel)
                    .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                    .addComponent(cancelButton, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(messageLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cancelButton)
                .addContainerGap())
        );
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // cancel(true) interrupts the worker thread, but the callable stops only if it reacts to
        // the interrupt; the dialog closes without waiting for it.
        task.cancel(true);
        beforeClose();
    }

    private JButton cancelButton;
    private JLabel messageLabel;
    private JProgressBar progressBar;
}
