package nlk.event.resourceViewerFactory;

import core.base.Module;

import java.net.URL;

import nlk.base.MIMEType;

//=============================================================================
/** Asks to show in a component the resource at a URL, of a MIME type.
 */

public class ShowResourceInComponent_URL_MIMETypeEvt extends ShowResourceInComponentEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ShowResourceInComponent_URL_MIMETypeEvt()
    {
        // No sender is given here; url and mt stay null until the caller sets them, so a handler
        // cannot assume either is filled.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ShowResourceInComponent_URL_MIMETypeEvt(Module from)
    {
        // Only the sender is set; url and mt are left for the caller to assign before the event is
        // sent.
        super(from);
    }

    //=========================================================================

    /** Creates the request forwarded by a viewer.
     *  @param from The sender of the event.
     *  @param forwarded See the field of the same name.
     */
    public ShowResourceInComponent_URL_MIMETypeEvt(Module from, boolean forwarded)
    {
        // The flag is handed unchanged to the base constructor that takes the same two arguments.
        super(from, forwarded);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Where the resource is. */
    public URL url;

    /** MIME type of the resource. */
    public MIMEType mt;
}
