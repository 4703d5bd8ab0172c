/*
 * The "Resource" service of a server: it reads one ServiceRequest per call, picks the function by
 * the string under "function.name" and casts its positional "args" to the types that function
 * expects. Most functions hand the work to PrivServer, WriteManager, ProjectManager or the
 * ResourceLockManager. Account checks pass through check(), which asks NewCmapACLManager only when
 * the PrivServer is remote, so a local server accepts every function. A function that changes a
 * folder follows a fixed order: check, change, notify the server's listeners, recompute the folder
 * size, then mark the folder for recache.
 */
package nlk.resio;

import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;
import edu.uwf.utils.SharedInfo;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.NewCmapACLManager;
import nlk.base.ExtDate;
import nlk.base.LogicalOperationInfo;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * The "Resource" service of a server: the functions clients call on the
 * store (RawClient sends them). Each request names its function under
 * "function.name" and gives its arguments, in order, under "args" (an
 * Object[]); the answer is a ServiceResponse.
 * <p>
 * Where the server runs for others (a RemoteServer), the functions that
 * change a folder check the permissions of the accounts given with the
 * request; the local server of the user's own store checks none.
 */
public class ResourceService extends Service
{
    /**
     * The name the service answers to, returned by getServiceName below.
     */
    public static final String SERVICE_NAME = "Resource";

    /** The folder id given for resources outside the store (files named by URL). */
    public static final ObjectId EXTERNAL_FOLDER_ID = new ObjectId("external.folder");

    /** Code of the ResioXcp for a function this server does not offer. */
    public static final int UNSUPPORTED = 110;

    public String getServiceName() { return SERVICE_NAME; }
    public String getServiceType() { return "cmapV3"; }
    public Hashtable getAttributes() { return null; }

    /** Reads one ServiceRequest from the connection and writes back its ServiceResponse. */
    public void handleRequest(CommHelper helper, boolean isCaller)
    {
        // Only one request is read per call. Failures of the function itself come back inside the
        // response, because serve catches every Throwable. Only failures of reading or writing the
        // connection reach the catch below, and then they are printed and no answer is written.
        try {
            Object o = helper.readObject();
            ServiceResponse response;
            // Anything other than a ServiceRequest is answered with an UNSUPPORTED ResioXcp
            // carrying its string form; a null read gives the text "null".
            if (o instanceof ServiceRequest)
                response = serve((ServiceRequest)o);
            else
                response = new ServiceResponse(new ResioXcp(UNSUPPORTED, String.valueOf(o)));
            helper.writeObject(response);
        } catch (Exception e) {
            System.out.println("ResourceService::handleRequest: " + e);
        }
    }

    // ----------------------------------------------------------------------
    //      Helpers offered to the server side
    // ----------------------------------------------------------------------

    /**
     * Adds (credential, password) in front of the list of (account, password)
     * pairs (made when null) and returns the list.
     */
    public static Vector addToAccountsPasswordsList(String credential, String password, Vector accountsPasswords)
    {
        // A list that is passed in is changed in place and returned, not copied. Example:
        // credential "ann", password null, list [[bob, pw]] gives [[ann, ""], [bob, pw]], so the
        // new pair always comes first. A null credential leaves the list as it was, or gives an
        // empty list when none was passed.
        Vector v = (accountsPasswords == null) ? new Vector() : accountsPasswords;
        if (credential != null) {
            Vector pair = new Vector();
            pair.addElement(credential);
            pair.addElement(password == null ? "" : password);
            v.insertElementAt(pair, 0);
        }
        return v;
    }

    /** True when the folder is a folder of the root folder. */
    public static boolean isChildOfRoot(ObjectId folderId)
    {
        // A folder for which no parent id is found gives false.
        ObjectId parent = ProjectManager.getParentIdNoXcp(folderId);
        return parent != null && parent.equals(ProjectManager.getRootFolderId());
    }

    /** Prints a line of the server's log. */
    public static void log(String message, String user)
    {
        // When a user is given the line is prefixed with it in brackets, e.g. "[ann] saved".
        System.out.println((user == null ? "" : "[" + user + "] ") + message);
    }

    /** True when the resource being written already has a file (it is replaced). */
    public static boolean resourceFileExists(WriteToken token) throws ResioXcp
    {
        return WriteManager.resourceFileExists(token);
    }

