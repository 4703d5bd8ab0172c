package nlk.suggestions;

import core.base.Module;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nlk.base.ObjectId;
import nlk.event.suggestions.SuggestionAddedEvt;
import nlk.event.suggestions.SuggestionRemovedEvt;
import nlk.event.suggestions.SuggestionVectorAddedEvt;
import nlk.event.suggestions.SuggestionVectorRemovedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentInfoReqEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentMaximizedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentMinimizedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentOnOffEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentRefreshEvt;

/**
 * <li>This class is the top of the generic structure necessary for creating
 * components that display suggestions in the SuggestionsPanel. To create a
 * component that can be displayed by the SuggestionsPanel, a class
 * extending this one (directly or indirectly) needs to be
 * instantiated and added to the list of components of an existing
 * SuggestionsPanel (by calling addSuggestionsPanelComponent(), of SuggestionsPanel).
 *
 * @see Suggestion
 * @see SuggestionsPanel
 */

public abstract class GenericSuggestionsPanelComponent extends JPanel {

	// ****************
	// *   INSTANCE   *
	// *   METHODS    *
	// ****************

	/**
	 * This is the main constructor of the class. To create a component
	 * that can be displayed by the SuggestionsPanel, a class extending
	 * this one (directly or indirectly) needs to be instantiated and
	 * added to the list of existing components of an existing
	 * SuggestionsPanel (by calling addSuggestionsPanelComponent(),
	 * of SuggestionsPanel).
	 *
	 * @param ownerMod module that created this component.
	 * @param title title of this component.
	 * @param type type of this component.
	 * @param sugg parent SuggestionsPanel.
	 * @param unreadIcon default icon used for unread suggestions.
	 * @param readIcon default icon used for read suggestions.
	 * @param order the order of the component in the SuggestionsPanel.
	 * @see core.base.Module
	 */
	public GenericSuggestionsPanelComponent(Module ownerMod, String title,
											String type, SuggestionsPanel sugg,
											ImageIcon unreadIcon, ImageIcon readIcon,
											int order) {
		// The icons and order are not checked, so null default icons are accepted. A null sugg
		// fails with the message "parent".
		if (ownerMod == null) {
			throw new NullPointerException("ownerMod");
		}
		if (title == null) {
			throw new NullPointerException("title");
		}
		if (type == null) {
			throw new NullPointerException("type");
		}
		if (sugg == null) {
			throw new NullPointerException("parent");
		}

		_ownerMod = ownerMod;
		_type = type;
		_title = title;
		_order = order;
		_parentSuggestionsPanel = sugg;
		_readIcon = readIcon;
		_unreadIcon = unreadIcon;

		// initComponents calls the abstract createSuggestionsScrollPane and the overridable init
		// methods while this constructor is still running. At that point no subclass field
		// initializer or constructor body has run, so implementations must not depend on subclass
		// fields. Fields declared in this class, such as _borderColor and _suggestions, are
		// already set because their initializers run before this body.
		initComponents();
	}

	// *********************
	// *   ABSTRACT      *
	// *   INSTANCE      *
	// *   METHODS       *
	// *********************

	/**
	 * Method is meant to return the suggestions and their position that are
	 * being displayed in this component.
	 *
	 * @return array of Suggestions and their positions in the component.
	 */
	public abstract Suggestion[] getSuggestionsAndTheirPosition();

	/**
	 * Method is meant to be implemented by classes extending this one, and
	 * it is responsible for creating the scrollable pane where suggestions
	 * will be displayed in the component.
	 *
	 * @return a scrollable pane for the centre of the component.
	 */
	protected abstract JScrollPane createSuggestionsScrollPane();

	/**
	 * Method is meant to be implemented by classes extending this one, and
	 * it is responsible for adding a suggestion to the end of the list
	 * that is being displayed in the component.
	 *
	 * @param suggestion Suggestion to add to the display list.
	 */
	protected abstract void addSuggestionToComponent(Suggestion suggestion);

	/**
	 * Method is meant to be implemented by classes extending this one, and
	 * it implements a way to add a suggestion to the position(index as
	 * position) that is being displayed in the component.
	 *
	 * @param suggestion
	 * @param position
	 */
	protected abstract void addSuggestionToComponent(Suggestion suggestion, int position);

	/**
	 * Implementations add every element of vect, each a Suggestion, to the display.
	 * addVectorOfSuggestionsToList calls this before updating the table.
	 */
	protected abstract void addVectorOfSuggestionsToComponent(Vector vect);

