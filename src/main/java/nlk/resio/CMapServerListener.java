/*
 * Callback interface for the changes a server reports. Most methods carry the id of the server and
 * the ids of the folder, user or resource involved, plus a Hashtable of extra details. Other
 * methods report a finished reindexing with its manifest table, collaboration changes of a client,
 * and a change of the root directory.
 */
package nlk.resio;

import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * Listens to the changes a PrivServer makes to its resources.
 */
public interface CMapServerListener
{
    void projectAclModified(ObjectId serverId, ObjectId folderId);
    void resourceRead(ObjectId serverId, ObjectId userId, ObjectId resourceId, Hashtable extraInfo);
    void resourceReaderRequested(ObjectId serverId, ObjectId userId, ObjectId resourceId, Hashtable extraInfo);
    void resourceTokenReleased(ObjectId serverId, ObjectId userId, ObjectId resourceId, Hashtable extraInfo);
    void resourceAdded(ObjectId serverId, ObjectId folderId, ObjectId resourceId, Hashtable extraInfo);
    /**
     * Gives both the source and the destination folder of the moved resource.
     */
    void resourceMoved(ObjectId serverId, ObjectId srcFolderId, ObjectId dstFolderId, ObjectId resourceId,
                       Hashtable extraInfo);
    /**
     * expungeHistory tells whether the resource's history went along with it.
     */
    void resourceDeleted(ObjectId serverId, ObjectId folderId, ObjectId resourceId, boolean expungeHistory,
                         Hashtable extraInfo);
    void resourceModified(ObjectId serverId, ObjectId userId, ObjectId resourceId, Hashtable extraInfo);
    void resourceReplaced(ObjectId serverId, ObjectId userId, ObjectId resourceId, Hashtable extraInfo);
    void resourceInfoChanged(ObjectId serverId, ObjectId folderId, ObjectId resourceId, Hashtable extraInfo);
    void reindexingComplete(ResourceTable fileManifestTable);
    /**
     * added is true when the client joined the collaboration and false when it left.
     */
    void clientCollaborationChanged(boolean added, ObjectId clientId, Hashtable extraInfo);
    void clientCollaborationChatSent(ObjectId clientId, Hashtable extraInfo);
    void rootDirectoryChanged();
}
