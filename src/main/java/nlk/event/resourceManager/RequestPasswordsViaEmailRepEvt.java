package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Hashtable;

import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a RequestPasswordsViaEmailEvt.
 */

public class RequestPasswordsViaEmailRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public RequestPasswordsViaEmailRepEvt()
    {
        // Null sender, with _h and _exception both null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public RequestPasswordsViaEmailRepEvt(Module from)
    {
        // Success with no result: _h and _exception both stay null, so a null _h does not mean
        // failure.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param h The accounts whose passwords were sent, with the address each went to.
     */
    public RequestPasswordsViaEmailRepEvt(Module from, Hashtable h)
    {
        super(from);
        // A raw Hashtable, so key and value types are not checked at compile time, and Hashtable
        // rejects null keys and values. The table is stored by reference, not copied.
        _h = h;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public RequestPasswordsViaEmailRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // _h stays null on this path, so callers must test _exception before reading _h.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The accounts whose passwords were sent, with the address each went to. */
    public Hashtable _h;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
