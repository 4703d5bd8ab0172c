package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager to change the entry of a directory user; the reply is a
 *  ModifyDirectoryUserRepEvt.
 */

public class ModifyDirectoryUserEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ModifyDirectoryUserEvt()
    {
        // Passes null as the sender, and every field starts as null.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public ModifyDirectoryUserEvt(Module from)
    {
        // Leaves every field null. The sender assigns the server, the credentials and the user's
        // details before sending.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param firstName First (given) name of the user.
     *  @param lastName Last name (surname) of the user.
     *  @param email E-mail address of the user.
     *  @param organization Organization field of the user's entry.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public ModifyDirectoryUserEvt
    (
        Module from,
        ObjectId serverId,
        String account,
        String password,
        String firstName,
        String lastName,
        String email,
        String organization,
        ProgressReporter progressReporter
    )
    {
        // Seven String parameters in a row mean that swapping two of them, such as firstName and
        // lastName or email and organization, still compiles. Keep the arguments in this order.
        super(from);
        _serverId = serverId;
        _account = account;
        _password = password;
        _firstName = firstName;
        _lastName = lastName;
        _email = email;
        _organization = organization;
        // Only _progressReporter is documented as allowed to be null. The other values are stored
        // unchecked.
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** First (given) name of the user. */
    public String _firstName;

    /** Last name (surname) of the user. */
    public String _lastName;

    /** E-mail address of the user. */
    public String _email;

    /** Organization field of the user's entry. */
    public String _organization;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
