package nlk.event.soup;

import core.base.Module;

import java.util.Hashtable;

import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.soup.common.SoupModificationConfirmation;

//=============================================================================
/** Reply to a SoupServiceEvt: the confirmation of each modification.
 */

public class SoupServiceRepEvt extends ServiceRequestRepEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public SoupServiceRepEvt()
    {
        // No sender and no confirmations: the default is null and the table is empty.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public SoupServiceRepEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Returns the confirmation of the first (or only) modification. */
    public SoupModificationConfirmation getDefaultModificationConfirmation()
    {
        // Read from its own field, not from the table, so it stays null unless set, even when the
        // table holds entries.
        return _defaultModificationConfirmation;
    }

    //=========================================================================

    /** Returns the confirmation of the modification of the given sequence number, or null. */
    public SoupModificationConfirmation getModificationConfirmation(int sequenceNumber)
    {
        // The key is boxed to Integer, so an entry put under another number type (say Long 3) is
        // not found for 3; a missing number gives null.
        return (SoupModificationConfirmation) _modificationConfirmations.get(new Integer(sequenceNumber));
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Confirmation of the first (or only) modification. */
    public SoupModificationConfirmation _defaultModificationConfirmation;

    /** The confirmation of each modification, by its sequence number (Integer). */
    public Hashtable _modificationConfirmations = new Hashtable();
}
