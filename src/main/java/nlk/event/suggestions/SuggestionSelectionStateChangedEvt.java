package nlk.event.suggestions;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.Suggestion;

/**
 * Event for a suggestion whose selection changed; the new state travels with it, true meaning
 * selected.
 */
public class SuggestionSelectionStateChangedEvt extends SuggestionEvt
{
    private boolean _selectionState;

    /**
     * Selection state defaults to false here, so it reads as not selected.
     */
    public SuggestionSelectionStateChangedEvt()
    {
    }

    /**
     * Creates a new SuggestionSelectionStateChangedEvt
     * @param source The module that is consuming this event
     * @param cmapWnd The CMapWnd containing the suggestion whose selection state changed.
     * @param suggestion The suggestion whose selection state changed.
     * @param selectionState true if suggestion is selected false otherwise.
     */
    public SuggestionSelectionStateChangedEvt(Module source, CMapWnd cmapWnd, Suggestion suggestion, boolean
            selectionState)
    {
        // A null suggestion passes the base check; only the CMapWnd is required here.
        super(source, cmapWnd, suggestion);
        _selectionState = selectionState;
    }

    /**
     * Returns true if suggestion is selected false otherwise.
     * @return true if suggestion is selected false otherwise.
     */
    public boolean getSelectionState()
    {
        return _selectionState;
    }
}