    /**
     * Creates a folder described by rinf in folderId, with the given ACL (the
     * folder's default one when null). attributes, when given, go to the
     * listeners of the server.
     */
    public static ResourceInfo createFolder(Vector accountsPasswords, String credential, String password,
                                            ObjectId folderId, ResourceInfo rinf, ProjectAclInfo acl,
                                            Hashtable attributes)
        throws ResioXcp
    {
        // The credential pair is put in front of the list before the check, and "add_folder" is
        // checked on the folder that receives the new one. When no ACL is given the folder's
        // default ACL is used. Listeners are told only when attributes are given, but the
        // "createFolder" function always passes a table, so requests always notify. The size is
        // then recomputed and the recache marked for the parent, not for the new folder.
        PrivServer ps = server();
        accountsPasswords = addToAccountsPasswordsList(credential, password, accountsPasswords);
        check(accountsPasswords, "add_folder", folderId);
        if (acl == null)
            acl = ps.getDefaultProjectAclInfo(folderId);
        ResourceInfo ri = ps.createFolder(folderId, rinf, acl);
        if (attributes != null)
            ps.notifyServiceResourceAdded(folderId, ri.getResourceId(), attributes);
        ps.determineFolderSize(ps.getResourceInfo(folderId));
        ProjectManager.markFolderForRecache(folderId, "ResourceService::createFolder: ");
        return ri;
    }

    private static PrivServer server() throws ResioXcp
    {
        // Every function goes through this, so without a running PrivServer each request is
        // answered with code 50 rather than failing on null.
        PrivServer ps = PrivServer.getPrivServer();
        if (ps == null)
            throw new ResioXcp(50, "no server");
        return ps;
    }

    private static void check(Vector accountsPasswords, String permission, ObjectId folderId) throws ResioXcp
    {
        // On a local server this does nothing, so the accounts and password sent are not looked
        // at.
        PrivServer ps = server();
        if (ps.isRemote())
            NewCmapACLManager.checkPermission(accountsPasswords, permission, folderId);
    }

    private static Vector accounts(ServiceRequest request)
    {
        // The account and password fields of the request give a one-pair list, or an empty list
        // when there is no account.
        return addToAccountsPasswordsList((String)request.get("account"), (String)request.get("password"), null);
    }

    private static Hashtable attributes(Object logicalOperationInfo)
    {
        // Always a new, non-null table, because callers add their own keys such as
        // "resource.info.key" to it.
        Hashtable h = new Hashtable();
        if (logicalOperationInfo != null)
            h.put("logical.operation.info", logicalOperationInfo);
        return h;
    }

    // ----------------------------------------------------------------------
    //      The functions
    // ----------------------------------------------------------------------

    /**
     * Serves one request: calls its function with its arguments.
     */
    public static ServiceResponse serve(ServiceRequest request)
    {
        // Missing "args" become an empty array. A function that reads a[0] then fails with an
        // index exception, and the catch below turns that into an error response.
        String fn = request.getFunctionName();
        Object[] a = (Object[])request.get("args");
        if (a == null)
            a = new Object[0];
        SharedInfo.reset();
        SharedInfo.setRequester((String)request.get("account"));
        try {
            Object value = call(fn, a, request);
            // A successful answer carries the value together with a principal for the requesting
            // account, which may be null.
            return new ServiceResponse(value, new NewCmapACLManager.AccountPrincipal((String)request.get("account")));
        } catch (Throwable t) {
            // A ResioXcp is an expected failure and is returned quietly. Any other Throwable gets
            // its stack trace printed before it is converted.
            if (!(t instanceof ResioXcp))
                t.printStackTrace();
            return new ServiceResponse(ResioXcp.convertToResio(t));
        }
    }

