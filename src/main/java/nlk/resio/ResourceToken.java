package nlk.resio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
 * Gives a client read access to one part of a resource for a while. The
 * token keeps one input stream open on the part; the client reads it chunk
 * by chunk through the token's id, then releases the token.
 * <p>
 * A resource whose file is a zip file holds its parts as the zip's entries;
 * any other file is the single, principal part of its resource.
 */
public class ResourceToken
{
    ResourceToken(String partName, String pathname, ObjectId folderId, ObjectId resourceId,
                  ResourceInfo resourceInfo, Hashtable zipEntries, String desiredFormat)
    {
        _id = new ObjectId();
        _partName = partName;
        _pathname = pathname;
        _folderId = folderId;
        _resourceId = resourceId;
        _resourceInfo = resourceInfo;
        _desiredFormat = desiredFormat;
        // Entries passed in by the caller spare a second read of the file.
        _zipEntries = (zipEntries != null) ? zipEntries : readZipEntries(pathname);
        _lastAccess = System.currentTimeMillis();
    }

    private static Hashtable readZipEntries(String pathname)
    {
        // A missing path, a directory or a non-zip file has no parts.
        if (pathname == null || !new File(pathname).isFile() || !ProjectManager.inZipFormat(pathname))
            return new Hashtable();
        try {
            // With no PrivServer the resource is treated as having no parts.
            PrivServer ps = PrivServer.getPrivServer();
            if (ps != null)
                return ps.getZipEntries(pathname);
        } catch (IOException e) {
            // A failed read leaves the resource partless, so the token then reads the whole file.
            System.out.println("ResourceToken: could not read the parts of " + pathname + ": " + e);
        }
        return new Hashtable();
    }

    public ObjectId getId() { return _id; }
    public String getOriginalPartName() { return _partName; }
    public String getPathname() { return _pathname; }
    public ObjectId getFolderId() { return _folderId; }
    public ObjectId getResourceId() { return _resourceId; }
    public ResourceInfo getResourceInfo() { return _resourceInfo; }

    /** Maps the names of all parts read together to the ids of their tokens. */
    public void setPartNamesMap(Hashtable partNames) { _partNamesMap = partNames; }
    public Hashtable getPartNamesMap() { return _partNamesMap; }

    /** True when the part is an entry of the resource's zip file. */
    private boolean isZipPart()
    {
        // A null part name, or one not among the entries, is never a zip entry.
        return _partName != null && _zipEntries.containsKey(_partName);
    }

    /**
     * The input stream on the part, opened on first use; later calls return
     * the same stream, positioned where the last read left it.
     */
    public synchronized InputStream getInputStream() throws ResioXcp
    {
        // This is set before any check, so even a failing call counts as a use.
        _lastAccess = System.currentTimeMillis();
        // The open stream is returned as it is, so reads resume where the last one stopped.
        if (_inputStream != null)
            return _inputStream;
        if (_pathname == null)
            throw new ResioXcp(39, String.valueOf(_resourceId));
        try {
            if (isZipPart()) {
                // The zip file stays open as long as its entry stream and is closed only by
                // close().
                _zipFile = new ZipFile(_pathname);
                ZipEntry ze = _zipFile.getEntry(_partName);
                if (ze == null)
                    throw new ResioXcp(39, _partName);
                _inputStream = new BufferedInputStream(_zipFile.getInputStream(ze));
            } else if (_partName != null && !_zipEntries.isEmpty() && !PrivServer.isPrincipalPartName(_partName)) {
                // The resource has parts but not this one.
                throw new ResioXcp(39, _partName);
            } else {
                // A principal part, or any part of a resource without entries, reads the whole
                // file.
                _inputStream = new BufferedInputStream(new FileInputStream(_pathname));
            }
        } catch (IOException ioe) {
            throw new ResioXcp(38, ioe);
        }
        return _inputStream;
    }

    /** The length in bytes of the part. */
    public long getResourceLength() throws ResioXcp
    {
        if (_pathname == null)
            throw new ResioXcp(39, String.valueOf(_resourceId));
        if (isZipPart()) {
            ZipFile zf = null;
            try {
                zf = new ZipFile(_pathname);
                ZipEntry ze = zf.getEntry(_partName);
                // A missing entry counts as length 0; ZipEntry.getSize gives -1 when the size is
                // unknown.
                return (ze == null) ? 0 : ze.getSize();
            } catch (IOException ioe) {
                throw new ResioXcp(38, ioe);
            } finally {
                // zf is still null when opening failed; the resulting exception is swallowed.
                try { zf.close(); } catch (Exception e) {}
            }
        }
        // File.length gives 0 for a missing file.
        return new File(_pathname).length();
    }

    /** Time (ms) the token was last used. */
    public long getLastAccess() { return _lastAccess; }

    /** Closes the stream of the token. */
    public synchronized void close()
    {
        // Either field may be null here; errors are ignored. A later getInputStream opens a fresh
        // stream at the start of the part.
        try { _inputStream.close(); } catch (Exception e) {}
        try { _zipFile.close(); } catch (Exception e) {}
        _inputStream = null;
        _zipFile = null;
    }

    public String toString()
    {
        return "ResourceToken[" + _id + ", part '" + _partName + "' of " + _pathname + "]";
    }

    /** The format the reader asked for ("xml", "x-serializable" or null). */
    public String _desiredFormat;
    /** The entries of the resource's zip file, by part name (empty when it is not a zip). */
    public Hashtable _zipEntries;

    private ObjectId _id;
    private String _partName;
    private String _pathname;
    private ObjectId _folderId;
    private ObjectId _resourceId;
    private ResourceInfo _resourceInfo;
    private Hashtable _partNamesMap;
    private InputStream _inputStream;
    private ZipFile _zipFile;
    private long _lastAccess;
}
