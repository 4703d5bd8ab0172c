package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ProjectACL;

//=============================================================================
/** Asks the resource manager to set the access control list of a folder; the reply is a
 *  SetProjectACLRepEvt.
 */

public class SetProjectACLEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public SetProjectACLEvt()
    {
        // Null sender; every field stays null until assigned.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public SetProjectACLEvt(Module from)
    {
        // No constructor sets any field, so the sender fills all seven after construction and any
        // it skips stays null. _accountPasswords is a raw Vector, so its element type is not
        // checked at compile time.
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder that holds the resource. */
    public ObjectId _folderId;

    /** The access control list. */
    public ProjectACL _projectACL;

    /** Accounts and passwords of the list. */
    public Vector _accountPasswords;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
