package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetServerDefaultHomeFoldersDirectoryIdEvt.
 */

public class GetServerDefaultHomeFoldersDirectoryIdRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetServerDefaultHomeFoldersDirectoryIdRepEvt()
    {
        // Passes null as the sender, and both fields start as null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetServerDefaultHomeFoldersDirectoryIdRepEvt(Module from)
    {
        // Leaves _homeFoldersDirectoryId and _exception both null. Success then carries no
        // directory id, so a receiver cannot tell it apart from a missing result.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param homeFoldersDirectoryId Id of the home folders directory.
     */
    public GetServerDefaultHomeFoldersDirectoryIdRepEvt(Module from, ObjectId homeFoldersDirectoryId)
    {
        // Sets only the id and leaves _exception null. Another constructor takes ResioXcp in the
        // same position, so a bare null second argument needs a cast.
        super(from);
        _homeFoldersDirectoryId = homeFoldersDirectoryId;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetServerDefaultHomeFoldersDirectoryIdRepEvt(Module from, ResioXcp exception)
    {
        // Sets only the error and leaves _homeFoldersDirectoryId null. Test _exception first.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the home folders directory. */
    public ObjectId _homeFoldersDirectoryId;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
