/*
 * Event base class that pairs a CMapWnd with a SuggestionsPanel on top of ModuleEvt; the created
 * and destroyed panel events reuse it unchanged.
 */
package nlk.event.suggestionsPanel;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmap.CMapWnd;
import nlk.suggestions.SuggestionsPanel;

public class SuggestionsPanelEvt extends ModuleEvt
{

	private CMapWnd _cmapWnd;
	private SuggestionsPanel _suggestionsPanel;

	/**
	 * Leaves source, window and panel null, so both getters return null for events built this way.
	 */
	public SuggestionsPanelEvt()
	{
		super(null);
	}

	public SuggestionsPanelEvt(Module source)
	{
		super(source);
	}

	/**
	 * Window and panel are each checked for null before either is stored, and a null throws
	 * NullPointerException naming the argument.
	 */
	public SuggestionsPanelEvt(Module source, CMapWnd cmapWnd,
								  SuggestionsPanel suggPanel)
	{
		super(source);
		if (cmapWnd == null)
			throw new NullPointerException("cmapWnd");	
		if (suggPanel == null)
			throw new NullPointerException("suggestionsPanel");
		_cmapWnd = cmapWnd;
		_suggestionsPanel = suggPanel;
	}

	public CMapWnd getCMapWnd()
	{
		return _cmapWnd;
	}
	public SuggestionsPanel getSuggestionsPanel()
	{
		return _suggestionsPanel;
	}
}
