/*
 * Builds the soup panel of one map window and keeps it in step with a SoupClientHandler. The
 * constructor lays out two lists: the map's claims and the soup's claims. It registers the panel
 * with the handler, then calls the three display callbacks once to show the current state. Each
 * callback reads the handler's state on the calling thread and sorts it by text. It then refills a
 * list model or the button label on the event thread. Buttons and popup items read the current
 * list selection and call the handler. Service errors (GenericXcp) appear in a message dialog
 * rather than propagating.
 */
package nlk.soup.client.gui;

import core.base.Core;
import core.util.CoreOptionPane;
import core.util.I18N;
import edu.uwf.exception.GenericXcp;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import nlk.cmap.CMapWnd;
import nlk.soup.client.SoupClient;
import nlk.soup.client.SoupClientHandler;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.PublishedSoupClaimPublisherInfo;
import nlk.soup.common.SoupClaim;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.TransferableSoupClaim;
import nlk.soup.utils.SoupUtils;

/**
 * The soup panel of a map window: the map's claims (published ones marked) and the soup's
 * claims. The user publishes, unpublishes and deletes the map's claims, looks at who published a
 * soup claim, opens its discussion thread, drags soup claims onto the map, and connects or
 * disconnects the map. Right-clicks open the popups SoupClientMod registers.
 */
public class SoupClientPanel extends JPanel implements SoupClientDisplay
{
	/**
	 * Type keys passed to Core.createPopup: the first is used for right-clicks on the map's claims
	 * list, the second for right-clicks on the soup's claims list.
	 */
	public static final String USER_CLAIMS_POPUP = "SoupClientDisplayUserSoupClaimsPopupMenu";
	public static final String PUBLISHED_CLAIMS_POPUP = "SoupClientDisplayPublishedSoupClaimsPopupMenu";

