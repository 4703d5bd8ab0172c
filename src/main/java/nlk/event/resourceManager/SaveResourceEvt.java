package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import java.net.URL;

import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.resio.LockToken;

//=============================================================================
/** Asks the resource manager to save a resource; the reply is a SaveResourceRepEvt.
 */

public class SaveResourceEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public SaveResourceEvt()
    {
        // Null sender. Every reference field starts null, _overwrite starts false and
        // _savePrincipalPart starts true, so even this form writes the main part unless told
        // otherwise.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public SaveResourceEvt(Module from)
    {
        // Only _savePrincipalPart has a non-default start value (true). The sender must set either
        // _resource or _url, and also _lockToken when the resource is locked.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param resourceInfo Information the resource is saved under.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param resource The resource to save; null when _url gives its data.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public SaveResourceEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ResourceInfo resourceInfo,
        String account,
        String password,
        Resource resource,
        ProgressReporter progressReporter
    )
    {
        // Same as the overwrite form with overwrite false, so an existing resource of the same
        // name is not overwritten. _srcResourceInfo and _url stay null.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceInfo = resourceInfo;
        _account = account;
        _password = password;
        _resource = resource;
        // No constructor sets _lockToken, so assign it after construction when saving a locked
        // resource.
        _progressReporter = progressReporter;
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param resourceInfo Information the resource is saved under.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param resource The resource to save; null when _url gives its data.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     *  @param overwrite Whether an existing resource of the same name is overwritten.
     */
    public SaveResourceEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ResourceInfo resourceInfo,
        String account,
        String password,
        Resource resource,
        ProgressReporter progressReporter,
        boolean overwrite
    )
    {
        // _srcResourceInfo stays null, so the save is not treated as a copy. _url also stays null,
        // so _resource must give the data.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceInfo = resourceInfo;
        _account = account;
        _password = password;
        _resource = resource;
        _progressReporter = progressReporter;
        _overwrite = overwrite;
    }

    //=========================================================================

    /** Creates the request for a resource copied from another.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param resourceInfo Information the resource is saved under.
     *  @param srcResourceInfo Information of the resource the saved one is copied from; null if none.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param resource The resource to save; null when _url gives its data.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     *  @param overwrite Whether an existing resource of the same name is overwritten.
     */
    public SaveResourceEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ResourceInfo resourceInfo,
        ResourceInfo srcResourceInfo,
        String account,
        String password,
        Resource resource,
        ProgressReporter progressReporter,
        boolean overwrite
    )
    {
        // A bare null for resource is ambiguous with the URL overload of the same arity and does
        // not compile. Cast it, for example (Resource) null.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceInfo = resourceInfo;
        _srcResourceInfo = srcResourceInfo;
        _account = account;
        _password = password;
        _resource = resource;
        _progressReporter = progressReporter;
        // No constructor takes _savePrincipalPart. To write only the other parts, set it to false
        // after construction.
        _overwrite = overwrite;
    }

    //=========================================================================

    /** Creates the request for a resource whose data is read from a URL.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param resourceInfo Information the resource is saved under.
     *  @param srcResourceInfo Information of the resource the saved one is copied from; null if none.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param url Where the data of the resource is read from; null when _resource is given.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     *  @param overwrite Whether an existing resource of the same name is overwritten.
     */
    public SaveResourceEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ResourceInfo resourceInfo,
        ResourceInfo srcResourceInfo,
        String account,
        String password,
        URL url,
        ProgressReporter progressReporter,
        boolean overwrite
    )
    {
        // _resource stays null here, so url must give the data. Passing a null url leaves both
        // data fields null.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceInfo = resourceInfo;
        _srcResourceInfo = srcResourceInfo;
        _account = account;
        _password = password;
        _url = url;
        _progressReporter = progressReporter;
        // This form shares the ten-argument signature shape of the Resource form; only the type of
        // the eighth argument picks between them.
        _overwrite = overwrite;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder that holds the resource. */
    public ObjectId _folderId;

    /** Information the resource is saved under. */
    public ResourceInfo _resourceInfo;

    /** Information of the resource the saved one is copied from; null if none. */
    public ResourceInfo _srcResourceInfo;

    /** The resource to save; null when _url gives its data. */
    public Resource _resource;

    /** Where the data of the resource is read from; null when _resource is given. */
    public URL _url;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Lock held on the resource, if any. */
    public LockToken _lockToken;

    /** Whether an existing resource of the same name is overwritten. */
    public boolean _overwrite;

    /** Whether the main part of the resource is written (false writes the other parts only). */
    public boolean _savePrincipalPart = true;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