	/**
	 * Method is meant to be implemented by classes extending this one, and
	 * it implements a way to remove a suggestion from the display list.
	 *
	 * @param suggestion Suggestion to be removed from display list.
	 */
	protected abstract void removeSuggestionFromComponent(Suggestion suggestion);

	/**
	 * This is called by removeVectorOfSuggestionsFromList, and by removeAllSuggestionsFromList
	 * with every suggestion currently in the table.
	 */
	protected abstract void removeVectorOfSuggestionsFromComponent(Vector vect);

	/**
	 * Implementations replace the whole displayed list with the contents of vect.
	 * setSuggestionsList calls this before rebuilding the table.
	 */
	protected abstract void setVectorOfSuggestionsToComponent(Vector vect);

	protected abstract void deselectAllSuggestions();

	/**
	 * Method is meant to be implemented by classes extending this one, and
	 * its responsibility is to update the view of the scrollable pane
	 * used by the suggestion (this is necessary when the icon used by
	 * a suggestion is changed).
	 */
	protected abstract void updateSuggestionsScrollPaneView();

	// *****************
	// *   PUBLIC      *
	// *   INSTANCE    *
	// *   METHODS     *
	// *****************


	/**
	 * Use this method to add a suggestion and its properties to
	 * the list of suggestions being displayed by this component.
	 *
	 * @param key value used for hash table organization
	 * @param append suggestion content to append to list
	 * @param displayText a String to be displayed in the list for this suggestion
	 * @see Suggestion
	 */
	public void addSuggestionToList(String key, String append, String displayText) {
		addSuggestionAndPostEvt(new Suggestion(this, key, append, displayText), true, -1);
	}

	/**
	 * pos is passed straight through, so -1 here also appends. Every public add overload posts
	 * SuggestionAddedEvt.
	 */
	public void addSuggestionToList(String key, String append, String displayText, int pos) {
		addSuggestionAndPostEvt(new Suggestion(this, key, append, displayText), true, pos);
	}

	/**
	 * Use this method to add a suggestion and its properties to
	 * the list of suggestions being displayed by this component.
	 *
	 * @param key value used for hash table organization
	 * @param append suggestion content to append to list
	 * @param display suggestion content to display in list
	 * @param unreadIcon icon to be used (if any) when suggestion is unread
	 * @param readIcon icon to be used (if any) when suggestion is read
	 * @see Suggestion
	 */
	public void addSuggestionToList(String key, String append, String display,
									ImageIcon unreadIcon, ImageIcon readIcon) {
		addSuggestionAndPostEvt(new Suggestion(this, key, append, display, unreadIcon, readIcon), true, -1);
	}

	/**
	 * Use this method to add a suggestion and its properties to
	 * the list of suggestions being displayed by this component.
	 *
	 * @param key value used for hash table organization
	 * @param append suggestion content to append to list
	 * @param display suggestion content to display in list
	 * @param unreadIcon icon to be used (if any) when suggestion is unread
	 * @param readIcon icon to be used (if any) when suggestion is read
	 * @see Suggestion
	 */
	public void addSuggestionToList(String key, String append, String display,
									ImageIcon unreadIcon, ImageIcon readIcon, int pos) {
		addSuggestionAndPostEvt(new Suggestion(this, key, append, display, unreadIcon, readIcon), true, pos);
	}

	/**
	 * Use this method to add a suggestion and its properties to
	 * the list of suggestions being displayed by this component.
	 *
	 * @param sugg Suggestion to be added
	 * @see Suggestion
	 */
	public void addSuggestionToList(Suggestion sugg) {
		addSuggestionAndPostEvt(sugg, true, -1);
	}

	/**
	 * Use this method to add a suggestion and its properties to
	 * the list of suggestions being displayed by this component.
	 *
	 * @param sugg Suggestion to be added
	 * @see Suggestion
	 */
	public void addSuggestionToList(Suggestion sugg, int pos) {
		addSuggestionAndPostEvt(sugg, true, pos);
	}

