package nlk.util;

import nlk.base.GraphicalEntity;

/**
 * A click on an entity of a SimpleCMapComp, handed to its SimpleCMapEventListeners.
 */
public class SimpleCMapEvent
{
	public SimpleCMapEvent()
	{
	}

	public void setGraphicalEntitiy(GraphicalEntity ge)
	{
		_ge = ge;
	}

	public GraphicalEntity getGraphicalEntity()
	{
		return _ge;
	}

	public void setSimpleCMapComp(SimpleCMapComp scmc)
	{
		_scmc = scmc;
	}

	public SimpleCMapComp getSimpleCMapComp()
	{
		return _scmc;
	}

	/**
	 * Both stay null until the sender sets them.
	 */
	protected GraphicalEntity _ge = null;
	protected SimpleCMapComp _scmc = null;
}
