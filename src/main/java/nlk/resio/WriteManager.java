package nlk.resio;

import edu.uwf.utils.SharedInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.MIMETypeFileInfoMapper;

/**
 * Writes resources into the store of the PrivServer, in three steps: begin
 * (the name is checked against the folder), write the parts, done (the file
 * is put in place and the folder's Project updated).
 * <p><pre>
 * Rules:
 * - The name of a resource may not be empty, start with "." or hold a path
 *   separator (ResioXcp code 45).
 * - A resource with the same name and MIME type in the folder is a conflict
 *   (code 37, information: the id of the existing resource), unless the
 *   existing one is being replaced or is the resource itself (a resource
 *   saved again over itself replaces itself).
 * - Resource ids are unique in the store: a new resource whose id is
 *   already used gets a new one.
 * - A Cmap (MIME type x-cmap/...) or a resource of several parts is kept
 *   as a zip file whose entries are the parts (the entry comment holding the
 *   part's MIME type); any other resource is the bytes of its single part.
 * - When a resource is replaced, its parts not written again are kept,
 *   except those listed to be deleted.
 * </pre>
 */
public class WriteManager
{
    /** Code of the ResioXcp for an invalid resource name. */
    public static final int INVALID_NAME = 45;

    /**
     * A part's scratch file and its MIME type. The type stays null when no write gave one, and
     * writeZip then maps it from the part name.
     */
    private static class Part
    {
        String _mimeType;
        File _file;
    }

    // write token id -> Hashtable (part name -> Part)
    private static Hashtable _parts = new Hashtable();
    // write token id -> WriteToken
    private static Hashtable _tokens = new Hashtable();

    public static WriteToken beginWritingResource(ObjectId folderId, ResourceInfo ri) throws ResioXcp
    {
        return beginWritingResource(folderId, ri, Boolean.FALSE);
    }

    /**
     * Begins writing a new resource described by ri into the folder.
     * @param createUniqueId when true, the resource always gets a new id.
     */
    public static WriteToken beginWritingResource(ObjectId folderId, ResourceInfo ri, Boolean createUniqueId)
        throws ResioXcp
    {
        PrivServer ps = privServer();
        checkName(ri);
        // The Project returned is not used; the call is made only for its side effects.
        ProjectManager.getProject(folderId);
        // Set before the conflict check, from the name and MIME type alone, since there is no
        // replaced file yet.
        setFilename(ri, null);
        ObjectId conflict = ps.findConflictingResourceId(folderId, ri);
        // A conflicting resource with the resource's own id is the resource saved over itself, so
        // it is replaced rather than refused.
        if (conflict != null && conflict.equals(ri.getResourceId()))
            return beginReplacingResource(ri, folderId, conflict);
        if (conflict != null)
            throw new ResioXcp(37, conflict.toString());
        // isIdInUse is also true for a null id, so a resource without an id always gets a new one.
        if ((createUniqueId != null && createUniqueId.booleanValue()) || isIdInUse(ri.getResourceId()))
            ri.setNewResourceId(new ObjectId());
        return register(new WriteToken(ps.getServerId(), folderId, ri, null));
    }

    /**
     * Begins writing a resource that replaces the resource of the folder with
     * the same name and MIME type. When there is none, a new resource is
     * written if replaceIfExists is true (or null); otherwise a ResioXcp
     * (code 39) is thrown.
     */
    public static WriteToken beginReplacingResource(ResourceInfo ri, ObjectId folderId, Boolean replaceIfExists)
        throws ResioXcp
    {
        PrivServer ps = privServer();
        checkName(ri);
        ProjectManager.getProject(folderId);
        setFilename(ri, null);
        ObjectId conflict = ps.findConflictingResourceId(folderId, ri);
        if (conflict == null) {
            // Null counts as true, so only an explicit FALSE makes a missing resource an error
            // (code 39).
            if (replaceIfExists != null && !replaceIfExists.booleanValue())
                throw new ResioXcp(39, ri.getResourceName());
            if (isIdInUse(ri.getResourceId()))
                ri.setNewResourceId(new ObjectId());
            return register(new WriteToken(ps.getServerId(), folderId, ri, null));
        }
        return beginReplacingResource(ri, folderId, conflict);
    }

