package nlk.event.suggestions;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.Suggestion;

/**
 * Event for a right click on one suggestion; the full constructor requires a non-null CMapWnd.
 */
public class SuggestionRightClickedEvt extends SuggestionEvt
{
  /**
   * Leaves CMapWnd and suggestion null, so getters on this instance return null.
   */
  public SuggestionRightClickedEvt()
  {
  }

  /**
   * Creates a new SuggestionRightClicked event
   * @param source The module that is consuming this event
   * @param cmapWnd The CMapWnd containing the suggestion being right clicked.
   * @param suggestion The suggestion being right clicked.
   */
  public SuggestionRightClickedEvt(Module source, CMapWnd cmapWnd, Suggestion suggestion)
  {
    super(source, cmapWnd, suggestion);
  }
}
