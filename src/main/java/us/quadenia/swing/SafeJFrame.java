package us.quadenia.swing;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A JFrame whose showing and hiding always happen on the event thread, whichever thread asks.
 */
public class SafeJFrame extends JFrame {

	public SafeJFrame() {
		super();
	}

	public SafeJFrame(String title) {
		super(title);
	}

	public void setVisible(final boolean b) {
		// invokeAndWait throws if called from the event thread, so the frame is changed directly
		// there.
		if (SwingUtilities.isEventDispatchThread()) {
			super.setVisible(b);
			return;
		}
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// The caller waits until the frame is shown or hidden.
					SafeJFrame.super.setVisible(b);
				}
			});
		}
		catch (Exception e) {
			// Failures are printed, not passed to the caller.
			e.printStackTrace();
		}
	}
}
