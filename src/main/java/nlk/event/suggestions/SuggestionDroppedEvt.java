package nlk.event.suggestions;

import core.base.Module;

import java.awt.Point;

import nlk.cmap.CMapWnd;
import nlk.suggestions.Suggestion;

/**
 * Event for a suggestion dropped at a point given in CMapWnd coordinates.
 */
public class SuggestionDroppedEvt extends SuggestionEvt
{
    private Point _dropLocation;

    /**
     * Leaves the drop location null, unlike the full constructor, which never stores null there.
     */
    public SuggestionDroppedEvt()
    {
    }

    /**
     * Creates a new SuggestionDropped event
     * @param source  The module that is consuming this event
     * @param cmapWnd The CMapWnd containing the suggestion being dragged.
     * @param suggestionBeingDragged The suggestions being dragged.
     * @param dropLocation where the suggestion is being dropped in the CMapWnd coords.
     */
    public SuggestionDroppedEvt(Module source, CMapWnd cmapWnd, Suggestion suggestionBeingDragged, Point dropLocation)
    {
        // The CMapWnd null check runs first, so a null CMapWnd is reported before a null point.
        super(source, cmapWnd, suggestionBeingDragged);

        if (dropLocation == null)
            throw new NullPointerException("point");

        // The Point is kept by reference; changing it later also changes what getDropLocation
        // returns.
        _dropLocation = dropLocation;
    }

    /**
     * Returns the location of the drop in CMapWnd coordinates
     */
    public Point getDropLocation()
    {
        return _dropLocation;
    }
}
