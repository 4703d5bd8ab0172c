package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.MIMEType;
import nlk.resourceViewers.ResourceViewer;

//=============================================================================
/** Registers with the resource viewer factory the viewer of a MIME type.
 */

public class RegisterResourceViewerEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public RegisterResourceViewerEvt()
    {
        // No sender is given. mt and resViewer stay null until assigned.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public RegisterResourceViewerEvt(Module from)
    {
        // Neither the MIME type nor the viewer is set here. The sender assigns both fields
        // directly before sending.
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The MIME type viewed. */
    public MIMEType mt;

    /** The viewer. */
    public ResourceViewer resViewer;
}
