package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.base.PartReader;

//=============================================================================
/** Registers with the resource manager a reader of some parts of the resources of a MIME type; the
 *  reply is a PartReaderRegistrationRepEvt.
 */

public class PartReaderRegistrationEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public PartReaderRegistrationEvt()
    {
        // Passes null as the sender. The references start as null and _priority starts as 0.
        super(null);
    }

    //=========================================================================

    /** Creates the registration.
     *  @param from The sender of the event.
     *  @param mimeType MIME type of the parts.
     *  @param registrantName Name of the registering module.
     *  @param partReader Reads the parts.
     *  @param partNames Names of the parts read.
     *  @param priority Priority of the registration (lower is asked first).
     */
    public PartReaderRegistrationEvt
    (
        Module from,
        String mimeType,
        String registrantName,
        PartReader partReader,
        Vector partNames,
        int priority
    )
    {
        // There is no constructor that takes only the sender, so code that fills the fields itself
        // has to start from the no-argument one.
        super(from);
        _mimeType = mimeType;
        _registrantName = registrantName;
        _partReader = partReader;
        // The caller's Vector is kept, not copied, so later changes to it change this
        // registration. Being raw, it is not checked for what type its elements are.
        _partNames = partNames;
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

    /** Reads the parts. */
    public PartReader _partReader;

    /** Names of the parts read. */
    public Vector _partNames;

    /** Priority of the registration (lower is asked first). */
    public int _priority;
}
