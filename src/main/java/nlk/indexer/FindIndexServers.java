/*
 * Keeps a shared list of index servers that is updated from server events and shown in a table
 * window. handleServerEvent edits the Vector under its own lock and then has the event thread
 * refresh the table model. The model reads rows under the same lock, and getIndexServers hands out
 * a copy of the list. getInstance creates the single instance lazily.
 */
package nlk.indexer;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListener;

/**
 * <p>Keeps the index servers found on the network (the places offering the "indexer"
 * service, as told by the ServerManager) and shows them in a window (show()).</p>
 */
public class FindIndexServers implements ServerListener
{
	public static synchronized FindIndexServers getInstance()
	{
		if (_instance == null)
			_instance = new FindIndexServers();
		return _instance;
	}

	protected FindIndexServers()
	{
	}

	public void handleServerEvent(ServerEvent event)
	{
		// Events that carry no server entry leave the list unchanged.
		if (event == null || event._serverEntry == null)
			return;
		ServerInfo si = event._serverEntry.getServerInfoRef();
		synchronized (_servers) {
			// When the event replaces an entry, the old one is removed first, so the server is not
			// listed twice.
			if (event._oldServerEntry != null)
				_servers.removeElement(event._oldServerEntry.getServerInfoRef());
			// A removal event drops the server; any other type adds it unless an equal entry is
			// already listed.
			if (event._type == ServerEvent.SERVER_REMOVED)
				_servers.removeElement(si);
			else if (si != null && !_servers.contains(si))
				_servers.addElement(si);
		}
		// The refresh runs on the event thread after the lock is released.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { _model.fireTableDataChanged(); }
		});
	}

	/** The index servers found (ServerInfo). */
	public Vector getIndexServers()
	{
		synchronized (_servers) {
			// The copy lets callers iterate without holding the lock.
			return new Vector(_servers);
		}
	}

	/** Shows the window of the index servers found. */
	public void show()
	{
		if (_frame == null) {
			_frame = new JFrame("Index Servers");
			_frame.getContentPane().add(new JScrollPane(new JTable(_model)), BorderLayout.CENTER);
			_frame.setSize(450, 250);
			// Closing only hides the frame, so the next show() reuses it.
			_frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		}
		_model.fireTableDataChanged();
		_frame.setVisible(true);
		_frame.toFront();
	}

	private class Model extends AbstractTableModel
	{
		public int getRowCount() { return _servers.size(); }

		public int getColumnCount() { return 3; }

		public String getColumnName(int c)
		{
			return (c == 0) ? "Name" : (c == 1) ? "Host" : "Port";
		}

		public Object getValueAt(int row, int col)
		{
			ServerInfo si;
			synchronized (_servers) {
				// The list may shrink between getRowCount and this call; a row past the end gives
				// null.
				if (row >= _servers.size())
					return null;
				si = (ServerInfo)_servers.elementAt(row);
			}
			switch (col) {
				case 0: return si.getServerName();
				case 1: return si.getHostName();
				// Column 2, and any other index, gives the port.
				default: return Integer.valueOf(si.getPortNumber());
			}
		}
	}

	private static FindIndexServers _instance = null;
	private Vector _servers = new Vector();
	private Model _model = new Model();
	private JFrame _frame = null;
}
