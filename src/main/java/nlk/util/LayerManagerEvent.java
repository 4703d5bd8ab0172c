package nlk.util;

import java.util.EventObject;

/**
 * A change of the layers of a LayerManagerComponent: a layer added (or removed).
 */
public class LayerManagerEvent extends EventObject
{
	/**
	 * @param source the LayerManagerComponent
	 * @param bAdded true when the layer was added, false when it was removed
	 * @param layer the layer concerned
	 */
	public LayerManagerEvent(Object source, boolean bAdded, LayerComponent layer)
	{
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
		_bAdded = bAdded;
		_layer = layer;
	}

	public boolean isLayerAdded()
	{
		return _bAdded;
	}

	public LayerComponent getLayer()
	{
		return _layer;
	}

	protected boolean _bAdded;
	protected LayerComponent _layer;
}
