package nlk.suggestions;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentCreatedEvt;

/**
 * The suggestions panel shown in the side panel of a map window; it holds the suggestions panel
 * components of the modules that make suggestions for that window, one above the other in the
 * order of their getSuggestionsPanelComponentOrder(). The expanded components share the height;
 * a collapsed one keeps only its title bar. The side panel button shows the unread icon of a
 * component while that component has unread suggestions.
 */
public class SuggestionsPanel extends JPanel
{
    /**
     * @param suggestionsMod The suggestions module that made the panel.
     * @param cmapWnd The map window the panel belongs to.
     */
    public SuggestionsPanel(SuggestionsMod suggestionsMod, CMapWnd cmapWnd)
    {
        super(new GridBagLayout());
        _suggestionsMod = suggestionsMod;
        _cmapWnd = cmapWnd;
    }

    /**
     * Adds the component of the given type (a component of a type already there replaces it),
     * and posts SuggestionsPanelComponentCreatedEvt to the component's owner module.
     */
    public void addSuggestionsPanelComponent(String type, GenericSuggestionsPanelComponent component)
    {
        if (component == null)
            throw new NullPointerException("component");
        // Only the list entry is removed here: layoutComponents takes every Swing child off and
        // adds back only what is in the list, so the old component leaves the panel too.
        GenericSuggestionsPanelComponent old = getSuggestionsPanelComponent(type);
        if (old != null)
            _components.removeElement(old);
        int i = 0;
        // With <=, a component goes after those of equal order, so components of the same order
        // stay in the order they were added.
        while (i < _components.size() && ((GenericSuggestionsPanelComponent)_components.elementAt(i))
               .getSuggestionsPanelComponentOrder() <= component.getSuggestionsPanelComponentOrder())
            i++;
        _components.insertElementAt(component, i);
        layoutComponents();
        // the owner of the component is told of it, as it is told of its destruction by SuggestionsMod
        try {
            // A failure to post is only printed; the component stays in the panel.
            _suggestionsMod.getCoreRef().postModuleEvtToModule(component.getSuggestionsPanelComponentOwnerModule(),
                new SuggestionsPanelComponentCreatedEvt(_suggestionsMod, component, _cmapWnd));
        } catch (Exception e) {
            System.out.println("SuggestionsPanel :: Error while posting SuggestionsPanelComponentCreatedEvt.");
        }
    }

    /** Returns the component of the given type, or null. */
    public GenericSuggestionsPanelComponent getSuggestionsPanelComponent(String type)
    {
        for (int i = 0; i < _components.size(); i++) {
            GenericSuggestionsPanelComponent c = (GenericSuggestionsPanelComponent)_components.elementAt(i);
            if (c.getSuggestionsPanelComponentType().equals(type))
                return c;
        }
        return null;
    }

    /**
     * Shows that the component of the given type has unread suggestions: the side panel button
     * takes the component's unread icon (when it has one).
     */
    public void setSuggestionsPanelIconAsUnread(String type)
    {
        // No duplicates, so a single setSuggestionsPanelIconAsRead clears the type.
        if (!_unreadTypes.contains(type))
            _unreadTypes.addElement(type);
        updateButtonIcon();
    }

    /**
     * Shows that the suggestions of the component of the given type have been read: the side
     * panel button takes back its own icon once no component has unread suggestions.
     */
    public void setSuggestionsPanelIconAsRead(String type)
    {
        // Removing a type that is not there does nothing, apart from the icon being set again.
        _unreadTypes.removeElement(type);
        updateButtonIcon();
    }