    private static Object call(String fn, Object[] a, ServiceRequest request) throws Exception
    {
        // The server and the account list are obtained before the name is looked at, so with no
        // server even an unknown or null function name answers with code 50.
        PrivServer ps = server();
        Vector acc = accounts(request);
        if (fn == null)
            throw new ResioXcp(UNSUPPORTED, "null");

        // No account check: anyone may read the root info.
        if (fn.equals("getRootResourceInfo"))
            return ps.getRootResourceInfo();

        // Reading a folder's contents needs "read" on that folder itself.
        if (fn.equals("getFolderTOC")) {
            ObjectId folderId = (ObjectId)a[0];
            check(acc, "read", folderId);
            return ps.getFolderTOC(folderId);
        }

        // a[0] is the folder, a[1] the resource ids and a[2] the wanted keys. No account check is
        // made.
        if (fn.equals("getMetaData"))
            return getMetaData(ps, (ObjectId)a[0], (Vector)a[1], (Vector)a[2]);

        if (fn.equals("getResourceInfo")) {
            // The root's own id is answered from getRootResourceInfo; any other id uses the lookup
            // with folder a[0]. No account check is made.
            ObjectId rid = (ObjectId)a[1];
            if (rid.equals(ps.getRootFolderId()))
                return ps.getRootResourceInfo();
            return ps.getResourceInfo((ObjectId)a[0], rid);
        }

        if (fn.equals("setResourceInfo")) {
            ObjectId folderId = (ObjectId)a[0];
            ObjectId rid = (ObjectId)a[1];
            ResourceInfo ri = (ResourceInfo)a[2];
            // The name is checked before anything else, so a bad name fails before any permission
            // or store access.
            WriteManager.checkName(ri);
            ObjectId parentId = ProjectManager.getParentId("ResourceService::setResourceInfo: ", folderId, rid);
            if (parentId == null)
                throw new ResioXcp(28, rid.toString());
            // Which permission is needed depends on whether the new info ri describes a folder. It
            // is checked on the parent found from folderId and rid, not on folderId directly.
            check(acc, ProjectManager.isFolder(ri) ? "modify_delete_folder" : "add_modify_delete_resources",
                  parentId);
            // The old info must be read before setResourceInfo replaces it, so listeners get both
            // under "src.resource.info" and "dst.resource.info".
            ResourceInfo old = ps.getResourceInfo(rid);
            ps.setResourceInfo(parentId, rid, ri);
            Hashtable attr = new Hashtable();
            attr.put("src.resource.info", old);
            attr.put("dst.resource.info", ri);
            ps.notifyServiceResourceInfoChanged(parentId, rid, attr);
            return null;
        }

        if (fn.equals("createFolder")) {
            ObjectId folderId = (ObjectId)a[0];
            ResourceInfo ri = (ResourceInfo)a[1];
            ProjectAclInfo pai = (ProjectAclInfo)a[2];
            WriteManager.checkName(ri);
            // Arguments are folder, info, ACL (null means the default one) and the logical
            // operation info in a[3]. The null credential leaves the request's account list
            // unchanged.
            return createFolder(acc, null, null, folderId, ri, pai, attributes(a[3]));
        }

        if (fn.equals("deleteResourceFromFolder")) {
            ObjectId folderId = (ObjectId)a[0];
            ObjectId rid = (ObjectId)a[1];
            ObjectId parentId = ProjectManager.getParentId("ResourceService::delete: ", folderId, rid);
            if (parentId == null)
                throw new ResioXcp(28, rid.toString());
            // The info is read before deletion because listeners receive it under
            // "resource.info.key" after the resource is gone.
            ResourceInfo ri = ps.getResourceInfo(rid);
            boolean isFolder = ProjectManager.isFolder(ri);
            check(acc, isFolder ? "modify_delete_folder" : "add_modify_delete_resources", parentId);
            // An edit lock held by anyone, including the caller, blocks deleting a resource. A
            // folder is deleted whatever locks it has.
            if (ps.getResourceLockManager().getEditLock(rid) != null && !isFolder)
                throw new nlk.exception.resio.ResourceAlreadyLockedXcp(43, rid.toString(),
                    ps.getResourceLockManager().getEditLock(rid).getLockInfo());
            ps.deleteResourceFromFolder(parentId, rid);
            Hashtable attr = attributes(a[2]);
            attr.put("resource.info.key", ri);
            ps.notifyServiceResourceDeleted(parentId, rid, isFolder, attr);
            // The size is recomputed for the parent, since the deleted resource is no longer
            // there.
            ps.determineFolderSize(ps.getResourceInfo(parentId));
            ProjectManager.markFolderForRecache(parentId, "ResourceService::delete: ");
            return null;
        }

        if (fn.equals("getProjectACL")) {
            ObjectId folderId = (ObjectId)a[0];
            check(acc, "read", folderId);
            return ps.getProjectACL(folderId);
        }

        if (fn.equals("getProjectAclInfo"))
            return ps.getProjectAclInfo((ObjectId)a[0]);

        if (fn.equals("setProjectAclInfo")) {
            ObjectId folderId = (ObjectId)a[0];
            // Changing a folder's ACL needs "admin" on it. Listeners are told after the change;
            // the last argument is passed as 0.
            check(acc, "admin", folderId);
            ps.setProjectAclInfo(folderId, (ProjectAclInfo)a[1], 0);
            ps.notifyServiceProjectAclModified(folderId);
            return null;
        }

        if (fn.equals("setProjectACL")) {
            // Also needs "admin", but unlike setProjectAclInfo this sends no notification.
            check(acc, "admin", (ObjectId)a[0]);
            ps.setProjectACL((ObjectId)a[0], (nlk.base.ProjectACL)a[1], null);
            return null;
        }

        if (fn.equals("getDefaultProjectAclInfo"))
            return ps.getDefaultProjectAclInfo((ObjectId)a[0]);

        // Only the account names from the pairs are passed on; the passwords are dropped by
        // principalsOf.
        if (fn.equals("getEffectivePermissions"))
            return ps.getEffectivePermissions(principalsOf(acc), (ObjectId)a[0], (ProjectAclInfo)a[1]);

        if (fn.equals("getEffectivePermissionsForNewFolder"))
            return ps.getEffectivePermissionsForNewFolder(principalsOf(acc), (ObjectId)a[0], (ProjectAclInfo)a[1]);

        if (fn.equals("getResourceInfoPathToResource")) {
            ObjectId rid = (ObjectId)a[1];
            return ps.getResourceInfoPathToResource((ObjectId)a[0], rid);
        }

        if (fn.equals("getResourceReader")) {
            ObjectId folderId = (ObjectId)a[0];
            ObjectId rid = (ObjectId)a[1];
            // a file outside the store, named by its path (a file handed to the running program,
            // read by the local server only): its file URL, the path not escaped (PrivServer reads
            // the URL's path as the file name)
            if (EXTERNAL_FOLDER_ID.equals(folderId) && !nlk.util.IOUtils.isURL(rid))
                rid = new ObjectId("file:" + new java.io.File(rid.toString()).getAbsolutePath());
            String partName = (String)a[2];
            // For a store id, "read" is checked on its parent. An id with no parent is allowed
            // only when the server knows its info, such as the root, and is then read without a
            // check; otherwise it is not found. A URL is refused with code 39 on a remote server
            // and read without any check on a local one.
            if (!nlk.util.IOUtils.isURL(rid)) {
                ObjectId parentId = ProjectManager.getParentId(rid);
                if (parentId != null)
                    check(acc, "read", parentId);
                else if (ps.getResourceInfo(rid) == null)
                    throw new nlk.exception.resio.ResourceIdNotFoundXcp(rid.toString());
            }
            else if (ps.isRemote()) {
                // a server run for others reads only its store, by ids and with the folders'
                // permissions: a URL would name any file of its host
                throw new ResioXcp(39, rid.toString());
            }
            nlk.base.ResourceReader rr = ps.getResourceReader(folderId, rid, partName);
            // Listeners are told after the reader has been obtained, with no folder and an empty
            // table.
            ps.notifyServiceResourceReaderRequested(null, rid, new Hashtable());
            return rr;
        }

        if (fn.equals("getResourceParts"))
            return ps.getResourceParts((ObjectId)a[0]);

        // a[2] and a[3] must be Booleans: a null fails on unboxing and comes back as an error
        // response. The permission is checked on the folder that receives the resource.
        if (fn.equals("beginWritingResource")) {
            ObjectId folderId = (ObjectId)a[0];
            ResourceInfo ri = (ResourceInfo)a[1];
            check(acc, "add_modify_delete_resources", folderId);
            WriteToken t = WriteManager.beginWritingResource(folderId, ri);
            t.setTempEmptyCmap(((Boolean)a[2]).booleanValue());
            t.setSavePrincipalPart(((Boolean)a[3]).booleanValue());
            return t;
        }

        if (fn.equals("beginReplacingResource")) {
            ObjectId folderId = (ObjectId)a[0];
            ResourceInfo ri = (ResourceInfo)a[1];
            ObjectId rid = (ObjectId)a[4];
            check(acc, "add_modify_delete_resources", folderId);
            // The edit lock blocks the replace only when it names a client id and that id differs
            // from the request's "client.id". A lock without a client id does not block. Example:
            // lock client X, request client X, the replace goes ahead. Request client Y, it throws
            // code 43 with the lock's info.
            LockToken held = ps.getResourceLockManager().getEditLock(rid);
            Object clientId = request.get("client.id");
            if (held != null && held.getLockInfo() != null && held.getLockInfo().getClientId() != null
                && !held.getLockInfo().getClientId().equals(clientId))
                throw new nlk.exception.resio.ResourceAlreadyLockedXcp(43, rid.toString(), held.getLockInfo());
            WriteToken t = WriteManager.beginReplacingResource(ri, folderId, rid);
            t.setTempEmptyCmap(((Boolean)a[2]).booleanValue());
            t.setSavePrincipalPart(((Boolean)a[3]).booleanValue());
            return t;
        }

        if (fn.equals("writePart")) {
            // Arguments are the token, two strings and the part data, passed unchanged to
            // WriteManager with no account check here.
            WriteManager.writePart((WriteToken)a[0], (String)a[1], (String)a[2], a[3]);
            return null;
        }

        if (fn.equals("doneWritingResource") || fn.equals("doneReplacingResource")) {
            WriteToken t = WriteManager.getToken((WriteToken)a[0]);
            // This must be read before doneWritingResource finishes the write, since it tells
            // whether a file was there beforehand. It picks "modified" over "added" for a write
            // that is not a replace.
            boolean existed = WriteManager.resourceFileExists(t);
            ResourceInfo ri = WriteManager.doneWritingResource(t, (Hashtable)a[1]);
            ObjectId folderId = t.getFolderId();
            // the client places what it saved by these (e.g. the Views window's node)
            ri.cacheServerId(ps.getServerId());
            ri.cacheProjectId(folderId);
            Hashtable attr = attributes(a[2]);
            attr.put("resource.info.key", ri);
            // A replace always notifies "replaced". Otherwise an earlier file gives "modified",
            // and no file gives "added".
            if (t.isReplacing())
                ps.notifyServiceResourceReplaced(folderId, ri.getResourceId(), attr);
            else if (existed)
                ps.notifyServiceResourceModified(folderId, ri.getResourceId(), attr);
            else
                ps.notifyServiceResourceAdded(folderId, ri.getResourceId(), attr);
            // The folder comes from the token, not from the request arguments.
            ps.determineFolderSize(ps.getResourceInfo(folderId));
            ProjectManager.markFolderForRecache(folderId, "ResourceService::doneWritingResource: ");
            return ri;
        }

        if (fn.equals("abortWritingResource")) {
            WriteManager.abortWritingResource((WriteToken)a[0]);
            return null;
        }

        // Arguments: source folder, source id, destination folder, destination info, overwrite
        // flag and logical operation info.
        if (fn.equals("copyResource"))
            return copyResource(ps, acc, (ObjectId)a[0], (ObjectId)a[1], (ObjectId)a[2],
                                (ResourceInfo)a[3], ((Boolean)a[4]).booleanValue(), a[5]);

        // Arguments: source folder, source id, destination folder, overwrite flag and logical
        // operation info.
        if (fn.equals("moveResource"))
            return moveResource(ps, acc, (ObjectId)a[0], (ObjectId)a[1], (ObjectId)a[2],
                                ((Boolean)a[3]).booleanValue(), a[4]);

        if (fn.equals("getResourceLock")) {
            ObjectId folderId = (ObjectId)a[0];
            ObjectId rid = (ObjectId)a[1];
            long duration = ((Long)a[2]).longValue();
            // When the LockInfo has no client id it takes the request's "client.id".
            // ResourceLockManager only lets a client take over its own edit lock when the client
            // ids match, so without an id even the same client cannot get its edit lock again. No
            // account check is made.
            LockInfo li = (a[3] instanceof LockInfo) ? (LockInfo)a[3] : new LockInfo();
            if (li.getClientId() == null && request.get("client.id") != null)
                li.setClientId((ObjectId)request.get("client.id"));
            if (li.getResourceInfo() == null)
                li.setResourceInfo(ps.getResourceInfo(rid));
            if (li.getUserName() == null)
                li.setUserName((String)request.get("account"));
            // a[4] is the lock type; null means WRITE_LOCK in getLock. A duration of zero or less
            // (a[2]) never expires.
            return ps.getResourceLockManager().getLock(ps.getServerId(), folderId, rid, duration, li, a[4]);
        }

        if (fn.equals("createResourceAndGetLock")) {
            ObjectId folderId = (ObjectId)a[0];
            ResourceInfo ri = (ResourceInfo)a[1];
            check(acc, "add_modify_delete_resources", folderId);
            // An empty resource is written straight away, then edit-locked for 3600000 ms, one
            // hour. Listeners get an empty attribute table.
            WriteToken t = WriteManager.beginWritingResource(folderId, ri);
            ResourceInfo created = WriteManager.doneWritingResource(t, null);
            ps.notifyServiceResourceAdded(folderId, created.getResourceId(), attributes(null));
            LockInfo li = (a[2] instanceof LockInfo) ? (LockInfo)a[2] : new LockInfo();
            if (li.getClientId() == null && request.get("client.id") != null)
                li.setClientId((ObjectId)request.get("client.id"));
            li.setResourceInfo(created);
            return ps.getResourceLockManager().getLock(ps.getServerId(), folderId, created.getResourceId(),
                                                       3600000L, li, ResourceLockManager.WRITE_LOCK);
        }

        if (fn.equals("releaseResourceLock"))
            return ps.unlockResource((LockToken)a[0]);

        if (fn.equals("transferResourceLock")) {
            ps.transferResourceLock((LockToken)a[0], (ObjectId)a[1]);
            return null;
        }

        // Messages are looked up by the request's "client.id"; when it is missing, null is passed.
        if (fn.equals("pollForMessages"))
            return ps.getMessages((ObjectId)request.get("client.id"));

        // The answer is a principal built from the name in a[0].
        if (fn.equals("authenticateUser") || fn.equals("getPrincipal"))
            return new NewCmapACLManager.AccountPrincipal((String)a[0]);

        if (fn.equals("getForgotPasswordUrl"))
            return ps.getForgotPasswordUrl();

        if (fn.equals("getServerDefaultHomeFoldersDirectoryId"))
            return ps.getHomeFoldersDirectoryFolderId();

        if (fn.equals("readResourceBytes"))
            return ps.readResourceBytes((ObjectId)a[0], ((Integer)a[1]).intValue());

        if (fn.equals("readAllResourceBytes"))
            return ps.readResourceBytes((ObjectId)a[0]);

        if (fn.equals("getResourceLength"))
            return Long.valueOf(ps.getResourceLength((ObjectId)a[0]));

        if (fn.equals("releaseResourceToken")) {
            ps.releaseResourceToken((ObjectId)a[0]);
            return null;
        }

        // Any name not matched above ends here, with the name as the message.
        throw new ResioXcp(UNSUPPORTED, fn);
    }

