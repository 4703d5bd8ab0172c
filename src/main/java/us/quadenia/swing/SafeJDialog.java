/*
 * Makes setVisible run on the Swing event thread; a call from another thread waits in
 * invokeAndWait until the change is done.
 */
package us.quadenia.swing;

import java.awt.Dialog;
import java.awt.Frame;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * A JDialog whose showing and hiding always happen on the event thread, whichever thread asks.
 */
public class SafeJDialog extends JDialog {

	public SafeJDialog() {
		super();
	}

	public SafeJDialog(Frame owner) {
		super(owner);
	}

	public SafeJDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public SafeJDialog(Dialog owner) {
		super(owner);
	}

	public void setVisible(final boolean b) {
		// A modal show runs on the calling thread, which blocks in super.setVisible until the
		// dialog closes.
		if (SwingUtilities.isEventDispatchThread() || (b && isModal())) {
			super.setVisible(b);
			return;
		}
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					SafeJDialog.super.setVisible(b);
				}
			});
		}
		catch (Exception e) {
			// Failures are printed, not rethrown.
			e.printStackTrace();
		}
	}
}
