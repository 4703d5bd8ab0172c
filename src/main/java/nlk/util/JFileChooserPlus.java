package nlk.util;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * A file chooser that opens where the last one was left, and static helpers that show any file
 * chooser on the Swing event thread (waiting for it) from whatever thread calls them.
 */
public class JFileChooserPlus extends JFileChooser implements PropertyChangeListener
{
	public JFileChooserPlus()
	{
		super();
		// _lastDirectory is static and shared by all choosers. A folder that no longer exists is
		// ignored.
		if (_lastDirectory != null && _lastDirectory.isDirectory())
			setCurrentDirectory(_lastDirectory);
		addPropertyChangeListener(JFileChooser.DIRECTORY_CHANGED_PROPERTY, this);
	}

	/**
	 * Remembers the folder the chooser is in, for the next chooser.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(evt.getPropertyName()) && evt.getNewValue() instanceof File)
			_lastDirectory = (File)evt.getNewValue();
	}

	public static int showSaveDialog_onSwingThread(final JFileChooser fc, final Component parent)
	{
		return runOnSwingThread(new Shower()
		{
			int show()
			{
				return fc.showSaveDialog(parent);
			}
		});
	}

	public static int showOpenDialog_onSwingThread(final JFileChooser fc, final Component parent)
	{
		return runOnSwingThread(new Shower()
		{
			int show()
			{
				return fc.showOpenDialog(parent);
			}
		});
	}

	public static int showDialog_onSwingThread(final JFileChooser fc, final Component parent, final String approveButtonText)
	{
		return runOnSwingThread(new Shower()
		{
			int show()
			{
				return fc.showDialog(parent, approveButtonText);
			}
		});
	}

	/**
	 * Shows a chooser on the event thread and waits for its answer; an error while showing it
	 * answers ERROR_OPTION.
	 */
	protected static int runOnSwingThread(final Shower shower)
	{
		// invokeAndWait throws on the event thread itself, so there the dialog is shown directly.
		if (SwingUtilities.isEventDispatchThread())
			return shower.show();
		// The array lets the Runnable hand back its answer. It stays ERROR_OPTION when
		// invokeAndWait fails or is interrupted.
		final int[] result = { JFileChooser.ERROR_OPTION };
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					result[0] = shower.show();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result[0];
	}

	/**
	 * One dialog call, run on the event thread by runOnSwingThread.
	 */
	protected abstract static class Shower
	{
		abstract int show();
	}

	protected static File _lastDirectory = null;
}
