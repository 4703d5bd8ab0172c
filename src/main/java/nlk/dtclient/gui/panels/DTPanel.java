package nlk.dtclient.gui.panels;

import core.base.Module;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.ProgressReporter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import nlk.base.ExtImageIcon;
import nlk.base.ResourceInfo;
import nlk.dtclient.DTPreferences;
import nlk.dtclient.HumanReadableErrorMessage;
import nlk.dtclient.ReadMessagesList;
import nlk.dtclient.gui.treeTable.DTMessagesModel;
import nlk.dtclient.gui.treeTable.JTreeTable;
import nlk.dtclient.gui.treeTable.JTreeTableSelectionNotifier;
import nlk.dtclient.gui.treeTable.SelectionListener;
import nlk.dtclient.gui.treeTable.sorting.TreeTableMouseHandler;
import nlk.dtclient.gui.treeTable.sorting.TreeTableSortableColumnList;
import nlk.dtclient.gui.treeTable.sorting.TreeTableSortableHeaderRenderer;
import nlk.dtclient.gui.windows.ComposeMessageWnd;
import nlk.dtclient.gui.windows.DTWnd;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.Filter;
import nlk.dtservice.data.message.MessageHeader;
import nlk.exception.dt.DTXcp;
import nlk.util.CMapSettings;

/**
 * Swing panel that shows one discussion thread as a tree table of message headers, with replies
 * nested under their parents. Headers are loaded once at construction and then on a timer. Message
 * bodies are fetched on a background thread and held in a soft-reference cache.
 */