	/**
	 * Use this method to add a vector of suggestions to the display
	 * list of this component.
	 *
	 * @param vectorOfSuggestions Suggestions to be added to the list.
	 */
	public void addVectorOfSuggestionsToList(Vector vectorOfSuggestions) {
		// The component is updated first, then the table. Then a single SuggestionVectorAddedEvt
		// covers the whole vector, rather than one event per suggestion. Every element must be a
		// Suggestion, or the cast below throws after the component has already taken the vector.
		addVectorOfSuggestionsToComponent(vectorOfSuggestions);

		for (Enumeration e = vectorOfSuggestions.elements(); e.hasMoreElements();) {
			Suggestion sugg = (Suggestion) e.nextElement();
			_suggestions.put(sugg.getSuggestionId(), sugg);
		}

		SuggestionVectorAddedEvt svae = new SuggestionVectorAddedEvt(
				_parentSuggestionsPanel.getSuggestionsModRef(),
				_parentSuggestionsPanel.getSuggestionsPanelCMapWnd(),
				vectorOfSuggestions);

		try {
			_parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().postModuleEvtToModule(_ownerMod, svae);
		} catch (Exception e) {
			System.out.println("GenericSuggestionsPanelComponent :: Exception while posting SuggestionVectorAddedEvt");
		}
	}

	/**
	 * This replaces the display and the table together. Unlike the add and remove methods, it
	 * posts no event to the owner module. Every element must be a Suggestion, or the cast below
	 * throws ClassCastException after the component has already been set.
	 */
	public void setSuggestionsList(Vector vectorOfSuggestions) {
		setVectorOfSuggestionsToComponent(vectorOfSuggestions);

		// Clearing before refilling drops ids from the previous list that are absent from the new
		// vector.
		_suggestions.clear();

		for (Enumeration e = vectorOfSuggestions.elements(); e.hasMoreElements();) {
			Suggestion sugg = (Suggestion) e.nextElement();
			_suggestions.put(sugg.getSuggestionId(), sugg);
		}
	}

	public void removeAllSuggestionsFromList() {
		// The suggestions are copied out before the table is cleared, so that both the component
		// and the removal event get the full set. Hashtable enumeration order is unspecified, so
		// this vector's order need not match the display order.
		Vector vector = new Vector();

		for (Enumeration e = _suggestions.elements(); e.hasMoreElements();) {
			vector.add((Suggestion) e.nextElement());
		}

		removeVectorOfSuggestionsFromComponent(vector);
		_suggestions.clear();

		SuggestionVectorRemovedEvt svre = new SuggestionVectorRemovedEvt(
				_parentSuggestionsPanel.getSuggestionsModRef(),
				_parentSuggestionsPanel.getSuggestionsPanelCMapWnd(),
				vector);

		try {
			_parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().postModuleEvtToModule(_ownerMod, svre);
		} catch (Exception e) {
			System.out.println("GenericSuggestionsPanelComponent :: Exception while posting SuggestionVectorRemovedEvt");
		}
	}

	/**
	 * Use this method to remove a suggestion and its properties from the
	 * list of suggestions being displayed by this component.
	 *
	 * @param sugg id of the Suggestion to be removed
	 * @see Suggestion
	 */
	public void removeSuggestionFromList(ObjectId sugg) {
		// The id must be present. An unknown id yields null here, which removeSuggestionAndPostEvt
		// hands to removeSuggestionFromComponent and then dereferences through getSuggestionId.
		removeSuggestionAndPostEvt((Suggestion) _suggestions.get(sugg), true);
	}

	/**
	 * Use this method to remove a suggestion and its properties from the
	 * list of suggestions being displayed by this component.
	 *
	 * @param sugg Suggestion to be removed
	 * @see Suggestion
	 */
	public void removeSuggestionFromList(Suggestion sugg) {
		removeSuggestionAndPostEvt(sugg, true);
	}

	/**
	 * This follows the same steps as addVectorOfSuggestionsToList: component first, table next,
	 * then one event for the whole vector. Ids not in the table are skipped without error.
	 */
	public void removeVectorOfSuggestionsFromList(Vector vect) {
		removeVectorOfSuggestionsFromComponent(vect);

		for (Enumeration e = vect.elements(); e.hasMoreElements();) {
			Suggestion sugg = (Suggestion) e.nextElement();
			_suggestions.remove(sugg.getSuggestionId());
		}

		SuggestionVectorRemovedEvt svre = new SuggestionVectorRemovedEvt(
				_parentSuggestionsPanel.getSuggestionsModRef(),
				_parentSuggestionsPanel.getSuggestionsPanelCMapWnd(),
				vect);

		try {
			_parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().postModuleEvtToModule(_ownerMod, svre);
		} catch (Exception e) {

			System.out.println("GenericSuggestionsPanelComponent :: Exception while posting SuggestionVectorRemovedEvt");
		}
	}

	/**
	 * Use this method to get the title of the current component.
	 *
	 * @return String holding the title of the component.
	 */
	public String getSuggestionsPanelComponentTitle() {
		return _title;
	}

