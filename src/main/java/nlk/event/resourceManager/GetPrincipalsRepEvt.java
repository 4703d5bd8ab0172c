package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Enumeration;

import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetPrincipalsEvt.
 */

public class GetPrincipalsRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetPrincipalsRepEvt()
    {
        // Passes a null sender; both _enumeration and _exception stay null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetPrincipalsRepEvt(Module from)
    {
        // Both fields stay null here, so a receiver that walks the users must handle a null
        // _enumeration.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param enumeration The users found.
     */
    public GetPrincipalsRepEvt(Module from, Enumeration enumeration)
    {
        super(from);
        // An Enumeration can be walked only once, so a receiver that needs the users more than
        // once must copy them first. _exception stays null.
        _enumeration = enumeration;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetPrincipalsRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // _enumeration stays null here. Passing null gives a reply with both fields null.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The users found. */
    public Enumeration _enumeration;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