public class DTPanel extends JPanel
	implements SelectionListener
{
	/**
	 * Arrival time of the newest header seen so far. It is used as the lower bound of the Filter
	 * on periodic fetches, so only newer headers are requested.
	 */
	private long _newestMessage = 0;
	private ReadMessagesList _readMessagesList;
	private boolean _replyEnable;
	private DefaultMutableTreeNode _rootNode;
	private DTMessage _selectedMessage;
	private JTreeTableSelectionNotifier _selectionNotifier;
	private JTreeTable _treeTableOfMessages;
	private DTMessagesModel _treeTableModel;
	private Timer _updateTimer;
	private String _windowTitle;

	/**
	 * Message id to tree node for every header already inserted. It is used both to skip
	 * duplicates and to find the parent of a reply.
	 */
	private Hashtable _msgHeaders;
	/**
	 * Message id to SoftReference of a downloaded DTMessage. Entries may be cleared by the garbage
	 * collector, so a lookup can yield null even when the key is present.
	 */
	private Hashtable _cachedMessages;

	private DiscussionThread 	_dt;
	private DTWnd 				_dtWnd;

	private ResourceInfo _dtResourceInfo;
	private Module _module;

	/**
	 * Milliseconds the downloader waits after a selection before fetching. If the selection
	 * changes within this window, the earlier message is not downloaded.
	 */
	private static final int DOWNLOAD_TIME = 1000;
	private MessageDownloader _downloader;

	/**
	 * Shared by all instances and created lazily by the first constructor.
	 */
	protected static I18N _I18N;

	// Used for bolding and international fonts
	private static Font FONT_PLAIN = new Font("Dialog", Font.PLAIN, 12);
	private static Font FONT_BOLD = new Font("Dialog", Font.BOLD, 12);

	public class MyTreeCellRenderer extends DefaultTreeCellRenderer
	{
		private Point _tooltipLocation;
		private final String DT_ATTACH_ICON_NAME = "dt_attach.gif";
		private final String DT_EMPTY_ICON_NAME = "dt_empty.gif";

		private ExtImageIcon _icon;

		private ImageIcon _dtIcon;
		private ImageIcon _attachIcon;

		public MyTreeCellRenderer()
		{
			try
			{
				_attachIcon = ImageLoader.getImageAsImageIcon(_module, DT_ATTACH_ICON_NAME);
				_dtIcon = ImageLoader.getImageAsImageIcon(_module, DT_EMPTY_ICON_NAME);
			}
			catch (ImageNotFoundXcp exception)
			{
				exception.printStackTrace();
			}
			if (_dtIcon != null)
			{
				// The tooltip is offset by the icon width so it appears beside the icon rather
				// than over it.
				_tooltipLocation = new Point(_dtIcon.getIconWidth(), 0);
				setLeafIcon(_dtIcon);
				setClosedIcon(_dtIcon);
				setOpenIcon(_dtIcon);
			}
			else
			{
				_tooltipLocation = new Point(0,0);
			}
		}

		/**
		 *	Implementation of the <code>TreeCellRenderer</code> interface.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			// Get the user object from the node
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			// Every node in this tree carries a MessageHeader as its user object. A node holding
			// anything else would fail this cast.
			MessageHeader msgHdr = (MessageHeader) node.getUserObject();

			// Get the text
			String msgText = msgHeaderToString(msgHdr);

			// Set the font to either bold or plain depending on read status
			if (msgHdr.getReadStatus())
			{
				// The font is set before the superclass call, which lays out the label with the
				// current font. Unread messages are shown in bold.
				setFont(FONT_PLAIN);
			}
			else
			{
				setFont(FONT_BOLD);
			}

			super.getTreeCellRendererComponent(tree, msgText, sel, expanded, leaf, row, hasFocus);

			// Get the correct icon
			if (leaf)
			{
				setIcon(getLeafIcon());
			}
			else if (expanded)
			{
				setIcon(getOpenIcon());
			}
			else
			{
				setIcon(getClosedIcon());
			}

			// Check to see if the message has an attachment
			if (msgHdr.hasAttachments())
			{
				// The attachment icon replaces any leaf, open or closed icon chosen just above.
				setIcon(_attachIcon);
			}

			// Get the size of the cell
			Dimension size = getSize();

			// _icon is never assigned in this class, so this branch only runs if it is set
			// elsewhere.
			if (_icon != null && _icon.getIconHeight() > size.height)
			{
				setSize(new Dimension(size.width, _icon.getIconHeight()));
			}

			return this;
		}

		/**
		 *	Should return the location for a tip.
		 */
		public Point getTooltipLocation(MouseEvent evt)
		{
			return _tooltipLocation;
		}

		// Returns the tooltip offset
		public Point getOffset()
		{
			return _tooltipLocation;
		}

		/*
		 *	Provides the subject of the given message header as the cell text.
		 */
		private String msgHeaderToString(MessageHeader msgHdr)
		{
			String text = msgHdr.getSubject();
			return text;
		}

	}


	/**
	 * Keeps the style of the default cell font but forces family Dialog at size 12, matching the
	 * tree column.
	 */
	public class MyTableCellRenderer extends DefaultTableCellRenderer
	{
		public MyTableCellRenderer()
		{
			Font font = getFont();
			Font newFont = new Font("Dialog", font.getStyle(), 12);
			setFont(newFont);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			Font font = component.getFont();

			// The font is reapplied on every render, because the superclass may reset it per cell.
			component.setFont(new Font("Dialog", font.getStyle(), 12));

			return component;
		}
	}

	/**
	 * Builds the view, loads all existing headers, then starts the downloader thread and the
	 * update timer. If the first load fails, the user is told and the window is destroyed, but the
	 * constructor still goes on to start the thread and timer.
	 */
	public DTPanel(String windowTitle, DiscussionThread dt, ResourceInfo dtResourceInfo, DTWnd dtWnd, ProgressReporter progressReporter, long updateTime, ReadMessagesList readMessagesList, Module module) throws DTXcp
	{
		super();

		// Establish the localization.
		if (_I18N == null)
		{
			_I18N = new I18N("nlk.dtclient.encodings.DTPanel");
		}

		_windowTitle = windowTitle;
		_dt = dt;
		_dtWnd = dtWnd;
		_dtResourceInfo = dtResourceInfo;
		_readMessagesList = readMessagesList;
		_replyEnable = false;
		_module = module;

		///////////////////
		// Initialize the local respository
		///////////////////
		_rootNode = new DefaultMutableTreeNode(new MessageHeader(null, null, null, null, new java.util.Date(), 0, false));
		// Placeholder root with null fields. It is hidden by setRootVisible(false) and only acts
		// as the parent of top-level messages.
		_treeTableModel = new DTMessagesModel(_rootNode);
		_treeTableOfMessages = new JTreeTable(_treeTableModel);

		_selectionNotifier = new JTreeTableSelectionNotifier(_treeTableOfMessages);

		_treeTableOfMessages.getTree().addTreeSelectionListener(_selectionNotifier);
		_treeTableOfMessages.getTree().setCellRenderer(new MyTreeCellRenderer());
		_treeTableOfMessages.getTree().setRootVisible(false);
		_treeTableOfMessages.getTree().setShowsRootHandles(true);
		_treeTableOfMessages.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_treeTableOfMessages.setDefaultRenderer(String.class, new MyTableCellRenderer());

		// Enable sorting by clicking the column headers
		TreeTableSortableColumnList sortableColumns = new TreeTableSortableColumnList();
		_treeTableOfMessages.getTableHeader().addMouseListener(new TreeTableMouseHandler(_treeTableOfMessages, sortableColumns));
		// The header renderer wraps the existing default renderer so sort indicators can be drawn
		// on top of it.
		_treeTableOfMessages.getTableHeader().setDefaultRenderer(new TreeTableSortableHeaderRenderer(_treeTableOfMessages.getTableHeader().getDefaultRenderer(), sortableColumns));

		// Initialize variables
		_msgHeaders = new Hashtable();
		_cachedMessages = new Hashtable();

		///////////////////
		// Initialize the GUI
		///////////////////
		setLayout(new BorderLayout(0, 0));
		JScrollPane scrPane = new JScrollPane();
		scrPane.setViewportView(_treeTableOfMessages);
		scrPane.getViewport().setBackground(_treeTableOfMessages.getBackground());
		add(scrPane, BorderLayout.CENTER);

		///////////////////
		// Load the project with the messages from the DT
		///////////////////


		if (progressReporter != null)
		{
			progressReporter.updateUpperMessage(_I18N.getString("progressGetMessageHeaders"));
			progressReporter.updateLowerMessage("");
		}

		try
		{
			// Time 0 in the Filter asks for all headers. Later fetches pass _newestMessage
			// instead.
			addMsgHeaders(_dt.getHeaders(new Filter(null, 0)), progressReporter);
		}
		catch (DTXcp dtXcp)
		{
			String[] args = {_dtResourceInfo.getResourceName(), HumanReadableErrorMessage.getHumanReadableMessage(dtXcp)};

			CoreOptionPane.showMessage( _dtWnd,
						_I18N.getString("noAccessDT_title"),
						_I18N.getString("noAccessDT", args),
						2);

			try
			{
				_dtWnd.getCoreRef().destroyWnd(_dtWnd);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// Start the background message downloader
		_downloader = new MessageDownloader();
		// The downloader must be running before this panel listens for selections, since
		// selectionChanged calls into it.
		_downloader.start();

		// Install us as a selection listener
		addSelectionListener(this);

		// Install the update timer
		_updateTimer = new Timer(true);

		// Enforce a minimum update interval of one minute
		if (updateTime <= (1 * 60 * 1000))
		{
			// Values up to 60000 ms are raised to exactly 60000. For example, 30000 becomes 60000,
			// and 0 or a negative value also becomes 60000.
			updateTime = 1 * 60 * 1000;
		}

		// Schedules with the same value as the first delay and the period, so the first refresh
		// happens one interval after construction.
		_updateTimer.schedule(new DTUpdater(), updateTime, updateTime);
	}

	/**
	 * Add an array of message headers to the project.  The messages are
	 * displayed as a tree of replies.  Headers already present are skipped.
	 *
	 * @param	dtMsgHdrs	Array of message headers to add.
	 */
	public void addMsgHeaders(MessageHeader[] dtMsgHdrs, ProgressReporter progressReporter)
	{
		// A null array is ignored. Individual null entries are skipped later in
		// buildTreeOfMessages.
		if (dtMsgHdrs != null)
		{
			if (progressReporter != null)
			{
				progressReporter.updateLowerMessage(_I18N.getString("progressThreadMessages"));
			}

			buildTreeOfMessages(dtMsgHdrs);
		}
	}

	/**
	 * Registers a listener for selection changes in the message tree.
	 */
	public void addSelectionListener(SelectionListener listener)
	{
		_selectionNotifier.addSelectionListener(listener);
	}

	//
	// Implemented method of SelectionListener
	//
	public void allUnselected()
	{
		// If no messages are available, then this is always disabled
		_replyEnable = false;

		// Enabled reply if available
		_dtWnd.setEnabledReply(_replyEnable);
		_dtWnd.setMessage((DTMessage) null);
	}

	private boolean alwaysAnonymous()
	{
		boolean anonymous = false;
		// The preferences entry may be absent, for example before the user has ever saved
		// preferences. Anonymous posting is off in that case.
		DTPreferences preferences = (DTPreferences) ((CMapSettings) _dtWnd.getCoreRef().getAppSettings()).get("nlk.dtclient.preferences");
		if (preferences != null)
		{
			anonymous = preferences.isAlwaysAnonymous();
		}
		return anonymous;
	}

	/**
	 * Build the main tree of the project.
	 *
	 * @param	msgHdrs	Array of headers to use to build the tree.
	 */
	private synchronized void buildTreeOfMessages(MessageHeader[] msgHdrs)
	{
		// Variable declarations relevant for the insertion
		String 					parentId;
		MessageHeader			msgHdr;
		DefaultMutableTreeNode	parentNode;

		// Variable declaration for the iteration loop
		Enumeration				elements;
		DefaultMutableTreeNode	freeNode;
		DefaultMutableTreeNode	node;

		// Get the length of the array
		int								msgHdrsLength = msgHdrs.length;

		// Nodes whose parent is not known yet
		Vector nodesToAddLater = new Vector(msgHdrsLength);

		// Assume no node parent
		parentNode = null;

		// Iterate through the message headers
		for (int i = 0; i < msgHdrsLength; i++)
		{
			msgHdr = msgHdrs[i];

			if (msgHdr != null)
			{
				// Remember the arrival time of the newest message
				long arrival = msgHdr.getArriveTime();

				// Tracks the newest arrival time even for duplicate headers, so the next Filter
				// starts after everything received so far.
				if (_newestMessage < arrival)
				{
					_newestMessage = arrival;
				}

				// If the message IDs match, set the read status
				if (_readMessagesList != null && _readMessagesList.containsMessageID(msgHdr.getMsgId()))
				{
					msgHdr.setReadStatus(true);
				}

				// Headers already in the tree are skipped. Because _newestMessage is the Filter
				// bound, a header at that time may be returned again, and this check prevents a
				// duplicate node.
				if (_msgHeaders.get(msgHdr.getMsgId()) == null)
				{
					// Add a new node
					freeNode = new DefaultMutableTreeNode(msgHdr, true);
					_msgHeaders.put(msgHdr.getMsgId(), freeNode);

					parentId = msgHdr.getReplyId();

					if (parentId == null)
					{
						// Index 0 puts each new message first, so within one batch the later array
						// entries end up above the earlier ones.
						_treeTableModel.insertNodeInto(freeNode, _rootNode, 0);
					}
					else
					{
						// See if we can locate its parent
						parentNode = (DefaultMutableTreeNode) _msgHeaders.get(parentId);

						// If found, attach ourselves to it
						if (parentNode != null)
						{
							_treeTableModel.insertNodeInto(freeNode, parentNode, 0);
						}
						else
						{
							// Make a note of who couldn't be added
							nodesToAddLater.addElement(freeNode);
						}
					}
				}
			}
		}

		// Go back and add nodes that could not be added earlier
		elements = nodesToAddLater.elements();

		while (elements.hasMoreElements())
		{
			// Get a node, its appropiate message header, and the reply ID
			node = (DefaultMutableTreeNode) elements.nextElement();
			msgHdr = (MessageHeader) node.getUserObject();
			parentId = msgHdr.getReplyId();

			// Either add the node to the message's parent or force it at
			// the root of the project.
			parentNode = (DefaultMutableTreeNode) _msgHeaders.get(parentId);
			// A parent can still be missing in the second pass, for example when a deferred reply
			// points at another deferred reply not yet inserted. Such nodes become top-level
			// rather than being dropped.
			if (parentNode != null)
			{
				_treeTableModel.insertNodeInto(node, parentNode, 0);
			}
			else
			{
				// Always add to the root such that when it comes in late it still shows up.
				_treeTableModel.insertNodeInto(node, _rootNode, 0);
			}
		}

		// Scroll to the first element so the user can see what's new
		if (_rootNode.getChildCount() > 0)
		{
			// Child 0 is the most recently inserted top-level node.
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) _rootNode.getChildAt(0);
			_treeTableOfMessages.getTree().scrollPathToVisible(new TreePath(child.getPath()));
		}
	}

	/**
	 * Changes the delay between updates.  Method stops the
	 * old timer and stats a new one.
	 *
	 * @param newUpdateTime The new Update Time in miliseconds.
	 */
	public void changeUpdateTime(long newUpdateTime)
	{
		// Turn off the old timer and start a new one.
		_updateTimer.cancel();
		// A cancelled Timer cannot be reused, so a new one must be created.
		_updateTimer = new Timer(true);

		// Enforce a minimum update interval of one minute
		if (newUpdateTime <= (1 * 60 * 1000))
		{
			newUpdateTime = 1 * 60 * 1000;
		}

		// This logs the value after it has been clamped to one minute.
		System.out.println("Changing Update Time to : " + newUpdateTime);

		_updateTimer.schedule(new DTUpdater(), newUpdateTime, newUpdateTime);
	}

	//
	// Opening the compose windows
	//
	public void composeNewMessage()
	{
		try
		{
			ComposeMessageWnd extWindow = (ComposeMessageWnd) _dtWnd.getCoreRef().createWnd("ComposeMessageWnd", false);
			extWindow.setTitle(_I18N.getString("newMessageDlgTitle"));
			// A null source message with a trailing true opens the dialog as a new message.
			// composeReplyMessage passes the selected message with false.
			extWindow.initialize(_dtWnd, this, null, _dt.getProperties(), alwaysAnonymous(), true);
			extWindow.showWnd();
			extWindow.toFront();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void composeReplyMessage()
	{
		// Get the message and thread
		DTMessage sourceMsg = _selectedMessage;

		// If the source message is available
		if (sourceMsg != null)
		{
			try
			{
				ComposeMessageWnd extWindow = (ComposeMessageWnd) _dtWnd.getCoreRef().createWnd("ComposeMessageWnd", false);
				extWindow.setTitle(_I18N.getString("replyMessageDlgTitle"));
				extWindow.initialize(_dtWnd, this, sourceMsg, _dt.getProperties(), alwaysAnonymous(), false);
				extWindow.showWnd();
				extWindow.toFront();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Destroys the DTPanel.
	 * This saves the list of messages that have been read.
	 */
	public void destroy()
	{
		// Save the list of viewed messages
		if (_readMessagesList != null)
		{
			// The read list is saved here, so messages marked read since the last save are only
			// persisted if destroy() is called.
			_readMessagesList.saveList();
		}

		// Stop the update timer
		_updateTimer.cancel();

		// Stop the message downloader
		_downloader.stopDownloader();
	}
	/**
	 * Returns whether or not replying is enabled.
	 *
	 * @return True if replying is enabled.
	 */
	public boolean isReplyEnable()
	{
		return _replyEnable;
	}

	/**
	 * Return the source message for the user.
	 *
	 * @return	Source message of the user.
	 */
	public DTMessage getMessage()
	{
		return _selectedMessage;
	}

	//
	// Implemented method of SelectionListener
	//
	public void selectionChanged(Object changedObject)
	{
		// Selection events always carry a MessageHeader here. Another object type would fail this
		// cast.
		MessageHeader msgHdr = (MessageHeader) changedObject;

		// Get the ID of the selected message
		String key = msgHdr.getMsgId();

		// The soft reference may already be cleared, in which case the message is downloaded
		// again.
		SoftReference sr = (SoftReference) _cachedMessages.get(key);
		_selectedMessage = null;
		if (sr != null)
		{
			_selectedMessage = (DTMessage) sr.get();
		}

		// Download the message unless it is still cached
		if (_selectedMessage == null)
		{
			_replyEnable = false;
			_downloader.setSelectedMsg(msgHdr, true);
		}
		else
		{
			_replyEnable = true;
			// A cached hit still resets the downloader with download=false. This cancels a pending
			// fetch for an earlier selection.
			_downloader.setSelectedMsg(msgHdr, false);
		}

			// Enabled reply if available
			_dtWnd.setEnabledReply(_replyEnable);
			_dtWnd.setMessage(_selectedMessage);
	}

	public DiscussionThread getDT()
	{
		return _dt;
	}

	public void getNewMessages(final ProgressReporter progress, boolean showExceptions)
	{
		try
		{
			// Only headers from _newestMessage onward are requested. Duplicates are filtered in
			// buildTreeOfMessages, which changes the tree on the event thread (the timer calls
			// from its own thread).
			final MessageHeader[] msgHdrs = _dt.getHeaders(new Filter(null, _newestMessage));
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					addMsgHeaders(msgHdrs, progress);
				}
			});
		}
		catch (DTXcp dtXcp)
		{
			// The timer passes false, so background refresh failures are silent and the window
			// stays open.
			if (showExceptions)
			{
				String[] args = {_dtResourceInfo.getResourceName(), HumanReadableErrorMessage.getHumanReadableMessage(dtXcp)};

				CoreOptionPane.showMessage( _dtWnd,
							_I18N.getString("noAccessDT_title"),
							_I18N.getString("noAccessDT", args),
							2);

				try
				{
					_dtWnd.getCoreRef().destroyWnd(_dtWnd);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	public ResourceInfo getResourceInfo()
	{
		return _dtResourceInfo;
	}

	public String getWindowTitle()
	{
		return _windowTitle;
	}

	private class DTUpdater extends TimerTask
	{
		public void run()
		{
			getNewMessages(null, false);
		}
	}

	/**
	 * Thread used to download the message so that the GUI remains reponsive.
	 */
	private class MessageDownloader extends Thread
	{
		private volatile MessageHeader _selectedMsg;
		private boolean _stopDownloader;
		private boolean _download;

		public MessageDownloader()
		{
			_stopDownloader = false;
			_download = false;
		}

		/**
		 * Called from the GUI thread. notify() wakes the downloader either from its idle wait or
		 * from its debounce wait, so each new selection restarts the debounce.
		 */
		public synchronized void setSelectedMsg(MessageHeader msgHdr, boolean download)
		{
			_selectedMsg = msgHdr;
			_download = download;
			notify();
		}

		public synchronized void stopDownloader()
		{
			_stopDownloader = true;
			notify();
		}

		public void run()
		{
			MessageHeader msgHdr = null;
			DTMessage dtMsg = null;
			long timeToDownload;
			boolean download;

			try
			{
				while(_stopDownloader == false)
				{
					// The monitor is held while waiting for a selection, not during the download:
					// setSelectedMsg, called from the GUI thread, does not wait for the network.
					synchronized(this)
					{
						// Wait until download is set or the downloader is stopped
						while(_download == false && _stopDownloader == false)
						{
							// Looping guards against spurious wakeups.
							wait();
						}

						if (_download)
						{
							msgHdr = _selectedMsg;
							System.out.println("DT-C:[MESSAGE TO DOWNLOAD] MSG ID = " + msgHdr.getMsgId());
							timeToDownload = System.currentTimeMillis();

							// This is the debounce. wait() releases the monitor, so setSelectedMsg
							// can replace _selectedMsg in the meantime.
							wait(DOWNLOAD_TIME);

							timeToDownload = System.currentTimeMillis() - timeToDownload;
						}

						// If the selection did not change during the wait, download it
						download = _stopDownloader == false
							&& _download == true
							&& msgHdr != null
							&& msgHdr == _selectedMsg;
					}

					if (download)
					{
						final MessageHeader downloadedHdr = msgHdr;

						// Provide feedback that we are downloading the message.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								if (downloadedHdr == _selectedMsg)
								{
									_dtWnd.setMessage(_I18N.getString("downloading"));
								}
							}
						});

						System.out.println("DT-C:[DOWNLOADING] MSG ID = " + msgHdr.getMsgId());

						try
						{
							// Download the message
							dtMsg = _dt.getMessage(msgHdr.getMsgId(), Boolean.TRUE);

							if (dtMsg != null)
							{
								final DTMessage downloadedMsg = dtMsg;

								// Add to cache
								_cachedMessages.put(msgHdr.getMsgId(), new SoftReference(dtMsg));

								// Remember the message as read
								if (_readMessagesList != null)
								{
									_readMessagesList.addMessageID(msgHdr.getMsgId());
								}

								// Show that the message has been read; select and show the downloaded
								// message, unless the user selected another one during the download
								SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										downloadedHdr.setReadStatus(true);

										if (downloadedHdr == _selectedMsg)
										{
											_selectedMessage = downloadedMsg;

											// Set the enable reply
											_replyEnable = true;
											_dtWnd.setMessage(_selectedMessage);
											_dtWnd.setEnabledReply(_replyEnable);
										}
									}
								});
							}
							else
							{
								System.out.println("DT-C:[COULD NOT DOWNLOAD MESSAGE]");
							}
						}
						catch (DTXcp dtXcp)
						{
							final String[] args = {_dtResourceInfo.getResourceName(), HumanReadableErrorMessage.getHumanReadableMessage(dtXcp)};

							// Shown on the event thread: the downloader does not wait for the
							// dialog, so a new selection meanwhile is not held up
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									CoreOptionPane.showMessage( _dtWnd,
												_I18N.getString("noMessage_title"),
												_I18N.getString("noMessage", args),
												2);
								}
							});
						}
						// Keep the downloader alive on unexpected runtime errors
						catch (RuntimeException e)
						{
							e.printStackTrace();
						}

						// Cleared even after a failure, so the downloader goes back to idle and
						// does not retry until the next selection. A selection made during the
						// download keeps it set, and is downloaded next.
						synchronized(this)
						{
							if (msgHdr == _selectedMsg)
							{
								_download = false;
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
