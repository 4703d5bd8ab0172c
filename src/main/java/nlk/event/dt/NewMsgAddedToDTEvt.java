package nlk.event.dt;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;

//=============================================================================
/** Tells the modules that a message was added to a discussion thread.
 */

public class NewMsgAddedToDTEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public NewMsgAddedToDTEvt()
    {
        // Passes no sender; every field stays null.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public NewMsgAddedToDTEvt(Module from)
    {
        // No constructor fills the thread or message fields; the sender must assign each of them.
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information on the discussion thread resource. */
    public ResourceInfo _dtResourceInfo;

    /** Id of the message. */
    public String _msgId;

    /** Author of the message. */
    public String _userName;

    /** Subject of the message. */
    public String _subject;

    /** Text of the message. */
    public String _messageText;
}