    private static Vector principalsOf(Vector accountsPasswords)
    {
        // Each pair holds the account name first, as addToAccountsPasswordsList builds it. The
        // list from accounts() is never null but may be empty.
        Vector v = new Vector();
        for (int i = 0; i < accountsPasswords.size(); i++)
            v.addElement(((Vector)accountsPasswords.elementAt(i)).elementAt(0));
        return v;
    }

    private static Vector getMetaData(PrivServer ps, ObjectId folderId, Vector rids, Vector keys)
    {
        Vector result = new Vector();
        // With no ids the answer is an empty list; otherwise it has one table per id, in the same
        // order.
        if (rids == null)
            return result;
        for (int i = 0; i < rids.size(); i++) {
            ObjectId rid = (ObjectId)rids.elementAt(i);
            Hashtable md = new Hashtable();
            md.put("Resource-Id", rid);
            try {
                ResourceInfo ri = ps.getResourceInfo(rid);
                // "Last-Modified" is added only when set, and "_thumbnail" only when asked for in
                // keys and a thumbnail exists. A ResioXcp for one id marks only that entry "not
                // found"; the others are still answered.
                md.put("Status", "ok");
                if (ri.getTimeResourceModifiedRef() != null)
                    md.put("Last-Modified", ri.getTimeResourceModifiedRef());
                if (keys != null && keys.contains("_thumbnail")) {
                    byte[] thumb = ps.getThumbnail(rid);
                    if (thumb != null)
                        md.put("_thumbnail", thumb);
                }
            } catch (ResioXcp rx) {
                md.put("Status", "not found");
            }
            result.addElement(md);
        }
        return result;
    }

