/*
 * Stands in the list while a folder's entries load and animates its own label:
 * startLoadingLabelThread launches one daemon thread that wakes every 500 ms, advances a step
 * counter, rebuilds the name as the localized base text plus step mod 4 dots, and posts a repaint
 * of the owning component to the Swing event thread. getIcon picks between two pictures by the
 * step's parity, so each tick swaps them. stopLoadingLabelThread clears the running flag,
 * interrupts the sleep and forgets the thread, so a later start launches a fresh one.
 */
package nlk.util.resourceChoosers;

import core.util.I18N;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The placeholder entry shown while a folder's entries load. Its label thread makes the dots move
 * and the picture alternate, repainting the component that shows it.
 */
public class LoadingEntry extends FolderEntry {

	private static final long serialVersionUID = 1L;

	private static I18N _i18N = new I18N("nlk.util.resourceChoosers.encodings.ResourceChooser");

	private transient JComponent _component;

	private transient Thread _thread;

	private transient volatile boolean _running;

	private transient Icon _icon2;

	private String _baseName;

	private int _step = 0;

	public LoadingEntry(JComponent component) {
		_component = component;
		_baseName = _i18N.getString("loading");
		_name = _baseName;
		_icon = new javax.swing.ImageIcon(new java.awt.image.BufferedImage(1, 1,
				java.awt.image.BufferedImage.TYPE_INT_ARGB));
		_icon2 = new javax.swing.ImageIcon(new java.awt.image.BufferedImage(1, 1,
				java.awt.image.BufferedImage.TYPE_INT_ARGB));
	}

	/** the first picture on even steps, the second on odd ones. */
	public Icon getIcon() {
		return (_step % 2 == 0) ? _icon : _icon2;
	}

	public synchronized void startLoadingLabelThread() {
		if (_thread != null)
			return;
		_running = true;
		_thread = new Thread("LoadingEntry label") {
			public void run() {
				while (_running) {
					try {
						Thread.sleep(500);
					}
					catch (InterruptedException e) {
						break;
					}
					_step++;
					StringBuffer sb = new StringBuffer(_baseName);
					// Step 5 gives one dot and step 8 none, so the dots cycle through zero to
					// three.
					for (int i = 0; i < _step % 4; i++)
						sb.append('.');
					_name = sb.toString();
					if (_component != null) {
						// A component that is no longer displayable ends the thread by itself, but
						// only after the fourth step.
						if (!_component.isDisplayable() && _step > 4) {
							_running = false;
							break;
						}
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								_component.repaint();
							}
						});
					}
				}
			}
		};
		_thread.setDaemon(true);
		_thread.start();
	}

	public synchronized void stopLoadingLabelThread() {
		_running = false;
		if (_thread != null) {
			_thread.interrupt();
			_thread = null;
		}
	}
}
