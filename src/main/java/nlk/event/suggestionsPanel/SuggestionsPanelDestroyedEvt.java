/*
 * Subclass of SuggestionsPanelEvt adding no fields, so listeners tell it apart only by its type.
 */
package nlk.event.suggestionsPanel;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.SuggestionsPanel;

public class SuggestionsPanelDestroyedEvt  extends SuggestionsPanelEvt
{

  /**
   * Through the base no-argument constructor, source, window and panel all stay null.
   */
  public SuggestionsPanelDestroyedEvt()
  {
    super();
  }
  public SuggestionsPanelDestroyedEvt(Module source, CMapWnd cmapWnd, SuggestionsPanel suggPanel)
  {
    super(source, cmapWnd, suggPanel);
  }


}
