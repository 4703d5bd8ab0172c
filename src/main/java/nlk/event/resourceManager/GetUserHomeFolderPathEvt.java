package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager for the path to the home folder of a user; the reply is a
 *  GetUserHomeFolderPathRepEvt.
 */

public class GetUserHomeFolderPathEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetUserHomeFolderPathEvt()
    {
        // Passes null as the sender, and every field starts as null.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetUserHomeFolderPathEvt(Module from)
    {
        // This is the only constructor that takes a sender. _serverId, _credential, _account and
        // _password must be assigned directly after it, and they are null until then.
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Credential (e-mail address) of the user whose home folder this is. */
    public String _credential;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
