package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * A folder of a store: its own ResourceInfo, its ACL and the ResourceInfos
 * of the resources (and sub-folders) it holds, keyed by their resource ids.
 * Its id is the resource id of the folder.
 */
public class Project implements Serializable
{
    public Project(ResourceInfo resourceInfo, ProjectAclInfo projectAclInfo)
    {
        if (resourceInfo == null)
            throw new NullPointerException("resourceInfo");
        _resourceInfo = resourceInfo;
        // The id starts as the folder's resource id, but setIdToNewId can change it without
        // changing the ResourceInfo, so the two may differ afterwards.
        _id = resourceInfo.getResourceId();
        _projectAclInfo = projectAclInfo;
    }

    public ObjectId getId() { return _id; }

    public void setIdToNewId(ObjectId id)
    {
        if (id == null)
            throw new NullPointerException("id");
        _id = id;
    }

    /** The ResourceInfo of the folder itself. */
    public ResourceInfo getResourceInfoRef() { return _resourceInfo; }

    public void setResourceInfoRef(ResourceInfo ri)
    {
        if (ri == null)
            throw new NullPointerException("resourceInfo");
        // Replacing the ResourceInfo leaves the id unchanged.
        _resourceInfo = ri;
    }

    /** The ResourceInfo of the resource of the folder with the given resource id. */
    public synchronized ResourceInfo getResourceInfoRef(ObjectId resourceId) throws ItemNotFoundXcp
    {
        // Entries are keyed by the id's string form; a null id is reported as not found with the
        // text "null".
        ResourceInfo ri = (resourceId == null) ? null : (ResourceInfo)_resourceInfos.get(resourceId.toString());
        if (ri == null)
            throw new ItemNotFoundXcp(String.valueOf(resourceId));
        return ri;
    }

    /** The ResourceInfos of the resources of the folder. */
    public synchronized Enumeration getResourceInfoRefs() { return _resourceInfos.elements(); }

    /** The keys (resource ids as strings) of the resources, in the order of getResourceInfoRefs. */
    public synchronized Enumeration getResourceInfoKeys() { return _resourceInfos.keys(); }

    public synchronized void addResourceInfoRef(ResourceInfo ri) throws DuplicateElementXcp
    {
        // A null ri throws NullPointerException here, before the table changes.
        String key = ri.getResourceId().toString();
        // An id already present is refused and the existing entry is kept.
        if (_resourceInfos.containsKey(key))
            throw new DuplicateElementXcp(key);
        _resourceInfos.put(key, ri);
    }

    public synchronized void removeResourceInfo(ObjectId resourceId) throws ItemNotFoundXcp
    {
        // A null id and an id not in the table both give ItemNotFoundXcp.
        if (resourceId == null || _resourceInfos.remove(resourceId.toString()) == null)
            throw new ItemNotFoundXcp(String.valueOf(resourceId));
    }

    /** The number of resources in the folder. */
    public synchronized int getSize() { return _resourceInfos.size(); }

    public ProjectAclInfo getProjectAclInfo() { return _projectAclInfo; }

    /**
     * Leaves the report handler scheme as it was; it is 0 until the two-argument form sets it.
     */
    public void setProjectAclInfo(ProjectAclInfo pai) { _projectAclInfo = pai; }

    /**
     * Sets the ACL; reportHandlerAssignmentScheme tells how the handlers of
     * reports on the folder are chosen.
     */
    public void setProjectAclInfo(ProjectAclInfo pai, int reportHandlerAssignmentScheme)
    {
        _projectAclInfo = pai;
        _reportHandlerAssignmentScheme = reportHandlerAssignmentScheme;
    }

    public int getReportHandlerAssignmentScheme() { return _reportHandlerAssignmentScheme; }

    /** The old-style ACL of the folder, or null. */
    public ProjectACL getThisProjectACLRef() { return _projectACL; }

    /**
     * The old-style ACL is kept apart from the ProjectAclInfo; setting one never changes the
     * other.
     */
    public void setThisProjectACLRef(ProjectACL acl) { _projectACL = acl; }

    private ObjectId _id;
    private ResourceInfo _resourceInfo;
    private ProjectAclInfo _projectAclInfo;
    private ProjectACL _projectACL;
    private int _reportHandlerAssignmentScheme;
    /**
     * The table holds only the resources of this folder, not the folder itself.
     */
    private Hashtable _resourceInfos = new Hashtable();
    static final private long serialVersionUID = 1L;
}
