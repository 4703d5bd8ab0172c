/*
 * SuggestionsPanelComponentEvt subclass that adds one boolean flag, returned by
 * isSuggestionsPanelComponentOn.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

public class SuggestionsPanelComponentOnOffEvt extends SuggestionsPanelComponentEvt
{

  /**
   * Defaults to false, which is what the no-argument constructor leaves.
   */
  private boolean _on;

  public SuggestionsPanelComponentOnOffEvt()
  {
    super(null);
  }

  /**
   * Window comes before component here, and the call below swaps them into base-constructor order.
   */
  public SuggestionsPanelComponentOnOffEvt(Module source, CMapWnd cmapWnd,
	  GenericSuggestionsPanelComponent supports, boolean on)
  {
    super(source, supports, cmapWnd);
    _on = on;
  }

  public boolean isSuggestionsPanelComponentOn()
  {
    return _on;
  }
}
