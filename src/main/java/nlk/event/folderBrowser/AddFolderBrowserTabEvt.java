package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.folderBrowser.FolderBrowserTab;

//=============================================================================
/** Asks the folder browser to add a tab to its window.
 */

public class AddFolderBrowserTabEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public AddFolderBrowserTabEvt()
    {
        // No sender is passed here, and _tab stays null and _view 0 until the fields are set.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public AddFolderBrowserTabEvt(Module from)
    {
        // This form carries no tab, so _tab stays null and _view 0.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param tab The tab to add.
     *  @param view Number of the view the tab shows.
     */
    public AddFolderBrowserTabEvt(Module from, FolderBrowserTab tab, int view)
    {
        super(from);
        // The tab is kept by reference, not copied, so changes the sender makes to it afterwards
        // show through the event.
        _tab = tab;
        _view = view;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The tab to add. */
    public FolderBrowserTab _tab;

    /** Number of the view the tab shows. */
    public int _view;
}