	/**
	 * Use this method to get the type of the current component.
	 *
	 * @return String with the type of the component.
	 */
	public String getSuggestionsPanelComponentType() {
		return _type;
	}

	/**
	 * Use this method to get the order of the current component.
	 *
	 * @return integer with the order of the component.
	 */
	public int getSuggestionsPanelComponentOrder() {
		return _order;
	}

	/**
	 * Use this method to get the parent SuggestionsPanel that the
	 * current component belongs to.
	 *
	 * @return SuggestionsPanel to which this component belongs.
	 */
	public SuggestionsPanel getParentSuggestionsPanel() {
		return _parentSuggestionsPanel;
	}

	/**
	 * Use this method to find out if the component is being displayed
	 * in its maximal panel size.
	 *
	 * @return true if component is expanded or maximized, false otherwise.
	 */
	public boolean isSuggestionsPanelComponentExpanded() {
		return _isExpanded;
	}

	/**
	 * Use this method to see if the current component is On- i.e.- it processes
	 * suggestions that come in / or it will process suggestions that have
	 * been selected and are dropped on it (according to the component's
	 * drag and drop specification).
	 *
	 * @return true if component is ON, false otherwise.
	 */
	public boolean isSuggestionsPanelComponentOn() {
		return _isSuggestionsPanelComponentOn;
	}

	/**
	 * Use this method to put the component in the ON or OFF state.
	 *
	 * @param onOff set the component ON if true, put it in the OFF
	 * state otherwise.
	 */
	public void setSuggestionsPanelComponentOn(boolean onOff) {
		// Only a real change goes through. onOffAction always flips the flag, so calling it when
		// the state already matches would switch the component the wrong way.
		if (_isSuggestionsPanelComponentOn == onOff) return;

		onOffAction();
	}


	/**
	 * Use this method to retrieve the module that created this component.
	 *
	 * @return Module object
	 */
	public Module getSuggestionsPanelComponentOwnerModule() {
		return _ownerMod;
	}

	/**
	 * Use this method to retrieve the default icon used for unread suggestions.
	 *
	 * @return ImageIcon
	 */
	public ImageIcon getSuggestionsPanelComponentUnreadIcon() {
		return _unreadIcon;
	}

	/**
	 * Use this method to retrieve the default icon used for read suggestions.
	 *
	 * @return ImageIcon
	 */
	public ImageIcon getSuggestionsPanelComponentReadIcon() {
		return _readIcon;
	}

	/**
	 * Use this method to set the default icon used for unread suggestions.
	 *
	 * @param icon ImageIcon
	 */
	public void setSuggestionsPanelComponentUnreadIcon(ImageIcon icon) {
		// The icon may be null. The view is refreshed at once so suggestions already shown pick up
		// the new default.
		_unreadIcon = icon;
		updateSuggestionsScrollPaneView();
	}

	/**
	 * Use this method to set the default icon used for read suggestions.
	 *
	 * @param icon ImageIcon
	 */
	public void setSuggestionsPanelComponentReadIcon(ImageIcon icon) {
		_readIcon = icon;
		updateSuggestionsScrollPaneView();
	}

	/**
	 * Use this method to set the title of the current component.
	 *
	 * @param newTitle String encompassing the title to be set for
	 * this component.
	 */
	public void setSuggestionsPanelComponentTitle(String newTitle) {
		// The title is shown in the label, and null is rejected as in the constructor.
		if (newTitle == null) {
			throw new NullPointerException("newTitle");
		}

		_title = newTitle;
		_titleLabel.setText(_title);
	}

    /**
     * Use this method to specify that suggestions should be
     * displayed as unread when first added to this component.
     *
     * @param on True if added suggestions should be displayed as unread, false otherwise.
     */
    public void setDisplaysNewAsUnread(boolean on) {
        _displaysUnread = on;
    }

	/**
	 * Use this method to allow a component to have its suggestions
	 * moved via drag and drop to another component, and dropped.
	 *
	 * @param dad True if suggestions in this component are draggable, false otherwise.
	 */
	public void setSuggestionsDragAndDroppable(boolean dad) {
		_dragAndDroppable = dad;
	}

	/**
	 * Use this method to find out if suggestions in this component
	 * are displayed as unread.
	 *
	 * @return True if suggestions are displayed as unread, false otherwise.
	 */
	public boolean displaysUnreadSuggestions() {
		return _displaysUnread;
	}

