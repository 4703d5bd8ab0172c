package nlk.util;

import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;

/**
 * Helpers about the path from a folder of a place to a resource.
 */
public class PathToResourceUtils
{
    /**
     * The names along the path that are knowledge models (folders of type
     * x-nlk-project/x-nlk-knowledgemodel), in the order of the path given
     * (a Vector of ResourceInfo, the resource first); the resource's own name
     * first when includeResourceName is true.
     */
    public static Vector getKnowledgeModelPath(Vector resourceInfoPath, boolean includeResourceName)
    {
        Vector v = new Vector();
        // Elements that are not ResourceInfo are skipped; an empty path gives an empty Vector.
        for (int i = 0; i < resourceInfoPath.size(); i++) {
            Object o = resourceInfoPath.elementAt(i);
            if (!(o instanceof ResourceInfo))
                continue;
            ResourceInfo ri = (ResourceInfo)o;
            MIMEType mt = ri.getResourceMIMETypeRef();
            boolean km = mt != null && "x-nlk-project".equals(mt.getMajorType())
                && "x-nlk-knowledgemodel".equals(mt.getMinorType());
            // Element 0 is the resource itself; it is listed when asked for or when it is a
            // knowledge model, never twice.
            if ((i == 0 && includeResourceName) || km)
                v.addElement(ri.getResourceName());
        }
        return v;
    }
}