    /**
     * Copies the resource srcRid into dstFolderId under the name (and id) of
     * dstRI; an existing resource of that name is replaced only when
     * overwrite is true (otherwise ResioXcp code 37 or 26).
     */
    private static ResourceInfo copyResource(PrivServer ps, Vector acc, ObjectId srcFolderId, ObjectId srcRid,
                                             ObjectId dstFolderId, ResourceInfo dstRI, boolean overwrite,
                                             Object loi)
        throws ResioXcp
    {
        ResourceInfo src = ps.getResourceInfo(srcRid);
        // Copying a folder is refused as unsupported.
        if (ProjectManager.isFolder(src))
            throw new ResioXcp(UNSUPPORTED, "copy of folder " + srcRid);
        ObjectId srcParent = ProjectManager.getParentId("ResourceService::copyResource: ", srcFolderId, srcRid);
        if (srcParent == null)
            throw new ResioXcp(28, srcRid.toString());
        // The caller needs "read" where the source is and "add_modify_delete_resources" where the
        // copy goes.
        check(acc, "read", srcParent);
        check(acc, "add_modify_delete_resources", dstFolderId);
        ResourceInfo ri;
        try {
            // A clone is worked on so that the new id and filename below do not change the
            // caller's dstRI. Only when cloning is not supported is dstRI itself changed.
            ri = (ResourceInfo)dstRI.clone();
        } catch (CloneNotSupportedException e) {
            ri = dstRI;
        }
        WriteManager.checkName(ri);
        // A new id is made when none is given, when it equals the source's id, or when that id is
        // already indexed, so the copy never takes the id of a resource that exists.
        if (ri.getResourceId() == null || ri.getResourceId().equals(srcRid)
            || ProjectManager.getIndexedElements().containsKey(ri.getResourceId()))
            ri.setNewResourceId(new ObjectId());
        String ext = "";
        // The source's extension is kept. Example: source "map.cmap", name "Copy" gives
        // "Copy.cmap". A file name starting with a dot, such as ".cfg", has its dot at index 0 and
        // so gives no extension.
        int dot = src.getFilename() == null ? -1 : src.getFilename().lastIndexOf('.');
        if (dot > 0)
            ext = src.getFilename().substring(dot);
        ri.setFilename(ri.getResourceName() + ext);
        // The conflict is looked up before copying, because it decides whether copyResource may
        // overwrite and whether listeners hear "replaced" or "added".
        ObjectId conflict = ps.findConflictingResourceId(dstFolderId, ri);
        ResourceInfo result = ps.copyResource(srcRid, dstFolderId, ri, conflict, overwrite);
        result.cacheProjectId(dstFolderId);
        // The copy gets the current time as both its added and modified times, not the source's.
        ExtDate now = new ExtDate();
        result.setTimeResourceAddedRef(now);
        result.setTimeResourceModifiedRef(now);
        ProjectManager.addResourceInfoToFolder(dstFolderId, result);
        Hashtable attr = attributes(loi);
        attr.put("resource.info.key", result);
        if (conflict != null)
            ps.notifyServiceResourceReplaced(dstFolderId, result.getResourceId(), attr);
        else
            ps.notifyServiceResourceAdded(dstFolderId, result.getResourceId(), attr);
        ps.determineFolderSize(ps.getResourceInfo(dstFolderId));
        ProjectManager.markFolderForRecache(dstFolderId, "ResourceService::copyResource: ");
        return result;
    }

