/*
 * Subclass of SuggestionsPanelComponentEvt holding no extra fields; only its type sets it apart
 * from sibling events.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

public class SuggestionsPanelComponentDeactivatedEvt extends SuggestionsPanelComponentEvt
{

	public SuggestionsPanelComponentDeactivatedEvt()
	{
		super();
	}

	/**
	 * Component precedes window here, as in the base constructor, which rejects either being null.
	 */
	public SuggestionsPanelComponentDeactivatedEvt(Module source,
												   GenericSuggestionsPanelComponent
												   suggestionsPanelComponent,
												   CMapWnd cmapWnd)
	{
		super(source, suggestionsPanelComponent, cmapWnd);
	}

}
