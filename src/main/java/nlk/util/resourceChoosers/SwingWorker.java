package nlk.util.resourceChoosers;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own and then finished() on the event thread. get() waits
 * for and returns what construct() gave.
 */
public abstract class SwingWorker {

	private Object _value;

	private Thread _thread;

	private boolean _done = false;

	/** the work, off the event thread. */
	public abstract Object construct();

	/** called on the event thread once construct() returned. */
	public void finished() {
	}

	public SwingWorker() {
		final Runnable doFinished = new Runnable() {
			public void run() {
				finished();
			}
		};
		_thread = new Thread(new Runnable() {
			public void run() {
				try {
					setValue(construct());
				}
				finally {
					// _done is set even when construct() throws, so get() never waits forever.
					// finished() is then not queued, because the exception passes on before
					// invokeLater.
					synchronized (SwingWorker.this) {
						_done = true;
						// With _thread cleared after the run, a later start() or interrupt() does
						// nothing.
						_thread = null;
						SwingWorker.this.notifyAll();
					}
				}
				SwingUtilities.invokeLater(doFinished);
			}
		}, "SwingWorker");
	}

	protected synchronized Object getValue() {
		return _value;
	}

	private synchronized void setValue(Object value) {
		_value = value;
	}

	public void start() {
		Thread t;
		synchronized (this) {
			t = _thread;
		}
		if (t != null)
			t.start();
	}

	public void interrupt() {
		Thread t;
		synchronized (this) {
			t = _thread;
		}
		if (t != null)
			t.interrupt();
	}

	/** waits until construct() has returned and gives its value. */
	public Object get() {
		synchronized (this) {
			while (!_done) {
				try {
					wait();
				}
				catch (InterruptedException e) {
					// An interrupted wait keeps the interrupt flag and returns null, the same as a
					// construct() that gave null.
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		return getValue();
	}
}