    /**
     * Moves the resource (or folder) srcRid into dstFolderId, keeping its id;
     * an existing resource of the same name is replaced only when overwrite
     * is true.
     */
    private static ResourceInfo moveResource(PrivServer ps, Vector acc, ObjectId srcFolderId, ObjectId srcRid,
                                             ObjectId dstFolderId, boolean overwrite, Object loi)
        throws ResioXcp
    {
        ObjectId srcParent = ProjectManager.getParentId("ResourceService::moveResource: ", srcFolderId, srcRid);
        if (srcParent == null)
            throw new ResioXcp(28, srcRid.toString());
        ResourceInfo ri = ps.getResourceInfo(srcRid);
        // Moving needs "add_modify_delete_resources" on both the source's parent and the
        // destination.
        check(acc, "add_modify_delete_resources", srcParent);
        check(acc, "add_modify_delete_resources", dstFolderId);
        // Moving into the folder the resource is already in does nothing: it sends no notification
        // and returns the stored info.
        if (srcParent.equals(dstFolderId))
            return ri;
        if (ProjectManager.isFolder(ri)) {
            // A folder may not go into itself or below it.
            ObjectId id = dstFolderId;
            while (id != null) {
                if (id.equals(srcRid))
                    throw new ResioXcp(46, dstFolderId.toString());
                id = ProjectManager.getParentId(id);
            }
            // The overwrite flag is not used for folders: moveFolder refuses when the destination
            // has a folder of the same name.
            ResourceInfo moved = moveFolder(ps, srcParent, ri, dstFolderId, loi);
            moved.cacheProjectId(dstFolderId);
            return moved;
        }
        ResourceInfo probe;
        try {
            // The lookup gets a clone, so findConflictingResourceId cannot change the info that is
            // moved. Only when cloning is not supported is ri itself passed.
            probe = (ResourceInfo)ri.clone();
        } catch (CloneNotSupportedException e) {
            probe = ri;
        }
        ObjectId conflict = ps.findConflictingResourceId(dstFolderId, probe);
        ResourceInfo result = ps.copyOrMoveResource(srcRid, dstFolderId, ri, conflict, overwrite, false);
        result.cacheProjectId(dstFolderId);
        Hashtable attr = attributes(loi);
        attr.put("resource.info.key", result);
        ps.notifyServiceResourceMoved(srcParent, dstFolderId, srcRid, attr);
        // Both folders change contents, so both get their sizes recomputed and are marked for
        // recache.
        ps.determineFolderSize(ps.getResourceInfo(srcParent));
        ps.determineFolderSize(ps.getResourceInfo(dstFolderId));
        ProjectManager.markFolderForRecache(srcParent, "ResourceService::moveResource: ");
        ProjectManager.markFolderForRecache(dstFolderId, "ResourceService::moveResource: ");
        return result;
    }

