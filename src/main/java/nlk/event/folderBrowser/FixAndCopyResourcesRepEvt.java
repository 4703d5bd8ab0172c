package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

//=============================================================================
/** Reply to a FixAndCopyResourcesEvt.
 */

public class FixAndCopyResourcesRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public FixAndCopyResourcesRepEvt()
    {
        // No sender is passed here, and both vectors stay null until set.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public FixAndCopyResourcesRepEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the reply.
     *  @param from The sender of the event.
     *  @param destRIs Information of the resources copied.
     *  @param exceptions The errors met.
     */
    public FixAndCopyResourcesRepEvt(Module from, Vector destRIs, Vector exceptions)
    {
        super(from);
        // Results and errors travel in separate vectors, so one reply can report resources that
        // were copied alongside errors that were met.
        _destRIs = destRIs;
        _exceptions = exceptions;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information of the resources copied. */
    public Vector _destRIs;

    /** The errors met. */
    public Vector _exceptions;
}
