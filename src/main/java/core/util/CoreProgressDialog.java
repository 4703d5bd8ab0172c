package core.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

//=============================================================================
/**
 * A dialog showing the progress of a long task: an upper message, a progress bar, a lower
 * message and (optionally) a cancel button. The task reports to it (ProgressReporter) and polls
 * checkAbort; it never blocks the task: showDialog only schedules the showing, after a delay
 * for delayed dialogs, which are not shown at all while setEnableDelayedDialogs(false) (so that
 * they do not come up over a message box).
 */
public class CoreProgressDialog extends JDialog implements ProgressReporter
{
    /** Progress bar type: an indeterminate bar. */
    public static final int INDETERMINATE = 1;

    /** Progress bar type: a bar showing the units completed of a range. */
    public static final int DETERMINATE = 2;

    //=========================================================================
    // Construction
    //=========================================================================

    /**
     * @param title      The dialog's title.
     * @param upperMsg   The upper message.
     * @param lowerMsg   The lower message (may be null).
     * @param barType    INDETERMINATE (1) or DETERMINATE (2).
     * @param parent     The component whose window owns the dialog (may be null).
     * @param modal      Whether the dialog blocks input to the other windows.
     */
    public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int barType,
                              Component parent, boolean modal)
    {
        this(title, upperMsg, lowerMsg, barType, parent, modal, 0, 0, null, true);
    }

    public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int barType,
                              Component parent)
    {
        this(title, upperMsg, lowerMsg, barType, parent, false, 0, 0, null, true);
    }

    public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int barType,
                              boolean modal)
    {
        this(title, upperMsg, lowerMsg, barType, null, modal, 0, 0, null, true);
    }

    /**
     * @param upperLines The lines kept for the upper message (0 for one line that wraps).
     * @param lowerLines The lines kept for the lower message (0 for one line that wraps).
     */
    public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int barType,
                              Component parent, boolean modal, int upperLines, int lowerLines)
    {
        this(title, upperMsg, lowerMsg, barType, parent, modal, upperLines, lowerLines, null, true);
    }

    /** @param cancelText The text of the cancel button. */
    public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int barType,
                              Component parent, boolean modal, int upperLines, int lowerLines,
                              String cancelText)
    {
        this(title, upperMsg, lowerMsg, barType, parent, modal, upperLines, lowerLines, cancelText, true);
    }

    /** @param cancellable Whether the dialog has a cancel button. */
    public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int barType,
                              boolean modal, int upperLines, int lowerLines, String cancelText,
                              boolean cancellable)
    {
        this(title, upperMsg, lowerMsg, barType, null, modal, upperLines, lowerLines, cancelText,
             cancellable);
    }

    /**
     * Every public constructor ends here. Those without the later arguments pass 0 lines, a null
     * cancel text and a cancel button.
     */
    private CoreProgressDialog(String title, String upperMsg, String lowerMsg, int barType,
                               Component parent, boolean modal, int upperLines, int lowerLines,
                               String cancelText, boolean cancellable)
    {
        // The owner is parent's window, so the dialog stays over it. Modal means
        // APPLICATION_MODAL, which blocks every window of the application, not just the owner.
        super(ownerOf(parent), title, modal ? Dialog.ModalityType.APPLICATION_MODAL
                                            : Dialog.ModalityType.MODELESS);
        // The window close box does nothing. Stopping goes through the cancel button, so
        // checkAbort sees it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        _upper = new ExtendedJWrappingLabel(upperLines);
        _lower = new ExtendedJWrappingLabel(lowerLines);
        _upper.setText(upperMsg);
        _lower.setText(lowerMsg);
        _bar = new JProgressBar();
        // Any bar type other than DETERMINATE (2), including values outside both constants, gives
        // an indeterminate bar.
        _bar.setIndeterminate(barType != DETERMINATE);
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.setBorder(BorderFactory.createEmptyBorder(12, 12, 8, 12));
        p.add(_upper);
        p.add(javax.swing.Box.createVerticalStrut(8));
        p.add(_bar);
        p.add(javax.swing.Box.createVerticalStrut(8));
        p.add(_lower);
        getContentPane().add(p, BorderLayout.CENTER);
        if (cancellable) {
            // Falls back to the look and feel's cancel text, then to plain "Cancel" when the look
            // and feel has none.
            if (cancelText == null)
                cancelText = UIManager.getString("OptionPane.cancelButtonText");
            if (cancelText == null)
                cancelText = "Cancel";
            _cancel = new JButton(cancelText);
            _cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancel(e);
                }
            });
            JPanel bp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            bp.add(_cancel);
            getContentPane().add(bp, BorderLayout.SOUTH);
        }
        // The size is fixed at 380 by 170 and the dialog is never packed, so longer messages do
        // not enlarge it.
        setSize(new Dimension(380, 170));
        // A null parent centers the dialog on the screen.
        setLocationRelativeTo(parent);
    }

    private static Window ownerOf(Component parent)
    {
        if (parent == null)
            return null;
        // A Frame or Dialog owns the dialog itself. Any other component gives the window
        // containing it, or null when it is in none.
        if (parent instanceof Frame || parent instanceof Dialog)
            return (Window)parent;
        return SwingUtilities.getWindowAncestor(parent);
    }

    //=========================================================================
    // Showing
    //=========================================================================

    /** Shows the dialog at once (with no units completed). */
    public void showDialog()
    {
        showDialog(0, true, 0);
    }

    /**
     * Shows the dialog at once.
     * @param unitsCompleted The units already completed.
     * @param showCancel     Whether the cancel button shows.
     */
    public void showDialog(int unitsCompleted, boolean showCancel)
    {
        showDialog(unitsCompleted, showCancel, 0);
    }

    /**
     * Shows the dialog after delaySeconds (a delayed dialog: not shown if disposed before, or if
     * the delayed dialogs are disabled then). It does not wait for the dialog.
     */
    public void showDialog(int unitsCompleted, boolean showCancel, int delaySeconds)
    {
        // The value and the cancel button are set at once; only the showing is deferred.
        _bar.setValue(unitsCompleted);
        if (_cancel != null)
            _cancel.setVisible(showCancel);
        // A delay of 0 or less shows the dialog on the next event-dispatch turn instead, without a
        // timer.
        final boolean delayed = delaySeconds > 0;
        ActionListener show = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This is checked when the timer fires, not when it starts. Disposing, or
                // disabling delayed dialogs, in the meantime cancels the showing.
                if (_disposed || (delayed && !_enableDelayedDialogs))
                    return;
                setVisible(true);
            }
        };
        if (delayed) {
            // Converts seconds to milliseconds: a delay of 3 gives a 3000 ms timer. delaySeconds
            // must stay below 2147484 for the product to fit an int.
            Timer t = new Timer(delaySeconds * 1000, show);
            // One shot only; otherwise the timer would fire again after every delay.
            t.setRepeats(false);
            t.start();
        }
        else
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // An immediate show ignores the delayed-dialog switch but still skips a dialog
                    // that was disposed first.
                    if (!_disposed)
                        setVisible(true);
                }
            });
    }

    /** Disposes of the dialog (also when it is not yet shown). */
    public void dispose()
    {
        // Set first, so a pending show, by timer or by invokeLater, sees it and does not bring a
        // disposed dialog back.
        _disposed = true;
        // Swing requires window disposal on the event-dispatch thread. From any other thread the
        // disposal is queued.
        if (SwingUtilities.isEventDispatchThread())
            super.dispose();
        else
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Calls JDialog's dispose directly, bypassing this override.
                    CoreProgressDialog.super.dispose();
                }
            });
    }

    /** Centers the dialog on the screen of its owner. */
    public void centerOnScreen()
    {
        SysUtils.centerDialog(this);
    }

    /** Enables or disables the showing of delayed progress dialogs. */
    public static void setEnableDelayedDialogs(boolean enable)
    {
        // This is static, so it applies to every progress dialog. It is read when a delayed
        // dialog's timer fires, not when the showing was scheduled.
        _enableDelayedDialogs = enable;
    }

    //=========================================================================
    // ProgressReporter
    //=========================================================================

    public boolean checkAbort()
    {
        // Set only by the cancel button. It is volatile, so a task thread polling here sees the
        // change.
        return _aborted;
    }

    /** Adds a listener called when the user cancels. */
    public void addCancelActionListener(ActionListener l)
    {
        // Listeners run on the event-dispatch thread, in the order added, when the cancel button
        // is pressed.
        _cancelListeners.addElement(l);
    }

    private void cancel(ActionEvent e)
    {
        // The flag is set before the listeners run, so they and the task already see checkAbort
        // true. The disabled button keeps a second press from running them again.
        _aborted = true;
        if (_cancel != null)
            _cancel.setEnabled(false);
        for (int i = 0; i < _cancelListeners.size(); i++) {
            // A listener that throws is printed and skipped, so the remaining listeners still run.
            try {
                ((ActionListener)_cancelListeners.elementAt(i)).actionPerformed(e);
            }
            catch (RuntimeException x) {
                x.printStackTrace();
            }
        }
    }

    public void updateUpperMessage(final String msg)
    {
        // Updates may come from the task thread; onEdt moves them onto the event-dispatch thread.
        onEdt(new Runnable() {
            public void run() {
                _upper.setText(msg);
            }
        });
    }

    /** Same as updateUpperMessage. */
    public void updateStatusMessage(String msg)
    {
        updateUpperMessage(msg);
    }

    public void updateLowerMessage(final String msg)
    {
        onEdt(new Runnable() {
            public void run() {
                _lower.setText(msg);
            }
        });
    }

    /** Sets the range of the progress bar and makes it determinate. */
    public void setRange(final int min, final int max)
    {
        onEdt(new Runnable() {
            public void run() {
                // Switches an indeterminate bar to determinate; nothing here switches it back.
                _bar.setIndeterminate(false);
                _bar.setMinimum(min);
                _bar.setMaximum(max);
            }
        });
    }

    public void updateUnitsCompleted(final int completed, final int total)
    {
        onEdt(new Runnable() {
            public void run() {
                _bar.setIndeterminate(false);
                // A total of 0 or less keeps the current maximum. With the minimum at 0, completed
                // 30 of total 120 sets maximum 120 and value 30, a quarter full.
                if (total > 0 && _bar.getMaximum() != total)
                    _bar.setMaximum(total);
                _bar.setValue(completed);
            }
        });
    }

    /**
     * Runs r now when on the event-dispatch thread, otherwise later. Callers cannot rely on the
     * change being made when this returns.
     */
    private static void onEdt(Runnable r)
    {
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }

    //=========================================================================
    // The wrapping label
    //=========================================================================

    /**
     * A label whose text wraps at word boundaries; it keeps room for a number of lines (0 for
     * as many as the text needs).
     */
    public static class ExtendedJWrappingLabel extends JTextArea
    {
        public ExtendedJWrappingLabel()
        {
            this(0);
        }

        public ExtendedJWrappingLabel(int lines)
        {
            super();
            // Read-only, unfocusable, transparent and borderless, so the text area looks like a
            // label while still wrapping.
            setEditable(false);
            setFocusable(false);
            setOpaque(false);
            setLineWrap(true);
            // Breaks between words, and inside a word only when the word is longer than a line.
            setWrapStyleWord(true);
            setBorder(null);
            // Uses the label font instead of the text area's own default font.
            setFont(UIManager.getFont("Label.font"));
            // A value of 0 or less sets no rows, so the preferred height follows the text.
            if (lines > 0)
                setRows(lines);
        }
    }

    //=========================================================================
    // Instance data
    //=========================================================================

    private final ExtendedJWrappingLabel _upper;
    private final ExtendedJWrappingLabel _lower;
    private final JProgressBar _bar;
    /**
     * Null when the dialog is not cancellable; every use checks for that.
     */
    private JButton _cancel = null;
    /**
     * Vector is synchronized, so listeners can be added from any thread.
     */
    private final Vector _cancelListeners = new Vector();
    /**
     * Written on the event-dispatch thread and read by the task thread through checkAbort, hence
     * volatile.
     */
    private volatile boolean _aborted = false;
    /**
     * Read by timer and queued shows on the event-dispatch thread, though dispose may set it from
     * another thread.
     */
    private volatile boolean _disposed = false;
    private static volatile boolean _enableDelayedDialogs = true;
}
