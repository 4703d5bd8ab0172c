// skeleton: evother; owner completes it
package nlk.suggestions;

import java.util.Vector;

import javax.swing.JPanel;

import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanelButton;

/**
 * The suggestions panel shown in the side panel of a map window; it holds the suggestions panel
 * components of the modules that make suggestions for that window.
 */
public class SuggestionsPanel extends JPanel
{
    /**
     * @param suggestionsMod The suggestions module that made the panel.
     * @param cmapWnd The map window the panel belongs to.
     */
    public SuggestionsPanel(SuggestionsMod suggestionsMod, CMapWnd cmapWnd)
    {
        _suggestionsMod = suggestionsMod;
        _cmapWnd = cmapWnd;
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
        revalidate();
        repaint();
    }

    /** The suggestions module that made the panel. */
    protected SuggestionsMod _suggestionsMod;

    /** The map window the panel belongs to. */
    protected CMapWnd _cmapWnd;

    /** The side panel button that shows the panel. */
    protected CMapSidePanelButton _sidePanelButton;

    /** The suggestions panel components of the panel. */
    protected Vector _components = new Vector();
}
