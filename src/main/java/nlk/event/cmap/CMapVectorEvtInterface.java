package nlk.event.cmap;

import java.util.Vector;

/**
 * Implemented by the events that carry a batch of entities; getEntities returns them.
 */
public interface CMapVectorEvtInterface{
    /**
     * Returns a raw Vector, so callers must cast its elements.
     */
    public Vector getEntities();
}
