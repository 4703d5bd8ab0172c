package nlk.event.suggestions;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.Suggestion;

/**
 * Event for a click on one suggestion; the CMapWnd must be non-null when the full constructor is
 * used.
 */
public class SuggestionClickedEvt extends SuggestionEvt
{
  /**
   * Leaves CMapWnd and suggestion null, so getters on this instance return null.
   */
  public SuggestionClickedEvt()
  {
  }

   /**
   * Creates a new SuggestionClicked event
   * @param source The module that is consuming this event
   * @param cmapWnd The CMapWnd containing the suggestion being clicked.
   * @param suggestion The suggestions being clicked.
   */
  public SuggestionClickedEvt(Module source, CMapWnd cmapWnd, Suggestion suggestion)
  {
    super(source, cmapWnd, suggestion);
  }
}
