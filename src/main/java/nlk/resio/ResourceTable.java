package nlk.resio;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * The manifest of the resources of a store after (re)indexing: the id of
 * every resource and the id of the folder it is in.
 */
public class ResourceTable implements Serializable
{
    public ResourceTable(Hashtable resourceToFolder)
    {
        // The caller's table is copied, so its later changes do not reach this manifest; null
        // gives an empty one.
        _table = (resourceToFolder == null) ? new Hashtable() : (Hashtable)resourceToFolder.clone();
    }

    /** The ids of all resources. */
    public Enumeration getResourceIds()
    {
        return _table.keys();
    }

    /** The id of the folder the resource is in, or null. */
    public ObjectId getFolderId(ObjectId resourceId)
    {
        // A resource missing from the table gives null; a null id throws.
        return (ObjectId)_table.get(resourceId);
    }

    public boolean contains(ObjectId resourceId)
    {
        return _table.containsKey(resourceId);
    }

    public int size()
    {
        return _table.size();
    }

    private Hashtable _table;
    static final private long serialVersionUID = 1L;
}
