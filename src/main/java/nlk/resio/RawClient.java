/*
 * Forwards each resource, ACL, account and home-folder operation to a server's Resource service as
 * a named function call, and casts what comes back to the method's own return type. Each request
 * carries an argument array, an account and password ("guest" when null) and, when one is known, a
 * client id. Instance methods go through invoke, which passes this object's own client id. The
 * static call overload instead takes the id of the most recently constructed RawClient, so the
 * order in which clients are built decides which id static callers send. The private call picks
 * the route: in-process when the server id matches the running PrivServer, otherwise through
 * RequestHandler.
 */
package nlk.resio;

import edu.uwf.utils.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.directory.SearchFilterInfo;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;

/**
 * The client side of the resource I/O: calls the functions of the
 * "Resource" service (ResourceService) of a server.
 * <p>
 * Every call is a ServiceRequest naming the function, with its arguments
 * and the account and password it is made with. The local server, which runs
 * in this program, serves it in-process; any other server is sent it over the
 * network (RequestHandler). Either way the request and the answer are copied
 * (serialized), so the client never shares objects with the server.
 * <p>
 * The ACL helper and progress reporter arguments are the client's: they are
 * not sent.
 */
public class RawClient
{
    /**
     * Resolves the client id from the "client.id" setting. An ObjectId is used as it is, any other
     * non-null value is wrapped from its toString, and a missing value or null settings gives a
     * freshly made ObjectId.
     */
    public RawClient(CMapSettings settings)
    {
        _settings = settings;
        // With null settings this yields null, so the constructor falls through to a new ObjectId
        // instead of failing.
        Object id = (settings == null) ? null : settings.get("client.id");
        if (id instanceof ObjectId)
            _clientId = (ObjectId)id;
        else if (id != null)
            _clientId = new ObjectId(id.toString());
        else
            _clientId = new ObjectId();
        // Each construction replaces the shared instance, so getInstance and the static call both
        // follow the newest RawClient; static calls stop using an older client's id once a newer
        // one exists.
        _instance = this;
    }

    /** The RawClient of the program (the last one made), or null. */
    public static RawClient getInstance()
    {
        // Returns null until the first RawClient has been constructed.
        return _instance;
    }

    public ObjectId getClientId()
    {
        return _clientId;
    }

    // ----------------------------------------------------------------------
    //      Calling the service
    // ----------------------------------------------------------------------

    private Object invoke(ObjectId serverId, String function, String account, String password, Object[] args)
        throws ResioXcp
    {
        // Passes this object's id explicitly, so a RawClient that is no longer the shared instance
        // still sends its own id on every instance call.
        return call(serverId, function, account, password, args, _clientId);
    }

    /** Calls the function of the Resource service of the server. */
    static Object call(ObjectId serverId, String function, String account, String password, Object[] args)
        throws ResioXcp
    {
        // When no RawClient has been constructed yet, the request is sent with no client id at
        // all.
        return call(serverId, function, account, password, args,
                    (_instance == null) ? null : _instance._clientId);
    }

    /**
     * Builds the request and chooses the in-process or network route; every public operation ends
     * up here.
     */
    private static Object call(ObjectId serverId, String function, String account, String password,
                               Object[] args, ObjectId clientId)
        throws ResioXcp
    {
        // Checked before any request is built, so a null server gives a ResioXcp with code 51 and
        // nothing is sent.
        if (serverId == null)
            throw new ResioXcp(51, "no server");
        ServiceRequest request = new ServiceRequest(ResourceService.SERVICE_NAME, function);
        // The argument array goes in exactly as the caller built it; the order of its elements is
        // the only thing that tells the service which argument is which.
        request.put("args", args);
        // Null credentials become "guest", so operations that pass null, such as writePart,
        // releaseResourceLock and pollForMessages, run as guest.
        request.put("account", account == null ? "guest" : account);
        request.put("password", password == null ? "guest" : password);
        // The "client.id" key is present only when an id is known, so a static call made before
        // any RawClient exists leaves it out.
        if (clientId != null)
            request.put("client.id", clientId);
        ServiceResponse response;
        // A null PrivServer means no local server is running, and every server id then takes the
        // network route.
        PrivServer ps = PrivServer.getPrivServer();
        if (ps != null && serverId.equals(ps.getServerId())) {
            // The request is copied before serving, so the service works on its own graph,
            // including byte arrays such as writePart's data, and cannot change the caller's
            // objects. The response is copied afterwards. A failure in either copy surfaces as
            // code 46.
            response = (ServiceResponse)copy(ResourceService.serve((ServiceRequest)copy(request)));
        } else {
            Object o = RequestHandler.sendServerRequest(serverId, ResourceService.SERVICE_NAME, request);
            // Any other answer, null included, is rejected with code 50, and the object's text is
            // put in the message.
            if (!(o instanceof ServiceResponse))
                throw new ResioXcp(50, "unexpected answer " + o);
            response = (ServiceResponse)o;
        }
        // Both routes end here. The public methods cast this value to their own return types, so
        // an answer of another type from the server fails as a ClassCastException in that method.
        return response.getReturnValueOrThrow();
    }

