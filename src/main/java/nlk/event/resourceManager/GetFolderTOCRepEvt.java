package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetFolderTOCEvt.
 */

public class GetFolderTOCRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetFolderTOCRepEvt()
    {
        // No sender is passed; both _folderTOC and _exception stay null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetFolderTOCRepEvt(Module from)
    {
        // Both fields stay null. Since a null _exception marks success, this reply reports success
        // with no contents.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param folderTOC Information of the resources in the folder.
     */
    public GetFolderTOCRepEvt(Module from, Vector folderTOC)
    {
        // _exception stays null, which marks success. The raw Vector is stored as given, with no
        // typing of its elements.
        super(from);
        _folderTOC = folderTOC;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetFolderTOCRepEvt(Module from, ResioXcp exception)
    {
        // _folderTOC stays null, so an error reply holds no contents. A null exception yields a
        // success reply with no contents.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information of the resources in the folder. */
    public Vector _folderTOC;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
