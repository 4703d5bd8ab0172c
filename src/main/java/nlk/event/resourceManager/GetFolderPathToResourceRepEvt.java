package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetFolderPathToResourceEvt.
 */

public class GetFolderPathToResourceRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetFolderPathToResourceRepEvt()
    {
        // No sender is passed; both _folderPath and _exception stay null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetFolderPathToResourceRepEvt(Module from)
    {
        // Both fields stay null. Since a null _exception marks success, this reply reports success
        // with no path.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param folderPath The folders from the root down to the resource.
     */
    public GetFolderPathToResourceRepEvt(Module from, Vector folderPath)
    {
        // _exception stays null, which marks success. The Vector is stored as given and is raw, so
        // nothing here fixes the type of its elements.
        super(from);
        _folderPath = folderPath;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetFolderPathToResourceRepEvt(Module from, ResioXcp exception)
    {
        // _folderPath stays null, so an error reply holds no path. A null exception yields a
        // success reply with no path.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The folders from the root down to the resource. */
    public Vector _folderPath;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
