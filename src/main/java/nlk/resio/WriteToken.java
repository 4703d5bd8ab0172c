package nlk.resio;

import java.io.Serializable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Stands for a resource being written: a client begins writing a resource
 * in a folder, writes its parts through the token, and is done. The parts
 * are kept aside until then, so an unfinished write changes nothing.
 */
public class WriteToken implements Serializable
{
    WriteToken(ObjectId serverId, ObjectId folderId, ResourceInfo resourceInfo, ObjectId replacedResourceId)
    {
        // Every token gets a new id; equals and hashCode use only that id, so a copy sent to a
        // client matches the token kept here.
        _id = new ObjectId();
        _serverId = serverId;
        _folderId = folderId;
        _resourceInfo = resourceInfo;
        _replacedResourceId = replacedResourceId;
    }

    public ObjectId getId() { return _id; }
    /** The server the resource is written to. */
    public ObjectId getServerId() { return _serverId; }
    /** The folder the resource is written to. */
    public ObjectId getFolderId() { return _folderId; }
    /** The ResourceInfo the resource will have. */
    public ResourceInfo getResourceInfo() { return _resourceInfo; }
    /** The id of the resource replaced, or null when a new resource is written. */
    public ObjectId getReplacedResourceId() { return _replacedResourceId; }
    public boolean isReplacing() { return _replacedResourceId != null; }

    /** The names of the parts written so far. */
    public Vector getPartNames() { return (Vector)_partNames.clone(); }

    void addPartName(String partName)
    {
        // Each name is listed once, in the order it was first written.
        if (!_partNames.contains(partName))
            _partNames.addElement(partName);
    }

    /** True when the resource is a temporary empty Cmap. */
    public boolean isTempEmptyCmap() { return _tempEmptyCmap; }
    public void setTempEmptyCmap(boolean b) { _tempEmptyCmap = b; }

    /** False when the principal part is not written (an existing one is kept). */
    public boolean getSavePrincipalPart() { return _savePrincipalPart; }
    public void setSavePrincipalPart(boolean b) { _savePrincipalPart = b; }

    public boolean equals(Object o)
    {
        // Only the id counts, so tokens with different part lists are equal if they share an id.
        return (o instanceof WriteToken) && _id.equals(((WriteToken)o)._id);
    }

    public int hashCode() { return _id.hashCode(); }

    public String toString()
    {
        return "WriteToken[" + _id + ", " + (_resourceInfo == null ? null : _resourceInfo.getResourceName())
            + " in " + _folderId + (isReplacing() ? ", replacing " + _replacedResourceId : "") + "]";
    }

    private ObjectId _id;
    private ObjectId _serverId;
    private ObjectId _folderId;
    private ResourceInfo _resourceInfo;
    private ObjectId _replacedResourceId;
    private Vector _partNames = new Vector();
    private boolean _tempEmptyCmap = false;
    private boolean _savePrincipalPart = true;
    static final private long serialVersionUID = 1L;
}
