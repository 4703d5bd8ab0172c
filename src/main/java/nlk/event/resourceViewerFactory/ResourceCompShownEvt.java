package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;

import javax.swing.JComponent;

import nlk.base.ResourceInfo;

//=============================================================================
/** Reply to a ShowResourceInComponentEvt: the component showing the resource, or the error.
 */

public class ResourceCompShownEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ResourceCompShownEvt()
    {
        // No sender is given. component, resInfo and _xcp all stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ResourceCompShownEvt(Module from)
    {
        // The sender fills either component or _xcp. _xcp is a plain Exception, not a ResioXcp as
        // in the resource manager replies.
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The component showing the resource; null on error. */
    public JComponent component;

    /** Information of the resource shown. */
    public ResourceInfo resInfo;

    /** The error met while serving the request, or null on success. */
    public Exception _xcp;
}