	public SoupClientPanel(Core core, CMapWnd cmapWnd, SoupClientHandler handler)
	{
		super(new BorderLayout(4, 4));
		_core = core;
		_cmapWnd = cmapWnd;
		_handler = handler;
		_i18n = new I18N("nlk.soup.client.gui.encodings.SoupClientPanel");

		_userList = new JList(_userModel);
		_userList.setFont(SoupUtils.SMALL_FONT);
		// Asks the soup client whether each row is published each time the row is painted, so
		// published rows get the bold font at 11 points and others the small font.
		_userList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f) {
				Component c = super.getListCellRendererComponent(l, v, i, s, f);
				boolean published = v instanceof SoupProposition && _handler.getSoupClient().isPublished((SoupProposition)v);
				c.setFont(published ? SoupUtils.BOLD_LARGE_FONT.deriveFont(11f) : SoupUtils.SMALL_FONT);
				return c;
			}
		});
		_soupList = new JList(_soupModel);
		_soupList.setFont(SoupUtils.SMALL_FONT);
		// Single selection means a drag carries one claim, since createTransferable reads only
		// getSelectedValue.
		_soupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_soupList.setDragEnabled(true);
		// Only copying is offered, so the soup list keeps its entry. A selection that is not a
		// SoupProposition, or no selection, yields no transferable and so starts no drag.
		_soupList.setTransferHandler(new TransferHandler() {
			public int getSourceActions(JComponent c) {
				return COPY;
			}
			protected Transferable createTransferable(JComponent c) {
				Object v = _soupList.getSelectedValue();
				return (v instanceof SoupProposition) ? new TransferableSoupClaim(new SoupClaim((SoupProposition)v)) : null;
			}
		});
		_userList.addMouseListener(new PopupListener(USER_CLAIMS_POPUP, _userList));
		_soupList.addMouseListener(new PopupListener(PUBLISHED_CLAIMS_POPUP, _soupList));

		JPanel lists = new JPanel(new GridLayout(2, 1, 4, 4));
		lists.add(titled(_i18n.getString("myClaims"), _userList));
		lists.add(titled(_i18n.getString("soupClaims"), _soupList));
		add(lists, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		buttons.add(button("publish", new ActionListener() {
			public void actionPerformed(ActionEvent e) { publishSelectedUserClaims(); }
		}));
		buttons.add(button("refresh", new ActionListener() {
			public void actionPerformed(ActionEvent e) { refreshSoupClaims(); }
		}));
		// The label starts as disconnect; the connectionChanged call at the end of the constructor
		// replaces it with the label for the real state.
		_onOff = button("disconnect", new ActionListener() {
			public void actionPerformed(ActionEvent e) { handleOnOffAction(); }
		});
		buttons.add(_onOff);
		add(buttons, BorderLayout.SOUTH);

		// Registering before the first reads lets later handler changes reach this panel; the
		// three calls that follow fill the label and both lists from the current state.
		_handler.registerSoupClientDisplay(this);
		connectionChanged(_handler.getSoupClient().isConnectedToSoup());
		userSoupClaimsChanged();
		publishedSoupClaimsChanged();
	}

	private JPanel titled(String title, JList list)
	{
		JPanel p = new JPanel(new BorderLayout());
		JLabel l = new JLabel(title);
		l.setFont(SoupUtils.BOLD_LARGE_FONT);
		p.add(l, BorderLayout.NORTH);
		p.add(new JScrollPane(list), BorderLayout.CENTER);
		return p;
	}

	private JButton button(String key, ActionListener al)
	{
		JButton b = new JButton(_i18n.getString(key));
		b.setFont(SoupUtils.SMALL_FONT);
		b.addActionListener(al);
		return b;
	}

	/** Opens the Core popup of a list on a right-click. */
	private class PopupListener extends MouseAdapter
	{
		PopupListener(String type, JList list)
		{
			_type = type;
			_list = list;
		}

		public void mousePressed(MouseEvent e) { maybe(e); }
		public void mouseReleased(MouseEvent e) { maybe(e); }

		/**
		 * Both press and release call this, because platforms differ in which of the two is the
		 * popup trigger. Right-clicking an unselected row selects just that row, so popup actions
		 * use the row under the mouse; right-clicking an already selected row keeps a multiple
		 * selection.
		 */
		private void maybe(MouseEvent e)
		{
			if (!e.isPopupTrigger())
				return;
			int i = _list.locationToIndex(e.getPoint());
			if (i >= 0 && !_list.isSelectedIndex(i))
				_list.setSelectedIndex(i);
			// Set before the popup is built, so items given this panel as context can call
			// getPopupSource to learn which list they act on.
			_popupSource = _list;
			try
			{
				// If createPopup returns null, nothing is shown. Any exception is printed and
				// swallowed, so a broken popup does not break mouse handling.
				JPopupMenu m = _core.createPopup(_cmapWnd, null, _type, SoupClientPanel.this);
				if (m != null)
					m.show(_list, e.getX(), e.getY());
			}
			catch (Exception x)
			{
				x.printStackTrace();
			}
		}

		private final String _type;
		private final JList _list;
	}

	/*********************************************
	 *      actions (buttons and popup items)    *
	 *********************************************/

	public void publishSelectedUserClaims()
	{
		// Already-published selections are skipped, and if none remain the handler is not called.
		// Example: selecting A (published) and B sends only B.
		Object[] sel = _userList.getSelectedValues();
		Vector props = new Vector();
		for (int i = 0; i < sel.length; i++)
			if (!_handler.getSoupClient().isPublished((SoupProposition)sel[i]))
				props.add(sel[i]);
		if (props.isEmpty())
			return;
		try
		{
			// The handler returns the claims the soup refused; each refused claim is listed on its
			// own line under the claimsRefused text.
			Vector refused = _handler.publishClaims(props);
			if (!refused.isEmpty())
			{
				StringBuffer sb = new StringBuffer(_i18n.getString("claimsRefused"));
				for (int i = 0; i < refused.size(); i++)
					sb.append('\n').append(refused.elementAt(i));
				message(sb.toString());
			}
		}
		catch (GenericXcp x)
		{
			message(_i18n.getString("serviceError") + " " + x.getMessage());
		}
	}

	public void unpublishSelectedUserClaim()
	{
		Object v = _userList.getSelectedValue();
		// Does nothing unless the selected row is a claim this map has published. With several
		// rows selected, getSelectedValue gives the lowest-index one.
		if (!(v instanceof SoupProposition) || !_handler.getSoupClient().isPublished((SoupProposition)v))
			return;
		try
		{
			_handler.unpublishClaim((SoupProposition)v);
		}
		catch (GenericXcp x)
		{
			message(_i18n.getString("serviceError") + " " + x.getMessage());
		}
	}

	public void deleteSelectedUserClaim()
	{
		// With several rows selected, only the lowest-index row is deleted.
		Object v = _userList.getSelectedValue();
		if (!(v instanceof SoupProposition))
			return;
		try
		{
			_handler.deleteUserClaim((SoupProposition)v);
		}
		catch (GenericXcp x)
		{
			message(_i18n.getString("serviceError") + " " + x.getMessage());
		}
	}

	public void viewClaimOwnersOfSelectedSoupClaim()
	{
		PublishedSoupClaim psc = selectedSoupClaim();
		if (psc == null)
			return;
		// The message is the proposition followed by one publisher per line; a claim published
		// from two maps gives three lines.
		StringBuffer sb = new StringBuffer(String.valueOf(psc.getProposition()));
		Vector pubs = psc.getClaimPublishers();
		for (int i = 0; i < pubs.size(); i++)
			sb.append('\n').append(((PublishedSoupClaimPublisherInfo)pubs.elementAt(i)).getSoupUserPublicInfo());
		CoreOptionPane.showMessage(_cmapWnd, _i18n.getString("claimOwners"), sb.toString(), CoreOptionPane.INFORMATION_MESSAGE);
	}

	/** Opens the discussion thread of the selected soup claim, creating it when it has none. */
	public void addDTtoSelectedSoupClaim()
	{
		PublishedSoupClaim psc = selectedSoupClaim();
		if (psc == null)
			return;
		// displayDiscussionThread gets false for a thread the claim already has, and true for one
		// created just below.
		if (psc.hasDTInfo())
		{
			SoupUtils.displayDiscussionThread(psc.getDTInfo(), _handler.getModule(), _core, false);
			return;
		}
		try
		{
			SoupDTInfo dt = SoupUtils.createNewDiscussionThread(psc.getProposition().toString(),
				_handler.getSoupClient().getSoupLocationInfo(), _handler.getModule(), _core);
			// Stores the new thread on the claim object held in the client's SoupInfo, which also
			// clears its temporary flag. If creation throws, nothing is stored.
			psc.setDTInfo(dt);
			SoupUtils.displayDiscussionThread(dt, _handler.getModule(), _core, true);
		}
		catch (GenericXcp x)
		{
			message(_i18n.getString("serviceError") + " " + x.getMessage());
		}
	}

	public void refreshSoupClaims()
	{
		// History polling is restarted only while connected. The soup list is rebuilt in either
		// case from whatever SoupInfo the client holds now.
		if (_handler.getSoupClient().isConnectedToSoup())
			_handler.startGetSoupModificationHistoryTimer(_handler.getHistoryPeriod());
		publishedSoupClaimsChanged();
	}

	/** Connects a disconnected map, disconnects a connected one. */
	public void handleOnOffAction()
	{
		// disconnectFromSoup is passed true; connectToSoup is passed the handler's history period.
		if (_handler.getSoupClient().isConnectedToSoup())
			_handler.disconnectFromSoup(true);
		else
			_handler.connectToSoup(_handler.getHistoryPeriod());
	}

	/**
	 * Looks up the soup's claim by the selected proposition's canonical form. Returns null when
	 * nothing is selected, when there is no SoupInfo, or when the soup no longer holds that claim.
	 */
	private PublishedSoupClaim selectedSoupClaim()
	{
		Object v = _soupList.getSelectedValue();
		SoupInfo info = _handler.getSoupClient().getSoupInfo();
		return (v instanceof SoupProposition && info != null) ? info.getPublishedSoupClaim((SoupProposition)v) : null;
	}

	/** @return the list the last popup was opened on */
	public JList getPopupSource()
	{
		return _popupSource;
	}

	private void message(String text)
	{
		CoreOptionPane.showMessage(_cmapWnd, _i18n.getString("title"), text, CoreOptionPane.INFORMATION_MESSAGE);
	}

	/*********************************************
	 *              SoupClientDisplay            *
	 *********************************************/

	public void userSoupClaimsChanged()
	{
		// The vector is fetched and sorted on the calling thread; only the model refill is
		// deferred to the event thread.
		final Vector claims = _handler.getUserSoupClaims();
		sort(claims);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_userModel.clear();
				for (int i = 0; i < claims.size(); i++)
					_userModel.addElement(claims.elementAt(i));
			}
		});
	}

	public void publishedSoupClaimsChanged()
	{
		// Reads the propositions from the copy of the claim table that getPublishedSoupClaims
		// returns. With no SoupInfo the vector stays empty, so the soup list is cleared.
		SoupInfo info = _handler.getSoupClient().getSoupInfo();
		final Vector claims = new Vector();
		if (info != null)
			for (Enumeration e = info.getPublishedSoupClaims().elements(); e.hasMoreElements();)
				claims.add(((PublishedSoupClaim)e.nextElement()).getProposition());
		sort(claims);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_soupModel.clear();
				for (int i = 0; i < claims.size(); i++)
					_soupModel.addElement(claims.elementAt(i));
			}
		});
	}

	public void connectionChanged(final boolean connected)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Shows the action the button will perform: connect while disconnected, disconnect
				// while connected.
				_onOff.setText(_i18n.getString(connected ? "disconnect" : "connect"));
			}
		});
	}

	private static void sort(Vector v)
	{
		// Orders by text ignoring case, e.g. "apple", "Banana", "cherry". String.valueOf makes a
		// null element sort as the text "null".
		Collections.sort(v, new Comparator() {
			public int compare(Object a, Object b) {
				return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
			}
		});
	}

	private final Core _core;
	private final CMapWnd _cmapWnd;
	private final SoupClientHandler _handler;
	private final I18N _i18n;
	/**
	 * Both models are changed only inside invokeLater runs, so their contents change on the event
	 * thread.
	 */
	private final DefaultListModel _userModel = new DefaultListModel();
	private final DefaultListModel _soupModel = new DefaultListModel();
	private final JList _userList;
	private final JList _soupList;
	private final JButton _onOff;
	/**
	 * Null until the first popup opens; PopupListener writes it on the event thread.
	 */
	private JList _popupSource;
}
