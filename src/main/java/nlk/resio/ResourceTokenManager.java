package nlk.resio;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Keeps the ResourceTokens given out by the server. A token not used for
 * TOKEN_LIFETIME ms is released.
 */
public class ResourceTokenManager
{
    /** Time (ms) after which an unused token is released. */
    public static final long TOKEN_LIFETIME = 10 * 60 * 1000;

    private static ResourceTokenManager _instance;

    public static synchronized ResourceTokenManager getInstance()
    {
        if (_instance == null)
            _instance = new ResourceTokenManager();
        return _instance;
    }

    /** Makes a token on the part partName of the resource at pathname. */
    public synchronized ResourceToken createToken(String partName, String pathname, ObjectId folderId,
                                                  ObjectId resourceId, ResourceInfo resourceInfo,
                                                  Hashtable zipEntries, String desiredFormat)
    {
        // Stale tokens are released only here, when a new token is made, so tokens can stay open
        // longer than TOKEN_LIFETIME while no new token is asked for.
        releaseStaleTokens();
        ResourceToken rt = new ResourceToken(partName, pathname, folderId, resourceId,
                                             resourceInfo, zipEntries, desiredFormat);
        // Keyed by the token's own id, which is what getToken and releaseToken look it up by.
        _tokens.put(rt.getId(), rt);
        return rt;
    }

    /** The token with the given id, or null. */
    public synchronized ResourceToken getToken(ObjectId tokenId)
    {
        if (tokenId == null)
            return null;
        return (ResourceToken)_tokens.get(tokenId);
    }

    /** Closes and forgets the token; nothing happens for an unknown one. */
    public synchronized void releaseToken(ObjectId tokenId)
    {
        if (tokenId == null)
            return;
        // Removed before it is closed, so releasing the same id twice closes the token only once.
        ResourceToken rt = (ResourceToken)_tokens.remove(tokenId);
        if (rt != null)
            rt.close();
    }

    /** The number of tokens given out and not released. */
    public synchronized int getNumTokens()
    {
        return _tokens.size();
    }

    /**
     * Prints the tokens that still refer to the file or folder at pathname
     * (an open stream may keep it from being renamed or deleted).
     */
    public synchronized Vector reportProblemTokensByPathname(String pathname)
    {
        Vector v = new Vector();
        if (pathname == null)
            return v;
        // The separator is added so that "/a/b" does not match a token on "/a/bc"; a token on
        // exactly pathname matches by equals.
        String prefix = pathname.endsWith(File.separator) ? pathname : pathname + File.separator;
        Enumeration e = _tokens.elements();
        while (e.hasMoreElements()) {
            ResourceToken rt = (ResourceToken)e.nextElement();
            String p = rt.getPathname();
            if (p != null && (p.equals(pathname) || p.startsWith(prefix))) {
                System.out.println("ResourceTokenManager: token still open on " + pathname + ": " + rt);
                v.addElement(rt);
            }
        }
        return v;
    }

    private void releaseStaleTokens()
    {
        // Example: with TOKEN_LIFETIME of 600000 ms, a token last used 600001 ms ago is below
        // limit and is released.
        long limit = System.currentTimeMillis() - TOKEN_LIFETIME;
        // Ids are gathered first and released afterwards, so _tokens is not changed while it is
        // being enumerated.
        Vector stale = new Vector();
        Enumeration e = _tokens.elements();
        while (e.hasMoreElements()) {
            ResourceToken rt = (ResourceToken)e.nextElement();
            if (rt.getLastAccess() < limit)
                stale.addElement(rt.getId());
        }
        for (int i = 0; i < stale.size(); i++)
            releaseToken((ObjectId)stale.elementAt(i));
    }

    private Hashtable _tokens = new Hashtable();
}
