package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.folderBrowser.FolderBrowserWnd;

//=============================================================================
/** Tells the modules that nothing is selected any more in a folder browser window.
 */

public class ViewNodeDeselectedEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ViewNodeDeselectedEvt()
    {
        // Sender and window are both null here; _folderBrowserWnd is public so it can be set
        // afterwards.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ViewNodeDeselectedEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the event.
     *  @param from The sender of the event.
     *  @param folderBrowserWnd The folder browser window.
     */
    public ViewNodeDeselectedEvt(Module from, FolderBrowserWnd folderBrowserWnd)
    {
        // The window is kept by reference, so receivers can tell which browser window lost its
        // selection.
        super(from);
        _folderBrowserWnd = folderBrowserWnd;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The folder browser window. */
    public FolderBrowserWnd _folderBrowserWnd;
}
