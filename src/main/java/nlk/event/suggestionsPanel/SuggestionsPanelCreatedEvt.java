/*
 * Subclass of SuggestionsPanelEvt with no fields of its own; it passes window and panel straight
 * through, so listeners tell it apart by type alone.
 */
package nlk.event.suggestionsPanel;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.SuggestionsPanel;

public class SuggestionsPanelCreatedEvt extends SuggestionsPanelEvt
{

	public SuggestionsPanelCreatedEvt()
	{
		super();
	}

	public SuggestionsPanelCreatedEvt(Module source, CMapWnd cmapWnd,
									  SuggestionsPanel suggPanel)
	{
		super(source, cmapWnd, suggPanel);
	}

}