	/**
	 * Returns a Hashtable with the suggestions being displayed in the component.
	 *
	 * @return Hashtable with displayed suggestions.
	 */
	public Hashtable getSuggestionsPanelComponentSuggestions() {
		// This is the live table, not a copy. Changes made through it bypass the component's
		// display and post no events.
		return _suggestions;
	}

	/**
	 * This method is used to stop the rotating Refresh Button icon.
	 */
	public void stopSwitchRefreshIconThread() {
		// This only clears the flag; the running thread notices on its next loop check.
		_runRefreshThread = false;
	}

	/**
	 * This method is used to start the rotating Refresh Button icon.
	 */
	public void startSwitchRefreshIconThread() {
		// Passing false starts the animation without posting a refresh event. It does nothing if
		// the icon is already rotating.
		refreshAction(false);
	}

	/**
	 * Use this method to setup a different tooltip for the
	 * Refresh button.
	 *
	 * @param text text to be used for Refresh button tooltip.
	 */
	public void setRefreshButtonToolTip(String text) {
		_refreshButton.setToolTipText(text);
	}

	/**
	 * Use this method to setup a different tooltip for the
	 * On-Off button when it displays the On state.
	 *
	 * @param text text to be used for On-Off tooltip.
	 */
	public void setOnOffButtonOnToolTip(String text) {
		_onOffBtnOnTooltip = text;
		_onOffButton.setToolTipText(_onOffBtnOnTooltip);
	}

	/**
	 * Use this method to setup a different tooltip for the
	 * On-Off button when it displays the Off state.
	 *
	 * @param text text to be used for On-Off tooltip.
	 */
	public void setOnOffButtonOffToolTip(String text) {
		_onOffBtnOffTooltip = text;
		_onOffButton.setToolTipText(_onOffBtnOffTooltip);
	}

	/**
	 * Use this method to add any other components that you deem necessary into
	 * empty area available to the subclass.
	 *
	 * @param component a component to be added
	 * @param constraints constraints to be used for the added component
	 */
	public void addAdditionalComponents(Component component, GridBagConstraints constraints) {
		// This panel uses GridBagLayout, with the title bar at gridx 0, gridy 0 and the
		// suggestions panel at gridx 0, gridy 1. Extra components should use other cells.
		add(component, constraints);
	}

