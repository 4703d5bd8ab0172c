package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.PartWriter;

//=============================================================================
/** Registers with the resource manager a writer of parts of the resources of a MIME type; the
 *  reply is a PartWriterRegistrationRepEvt.
 */

public class PartWriterRegistrationEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public PartWriterRegistrationEvt()
    {
        // Passes null as the sender. The references start as null and _priority starts as 0.
        super(null);
    }

    //=========================================================================

    /** Creates the registration.
     *  @param from The sender of the event.
     *  @param mimeType MIME type of the parts.
     *  @param registrantName Name of the registering module.
     *  @param partWriter Writes the parts.
     *  @param priority Priority of the registration (lower is asked first).
     */
    public PartWriterRegistrationEvt
    (
        Module from,
        String mimeType,
        String registrantName,
        PartWriter partWriter,
        int priority
    )
    {
        // The only other constructor takes no sender, so code that assigns the fields itself sends
        // a registration with no sender.
        super(from);
        _mimeType = mimeType;
        _registrantName = registrantName;
        _partWriter = partWriter;
        // Registrations that share a priority value are not ordered by anything in this class.
        _priority = priority;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** MIME type of the parts. */
    public String _mimeType;

    /** Name of the registering module. */
    public String _registrantName;

    /** Writes the parts. */
    public PartWriter _partWriter;

    /** Priority of the registration (lower is asked first). */
    public int _priority;
}
