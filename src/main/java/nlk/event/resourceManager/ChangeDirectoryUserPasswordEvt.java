package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager to change the password of a directory user; the reply is a
 *  ChangeDirectoryUserPasswordRepEvt.
 */

public class ChangeDirectoryUserPasswordEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ChangeDirectoryUserPasswordEvt()
    {
        // No sender; the server id, account, both passwords and progress reporter stay null until
        // deserialization or the caller fills them.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public ChangeDirectoryUserPasswordEvt(Module from)
    {
        // Only the sender is set; the caller assigns the fields before posting.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param account Account used on the server.
     *  @param oldPassword The current password.
     *  @param newPassword The new password.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public ChangeDirectoryUserPasswordEvt
    (
        Module from,
        ObjectId serverId,
        String account,
        String oldPassword,
        String newPassword,
        ProgressReporter progressReporter
    )
    {
        super(from);
        _serverId = serverId;
        _account = account;
        _oldPassword = oldPassword;
        _newPassword = newPassword;
        // The old and new passwords are stored as given; nothing here checks that they differ, are
        // non-null or are non-empty.
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Account used on the server. */
    public String _account;

    /** The current password. */
    public String _oldPassword;

    /** The new password. */
    public String _newPassword;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
