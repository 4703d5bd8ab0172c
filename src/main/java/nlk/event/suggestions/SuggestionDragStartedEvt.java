package nlk.event.suggestions;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.Suggestion;

/**
 * Event raised when a drag of one suggestion starts; a null CMapWnd is rejected by the full
 * constructor.
 */
public class SuggestionDragStartedEvt extends SuggestionEvt
{
  /**
   * Leaves CMapWnd and suggestion null, so getters on this instance return null.
   */
  public SuggestionDragStartedEvt()
  {
  }

  /**
   * Creates a new SuggestionDragStarted event
   * @param source The module that is consuming this event
   * @param cmapWnd The CMapWnd containing the suggestion being dragged.
   * @param suggestion The suggestions being dragged.
   */
  public SuggestionDragStartedEvt(Module source, CMapWnd cmapWnd, Suggestion suggestion)
  {
    super(source, cmapWnd, suggestion);
  }
}
