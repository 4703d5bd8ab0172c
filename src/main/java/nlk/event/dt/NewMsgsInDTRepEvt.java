package nlk.event.dt;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.dt.DTXcp;

//=============================================================================
/** Reply to a NewMsgsInDTReqEvt.
 */

public class NewMsgsInDTRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public NewMsgsInDTRepEvt()
    {
        // Passes no sender; the thread information is null and the new-messages flag false.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public NewMsgsInDTRepEvt(Module from)
    {
        // Only the sender is set; the flag starts false, meaning no new messages unless set.
        super(from);
    }

    //=========================================================================

    /** Creates the reply.
     *  @param from The sender of the event.
     *  @param dtResourceInfo Information on the discussion thread resource.
     *  @param newMessages Whether the thread has new messages.
     */
    public NewMsgsInDTRepEvt(Module from, ResourceInfo dtResourceInfo, boolean newMessages)
    {
        // No constructor sets the error field; it stays null unless assigned, which reads as
        // success.
        super(from);
        _dtResourceInfo = dtResourceInfo;
        _newMessages = newMessages;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information on the discussion thread resource. */
    public ResourceInfo _dtResourceInfo;

    /** Whether the thread has new messages. */
    public boolean _newMessages;

    /** The error met while serving the request, or null on success. */
    public DTXcp _exception;
}
