package nlk.event.soup;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

//=============================================================================
/** Tells the modules that a soup was created.
 */

public class SoupCreatedEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public SoupCreatedEvt()
    {
        // No sender; both ids stay null and the creation time 0 unless the protected fields are
        // set by the package or a subclass.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public SoupCreatedEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the event.
     *  @param from The sender of the event.
     *  @param soupServerId Server of the soup.
     *  @param soupResId Id of the soup.
     *  @param soupCreationTime When the soup was created.
     */
    public SoupCreatedEvt
    (
        Module from,
        ObjectId soupServerId,
        ObjectId soupResId,
        long soupCreationTime
    )
    {
        // Values are stored as given; nothing checks that the ids are non-null.
        super(from);
        _soupServerId = soupServerId;
        _soupResId = soupResId;
        _soupCreationTime = soupCreationTime;
    }

    //=========================================================================

    /** Returns the server of the soup. */
    public ObjectId getSoupServerId()
    {
        // The fields are protected, so outside the package and subclasses these getters are the
        // only way to read them.
        return _soupServerId;
    }

    //=========================================================================

    /** Returns the id of the soup. */
    public ObjectId getSoupResId()
    {
        return _soupResId;
    }

    //=========================================================================

    /** Returns when the soup was created. */
    public long getSoupCreationTime()
    {
        // Holds whatever the creator passed; 0 under the shorter constructors.
        return _soupCreationTime;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Server of the soup. */
    protected ObjectId _soupServerId;

    /** Id of the soup. */
    protected ObjectId _soupResId;

    /** When the soup was created. */
    protected long _soupCreationTime;
}
