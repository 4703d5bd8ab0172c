package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import java.util.Hashtable;

//=============================================================================
/** Base of the requests to the resource viewer factory to show a resource in a window; the reply
 *  is a ResourceWndShownEvt.
 */

public class ShowResourceInWindowEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ShowResourceInWindowEvt()
    {
        // No sender; as with the one-argument form, _bForwarded stays false and _bSetVisible true.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ShowResourceInWindowEvt(Module from)
    {
        // Leaves _bForwarded false, because only the two-argument constructor sets it.
        super(from);
    }

    //=========================================================================

    /** Creates the request forwarded by a viewer.
     *  @param from The sender of the event.
     *  @param forwarded See the field of the same name.
     */
    public ShowResourceInWindowEvt(Module from, boolean forwarded)
    {
        // The field initializers run after this call and before the next line, so each event gets
        // its own empty viewObjects table and _bSetVisible true.
        super(from);
        // Subclasses that take a forwarded flag reach it only through this constructor.
        _bForwarded = forwarded;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Hints to the viewer; may be null. */
    public String viewHints;

    /** Reports the progress to the user; may be null. */
    public ProgressReporter progressReporter;

    /** Objects handed to the viewer (callers put theirs in). */
    public Hashtable viewObjects = new Hashtable();

    /** Whether a viewer forwards the request for a resource it stands for (an alias). */
    public boolean _bForwarded;

    /** Whether the window is made visible. */
    public boolean _bSetVisible = true;
}
