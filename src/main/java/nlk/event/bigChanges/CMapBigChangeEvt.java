package nlk.event.bigChanges;

import core.base.Module;

import java.util.Enumeration;
import java.util.Vector;

import nlk.event.cmap.CMapEvt;

//=============================================================================
/** Event objects used to signal big changes in the concept map to other
 *  Modules.
 */

public class CMapBigChangeEvt extends CMapEvt
{
    //=========================================================================

    /** Constructor calls super with null parameter.
     */
    public CMapBigChangeEvt()
    {
        super(null);
    }

    //=========================================================================

    /*** Constructor calls super with module.
    * @param from = Module that created the event
    */
    public CMapBigChangeEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Getter returning the enumeration of Concept Refs in the change.
     *  @return the enumeration of Concept Refs in the "big change".
     */
    public Enumeration getConceptRefs()
    {
        // _vectorOfConcepts is never assigned here. If the sender leaves it unset, this throws
        // NullPointerException.
        return _vectorOfConcepts.elements();
    }

    //=========================================================================

	/** The set of concepts involved in the change:
	 */
	public Vector _vectorOfConcepts;

	/** The time this change occurred:
	 */
	public long _timestampGenerated;
}