	// *******************
	// *   PROTECTED     *
	// *   INSTANCE      *
	// *   METHODS       *
	// *******************
	/**
	 * This method sets up the minimize button on the title bar of the
	 * suggestions component.
	 */
	protected void initMinimizeButton() {
		ImageIcon minimizeIcon = new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/MinimizeSugg.gif"));
		_minimizeButton = new JButton(minimizeIcon);
		_minimizeButton.setPreferredSize(new Dimension(minimizeIcon.getIconWidth(),
				minimizeIcon.getIconHeight()));
		_minimizeButton.setBackground(_borderColor);
		_minimizeButton.setFocusPainted(false);
		_minimizeButton.setBorder(null);
		_minimizeButton.setContentAreaFilled(false);

		_minimizeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				minimizeAction();
			}
		});
	}


	/**
	 * This method sets up the info button on the title bar of the
	 * suggestions component. (Note- this button is hidden by default.)
	 */
	protected void initInfoButton() {
		ImageIcon infoIcon = new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/InfoSugg_Normal.gif"));
		_infoButton = new JButton(infoIcon);
		_infoButton.setRolloverIcon(new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/InfoSugg_RollOver.gif")));
		_infoButton.setPreferredSize(new Dimension(infoIcon.getIconWidth(),
				infoIcon.getIconHeight()));
		_infoButton.setBorder(null);
		_infoButton.setBackground(_borderColor);
		_infoButton.setFocusPainted(false);
		_infoButton.setContentAreaFilled(false);

		_infoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				infoAction();
			}
		});

		_infoButton.setVisible(false);
	}

	/**
	 * This method sets up the refresh button on the title bar of the
	 * suggestions component.
	 */
	protected void initRefreshButton() {
		ImageIcon refreshIcon = new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/RefreshSugg1.gif"));
		_refreshButton = new JButton(refreshIcon);
		_refreshButton.setRolloverIcon(new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/RefreshSugg1_RollOver.gif")));
		_refreshButton.setPreferredSize(new Dimension(refreshIcon.getIconWidth(),
				refreshIcon.getIconHeight()));
		_refreshButton.setBackground(_borderColor);
		_refreshButton.setBorder(null);
		_refreshButton.setFocusPainted(false);
		_refreshButton.setContentAreaFilled(false);

		_refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				refreshAction(true);
			}
		});
	}

	protected void initOnOffButton() {
		// The component starts in the off state (_isSuggestionsPanelComponentOn is false), so the
		// button starts with the Off image.
		ImageIcon onIcon = new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/OffSugg.gif"));
		_onOffButton = new JButton(onIcon);
		_onOffButton.setPreferredSize(new Dimension(onIcon.getIconWidth(),
				onIcon.getIconHeight()));
		_onOffButton.setBackground(_borderColor);
		_onOffButton.setFocusPainted(false);
		_onOffButton.setBorder(null);
		_onOffButton.setContentAreaFilled(false);

		_onOffButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onOffAction();
			}
		});
	}

	protected JPanel initUtilButtons() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		initInfoButton();
		initRefreshButton();
		initOnOffButton();

		// The order of addition sets the left-to-right order: refresh, on/off, then info, which
		// starts hidden.
		buttonPanel.add(_refreshButton);
		buttonPanel.add(_onOffButton);
		buttonPanel.add(_infoButton);

		return buttonPanel;
	}

	protected void initTitleLabel() {
		_titleLabel = new JLabel(_title);
		_titleLabel.setBackground(_borderColor);
		_titleLabel.setBorder(null);
	}

	protected JPanel createTitlePanel() {
		JPanel titlePanel;
		JPanel buttonPanel;

		// The buttons and label must exist before they are placed below.
		initMinimizeButton();
		buttonPanel = initUtilButtons();
		initTitleLabel();

		// There is a 3 px horizontal gap between the minimize button, the title and the utility
		// buttons. The outline is drawn in _backgroundColor.
		titlePanel = new JPanel(new BorderLayout(3, 0));
		titlePanel.setBackground(_borderColor);
		titlePanel.setBorder(BorderFactory.createLineBorder(_backgroundColor));
		titlePanel.add(_minimizeButton, BorderLayout.WEST);
		titlePanel.add(_titleLabel, BorderLayout.CENTER);
		titlePanel.add(buttonPanel, BorderLayout.EAST);

		return titlePanel;
	}

	protected void createMainPanel() {
		// This runs from the constructor through initComponents, so the subclass implementation
		// executes before the subclass constructor body.
		_listScroll = createSuggestionsScrollPane();
		_mainPanel = new JPanel(new BorderLayout(0, 0));
		_mainPanel.setBorder(null);

		_mainPanel.add(_listScroll, BorderLayout.CENTER);
	}


    // *******************
    // *   PRIVATE       *
    // *   INSTANCE      *
    // *   METHODS       *
    // *******************

    /**
     *  Lays out the title bar above the main suggestions panel.
     */
    private void initComponents() {
        JPanel  titlePanel;
        GridBagConstraints constraints;

        this.setLayout(new GridBagLayout());

        titlePanel = createTitlePanel();
        constraints = new GridBagConstraints();
        // Both rows fill the full width. Row 0 has weighty 0, so the title bar keeps its preferred
        // height. Row 1 gets weighty 1 and takes all extra vertical space.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.gridx = 0;
        constraints.gridy = 0;
        this.add(titlePanel,constraints);

        // The same constraints object is reused. GridBagLayout keeps its own copy for each added
        // component, so changing weighty and gridy here leaves the title row unchanged.
        createMainPanel();
        constraints.weighty = 1.0;
        constraints.gridy = 1;
        this.add(_mainPanel,constraints);
    }

    private void addSuggestionAndPostEvt (Suggestion  sugg,
                                          boolean     postEvt,
										  int 		  pos) {
        // A position of -1 means append to the end. Any other value, including other negatives, is
        // passed unchanged to the positional overload.
        if (pos == -1) addSuggestionToComponent(sugg);
		else addSuggestionToComponent(sugg, pos);
        // The table is keyed by suggestion id, so a second suggestion with an id already present
        // replaces the earlier table entry. The component is still asked to show the new one.
        // Hashtable rejects a null key, so a suggestion without an id throws here after the
        // component has already been updated.
        _suggestions.put(sugg.getSuggestionId(), sugg);

        if (postEvt) {
            SuggestionAddedEvt sae = new SuggestionAddedEvt(_parentSuggestionsPanel.getSuggestionsModRef(),
                                                            _parentSuggestionsPanel.getSuggestionsPanelCMapWnd(),
                                                            sugg);

            // A failure to post is printed and swallowed; the suggestion stays in both the
            // component and the table.
            try {
                _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().postModuleEvtToModule(_ownerMod, sae);
            }
            catch (Exception e) {
                System.out.println("GenericSuggestionsPanelComponent :: Exception while posting SuggestionAddedEvt");
            }
        }
    }

    private void removeSuggestionAndPostEvt (Suggestion sugg, boolean postEvt) {
        removeSuggestionFromComponent(sugg);
        // Hashtable.remove ignores an id that is not in the table.
        _suggestions.remove(sugg.getSuggestionId());

        if (postEvt) {
            SuggestionRemovedEvt sre = new SuggestionRemovedEvt(_parentSuggestionsPanel.getSuggestionsModRef(),
                                                                _parentSuggestionsPanel.getSuggestionsPanelCMapWnd(),
                                                                sugg);
            try {
                _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().postModuleEvtToModule(_ownerMod, sre);
            }
            catch (Exception e) {
                System.out.println("GenericSuggestionsPanelComponent :: Exception while posting SuggestionRemovedEvt");
            }
        }
    }

    private void minimizeAction() {
        SuggestionsPanelComponentEvt scpe = null;
        GridBagConstraints gbConstraints = null;

        // Minimizing removes the main panel from row 1, leaving only the title bar. Maximizing
        // re-adds it with the same constraints initComponents used. _isExpanded starts true
        // because the constructor adds the main panel.
        if (_isExpanded) {
            this.remove(_mainPanel);
            // The second argument tells the parent whether this component has just collapsed
            // (true) or expanded (false), keyed by its type.
            _parentSuggestionsPanel.distributeComponentPanelSpace(_type, true);
            _minimizeButton.setIcon(new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/MaximizeSugg.gif")));
            _isExpanded = false;

            scpe = new SuggestionsPanelComponentMinimizedEvt(_parentSuggestionsPanel.getSuggestionsModRef(), this, _parentSuggestionsPanel.getSuggestionsPanelCMapWnd());
        }
        else {
            gbConstraints = new GridBagConstraints();
            gbConstraints.fill = GridBagConstraints.BOTH;
            gbConstraints.anchor = GridBagConstraints.NORTH;
            gbConstraints.weightx = 1.0;
            gbConstraints.weighty = 1.0;
            gbConstraints.gridx = 0;
            gbConstraints.gridy = 1;
            this.add(_mainPanel, gbConstraints);
            _parentSuggestionsPanel.distributeComponentPanelSpace(_type, false);
            _minimizeButton.setIcon(new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/MinimizeSugg.gif")));
            _isExpanded = true;

            scpe = new SuggestionsPanelComponentMaximizedEvt(_parentSuggestionsPanel.getSuggestionsModRef(), this, _parentSuggestionsPanel.getSuggestionsPanelCMapWnd());
        }

        try {
            _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().postModuleEvtToModule(_ownerMod, scpe);
        }
        catch (Exception e) {
            System.out.println("GenericSuggestionsPanelComponent :: Exception while trying to post SuggestionsPanelComponentMinimized or Maximized Evt");
        }
    }

    private void infoAction() {
        SuggestionsPanelComponentInfoReqEvt scpe = new SuggestionsPanelComponentInfoReqEvt(_parentSuggestionsPanel.getSuggestionsModRef(), _parentSuggestionsPanel.getSuggestionsPanelCMapWnd(), this);

        try {
            _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().postModuleEvtToModule(_ownerMod, scpe);
        }
        catch (Exception e) {
            System.out.println("GenericSuggestionsPanelComponent :: Exception while trying to post SuggestionsPanelComponentInfoReqEvt");
        }
    }

    protected void refreshAction(boolean postEvt) {
        SuggestionsPanelComponentRefreshEvt scpre = null;

        // This flag also serves as the "already spinning" guard. A click while the icon is
        // rotating does nothing and posts no refresh event. The thread constructor sets the flag
        // to true before starting, so a second call right after already sees it set.
        if (_runRefreshThread == false) {
            // Creating the thread is enough to start it, because its constructor calls start().
            _refreshIconThread = new SwitchRefreshIconThread();
			if (postEvt) { 
	            scpre = new SuggestionsPanelComponentRefreshEvt(_parentSuggestionsPanel.getSuggestionsModRef(), this, _parentSuggestionsPanel.getSuggestionsPanelCMapWnd());
	            try {
    	            _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().postModuleEvtToModule(_ownerMod, scpre);
        	    }
            	catch (Exception e) {
	                System.out.println("GenericSuggestionsPanelComponent :: Exception while trying to post SuggestionsPanelComponentRefreshEvt");
	            }
			}
        }
    }

    /**
     * Each call toggles the state and always posts SuggestionsPanelComponentOnOffEvt carrying the
     * new state. Until the tooltip setters run, both tooltips are null, and setToolTipText(null)
     * leaves the button without a tooltip.
     */
    protected void onOffAction() {
        SuggestionsPanelComponentOnOffEvt scpe = null;

        if (_isSuggestionsPanelComponentOn) {
            _isSuggestionsPanelComponentOn = false;
            _onOffButton.setIcon(new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/OffSugg.gif")));
            _onOffButton.setToolTipText(_onOffBtnOffTooltip);
        }
        else {

            _isSuggestionsPanelComponentOn = true;
            _onOffButton.setIcon(new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/OnSugg.gif")));
            _onOffButton.setToolTipText(_onOffBtnOnTooltip);
        }

        scpe = new SuggestionsPanelComponentOnOffEvt(_parentSuggestionsPanel.getSuggestionsModRef(),
                                                     _parentSuggestionsPanel.getSuggestionsPanelCMapWnd(),
                                                     this, _isSuggestionsPanelComponentOn);

        try {
            _parentSuggestionsPanel.getSuggestionsModRef().getCoreRef().postModuleEvtToModule(_ownerMod, scpe);
        }
        catch (Exception e) {
            System.out.println("GenericSuggestionsPanelComponent :: Exception while posting SuggestionsPanelComponentOnOffEvt");
        }
    }

    // *****************************
    // *      PRIVATE INNER        *
    // *          CLASSES          *
    // *****************************

    private class SwitchRefreshIconThread extends Thread {
        public SwitchRefreshIconThread () {
            // The thread's default name is kept inside the new one, e.g.
            // "SwitchRefreshIconThread-[Thread-3]".
            this.setName("SwitchRefreshIconThread-["+this.getName()+"]");
            _runRefreshThread = true;
            this.start();
        }

        public void run() {
            // The rollover icon is cleared while spinning, so that hovering over the button does
            // not show the rollover image instead of the animation. It is put back after the loop.
            _refreshButton.setRolloverIcon(null);
            // The icon swaps every 250 ms, so one full turn takes 500 ms. After
            // stopSwitchRefreshIconThread clears the flag, the loop finishes its current pass (up
            // to about 500 ms) before the normal icons come back.
            while (_runRefreshThread == true) {
                try {
                    _refreshButton.setIcon(new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/RefreshSugg2.gif")));
                    this.sleep(250);
                    _refreshButton.setIcon(new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/RefreshSugg1.gif")));
                    this.sleep(250);
                }
                catch (Exception e) {
                    // An interrupt during sleep lands here and the loop keeps going; only the flag
                    // ends it.
                    System.out.println("GenericSuggestionsPanelComponent :: Exception while setting SwitchIconThread to sleep");
                }
            }
            _refreshButton.setRolloverIcon(new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/RefreshSugg1_RollOver.gif")));
            _refreshButton.setIcon(new ImageIcon(GenericSuggestionsPanelComponent.class.getResource("images/RefreshSugg1.gif")));
        }
    }

    // *****************************
    // *      PRIVATE/PROTECTED    *
    // *         VARIABLES         *
    // *****************************

    protected Color                   _borderColor = new Color(225, 231, 237);
    protected Color                   _backgroundColor = Color.white;
    protected Hashtable               _suggestions = new Hashtable();

    protected ImageIcon               _unreadIcon,
                                      _readIcon;
    protected Module                  _ownerMod;
    protected SuggestionsPanel          _parentSuggestionsPanel;
    protected String                  _title,
                                      _type,
                                      _onOffBtnOnTooltip,
                                      _onOffBtnOffTooltip;

    protected int                     _order;
    protected JButton                 _minimizeButton,
                                      _infoButton,
                                      _refreshButton,
                                      _onOffButton;
    protected JLabel                  _titleLabel;
    protected JScrollPane             _listScroll;
    protected JPanel                  _mainPanel;
    protected DefaultListModel        _listModel;

    protected boolean                 _isExpanded = true,
                                      _displaysUnread = true,
                                      _dragAndDroppable = false,
                                      _isSuggestionsPanelComponentOn = false;

    private   boolean                 _runRefreshThread = false;
    private   SwitchRefreshIconThread _refreshIconThread = null;
}
 // END OF CLASS
