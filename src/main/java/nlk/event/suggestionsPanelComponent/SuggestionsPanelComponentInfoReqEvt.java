/*
 * Subclass of SuggestionsPanelComponentEvt adding no fields; listeners tell it apart only by its
 * type.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

public class SuggestionsPanelComponentInfoReqEvt extends SuggestionsPanelComponentEvt
{
	public SuggestionsPanelComponentInfoReqEvt()
	{
		super(null);
	}

	/**
	 * Takes the window before the component and swaps them back into base-constructor order.
	 */
	public SuggestionsPanelComponentInfoReqEvt(Module source, CMapWnd cmapWnd,
		GenericSuggestionsPanelComponent supports)
	{
		super(source, supports, cmapWnd);
	}
}
