package nlk.util;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Helpers for copying resources.
 */
public class CopyUtils
{
    /**
     * A copy of the ResourceInfo to describe a copy of its resource: it has
     * a new id and a new resource id, and no cached place.
     */
    public static ResourceInfo cloneResourceInfoForCopy(ResourceInfo ri)
    {
        if (ri == null)
            return null;
        ResourceInfo copy;
        try {
            copy = (ResourceInfo)ri.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
        copy.setIdToNewId(new ObjectId());
        copy.setNewResourceId(new ObjectId());
        return copy;
    }
}
