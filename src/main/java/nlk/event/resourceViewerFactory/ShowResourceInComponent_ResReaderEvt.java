package nlk.event.resourceViewerFactory;

import core.base.Module;

import nlk.base.ResourceReader;

//=============================================================================
/** Asks to show in a component the resource a reader reads.
 */

public class ShowResourceInComponent_ResReaderEvt extends ShowResourceInComponentEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ShowResourceInComponent_ResReaderEvt()
    {
        // With one null argument this calls the base constructor taking a Module, so the sender is
        // null and _bForwarded is false.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ShowResourceInComponent_ResReaderEvt(Module from)
    {
        // resReader stays null until the sender assigns it. _bForwarded stays false.
        super(from);
    }

    //=========================================================================

    /** Creates the request forwarded by a viewer.
     *  @param from The sender of the event.
     *  @param forwarded See the field of the same name.
     */
    public ShowResourceInComponent_ResReaderEvt(Module from, boolean forwarded)
    {
        // The forwarded flag is kept by the base class. resReader still has to be assigned
        // directly.
        super(from, forwarded);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Reads the resource. */
    public ResourceReader resReader;
}
