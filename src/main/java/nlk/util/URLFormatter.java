package nlk.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;

/**
 * Makes the URLs of resources.
 * <p><pre>
 * A resource of the local store has the file URL of its file.
 * A resource of another server has the URL of that server's web server:
 *    http://host:port/rid=RESOURCE-ID/filename
 * </pre>
 */
public class URLFormatter
{
    /** The file URL of the pathname. */
    public static String generateFileURL(String pathname)
    {
        if (pathname == null)
            return null;
        // The URL is of the absolute path, with blanks escaped, e.g. "/tmp/a b.jpg" gives
        // "file:/tmp/a%20b.jpg"; a relative path is taken from the current directory.
        return new File(pathname).toURI().toString();
    }

    /** The file URL of a resource of the local store, or null when unknown. */
    public static String generateFileURLFromResourceId(ObjectId resourceId)
    {
        if (resourceId == null)
            return null;
        // A resource id that is itself a URL is its own URL.
        if (IOUtils.isURL(resourceId))
            return resourceId.toString();
        String path = ProjectManager.findPathname(resourceId);
        // Null when the store has no path for the id.
        return (path == null) ? null : generateFileURL(path);
    }

    /** The URL of a resource on the web server host:port. */
    public static String generateHttpURL(String host, String port, String resourceId, String filename)
    {
        StringBuffer sb = new StringBuffer("http://");
        // A null host gives a URL on "localhost".
        sb.append(host == null ? "localhost" : host);
        if (port != null && port.trim().length() > 0 && !port.trim().equals("80"))
            sb.append(':').append(port.trim());
        sb.append("/rid=").append(resourceId);
        if (filename != null && filename.length() > 0)
            sb.append('/').append(encode(filename));
        return sb.toString();
    }

    private static String encode(String s)
    {
        try {
            // URLEncoder encodes for forms and turns blanks into "+", which a path needs as "%20";
            // it also encodes "/", so the filename stays one path segment.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached.
            return s;
        }
    }

    private static boolean isLocal(ObjectId serverId)
    {
        PrivServer ps = PrivServer.getPrivServer();
        // Local only when the id is the private server's and that server is not remote; a null id
        // is never local.
        return ps != null && serverId != null && serverId.equals(ps.getServerId()) && !ps.isRemote();
    }

    /**
     * The URL of the resource of the server; a URL resource id is its own URL.
     * For an unknown server, a URL on "localhost" is made.
     */
    public static String generateURL(ObjectId serverId, ObjectId resourceId, String filename)
    {
        String url = generateURLIfKnown(serverId, resourceId, filename);
        if (url != null)
            return url;
        return generateHttpURL(null, null, String.valueOf(resourceId), filename);
    }

    /**
     * The URL of the resource of the server, or null when the server (or,
     * in the local store, the resource) is not known.
     */
    public static String generateURLIfKnown(ObjectId serverId, ObjectId resourceId, String filename)
    {
        if (resourceId == null)
            return null;
        // Tested before the server, so a URL id needs no known server.
        if (IOUtils.isURL(resourceId))
            return resourceId.toString();
        if (serverId == null)
            return null;
        if (isLocal(serverId))
            return generateFileURLFromResourceId(resourceId);
        ServerInfo si = ServerList.getServerList().getServerInfo(serverId);
        if (si == null)
            return null;
        return generateHttpURL(si.getHostName(), String.valueOf(si.getWebserverPortNumber()),
                               resourceId.toString(), filename);
    }

    /** The URL of the resource a link points to, as seen from the server. */
    public static String generateURL(ObjectId serverId, ResourceLink link)
    {
        ResourceReference rr = link.getResourceReferenceRef();
        // A link without a resource reference points at a plain URL.
        if (rr == null)
            return link.getURLString();
        // The reference's own server wins; the server passed in is only the fallback.
        ObjectId sid = (rr.getServerId() != null) ? rr.getServerId() : serverId;
        return generateURL(sid, rr.getResourceId(), getResourceFilenameFromResourceLink(link));
    }

    /** The host name of the server, or null when unknown. */
    public static String getHostname(ObjectId serverId)
    {
        if (isLocal(serverId))
            return "localhost";
        ServerInfo si = ServerList.getServerList().getServerInfo(serverId);
        return (si == null) ? null : si.getHostName();
    }

    /** The name of the resource a link points to. */
    public static String getResourceNameFromResourceLink(ResourceLink link)
    {
        String name = link.getCachedResourceName();
        // The cached name is preferred; an empty one counts as missing.
        if (name == null || name.length() == 0)
            name = link.getResourceName();
        return name;
    }

    /**
     * The filename of the resource a link points to: its name with the
     * extension of its MIME type.
     */
    public static String getResourceFilenameFromResourceLink(ResourceLink link)
    {
        String name = getResourceNameFromResourceLink(link);
        if (name == null)
            return null;
        Object cached = link.getCachedResourceMIMEType();
        // The cached type may be a MIMEType or any object whose text is a MIME type string.
        MIMEType mt = (cached == null) ? null
            : (cached instanceof MIMEType) ? (MIMEType)cached : new MIMEType(cached.toString());
        String ext = null;
        if (mt != null) {
            // Any failure to find the extension leaves the name unchanged.
            try {
                ext = MIMETypeFileInfoMapper.getFileExtension(mt);
            } catch (Throwable t) {
                ext = null;
            }
        }
        // The match ignores case and needs no dot, e.g. with "cmap", "Map.CMAP" stays as it is and
        // "Map" becomes "Map.cmap".
        if (ext == null || ext.length() == 0 || name.toLowerCase().endsWith(ext.toLowerCase()))
            return name;
        // An extension that already starts with a dot gets no second one.
        return name + (ext.startsWith(".") ? ext : "." + ext);
    }
}
