package nlk.event.suggestions;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.Suggestion;

/**
 * Event for a double click on one suggestion; the full constructor throws NullPointerException for
 * a null CMapWnd.
 */
public class SuggestionDoubleClickedEvt extends SuggestionEvt
{
  /**
   * Leaves CMapWnd and suggestion null, so getters on this instance return null.
   */
  public SuggestionDoubleClickedEvt()
  {
  }

   /**
   * Creates a new SuggestionDoubleClicked event
   * @param source The module that is consuming this event
   * @param cmapWnd The CMapWnd containing the suggestion being double clicked.
   * @param suggestion The suggestions being double clicked.
   */
  public SuggestionDoubleClickedEvt(Module source, CMapWnd cmapWnd, Suggestion suggestion)
  {
    super(source, cmapWnd, suggestion);
  }
}