    /**
     * Begins writing a resource that replaces the resource replacedId of the
     * folder; the new resource takes over its id.
     */
    public static WriteToken beginReplacingResource(ResourceInfo ri, ObjectId folderId, ObjectId replacedId)
        throws ResioXcp
    {
        PrivServer ps = privServer();
        checkName(ri);
        if (replacedId == null)
            throw new NullPointerException("replacedId");
        ResourceInfo old;
        try {
            old = ProjectManager.getProject(folderId).getResourceInfoRef(replacedId);
        } catch (nlk.exception.ItemNotFoundXcp inf) {
            throw new ResioXcp(39, replacedId.toString());
        }
        // Takes the id of the replaced resource; isIdInUse is not consulted, since that id is in
        // use.
        ri.setNewResourceId(replacedId);
        // The replaced file's extension is used when the MIME type maps to none.
        setFilename(ri, old);
        return register(new WriteToken(ps.getServerId(), folderId, ri, replacedId));
    }

    private static synchronized WriteToken register(WriteToken token)
    {
        // Both tables are keyed by the token id; getToken and partsOf find a write only while it
        // is in both.
        _tokens.put(token.getId(), token);
        _parts.put(token.getId(), new Hashtable());
        return token;
    }

    private static PrivServer privServer() throws ResioXcp
    {
        PrivServer ps = PrivServer.getPrivServer();
        if (ps == null)
            throw new ResioXcp(50, "no server");
        return ps;
    }

    /** Throws a ResioXcp (code 45) when the resource's name is not valid. */
    public static void checkName(ResourceInfo ri) throws ResioXcp
    {
        if (ri == null)
            throw new NullPointerException("resourceInfo");
        String name = ri.getResourceName();
        // '/' and '\\' are refused on every platform, as well as the platform's own separator.
        // Example: "a/b", ".map" and "   " all give code 45.
        if (name == null || name.trim().length() == 0 || name.startsWith(".")
            || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf(File.separatorChar) >= 0)
            throw new ResioXcp(INVALID_NAME, String.valueOf(name));
    }

    private static boolean isIdInUse(ObjectId id)
    {
        // A null id counts as in use, so it is replaced by a new one.
        return id == null
            || ProjectManager.getIndexedElements().containsKey(id)
            || ProjectManager.getIndexedDirs().containsKey(id);
    }

    /**
     * Gives the resource the filename made of its name and the extension of
     * its MIME type (or of the file it replaces, or of its former filename).
     */
    private static void setFilename(ResourceInfo ri, ResourceInfo replaced)
    {
        String ext = null;
        MIMEType mt = ri.getResourceMIMETypeRef();
        if (mt != null) {
            try {
                ext = MIMETypeFileInfoMapper.getFileExtension(mt);
            } catch (Throwable t) {
                ext = null;
            }
        }
        if (ext == null || ext.length() == 0) {
            String fn = (replaced != null) ? replaced.getFilename() : ri.getFilename();
            int dot = (fn == null) ? -1 : fn.lastIndexOf('.');
            // dot > 0, so a leading dot, as in ".hidden", is not taken as an extension. Example:
            // "map.cmap" gives ".cmap".
            ext = (dot > 0) ? fn.substring(dot) : "";
        }
        if (ext.length() > 0 && !ext.startsWith("."))
            ext = "." + ext;
        String name = ri.getResourceName();
        // Example: name "Notes.TXT" with ext ".txt" gives filename "Notes.TXT", not
        // "Notes.TXT.txt".
        if (ext.length() > 0 && name.toLowerCase().endsWith(ext.toLowerCase()))
            ri.setFilename(name);
        else
            ri.setFilename(name + ext);
    }