    private static ResourceInfo moveFolder(PrivServer ps, ObjectId srcParent, ResourceInfo ri,
                                           ObjectId dstFolderId, Object loi)
        throws ResioXcp
    {
        // Only folders of the same name clash, compared without case: "Maps" blocks "maps". A
        // plain resource of that name does not block the move.
        Enumeration e = ProjectManager.getProject(dstFolderId).getResourceInfoRefs();
        while (e.hasMoreElements()) {
            ResourceInfo other = (ResourceInfo)e.nextElement();
            if (ProjectManager.isFolder(other) && other.getResourceName().equalsIgnoreCase(ri.getResourceName()))
                throw new ResioXcp(26, other.getResourceId().toString());
        }
        String src = ProjectManager.findPathname(ri.getResourceId());
        String dst = ProjectManager.makePathname(ProjectManager.findPathname(dstFolderId), ri.getResourceName());
        // The directory is renamed on disk first. If the rename fails, code 46 is thrown before
        // the folder index is changed, so the index still matches the disk.
        if (!new java.io.File(src).renameTo(new java.io.File(dst)))
            throw new ResioXcp(46, dst);
        ProjectManager.deleteResourceInfoFromFolder(srcParent, ri.getResourceId());
        ProjectManager.addResourceInfoToFolder(dstFolderId, ri);
        // Index the tree again: every folder below the one moved has a new path.
        ProjectManager.reindexTree();
        Hashtable attr = attributes(loi);
        attr.put("resource.info.key", ri);
        // Listeners get the moved folder's info under "resource.info.key".
        ps.notifyServiceResourceMoved(srcParent, dstFolderId, ri.getResourceId(), attr);
        return ri;
    }
}
