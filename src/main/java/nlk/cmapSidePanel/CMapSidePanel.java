package nlk.cmapSidePanel;

import core.base.Module;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import nlk.cmap.CMapWnd;
import nlk.event.cmapSidePanel.CMapSidePanelButtonActivatedEvt;
import nlk.exception.DuplicateElementXcp;

/**
 * The side panel of a concept map window: a column of side buttons, one for each view that a
 * module adds (addSidePanelButton), and the view shown beside the map. Clicking a button shows
 * its view (expanding the panel); clicking the button of the view shown collapses the panel to
 * the button column.
 */
public class CMapSidePanel extends JPanel
{
	/**
	 * @param ownerWnd the window whose map the panel sits beside
	 * @param ownerMod the module that made the panel
	 */
	public CMapSidePanel(CMapWnd ownerWnd, Module ownerMod)
	{
		super(new BorderLayout());
		_ownerWnd = ownerWnd;
		_ownerMod = ownerMod;

		_buttonPanel = new JPanel();
		_buttonPanel.setLayout(new BoxLayout(_buttonPanel, BoxLayout.Y_AXIS));
		// The blank card lets setCurrentView show something for a type that has no button.
		_componentPanel = new JPanel(_cardLayout);
		_componentPanel.add(EMPTY_VIEW, new JPanel());
		// The panel starts collapsed, with only the button column showing.
		_componentPanel.setVisible(false);

		add(_buttonPanel, BorderLayout.WEST);
		add(_componentPanel, BorderLayout.CENTER);
		// Keeps the button column visible however far the divider is dragged.
		setMinimumSize(new Dimension(BUTTON_COLUMN_WIDTH, 10));
	}

	public CMapWnd getOwnerWnd()
	{
		return _ownerWnd;
	}

	/**
	 * Adds a side button and its view.
	 *
	 * @param order where the button goes among the others (lower first)
	 * @throws DuplicateElementXcp when the panel has a button of that type already
	 */
	public CMapSidePanelButton addSidePanelButton(ImageIcon normalIcon, ImageIcon rolloverIcon,
		ImageIcon pressedIcon, String tipText, String type, Component component, Module ownerMod,
		int order) throws DuplicateElementXcp
	{
		// Types are unique within the panel; they also name the cards of _componentPanel.
		if (getSidePanelButton(type) != null)
			throw new DuplicateElementXcp("A side panel button of type " + type + " exists already");
		CMapSidePanelButton btn = new CMapSidePanelButton(this, normalIcon, rolloverIcon, pressedIcon,
			tipText, type, component, ownerMod, order);
		int i = 0;
		// With <=, a button goes after those of equal order, so equal orders keep the order in
		// which they were added.
		while (i < _vButtons.size() && ((CMapSidePanelButton)_vButtons.elementAt(i)).getSideButtonOrder() <= order)
			i++;
		_vButtons.insertElementAt(btn, i);
		layoutButtons();
		return btn;
	}

	/**
	 * Removes the button of that type and its view; the panel collapses if the view was shown.
	 */
	public void removeSidePanelButton(String type)
	{
		CMapSidePanelButton btn = getSidePanelButton(type);
		if (btn == null)
			return;
		// Collapses before removing, so the view being removed is not left showing and the divider
		// goes back.
		if (type.equals(_currentActive))
			collapsePanels(true);
		_vButtons.removeElement(btn);
		_componentPanel.remove(btn._mainPanel);
		layoutButtons();
	}

	/**
	 * @return the button of that type, or null
	 */
	public CMapSidePanelButton getSidePanelButton(String type)
	{
		if (type == null)
			return null;
		for (int i = 0; i < _vButtons.size(); i++)
		{
			CMapSidePanelButton btn = (CMapSidePanelButton)_vButtons.elementAt(i);
			if (type.equals(btn.getSideButtonType()))
				return btn;
		}
		return null;
	}

	/**
	 * @return whether a view is shown beside the buttons
	 */
	public boolean isExpanded()
	{
		return _bExpanded;
	}

	/**
	 * Shows the view of the button of that type (the panel must be expanded for it to be seen).
	 */
	public void setCurrentView(String type)
	{
		// An unknown type shows the blank card and leaves _currentActive and the button states as
		// they were.
		if (type == null || getSidePanelButton(type) == null)
		{
			_cardLayout.show(_componentPanel, EMPTY_VIEW);
			return;
		}
		_cardLayout.show(_componentPanel, type);
		for (int i = 0; i < _vButtons.size(); i++)
		{
			CMapSidePanelButton btn = (CMapSidePanelButton)_vButtons.elementAt(i);
			// A button is marked displayed only while the panel is expanded.
			btn.setIsDisplayed(_bExpanded && type.equals(btn.getSideButtonType()));
		}
		_currentActive = type;
	}

