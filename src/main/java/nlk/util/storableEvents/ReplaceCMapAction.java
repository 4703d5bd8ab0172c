package nlk.util.storableEvents;

import nlk.base.ConceptMap;

/**
 * The whole map shown was replaced by another ("800", the start of a recording keeps the map as
 * it was then).
 */
public class ReplaceCMapAction extends Action
{
	public ReplaceCMapAction(String actionId, String clientUserName, ConceptMap cmap)
	{
		super(actionId, clientUserName);
		// The whole map is stored as passed, not copied and not kept by id.
		_cmap = cmap;
	}

	public ConceptMap getConceptMap()
	{
		return _cmap;
	}

	protected ConceptMap _cmap;
	static final private long serialVersionUID = 1L;
}
