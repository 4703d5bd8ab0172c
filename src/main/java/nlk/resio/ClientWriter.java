package nlk.resio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StorableObject;
import nlk.base.StyleSheet;
import nlk.exception.resio.ResioXcp;

/**
 * Writes one part of a resource being written (a WriteToken) to its server.
 * The data are sent in chunks of at most CHUNK_SIZE bytes.
 */
public class ClientWriter
{
    public static final int CHUNK_SIZE = 1024 * 1024;

    public ClientWriter(WriteToken token, ObjectId serverId, String partName, String mimeType,
                        ResourceInfo resourceInfo)
    {
        if (token == null)
            throw new NullPointerException("writeToken");
        if (serverId == null)
            throw new NullPointerException("serverId");
        _token = token;
        _serverId = serverId;
        // A null or empty part name falls back to "cmap".
        _partName = (partName == null || partName.length() == 0) ? "cmap" : partName;
        _mimeType = mimeType;
        _resourceInfo = resourceInfo;
    }

    /**
     * Writes the object serialized (a Resource, e.g. a ConceptMap). Every storable object it
     * reaches first copies its transient values into its stored table (updateHashtable), the
     * counterpart of the updateTransients that SerializingObjectDefroster runs on reading.
     */
    public void writeResource(Serializable resource) throws IOException, ResioXcp
    {
        // The stored tables must be refreshed before serializing, or the written copy would carry
        // stale transient values. The IdentityHashMap ends cycles and still visits objects that
        // are equal but distinct.
        updateHashtables(resource, new IdentityHashMap());
        ByteArrayOutputStream baos = new ByteArrayOutputStream(30720);
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(resource);
        oos.close();
        byte[] b = baos.toByteArray();
        writeResourceBytes(b, 0, b.length);
    }

    /** Runs updateHashtable on the storable objects reached from o (through stored values and collections). */
    public static void updateHashtables(Object o, IdentityHashMap seen)
    {
        // Visited objects are keyed by identity, so a cycle ends and each object is updated once.
        if (o == null || seen.containsKey(o))
            return;
        seen.put(o, o);
        if (o instanceof StorableObject) {
            ((StorableObject)o).updateHashtable();
            for (Enumeration en = ((StorableObject)o).getValues(); en.hasMoreElements(); )
                updateHashtables(en.nextElement(), seen);
            // The parent of a StyleSheet is visited as well.
            if (o instanceof StyleSheet)
                updateHashtables(((StyleSheet)o).getParent(), seen);
        } else if (o instanceof Collection) {
            for (Iterator it = ((Collection)o).iterator(); it.hasNext(); )
                updateHashtables(it.next(), seen);
        } else if (o instanceof Map) {
            // Only a Map's values are visited, not its keys.
            for (Iterator it = ((Map)o).values().iterator(); it.hasNext(); )
                updateHashtables(it.next(), seen);
        }
    }

    /** Writes the contents found at the URL. */
    public void writeResource(URL url) throws IOException, ResioXcp
    {
        InputStream is = url.openStream();
        try {
            writeResource(is);
        } finally {
            is.close();
        }
    }

    /** Writes the contents of the named file. */
    public void writeResource(String filename) throws IOException, ResioXcp
    {
        InputStream is = new FileInputStream(new File(filename));
        try {
            writeResource(is);
        } finally {
            is.close();
        }
    }

    /** Writes what the stream gives up to its end (the stream is not closed). */
    public void writeResource(InputStream is) throws IOException, ResioXcp
    {
        byte[] buf = new byte[CHUNK_SIZE];
        int n;
        boolean any = false;
        // readFully fills the whole buffer unless the stream ends, so every chunk but the last is
        // CHUNK_SIZE bytes.
        while ((n = readFully(is, buf)) > 0) {
            writeResourceBytes(buf, 0, n);
            any = true;
        }
        // An empty stream still makes one zero-byte call, so the part is written even when it has
        // no data.
        if (!any)
            writeResourceBytes(new byte[0], 0, 0);
    }

    private static int readFully(InputStream is, byte[] buf) throws IOException
    {
        int total = 0;
        int n;
        // The loop stops at a full buffer or when a read gives 0 or -1. A short return therefore
        // means the end of the data.
        while (total < buf.length && (n = is.read(buf, total, buf.length - total)) > 0)
            total += n;
        return total;
    }

    /** Writes len bytes of b from offset. */
    public void writeResourceBytes(byte[] b, int offset, int len) throws ResioXcp
    {
        // The range [offset, offset + len) must lie inside b.
        if (len < 0 || offset < 0 || offset + len > b.length)
            throw new IllegalArgumentException("offset=" + offset + " len=" + len);
        int done = 0;
        // This is a do-while, so len 0 still sends one empty chunk. For example, 2.5 MiB goes out
        // as chunks of 1 MiB, 1 MiB and 0.5 MiB.
        do {
            int n = Math.min(CHUNK_SIZE, len - done);
            // Each chunk is copied into its own array of exactly n bytes before the call.
            byte[] chunk = new byte[n];
            System.arraycopy(b, offset + done, chunk, 0, n);
            RawClient.call(_serverId, "writePart", null, null,
                           new Object[] { _token, _partName, _mimeType, chunk });
            done += n;
        } while (done < len);
    }

    public ResourceInfo getResourceInfo() { return _resourceInfo; }
    public String getPartName() { return _partName; }

    private WriteToken _token;
    private ObjectId _serverId;
    private String _partName;
    private String _mimeType;
    private ResourceInfo _resourceInfo;
}