	/**
	 * Hides the view so only the button column shows.
	 *
	 * @param bResetDivider whether to move the split pane's divider back to the map's edge
	 */
	public void collapsePanels(boolean bResetDivider)
	{
		if (!_bExpanded)
			return;
		_bExpanded = false;
		// The width is remembered so the next expand reopens at it, but never narrower than 260.
		_iExpandedWidth = getWidth();
		_componentPanel.setVisible(false);
		for (int i = 0; i < _vButtons.size(); i++)
			((CMapSidePanelButton)_vButtons.elementAt(i)).setIsDisplayed(false);
		if (bResetDivider)
			placeDivider(BUTTON_COLUMN_WIDTH);
		revalidate();
		repaint();
	}

	/**
	 * Shows the view of the button of that type and tells the modules its button was activated.
	 */
	public void expandPanels(String type)
	{
		_bExpanded = true;
		_componentPanel.setVisible(true);
		setCurrentView(type);
		// Collapsed at 320 wide, the panel reopens 320 wide; collapsed at 200, it reopens 260
		// wide.
		placeDivider(Math.max(_iExpandedWidth, DEFAULT_EXPANDED_WIDTH));
		revalidate();
		repaint();
		CMapSidePanelButton btn = getSidePanelButton(type);
		if (btn != null && _ownerWnd != null && _ownerWnd.getCoreRef() != null)
		{
			try
			{
				// The event is posted after the panel is laid out; a failure is only printed and
				// does not undo the expansion.
				_ownerWnd.getCoreRef().postModuleEvt(new CMapSidePanelButtonActivatedEvt(_ownerMod, _ownerWnd, this, btn));
			}
			catch (Exception e) { e.printStackTrace(); }
		}
	}

	/**
	 * A side button was clicked: its view is shown, or the panel collapses when that view was
	 * already showing.
	 */
	public void sideButtonMouseClicked(String type)
	{
		// Clicking another button while expanded switches the view and the panel stays expanded.
		if (_bExpanded && type != null && type.equals(_currentActive))
			collapsePanels(true);
		else
			expandPanels(type);
	}

	/**
	 * The pointer entered (true) or left (false) a side button; the button shows its rollover
	 * icon meanwhile.
	 */
	public void sideButtonMouseChanged(boolean bEntered, String type)
	{
		CMapSidePanelButton btn = getSidePanelButton(type);
		if (btn == null)
			return;
		// The button of the view shown keeps its pressed icon, whether or not the pointer is on
		// it.
		boolean bShown = _bExpanded && type.equals(_currentActive);
		ImageIcon icon;
		if (bShown)
			icon = btn.getSideButtonPressedIcon();
		else if (bEntered)
			icon = btn.getSideButtonRolloverIcon();
		else
			icon = btn.getSideButtonNormalIcon();
		btn._iconLabel.setIcon(icon);
	}

	/**
	 * Puts the buttons in their order in the button column.
	 */
	protected void layoutButtons()
	{
		_buttonPanel.removeAll();
		for (int i = 0; i < _vButtons.size(); i++)
			_buttonPanel.add((Component)_vButtons.elementAt(i));
		// The glue keeps the buttons at the top of the column.
		_buttonPanel.add(Box.createVerticalGlue());
		_buttonPanel.revalidate();
		_buttonPanel.repaint();
	}

	/**
	 * Moves the divider of the window's split pane so that this panel is iWidth wide.
	 */
	protected void placeDivider(int iWidth)
	{
		if (_ownerWnd == null)
			return;
		JSplitPane sp = _ownerWnd.getSplitPane();
		// Before the split pane is laid out its width is 0, and the divider is left where it is.
		if (sp == null || sp.getWidth() <= 0)
			return;
		// For a 1000-wide split pane with divider size d, showing 260 puts the divider at 1000 - d
		// - 260.
		int loc = sp.getWidth() - sp.getDividerSize() - iWidth;
		sp.setDividerLocation(Math.max(0, loc));
	}

	/** Type name of the blank view shown when no button is chosen. */
	protected static final String EMPTY_VIEW = "__empty__";
	public static final int BUTTON_COLUMN_WIDTH = 28;
	public static final int DEFAULT_EXPANDED_WIDTH = 260;

	/** Holds the views, one card for each button type. */
	public JPanel _componentPanel;
	/** The type of the view last shown. */
	public String _currentActive = null;

	protected CardLayout _cardLayout = new CardLayout();
	protected JPanel _buttonPanel;
	protected Vector _vButtons = new Vector();
	protected boolean _bExpanded = false;
	protected int _iExpandedWidth = DEFAULT_EXPANDED_WIDTH;
	protected CMapWnd _ownerWnd;
	protected Module _ownerMod;
}
