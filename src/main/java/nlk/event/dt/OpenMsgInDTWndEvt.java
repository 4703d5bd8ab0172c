package nlk.event.dt;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;

//=============================================================================
/** Asks the discussion thread client to show a message of a thread in its window.
 */

public class OpenMsgInDTWndEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public OpenMsgInDTWndEvt()
    {
        // Passes no sender; the thread information and message id stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public OpenMsgInDTWndEvt(Module from)
    {
        // Only the sender is set; both fields must be assigned before sending.
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information on the discussion thread resource. */
    public ResourceInfo _dtResourceInfo;

    /** Id of the message. */
    public String _msgId;
}