    private static synchronized Hashtable partsOf(WriteToken token) throws ResioXcp
    {
        if (token == null)
            throw new NullPointerException("writeToken");
        Hashtable h = (Hashtable)_parts.get(token.getId());
        // Code 42: the write is unknown, or it has already been finished or aborted.
        if (h == null)
            throw new ResioXcp(42, token.getId().toString());
        return h;
    }

    /** The WriteToken kept for the given one (which may be a copy sent by a client). */
    static synchronized WriteToken getToken(WriteToken token) throws ResioXcp
    {
        // Looked up by id only, since a client's copy is another object; the kept token holds the
        // part names.
        WriteToken t = (WriteToken)_tokens.get(token.getId());
        if (t == null)
            throw new ResioXcp(42, token.getId().toString());
        return t;
    }

    /**
     * Writes (appends) data to the part partName of the resource. The data
     * may be a byte[], an InputStream (read to its end, not closed), a URL, a
     * File, a String naming a file, or any Serializable object (written
     * serialized).
     */
    public static void writePart(WriteToken token, String partName, String mimeType, Object data)
        throws ResioXcp
    {
        // A part without a name is the principal part, "cmap".
        if (partName == null || partName.length() == 0)
            partName = "cmap";
        Hashtable parts = partsOf(token);
        WriteToken t = getToken(token);
        long start = System.currentTimeMillis();
        Part part;
        synchronized (parts) {
            part = (Part)parts.get(partName);
            if (part == null) {
                part = new Part();
                // Files are numbered by the number of parts at creation ("part0", "part1", ...);
                // this happens under the lock on parts, so two new parts never get the same
                // number.
                part._file = new File(WriteInfo.getScratchDirectory(t), "part" + parts.size());
                parts.put(partName, part);
            }
            if (mimeType != null)
                part._mimeType = mimeType;
            t.addPartName(partName);
        }
        OutputStream os = null;
        // The length before this write, so only the bytes added by this call are counted below.
        long before = part._file.length();
        try {
            // Opened in append mode, so several calls on the same part add to its file.
            os = new BufferedOutputStream(new FileOutputStream(part._file, true));
            if (data instanceof byte[]) {
                os.write((byte[])data);
            } else if (data instanceof InputStream) {
                copy((InputStream)data, os);
            } else if (data instanceof URL) {
                InputStream is = ((URL)data).openStream();
                try { copy(is, os); } finally { is.close(); }
            } else if (data instanceof File || data instanceof String) {
                File f = (data instanceof File) ? (File)data : new File((String)data);
                InputStream is = new FileInputStream(f);
                try { copy(is, os); } finally { is.close(); }
            } else if (data instanceof Serializable) {
                ObjectOutputStream oos = new ObjectOutputStream(os);
                oos.writeObject(data);
                // Flushed but not closed; os is flushed and closed below.
                oos.flush();
            } else if (data != null) {
                throw new ResioXcp(46, "cannot write data of type " + data.getClass().getName());
            }
            os.flush();
        } catch (IOException ioe) {
            throw new ResioXcp(46, ioe);
        } finally {
            try { os.close(); } catch (Exception e) {}
        }
        SharedInfo.addBytesWritten((int)(part._file.length() - before));
        SharedInfo.addWriteTime(System.currentTimeMillis() - start);
    }