    protected void updateButtonIcon()
    {
        CMapSidePanelButton button = getSidePanelButton();
        if (button == null)
            return;
        // The button's own icon is taken only the first time. Once an unread icon has been put on
        // the button, the own icon can't be read back from it.
        if (_buttonNormalIcon == null)
            _buttonNormalIcon = button.getSideButtonNormalIcon();
        ImageIcon icon = _buttonNormalIcon;
        // The first type that has a component with an unread icon wins, in the order the types
        // became unread. Types with no component, or with no unread icon, are passed over.
        for (int i = 0; i < _unreadTypes.size(); i++) {
            GenericSuggestionsPanelComponent c = getSuggestionsPanelComponent((String)_unreadTypes.elementAt(i));
            if (c != null && c.getSuggestionsPanelComponentUnreadIcon() != null) {
                icon = c.getSuggestionsPanelComponentUnreadIcon();
                break;
            }
        }
        // If the button had no own icon and nothing is unread, the button keeps whatever icon it
        // shows.
        if (icon != null)
            button.setSideButtonNormalIcon(icon);
    }

    protected CMapSidePanelButton getSidePanelButton()
    {
        // Looked up when first needed. While the window or its side panel is missing the result is
        // null, and the lookup is tried again on the next call.
        if (_sidePanelButton == null && _cmapWnd != null && _cmapWnd.getSidePanel() != null)
            _sidePanelButton = _cmapWnd.getSidePanel().getSidePanelButton(SuggestionsMod._SUGGESTIONS_BUTTON_TYPE);
        return _sidePanelButton;
    }

    /** Puts the components one above the other; the expanded ones share the height. */
    protected void layoutComponents()
    {
        removeAll();
        for (int i = 0; i < _components.size(); i++) {
            GenericSuggestionsPanelComponent c = (GenericSuggestionsPanelComponent)_components.elementAt(i);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = i;
            gbc.weightx = 1.0;
            // Expanded components share the extra height equally (weight 1 each). Collapsed ones
            // get weight 0, so they keep their preferred height.
            gbc.weighty = c.isSuggestionsPanelComponentExpanded() ? 1.0 : 0.0;
            gbc.fill = c.isSuggestionsPanelComponentExpanded() ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.NORTH;
            add(c, gbc);
        }
        // keeps the collapsed components at the top when none is expanded
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridx = 0;
        filler.gridy = _components.size();
        // The tiny weight makes the filler take almost no room when a component is expanded: with
        // 2 expanded it gets 0.0001 / 2.0001 of the extra height. When none is expanded it takes
        // all of it, which pushes the components to the top.
        filler.weighty = 0.0001;
        filler.fill = GridBagConstraints.VERTICAL;
        add(new JPanel(), filler);
        revalidate();
        repaint();
    }

    /** Returns the suggestions module that made the panel. */
    public SuggestionsMod getSuggestionsModRef()
    {
        return _suggestionsMod;
    }

    /** Sets the map window the panel belongs to (null when the window goes away). */
    public void setParentCMapWnd(CMapWnd cmapWnd)
    {
        _cmapWnd = cmapWnd;
    }

    /** Sets the side panel button that shows the panel. */
    public void setParentSidePanelButton(CMapSidePanelButton sidePanelButton)
    {
        _sidePanelButton = sidePanelButton;
    }

    /** Returns the suggestions panel components of the panel (GenericSuggestionsPanelComponent). */
    public Vector getSuggestionsPanelComponents()
    {
        // This is the panel's own Vector. Changing it does not lay the panel out again.
        return _components;
    }

    /** Returns the map window the panel belongs to. */
    public CMapWnd getSuggestionsPanelCMapWnd()
    {
        return _cmapWnd;
    }

    /**
     * Shares the panel's height again among its components after the component of the given type
     * collapsed (true) or expanded (false).
     */
    public void distributeComponentPanelSpace(String type, boolean collapsed)
    {
        // The arguments play no part: every component is laid out again from its current expanded
        // state.
        layoutComponents();
    }

    /** The suggestions module that made the panel. */
    protected SuggestionsMod _suggestionsMod;

    /** The map window the panel belongs to. */
    protected CMapWnd _cmapWnd;

    /** The side panel button that shows the panel. */
    protected CMapSidePanelButton _sidePanelButton;

    /** The suggestions panel components of the panel. */
    protected Vector _components = new Vector();

    /** The types of the components with unread suggestions. */
    protected Vector _unreadTypes = new Vector();

    /** The side panel button's own icon. */
    protected ImageIcon _buttonNormalIcon;
}
