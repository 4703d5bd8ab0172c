package nlk.searchView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import core.util.I18N;

/**
 * <p>The controls of a SearchPanel: the text to search for, where to search (a range of
 * the search bounds: My Cmaps, My Places, All Places, the Web), which kind of resources,
 * and the button that starts (or, while a search runs, stops) the search. The listeners
 * get an action when the button is pressed or Enter is typed in the text.</p>
 */
public class SearchControlsPanel extends JPanel
{
	/** Keys of the labels of the search bounds, by bound (SearchPanel.ST_*). */
	public static final String[] BOUND_KEYS = { "Search_MyCmaps", "Search_MyPlaces", "Search_AllPlaces", "Search_Web" };
	/** Keys of the labels of the kinds of resources, by kind (SearchPanel.RT_*). */
	public static final String[] TYPE_KEYS = { "Type_Any", "Type_Cmap", "Type_ClipArt", "Type_Image",
		"Type_Text", "Type_Movie", "Type_Audio" };

	/**
	 * @param i18n the search view's strings
	 * @param minSearch first search bound offered
	 * @param maxSearch last search bound offered
	 * @param mode the mode of the panel (1 and 3: a tab of the Views window, 2: a side panel)
	 */
	public SearchControlsPanel(I18N i18n, int minSearch, int maxSearch, int mode)
	{
		_i18N = i18n;
		// Clamped to the valid bounds 0..3. For example, -1 gives 0 and 7 gives 3.
		_minSearch = Math.max(0, Math.min(minSearch, BOUND_KEYS.length - 1));
		// Never below _minSearch, so the box offers at least one bound. For example, (2, 1) offers
		// only "All Places".
		int max = Math.max(_minSearch, Math.min(maxSearch, BOUND_KEYS.length - 1));
		_mode = mode;
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		setLayout(new BorderLayout(4, 4));

		_queryField = new JTextField(20);
		_queryField.addActionListener(new ActionListener() {
			// Enter in the text and the button send the same action.
			public void actionPerformed(ActionEvent e) { fire(); }
		});
		_searchButton = new JButton(text("Search_Button", "Search"));
		_searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { fire(); }
		});
		JPanel top = new JPanel(new BorderLayout(4, 4));
		top.setOpaque(false);
		top.add(new JLabel(text("Search_Label", "Search for:")), BorderLayout.WEST);
		top.add(_queryField, BorderLayout.CENTER);
		top.add(_searchButton, BorderLayout.EAST);

		Vector bounds = new Vector();
		for (int i = _minSearch; i <= max; i++)
			bounds.addElement(text(BOUND_KEYS[i], BOUND_KEYS[i]));
		_boundsBox = new JComboBox(bounds);
		Vector types = new Vector();
		for (int i = 0; i < TYPE_KEYS.length; i++)
			types.addElement(text(TYPE_KEYS[i], TYPE_KEYS[i]));
		_typeBox = new JComboBox(types);
		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		bottom.setOpaque(false);
		bottom.add(new JLabel(text("Search_In", "in")));
		bottom.add(_boundsBox);
		bottom.add(new JLabel(text("Search_Type", "of type")));
		bottom.add(_typeBox);
		// A space rather than "" keeps the label's height, so the row doesn't jump when the status
		// text appears.
		_statusLabel = new JLabel(" ");
		bottom.add(_statusLabel);

		add(top, BorderLayout.NORTH);
		add(bottom, BorderLayout.CENTER);
	}

	private String text(String key, String def)
	{
		// Falls back to the default text when there are no strings, the key gives null, or the
		// lookup throws a RuntimeException.
		if (_i18N == null)
			return def;
		try {
			String s = _i18N.getString(key);
			return (s == null) ? def : s;
		}
		catch (RuntimeException re) {
			return def;
		}
	}

	private void fire()
	{
		// The command is "Search" even when the button reads Stop. Listeners must check
		// isSearching to tell the two apart.
		ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Search");
		// The loop runs over a copy, so a listener may add or remove listeners while being called.
		Object[] ls = _listeners.toArray();
		for (int i = 0; i < ls.length; i++)
			((ActionListener)ls[i]).actionPerformed(ae);
	}

	public void addActionListener(ActionListener l)
	{
		// A listener added twice is kept once and gets each action once.
		if (!_listeners.contains(l))
			_listeners.addElement(l);
	}

	public void removeActionListener(ActionListener l)
	{
		_listeners.removeElement(l);
	}

	/** The text to search for. */
	public String getQuery() { return _queryField.getText(); }

	public void setQuery(String q) { _queryField.setText(q); }

	/** Where to search: one of SearchPanel's ST_* bounds. */
	public int getSearchBounds()
	{
		// With nothing selected (index -1), the first offered bound is returned.
		return _minSearch + Math.max(0, _boundsBox.getSelectedIndex());
	}

	public void setSearchBounds(int bound)
	{
		// A bound outside the offered range is ignored. For example, with _minSearch 1, bound 0
		// gives i = -1 and leaves the selection unchanged.
		int i = bound - _minSearch;
		if (i >= 0 && i < _boundsBox.getItemCount())
			_boundsBox.setSelectedIndex(i);
	}

	/** Which kind of resources to search for: one of SearchPanel's RT_* kinds. */
	public int getSearchType()
	{
		// The box index is the kind itself, since every kind is offered from 0. Nothing selected
		// counts as 0.
		return Math.max(0, _typeBox.getSelectedIndex());
	}

	public void setSearchType(int type)
	{
		if (type >= 0 && type < _typeBox.getItemCount())
			_typeBox.setSelectedIndex(type);
	}

	/**
	 * Shows whether a search is running: the button then stops it, and the bounds and kind
	 * cannot be changed.
	 */
	public void setSearchStatus(final boolean searching)
	{
		Runnable r = new Runnable() {
			public void run() {
				_searching = searching;
				_searchButton.setText(searching ? text("Stop_Button", "Stop") : text("Search_Button", "Search"));
				_boundsBox.setEnabled(!searching);
				_typeBox.setEnabled(!searching);
				_statusLabel.setText(searching ? text("Searching", "Searching...") : " ");
			}
		};
		// Swing state changes only on the event thread. From another thread they are applied
		// later, so isSearching may still return the old value just after the call.
		if (javax.swing.SwingUtilities.isEventDispatchThread())
			r.run();
		else
			javax.swing.SwingUtilities.invokeLater(r);
	}

	public boolean isSearching() { return _searching; }

	protected I18N _i18N;
	protected int _minSearch;
	protected int _mode;
	protected JTextField _queryField;
	protected JButton _searchButton;
	protected JComboBox _boundsBox;
	protected JComboBox _typeBox;
	protected JLabel _statusLabel;
	/**
	 * Written only on the event thread, by setSearchStatus.
	 */
	protected boolean _searching = false;
	protected Vector _listeners = new Vector();
}