    private static void copy(InputStream is, OutputStream os) throws IOException
    {
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0)
            os.write(buf, 0, n);
    }

    /** True when the resource of the token already has a file in its folder. */
    public static boolean resourceFileExists(WriteToken token) throws ResioXcp
    {
        WriteToken t = getToken(token);
        String folder = ProjectManager.findPathname(t.getFolderId());
        return folder != null
            && new File(ProjectManager.makePathname(folder, t.getResourceInfo().getFilename())).exists();
    }

    /** Forgets a write that will not be finished and removes its parts. */
    public static synchronized void abortWritingResource(WriteToken token)
    {
        if (token == null)
            return;
        _parts.remove(token.getId());
        WriteToken t = (WriteToken)_tokens.remove(token.getId());
        if (t != null)
            WriteInfo.deleteDirectory(new File(WriteInfo.getRootScratchDirectory(), t.getId().toString()).getPath());
    }

    /**
     * Puts the written resource in place in its folder and returns its
     * ResourceInfo (with its size and times set).
     * @param partsToDelete names (keys) of existing parts to drop, or null.
     */
    public static ResourceInfo doneWritingResource(WriteToken token, Hashtable partsToDelete) throws ResioXcp
    {
        WriteToken t = getToken(token);
        Hashtable parts = partsOf(t);
        try {
            return finish(t, parts, partsToDelete);
        } finally {
            // The write is forgotten and its scratch folder removed even when finishing fails, so
            // the same token can't be used again.
            abortWritingResource(t);
        }
    }

    private static ResourceInfo finish(WriteToken t, Hashtable parts, Hashtable partsToDelete) throws ResioXcp
    {
        ObjectId folderId = t.getFolderId();
        ResourceInfo ri = t.getResourceInfo();
        String folderPath = ProjectManager.findPathname(folderId);
        if (folderPath == null)
            throw new ResioXcp(6, folderId.toString());

        ResourceInfo old = null;
        String oldPath = null;
        // If the replaced resource is no longer in the Project, old stays null and the resource is
        // written as a new one, with no old file merged in.
        if (t.isReplacing()) {
            try {
                old = ProjectManager.getProject(folderId).getResourceInfoRef(t.getReplacedResourceId());
                oldPath = ProjectManager.makePathname(folderPath, old.getFilename());
            } catch (nlk.exception.ItemNotFoundXcp inf) {
                old = null;
            }
        }
        String finalPath = ProjectManager.makePathname(folderPath, ri.getFilename());
        // The content goes first to a hidden ".<filename>.writing" file in the same folder, so the
        // final file is touched only once the new content is complete.
        File tmp = new File(folderPath, "." + ri.getFilename() + ".writing");

        // Old entries are carried over only when the old file is really a zip on disk.
        boolean oldIsZip = oldPath != null && new File(oldPath).isFile() && ProjectManager.inZipFormat(oldPath);
        MIMEType mt = ri.getResourceMIMETypeRef();
        // Example: a single part of MIME type "x-cmap/..." still goes into a zip, as do two parts
        // of any type.
        boolean zip = parts.size() > 1 || oldIsZip
            || (mt != null && "x-cmap".equals(mt.getMajorType()));

        try {
            if (zip)
                writeZip(tmp, parts, oldIsZip ? oldPath : null, partsToDelete);
            else
                writeSingle(tmp, parts, oldPath);
        } catch (IOException ioe) {
            tmp.delete();
            throw new ResioXcp(46, ioe, finalPath);
        }

        // When the filename has changed (for example, the MIME type now gives another extension),
        // the old file is removed so the folder does not keep both.
        if (oldPath != null && !oldPath.equals(finalPath)) {
            File of = new File(oldPath);
            if (of.exists() && !of.delete()) {
                tmp.delete();
                // Open tokens on the file are printed, since they may be what keeps it from being
                // deleted.
                ResourceTokenManager.getInstance().reportProblemTokensByPathname(oldPath);
                throw new ResioXcp(62, oldPath);
            }
        }
        File ff = new File(finalPath);
        // The existing file is deleted first, because File.renameTo may fail onto an existing
        // target on some platforms.
        if (ff.exists() && !ff.delete()) {
            tmp.delete();
            ResourceTokenManager.getInstance().reportProblemTokensByPathname(finalPath);
            throw new ResioXcp(62, finalPath);
        }
        if (!tmp.renameTo(ff)) {
            tmp.delete();
            throw new ResioXcp(46, finalPath);
        }

        ExtDate now = new ExtDate();
        ri.setResourceSize(ff.length());
        ri.setTimeResourceModifiedRef(now);
        // A replacement keeps the replaced resource's time added; a new resource gets now.
        if (old != null && old.getTimeResourceAddedRef() != null)
            ri.setTimeResourceAddedRef(old.getTimeResourceAddedRef());
        else
            ri.setTimeResourceAddedRef(now);
        ProjectManager.addResourceInfoToFolder(folderId, ri);
        return ri;
    }

    private static void writeSingle(File tmp, Hashtable parts, String oldPath) throws IOException
    {
        // The principal part is "cmap"; failing that, a single part of any name.
        Part p = (Part)parts.get("cmap");
        if (p == null && parts.size() == 1)
            p = (Part)parts.elements().nextElement();
        InputStream is;
        if (p != null)
            is = new FileInputStream(p._file);
        else if (oldPath != null && new File(oldPath).isFile())
            is = new FileInputStream(oldPath);
        else
            is = new java.io.ByteArrayInputStream(new byte[0]);
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmp));
        try {
            copy(is, os);
        } finally {
            is.close();
            os.close();
        }
    }

    private static void writeZip(File tmp, Hashtable parts, String oldZipPath, Hashtable partsToDelete)
        throws IOException
    {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
        ZipFile oldZip = null;
        try {
            // The principal part first.
            Vector names = new Vector();
            if (parts.containsKey("cmap"))
                names.addElement("cmap");
            // The other parts follow in Hashtable order, which is not fixed.
            Enumeration e = parts.keys();
            while (e.hasMoreElements()) {
                Object n = e.nextElement();
                if (!names.contains(n))
                    names.addElement(n);
            }
            for (int i = 0; i < names.size(); i++) {
                String name = (String)names.elementAt(i);
                Part p = (Part)parts.get(name);
                ZipEntry ze = new ZipEntry(name);
                // The entry comment carries the part's MIME type, which is the zip layout the
                // class rules describe.
                ze.setComment(p._mimeType != null ? p._mimeType : MIMETypeFileInfoMapper.mapPartNameToMIMEType(name));
                zos.putNextEntry(ze);
                InputStream is = new BufferedInputStream(new FileInputStream(p._file));
                try { copy(is, zos); } finally { is.close(); }
                zos.closeEntry();
            }
            if (oldZipPath != null) {
                // Old entries that were not written again and are not in partsToDelete are copied
                // with their comments; a new part replaces an old entry of the same name.
                Hashtable oldEntries = privServer().getZipEntries(oldZipPath);
                oldZip = new ZipFile(oldZipPath);
                Enumeration oe = oldEntries.keys();
                while (oe.hasMoreElements()) {
                    String name = (String)oe.nextElement();
                    if (parts.containsKey(name) || (partsToDelete != null && partsToDelete.containsKey(name)))
                        continue;
                    ZipEntry src = oldZip.getEntry(name);
                    // An entry listed by getZipEntries but missing from the file is skipped.
                    if (src == null)
                        continue;
                    ZipEntry ze = new ZipEntry(name);
                    ze.setComment(((ZipEntry)oldEntries.get(name)).getComment());
                    zos.putNextEntry(ze);
                    InputStream is = oldZip.getInputStream(src);
                    try { copy(is, zos); } finally { is.close(); }
                    zos.closeEntry();
                }
            }
        } catch (ResioXcp rx) {
            // Wrapped as an IOException so that finish deletes tmp as it does for any write error.
            IOException ioe = new IOException(rx.getMessage());
            ioe.initCause(rx);
            throw ioe;
        } finally {
            // oldZip is null when there was no old zip; the exception from closing it is ignored.
            try { oldZip.close(); } catch (Exception ex) {}
            zos.close();
        }
    }
}
