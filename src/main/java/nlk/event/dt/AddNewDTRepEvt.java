package nlk.event.dt;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.dt.DTXcp;

//=============================================================================
/** Reply to an AddNewDTReqEvt.
 */

public class AddNewDTRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public AddNewDTRepEvt()
    {
        // Passes no sender; every field stays null.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public AddNewDTRepEvt(Module from)
    {
        // Only the sender is set; the thread information and both error fields stay null.
        super(from);
    }

    //=========================================================================

    /** Creates the reply for the thread added.
     *  @param from The sender of the event.
     *  @param dtResourceInfo Information of the thread added.
     */
    public AddNewDTRepEvt(Module from, ResourceInfo dtResourceInfo)
    {
        // No constructor sets the two error fields; they stay null unless assigned, which reads as
        // success.
        super(from);
        _dtResourceInfo = dtResourceInfo;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information of the thread added. */
    public ResourceInfo _dtResourceInfo;

    /** Message of the error met, or null. */
    public String _errorMsg;

    /** The error met while serving the request, or null on success. */
    public DTXcp _exception;
}