    /**
     * Used by getProjectACL. It pairs the returned value with a new AccountPrincipal for the
     * account, or for "guest" when the account is null, instead of returning the server's own
     * response object.
     */
    private static ServiceResponse callForResponse(ObjectId serverId, String function, String account,
                                                   String password, Object[] args)
        throws ResioXcp
    {
        // This goes through the static call, so the client id sent is the shared instance's, not
        // necessarily the id of the RawClient that made the call.
        Object value = call(serverId, function, account, password, args);
        return new ServiceResponse(value, new nlk.acl.NewCmapACLManager.AccountPrincipal(
            account == null ? "guest" : account));
    }

    /** A copy of the object made by serializing it. */
    static Object copy(Object o) throws ResioXcp
    {
        // Null needs no serialization and is returned directly.
        if (o == null)
            return null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The output stream is closed before its bytes are read, so everything written has
            // been flushed into the buffer.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(o);
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
            // Reading the bytes back builds an independent object graph. Any object in the graph
            // that is not serializable, or a class that cannot be read back, lands in the catch.
            return ois.readObject();
        } catch (Exception e) {
            // Every exception, checked or not, is wrapped as ResioXcp code 46 with the original as
            // its cause.
            throw new ResioXcp(46, e);
        }
    }

    /**
     * Varargs helper: args() gives an empty array rather than null, and primitives must be boxed
     * by the caller before they are passed.
     */
    private static Object[] args(Object... a)
    {
        return a;
    }

    // ----------------------------------------------------------------------
    //      Folders and their contents
    // ----------------------------------------------------------------------

    public ResourceInfo getRootResourceInfo(ObjectId serverId, String account, String password,
                                            Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // Sends no arguments, so the only input the service gets is the account and password.
        return (ResourceInfo)invoke(serverId, "getRootResourceInfo", account, password, args());
    }

    /**
     * Only folderId is sent; the inclusion and exclusion lists, like the helper and reporter, stay
     * on the client.
     */
    public Vector getFolderTOC(ObjectId serverId, ObjectId folderId, Object inclusionList, Object exclusionList,
                               String account, String password, Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        return (Vector)invoke(serverId, "getFolderTOC", account, password, args(folderId));
    }

    /**
     * Meta data of the resources rids: for each a Hashtable with
     * "Resource-Id", "Status", "Last-Modified" and the asked keys (e.g.
     * "_thumbnail") that it has.
     */
    public Vector getMetaData(ObjectId serverId, ObjectId folderId, Object rids, Vector keys,
                              String account, String password, Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // Normalizes rids to a Vector. A Vector is used as the same object, an Object[] is copied
        // element by element, and anything else, null included, becomes an empty Vector. For
        // example, rids = {a, b} as an array gives Vector [a, b].
        Vector v = new Vector();
        if (rids instanceof Vector)
            v = (Vector)rids;
        else if (rids instanceof Object[])
            for (int i = 0; i < ((Object[])rids).length; i++)
                v.addElement(((Object[])rids)[i]);
        // keys is passed along as given and may be null.
        return (Vector)invoke(serverId, "getMetaData", account, password, args(folderId, v, keys));
    }

    public ResourceInfo createFolder(ObjectId serverId, ObjectId folderId, ResourceInfo resourceInfo,
                                     ProjectAclInfo pai, String account, String password,
                                     Object aclXcpHelper, Object progressReporter, Object logicalOperationInfo)
        throws ResioXcp
    {
        // The argument order is folderId, resourceInfo, pai, logicalOperationInfo, and the service
        // must read them in that order.
        return (ResourceInfo)invoke(serverId, "createFolder", account, password,
                                    args(folderId, resourceInfo, pai, logicalOperationInfo));
    }

    public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId folderId, ObjectId resourceId,
                                        String account, String password,
                                        Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        return (ResourceInfo)invoke(serverId, "getResourceInfo", account, password, args(folderId, resourceId));
    }

    public void setResourceInfo(ObjectId serverId, ObjectId folderId, ObjectId resourceId, ResourceInfo ri,
                                String account, String password, Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // The service's return value, if any, is discarded.
        invoke(serverId, "setResourceInfo", account, password, args(folderId, resourceId, ri));
    }

    public void deleteResourceFromFolder(ObjectId serverId, ObjectId folderId, ObjectId resourceId,
                                         String account, String password, Object aclXcpHelper,
                                         Object progressReporter, Object logicalOperationInfo)
        throws ResioXcp
    {
        invoke(serverId, "deleteResourceFromFolder", account, password,
               args(folderId, resourceId, logicalOperationInfo));
    }

    /** The ResourceInfos from the resource up to (not including) the root folder. */
    public Vector getResourceInfoPathToResource(ObjectId serverId, ObjectId folderId, ObjectId resourceId,
                                                String account, String password, Object aclXcpHelper)
        throws ResioXcp
    {
        // Two arguments: the folder first, then the resource.
        return (Vector)invoke(serverId, "getResourceInfoPathToResource", account, password,
                              args(folderId, resourceId));
    }

    public ResourceInfo copyResource(ObjectId serverId, ObjectId srcFolderId, ObjectId srcResourceId,
                                     String srcAccount, String srcPassword, ObjectId dstFolderId,
                                     ResourceInfo dstResourceInfo, String dstAccount, String dstPassword,
                                     boolean overwrite, Object aclXcpHelper, Object progressReporter,
                                     Object logicalOperationInfo)
        throws ResioXcp
    {
        // Only the destination account and password go into the request; the source credentials
        // are not part of it. overwrite is boxed because the argument array holds objects.
        return (ResourceInfo)invoke(serverId, "copyResource", dstAccount, dstPassword,
                                    args(srcFolderId, srcResourceId, dstFolderId, dstResourceInfo,
                                         Boolean.valueOf(overwrite), logicalOperationInfo));
    }

    public ResourceInfo moveResource(ObjectId serverId, ObjectId srcFolderId, ObjectId srcResourceId,
                                     String srcAccount, String srcPassword, ObjectId dstFolderId,
                                     String dstAccount, String dstPassword, boolean overwrite,
                                     Object aclXcpHelper, Object progressReporter, Object logicalOperationInfo)
        throws ResioXcp
    {
        // Like copyResource, but with no destination ResourceInfo in the arguments, so the service
        // gets five arguments instead of six.
        return (ResourceInfo)invoke(serverId, "moveResource", dstAccount, dstPassword,
                                    args(srcFolderId, srcResourceId, dstFolderId,
                                         Boolean.valueOf(overwrite), logicalOperationInfo));
    }

    // ----------------------------------------------------------------------
    //      Reading
    // ----------------------------------------------------------------------

    /**
     * A reader of the part partName ("" or "cmap" for the principal part,
     * null for the whole resource) of the resource; its other parts have
     * secondary readers.
     */
    public ResourceReader getResourceReader(ObjectId serverId, ObjectId folderId, ObjectId resourceId,
                                            String partName, String account, String password,
                                            Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // partName is sent as given, null included, and the reader comes back as a deserialized
        // object.
        return (ResourceReader)invoke(serverId, "getResourceReader", account, password,
                                      args(folderId, resourceId, partName));
    }

    /** The part names of the resource, with their MIME types. */
    public Hashtable getResourceParts(ObjectId serverId, ObjectId resourceId) throws ResioXcp
    {
        // Passes null credentials, so the request is made as guest.
        return (Hashtable)invoke(serverId, "getResourceParts", null, null, args(resourceId));
    }

    // ----------------------------------------------------------------------
    //      Writing
    // ----------------------------------------------------------------------

    /**
     * Begins writing a new resource; throws a ResioXcp with code 37 (and the
     * id of the existing resource as its information) when the folder has a
     * resource of the same name and type.
     */
    public WriteToken beginWritingResource(ObjectId serverId, ObjectId folderId, ResourceInfo ri,
                                           boolean tempEmptyCmap, boolean savePrincipalPart,
                                           String account, String password,
                                           Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // Both flags are boxed to Boolean. The argument order is folder, info, tempEmptyCmap,
        // savePrincipalPart.
        return (WriteToken)invoke(serverId, "beginWritingResource", account, password,
                                  args(folderId, ri, Boolean.valueOf(tempEmptyCmap),
                                       Boolean.valueOf(savePrincipalPart)));
    }

    /** Begins writing a resource that replaces the resource rid. */
    public WriteToken beginReplacingResource(ObjectId serverId, ObjectId folderId, ResourceInfo ri,
                                             boolean tempEmptyCmap, boolean savePrincipalPart, ObjectId rid,
                                             String account, String password,
                                             Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // Same arguments as beginWritingResource, with the resource to replace added as a fifth
        // element.
        return (WriteToken)invoke(serverId, "beginReplacingResource", account, password,
                                  args(folderId, ri, Boolean.valueOf(tempEmptyCmap),
                                       Boolean.valueOf(savePrincipalPart), rid));
    }

    /** Writes (appends) bytes to a part of the resource being written. */
    public void writePart(ObjectId serverId, WriteToken token, String partName, String mimeType, byte[] data)
        throws ResioXcp
    {
        // Runs as guest; the token is all that ties this call to its begin call. On the local
        // route, data is serialized into the request copy before the service sees it.
        invoke(serverId, "writePart", null, null, args(token, partName, mimeType, data));
    }

    /**
     * Ends a write begun with beginWritingResource, using the same token. Replacements begun with
     * beginReplacingResource end with doneReplacingResource instead.
     */
    public ResourceInfo doneWritingResource(ObjectId serverId, WriteToken token, Hashtable partsToDelete,
                                            Object logicalOperationInfo)
        throws ResioXcp
    {
        return (ResourceInfo)invoke(serverId, "doneWritingResource", null, null,
                                    args(token, partsToDelete, logicalOperationInfo));
    }

    public ResourceInfo doneReplacingResource(ObjectId serverId, WriteToken token, Hashtable partsToDelete,
                                              Object logicalOperationInfo)
        throws ResioXcp
    {
        // Runs as guest with the token from beginReplacingResource; partsToDelete and
        // logicalOperationInfo are sent as given.
        return (ResourceInfo)invoke(serverId, "doneReplacingResource", null, null,
                                    args(token, partsToDelete, logicalOperationInfo));
    }

    // ----------------------------------------------------------------------
    //      Locks and messages
    // ----------------------------------------------------------------------

    public LockToken getResourceLock(ObjectId serverId, ObjectId folderId, ObjectId resourceId, long duration,
                                     Object lockInfo, String account, String password, Object lockType,
                                     Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // lockInfo is sent only when it is Serializable; anything else is replaced by null rather
        // than making the request copy fail with code 46. lockType is sent as its toString, and
        // duration is boxed to Long.
        return (LockToken)invoke(serverId, "getResourceLock", account, password,
                                 args(folderId, resourceId, Long.valueOf(duration),
                                      (lockInfo instanceof Serializable) ? lockInfo : null,
                                      lockType == null ? null : lockType.toString()));
    }

    public LockToken createResourceAndGetLock(ObjectId serverId, ObjectId folderId, ResourceInfo ri,
                                              Object lockInfo, String account, String password,
                                              Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // Applies the same Serializable check on lockInfo as getResourceLock.
        return (LockToken)invoke(serverId, "createResourceAndGetLock", account, password,
                                 args(folderId, ri, (lockInfo instanceof Serializable) ? lockInfo : null));
    }

    public void releaseResourceLock(ObjectId serverId, LockToken lockToken, Object progressReporter)
        throws ResioXcp
    {
        // The lock token is the only argument, and the call runs as guest.
        invoke(serverId, "releaseResourceLock", null, null, args(lockToken));
    }

    public void transferResourceLock(ObjectId serverId, LockToken lockToken, ObjectId newClientId)
        throws ResioXcp
    {
        // Sends the token and the new client id. The request's own "client.id" is still this
        // client's id.
        invoke(serverId, "transferResourceLock", null, null, args(lockToken, newClientId));
    }

    /** The messages the server keeps for this client (events to post). */
    public Vector pollForMessages(ObjectId serverId, Object progressReporter) throws ResioXcp
    {
        // Sends no arguments and guest credentials, so apart from the function name the request
        // carries only this client's id.
        return (Vector)invoke(serverId, "pollForMessages", null, null, args());
    }

    // ----------------------------------------------------------------------
    //      ACLs
    // ----------------------------------------------------------------------

    public ServiceResponse getProjectACL(ObjectId serverId, ObjectId folderId, String account, String password,
                                         Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // Returns a ServiceResponse built by callForResponse instead of a cast value, so the
        // caller also gets the account it asked as.
        return callForResponse(serverId, "getProjectACL", account, password, args(folderId));
    }

    public void setProjectACL(ObjectId serverId, ObjectId folderId, ProjectACL projectACL, String account,
                              String password, Object aclXcpHelper, Object accountPasswords,
                              Object progressReporter)
        throws ResioXcp
    {
        // Only the folder and the ACL are sent; accountPasswords stays on the client.
        invoke(serverId, "setProjectACL", account, password, args(folderId, projectACL));
    }

    public ProjectAclInfo getProjectAclInfo(ObjectId serverId, ObjectId folderId, String account,
                                            String password, Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // The folderId is the single argument; the reply is cast to ProjectAclInfo.
        return (ProjectAclInfo)invoke(serverId, "getProjectAclInfo", account, password, args(folderId));
    }

    public void setProjectAclInfo(ObjectId serverId, ObjectId folderId, ProjectAclInfo pai, String account,
                                  String password, Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        invoke(serverId, "setProjectAclInfo", account, password, args(folderId, pai));
    }

    public ProjectAclInfo getDefaultProjectAclInfo(ObjectId serverId, ObjectId folderId, String account,
                                                   String password, Object aclXcpHelper,
                                                   Object progressReporter)
        throws ResioXcp
    {
        // Same single folderId argument as getProjectAclInfo, under a different function name.
        return (ProjectAclInfo)invoke(serverId, "getDefaultProjectAclInfo", account, password, args(folderId));
    }

    public EffectivePermissions getEffectivePermissions(ObjectId serverId, ObjectId folderId,
                                                        ProjectAclInfo pai, String account, String password,
                                                        Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // The ProjectAclInfo is sent along with the folder, so permissions are computed for the
        // given info, which may be null.
        return (EffectivePermissions)invoke(serverId, "getEffectivePermissions", account, password,
                                            args(folderId, pai));
    }

    public EffectivePermissions getEffectivePermissionsForNewFolder(ObjectId serverId, ObjectId folderId,
                                                                    ProjectAclInfo pai, String account,
                                                                    String password, Object aclXcpHelper,
                                                                    Object progressReporter)
        throws ResioXcp
    {
        return (EffectivePermissions)invoke(serverId, "getEffectivePermissionsForNewFolder", account, password,
                                            args(folderId, pai));
    }

    // ----------------------------------------------------------------------
    //      Users and accounts
    // ----------------------------------------------------------------------

    public Principal authenticateUser(ObjectId serverId, String account, String password,
                                      Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // The account is sent twice: once as the request credential and once as the single
        // argument.
        return (Principal)invoke(serverId, "authenticateUser", account, password, args(account));
    }

    public Principal authenticateUser(ObjectId serverId, String account, String password,
                                      Object aclXcpHelper, Object progressReporter,
                                      boolean checkCachedAccounts, boolean checkOnlyMatchingAccounts)
        throws ResioXcp
    {
        // The two flags play no part; this simply delegates to the five-argument form.
        return authenticateUser(serverId, account, password, aclXcpHelper, progressReporter);
    }

    public Principal getPrincipal(ObjectId serverId, String userFriendlyName, String account, String password,
                                  Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // The friendly name is the only argument; the credentials travel in the request itself.
        return (Principal)invoke(serverId, "getPrincipal", account, password, args(userFriendlyName));
    }

    public Enumeration getPrincipals(ObjectId serverId, Object searchFilter, String account, String password,
                                     Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // A searchFilter that is not Serializable is sent as null instead of being serialized.
        Vector v = (Vector)invoke(serverId, "getPrincipals", account, password,
                                  args((searchFilter instanceof Serializable) ? searchFilter : null));
        // A null answer becomes an empty Enumeration, so callers can iterate without checking for
        // null.
        return (v == null) ? new Vector().elements() : v.elements();
    }

    public SearchFilterInfo getSearchFilterInfo(ObjectId serverId, String account, String password,
                                                Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // No arguments; the answer is cast to SearchFilterInfo.
        return (SearchFilterInfo)invoke(serverId, "getSearchFilterInfo", account, password, args());
    }

    public String getForgotPasswordUrl(ObjectId serverId, String account, String password,
                                       Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        return (String)invoke(serverId, "getForgotPasswordUrl", account, password, args());
    }

    public void confirmDirectoryUserEmail(ObjectId serverId, String account, String password, boolean resend,
                                          Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // resend is boxed to Boolean and is the only argument.
        invoke(serverId, "confirmDirectoryUserEmail", account, password, args(Boolean.valueOf(resend)));
    }

    public Principal createDirectoryUser(ObjectId serverId, String userPassword, String firstName,
                                         String lastName, String email, String organization,
                                         Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // The new user's email and password serve as the request's account and password, and the
        // email is also passed as an argument.
        return (Principal)invoke(serverId, "createDirectoryUser", email, userPassword,
                                 args(firstName, lastName, email, organization));
    }

    public Principal modifyDirectoryUser(ObjectId serverId, String firstName, String lastName, String email,
                                         String organization, String account, String password,
                                         Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // The four profile fields are sent in the same order as in createDirectoryUser; the
        // credentials are the existing account's.
        return (Principal)invoke(serverId, "modifyDirectoryUser", account, password,
                                 args(firstName, lastName, email, organization));
    }

    public void changeDirectoryUserPassword(ObjectId serverId, String account, String oldPassword,
                                            String newPassword, Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // The old password authenticates the request, and the new one is the only argument.
        invoke(serverId, "changeDirectoryUserPassword", account, oldPassword, args(newPassword));
    }

    public Hashtable requestPasswordsViaEmail(ObjectId serverId, ObjectId folderId, String accountManagerInfo,
                                              String account, String password, Object aclXcpHelper,
                                              Object progressReporter)
        throws ResioXcp
    {
        // Sends the folder and the account-manager text, and returns the Hashtable the service
        // answers with.
        return (Hashtable)invoke(serverId, "requestPasswordsViaEmail", account, password,
                                 args(folderId, accountManagerInfo));
    }

    public ResourceInfo createCloudFolder(ObjectId serverId, Object userDN, String account, String password,
                                          Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // userDN is sent as its toString, or as null.
        return (ResourceInfo)invoke(serverId, "createCloudFolder", account, password,
                                    args(userDN == null ? null : userDN.toString()));
    }

    // ----------------------------------------------------------------------
    //      Home folders
    // ----------------------------------------------------------------------

    public ObjectId getServerDefaultHomeFoldersDirectoryId(ObjectId serverId, String account, String password,
                                                           Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // No arguments; the reply is cast to ObjectId.
        return (ObjectId)invoke(serverId, "getServerDefaultHomeFoldersDirectoryId", account, password, args());
    }

    public Vector createDefaultUserHomeFolder(ObjectId serverId, ObjectId folderId, ResourceInfo ri,
                                              ProjectAclInfo pai, Object credential, boolean overrideExisting,
                                              String account, String password, Object aclXcpHelper,
                                              Object progressReporter, Object logicalOperationInfo)
        throws ResioXcp
    {
        // credential is sent as its toString, or as null, and overrideExisting is boxed. There are
        // six arguments in a fixed order.
        return (Vector)invoke(serverId, "createDefaultUserHomeFolder", account, password,
                              args(folderId, ri, pai, credential == null ? null : credential.toString(),
                                   Boolean.valueOf(overrideExisting), logicalOperationInfo));
    }

    public Vector setUserHomeFolder(ObjectId serverId, ObjectId folderId, Object credential,
                                    boolean overrideExisting, String account, String password,
                                    Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // Uses the same credential conversion as createDefaultUserHomeFolder, with folder,
        // credential and flag as the arguments.
        return (Vector)invoke(serverId, "setUserHomeFolder", account, password,
                              args(folderId, credential == null ? null : credential.toString(),
                                   Boolean.valueOf(overrideExisting)));
    }

    public Vector unsetUserHomeFolder(ObjectId serverId, Object credential, String account, String password,
                                      Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // The credential text, or null, is the only argument.
        return (Vector)invoke(serverId, "unsetUserHomeFolder", account, password,
                              args(credential == null ? null : credential.toString()));
    }

    public Vector getUserHomeFolderPath(ObjectId serverId, Object credential, String account, String password,
                                        Object aclXcpHelper, Object progressReporter)
        throws ResioXcp
    {
        // The credential text, or null, is the only argument; the reply is cast to Vector.
        return (Vector)invoke(serverId, "getUserHomeFolderPath", account, password,
                              args(credential == null ? null : credential.toString()));
    }

    /**
     * The settings the client was built with; the constructor reads "client.id" from them.
     */
    private CMapSettings _settings;
    /**
     * Set once by the constructor and never null afterwards; invoke sends it with every instance
     * call.
     */
    private ObjectId _clientId;
    /**
     * Shared by all threads and replaced by every constructor call; getInstance and the static
     * call read it.
     */
    private static RawClient _instance;
}
