package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.resio.LockInfo;

//=============================================================================
/** Asks the resource manager to create a resource and lock it at once; the reply is a
 *  CreateResourceAndGetLockRepEvt.
 */

public class CreateResourceAndGetLockEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CreateResourceAndGetLockEvt()
    {
        // This class has no constructor that takes the request data.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public CreateResourceAndGetLockEvt(Module from)
    {
        // The sender must assign all seven public fields after this, because none is set here.
        // _progressReporter may stay null.
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder that holds the resource. */
    public ObjectId _folderId;

    /** Information of the resource to create. */
    public ResourceInfo _resourceInfo;

    /** Information on the lock. */
    public LockInfo _lockInfo;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
