package nlk.event.bigChanges;

import core.base.Module;

//=============================================================================
/** Event objects used to signal big changes in the concept map to other
 *  Modules.
 */

public class CMapMostOutLinksConceptChangedEvt extends CMapBigChangeEvt
{
    //=========================================================================

    /** Constructor calls super with null parameter.
     */
    public CMapMostOutLinksConceptChangedEvt()
    {
        super(null);
    }

    //=========================================================================

    /*** Constructor calls super with module.
    * @param from = Module that created the event
    */
    public CMapMostOutLinksConceptChangedEvt(Module from)
    {
        // Only the sending module is set; the sender must fill in the inherited concept vector and
        // timestamp.
        super(from);
    }
}
