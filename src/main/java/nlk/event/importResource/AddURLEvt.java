package nlk.event.importResource;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the import module to add a web address as a resource of a folder, letting the user edit it
 *  first; the reply is an AddURLRepEvt.
 */

public class AddURLEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public AddURLEvt()
    {
        // All strings, ids and the window stay null until deserialization or the sender fills them
        // in.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public AddURLEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param url The web address.
     *  @param title Title of the resource.
     *  @param description Description of the resource.
     *  @param serverId Server added to.
     *  @param folderId Folder added to.
     *  @param coreWnd The window the dialog belongs to.
     */
    public AddURLEvt
    (
        Module from,
        String url,
        String title,
        String description,
        ObjectId serverId,
        ObjectId folderId,
        CoreWnd coreWnd
    )
    {
        // url, title and description are stored as given with no check, so any may be null or
        // empty. The window is kept so the dialog can belong to it.
        super(from);
        _url = url;
        _title = title;
        _description = description;
        _serverId = serverId;
        _folderId = folderId;
        _coreWnd = coreWnd;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The web address. */
    public String _url;

    /** Title of the resource. */
    public String _title;

    /** Description of the resource. */
    public String _description;

    /** Server added to. */
    public ObjectId _serverId;

    /** Folder added to. */
    public ObjectId _folderId;

    /** The window the dialog belongs to. */
    public CoreWnd _coreWnd;
}
