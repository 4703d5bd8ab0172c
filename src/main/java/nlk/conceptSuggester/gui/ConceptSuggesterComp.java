/*
 * Shows one window's concept suggestions as a single-selection list inside the panel built by the
 * base class, with a hidden tip label above it. The base class calls the add, remove and set
 * methods here to keep the list model in step with its suggestions, and the list's renderer, mouse
 * listener and drag recognizer all read each Suggestion straight from that model. Clicking a row
 * marks it read and passes the click to the suggestion; dragging a row offers it as a
 * TransferableSuggestion for a copy drop.
 */
package nlk.conceptSuggester.gui;

import core.base.Module;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import nlk.suggestions.GenericSuggestionsPanelComponent;
import nlk.suggestions.Suggestion;
import nlk.suggestions.SuggestionsPanel;
import nlk.suggestions.TransferableSuggestion;

/**
 * The concept suggestions part of a map window's suggestions panel: the suggested concepts in a
 * list, which can be dragged onto the map (ConceptSuggesterMod adds them there), with a tip line
 * that tells how to use them while there are suggestions.
 */
public class ConceptSuggesterComp extends GenericSuggestionsPanelComponent
{
	/**
	 * Has no initializer, and that matters: it is set in createSuggestionsScrollPane while the
	 * super constructor runs, and a field initializer would run after that call and reset it.
	 */
	protected JList _list;
	protected JLabel _tip;

	public ConceptSuggesterComp(Module ownerMod, String title, String type, SuggestionsPanel sugg,
		ImageIcon unreadIcon, ImageIcon readIcon, int order)
	{
		super(ownerMod, title, type, sugg, unreadIcon, readIcon, order);
		_tip = new JLabel(new core.util.I18N("nlk.conceptSuggester.encodings.ConceptSuggesterMod").getString("ConcSugg_Tip"));
		_tip.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		// Hidden until showTipPanel is called, and placed in the NORTH of the main panel so it
		// sits above the list.
		_tip.setVisible(false);
		_mainPanel.add(_tip, BorderLayout.NORTH);
	}

	/** Builds the list (called by the base class while it is constructed). */
	protected JScrollPane createSuggestionsScrollPane()
	{
		_listModel = new DefaultListModel();
		_list = new JList(_listModel);
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
				Suggestion s = (Suggestion) value;
				// The superclass is handed the suggestion's text rather than the Suggestion
				// itself, so the row shows that text; the icon then follows the unread state, and
				// with a null icon the row keeps none.
				super.getListCellRendererComponent(list, s.getSuggestionText(), index, isSelected, cellHasFocus);
				ImageIcon icon = s.isSuggestionUnread() ? _unreadIcon : _readIcon;
				if (icon != null)
					setIcon(icon);
				return this;
			}
		});
		_list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int i = _list.locationToIndex(e.getPoint());
				// locationToIndex gives the nearest row even for a click in the empty space below
				// the last one, so the click only counts when it lies inside that row's bounds.
				if (i < 0 || !_list.getCellBounds(i, i).contains(e.getPoint()))
					return;
				Suggestion s = (Suggestion) _listModel.getElementAt(i);
				s.setSuggestionUnreadState(false);
				s.handleClickOnSuggestion(e);
			}
		});
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(_list,
			DnDConstants.ACTION_COPY, new DragGestureListener() {
				public void dragGestureRecognized(DragGestureEvent dge) {
					int i = _list.locationToIndex(dge.getDragOrigin());
					// An index of -1 means the list is empty; the drag is also refused while the
					// whole component, or the one suggestion, is not drag-and-droppable.
					if (i < 0 || !_dragAndDroppable)
						return;
					Suggestion s = (Suggestion) _listModel.getElementAt(i);
					if (!s.isSuggestionDragAndDroppable())
						return;
					dge.startDrag(DragSource.DefaultCopyDrop, new TransferableSuggestion(s));
				}
			});
		return new JScrollPane(_list);
	}

	public Suggestion[] getSuggestionsAndTheirPosition()
	{
		Suggestion[] a = new Suggestion[_listModel.size()];
		_listModel.copyInto(a);
		return a;
	}

	protected void addSuggestionToComponent(Suggestion suggestion)
	{
		_listModel.addElement(suggestion);
	}

	protected void addSuggestionToComponent(Suggestion suggestion, int position)
	{
		// An out-of-range position appends: with 3 rows, a position of 7 or -1 becomes 3.
		if (position < 0 || position > _listModel.size())
			position = _listModel.size();
		_listModel.add(position, suggestion);
	}

	protected void addVectorOfSuggestionsToComponent(Vector vect)
	{
		for (int i = 0; i < vect.size(); i++)
			_listModel.addElement(vect.elementAt(i));
	}

	protected void removeSuggestionFromComponent(Suggestion suggestion)
	{
		_listModel.removeElement(suggestion);
	}

	protected void removeVectorOfSuggestionsFromComponent(Vector vect)
	{
		for (int i = 0; i < vect.size(); i++)
			_listModel.removeElement(vect.elementAt(i));
	}

	protected void setVectorOfSuggestionsToComponent(Vector vect)
	{
		_listModel.removeAllElements();
		addVectorOfSuggestionsToComponent(vect);
	}

	protected void deselectAllSuggestions()
	{
		_list.clearSelection();
	}

	protected void updateSuggestionsScrollPaneView()
	{
		_list.repaint();
	}

	/** Shows the tip on how to use the suggestions. */
	public void showTipPanel()
	{
		_tip.setVisible(true);
		revalidate();
	}

	public void hideTipPanel()
	{
		_tip.setVisible(false);
		revalidate();
	}
}
