package nlk.resio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.resio.ResioXcp;
import nlk.util.IOUtils;
import nlk.util.MIMETypeFileInfoMapper;

/**
 * Keeps the folders (projects) of a store on disk and answers where each
 * resource lives.
 * <p><pre>
 * The store is a folder tree under the root folder. Every folder holds a
 * "project.idx" file: the serialized Project of the folder, with the folder's
 * own ResourceInfo, its ProjectAclInfo and the ResourceInfos of the entries of
 * the folder, keyed by their resource ids. A sub-folder's directory carries
 * the folder's name, and the id of its Project is the resource id of its
 * ResourceInfo in the parent folder. Every other resource is the file named
 * by the filename of its ResourceInfo.
 *
 * When the store is opened, the tree is walked once and every folder and
 * resource is indexed: folders by their pathname, resources by the id of the
 * folder they are in.
 * </pre>
 */
public class ProjectManager
{
    /** Name of the file holding a folder's Project. */
    public static final String PROJECT_FILE_NAME = "project.idx";
    /** Name of the file a folder's Project is first written to when saved. */
    public static final String TMP_PROJECT_FILE_NAME = ".project.idx";

    /** Total time in ms spent zipping unzipped cmaps. */
    public static long _totalTimeUnzipping = 0;

    /**
     * All state is static, so there is one open store per process. init clears it and builds it
     * again.
     */
    private static String _rootPath;
    private static ObjectId _rootFolderId;
    // folder id -> pathname of the folder
    private static Hashtable _indexedDirs = new Hashtable();
    // resource id (folders included) -> id of the folder it is in
    private static Hashtable _indexedElements = new Hashtable();
    // folder id -> its Project (loaded)
    private static Hashtable _projects = new Hashtable();

    /**
     * Opens the store whose root folder is rootPath: creates the folder if
     * needed, brings every folder's Project in line with the files on disk
     * (Reindexer) and indexes the tree.
     */
    public static synchronized void init(String rootPath) throws ResioXcp
    {
        if (rootPath == null)
            throw new NullPointerException("rootPath");
        File root = new File(rootPath);
        if (!root.exists() && !root.mkdirs())
            throw new ResioXcp(6, rootPath);
        if (!root.isDirectory())
            throw new ResioXcp(6, rootPath);
        try {
            // Stored paths are canonical where possible, so the prefix comparisons in rename match
            // them.
            _rootPath = root.getCanonicalPath();
        } catch (IOException ioe) {
            _rootPath = root.getAbsolutePath();
        }
        // The indexes are emptied before the walk, so no entry of a store opened earlier survives.
        _indexedDirs.clear();
        _indexedElements.clear();
        _projects.clear();
        _rootFolderId = null;

        // The Reindexer runs only when a PrivServer exists.
        if (PrivServer.getPrivServer() != null) {
            Reindexer reindexer = new Reindexer(_rootPath, null);
            reindexer.reindex(true);
        }

        Project rootProject = defrostProject(_rootPath);
        // A root folder with no Project file gets a new empty one.
        if (rootProject == null)
            rootProject = createEmptyProject(_rootPath);
        if (rootProject == null)
            throw new ResioXcp(6, _rootPath);
        _rootFolderId = rootProject.getId();
        indexFolder(_rootPath, rootProject, null);
    }

    /**
     * Indexes the whole tree again from the root folder (after folders were
     * moved).
     */
    public static synchronized void reindexTree() throws ResioXcp
    {
        if (_rootPath == null)
            throw new ResioXcp(6, "root");
        // The root Project is fetched before the caches are cleared, because getProject needs them
        // to find it.
        Project rootProject = getProject(_rootFolderId);
        _indexedDirs.clear();
        _indexedElements.clear();
        _projects.clear();
        indexFolder(_rootPath, rootProject, null);
    }

    /** The pathname of the root folder of the store, or null when none is open. */
    public static String getRootPath()
    {
        return _rootPath;
    }

    // Indexes the folder at path and, recursively, its sub-folders.
    private static void indexFolder(String path, Project project, ObjectId parentId)
    {
        ObjectId id = project.getId();
        _indexedDirs.put(id, path);
        _projects.put(id, project);
        // The root has no parent entry. getParentId handles it by comparing with _rootFolderId.
        if (parentId != null)
            _indexedElements.put(id, parentId);
        Enumeration e = project.getResourceInfoRefs();
        while (e.hasMoreElements()) {
            ResourceInfo ri = (ResourceInfo)e.nextElement();
            if (isFolder(ri)) {
                // A sub-folder's directory is named by its filename, or by its resource name when
                // the filename is empty.
                String subPath = makePathname(path, folderFilename(ri));
                Project sub = null;
                try {
                    sub = defrostProject(subPath);
                } catch (Exception ex) {
                    System.out.println("ProjectManager::indexFolder: could not open " + subPath + ": " + ex);
                }
                if (sub != null)
                    indexFolder(subPath, sub, id);
            } else {
                // Folders get their parent entry from the recursive call, under their Project id.
                // Other resources get it here.
                _indexedElements.put(ri.getResourceId(), id);
            }
        }
    }

    static boolean isFolder(ResourceInfo ri)
    {
        // A resource is a folder when its MIME major type is "x-nlk-project".
        return ri != null && ri.getResourceMIMETypeRef() != null
            && "x-nlk-project".equals(ri.getResourceMIMETypeRef().getMajorType());
    }

    private static String folderFilename(ResourceInfo ri)
    {
        String fn = ri.getFilename();
        return (fn == null || fn.length() == 0) ? ri.getResourceName() : fn;
    }

    /** The id of the root folder, or null when no store is open. */
    public static ObjectId getRootFolderId()
    {
        return _rootFolderId;
    }

    /** The ResourceInfo of the root folder. */
    public static ResourceInfo getRootResourceInfo() throws ResioXcp
    {
        return getProject(getRootFolderIdOrXcp()).getResourceInfoRef();
    }

    private static ObjectId getRootFolderIdOrXcp() throws ResioXcp
    {
        if (_rootFolderId == null)
            throw new ResioXcp(6, "root");
        return _rootFolderId;
    }

    /**
     * The Project of the given folder. Throws a ResioXcp (code 6) when there
     * is no such folder.
     */
    public static synchronized Project getProject(ObjectId folderId) throws ResioXcp
    {
        if (folderId == null)
            throw new NullPointerException("folderId");
        // A loaded Project is returned from the cache. Otherwise it is read from the folder's path
        // and cached.
        Project p = (Project)_projects.get(folderId);
        if (p != null)
            return p;
        String path = (String)_indexedDirs.get(folderId);
        if (path == null)
            throw new ResioXcp(6, folderId.toString());
        try {
            p = defrostProject(path);
        } catch (Exception e) {
            throw new ResioXcp(6, e, folderId.toString());
        }
        if (p == null)
            throw new ResioXcp(6, folderId.toString());
        _projects.put(folderId, p);
        return p;
    }

    /**
     * The id of the folder the resource is in; null for the root folder.
     * Throws a ResioXcp (code 39) for an unknown resource.
     */
    public static synchronized ObjectId getParentId(ObjectId resourceId) throws ResioXcp
    {
        if (resourceId == null)
            throw new NullPointerException("resourceId");
        // The root folder has no parent, so it gives null rather than code 39.
        if (resourceId.equals(_rootFolderId))
            return null;
        ObjectId parent = (ObjectId)_indexedElements.get(resourceId);
        if (parent == null)
            throw new ResioXcp(39, resourceId.toString());
        return parent;
    }

    /** Like getParentId, but returns null instead of throwing. */
    public static ObjectId getParentIdNoXcp(ObjectId resourceId)
    {
        try {
            return getParentId(resourceId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The id of the folder the resource is in. When folderId is given and the
     * resource is in that folder, folderId is returned; otherwise the folder
     * is looked up. am prefixes the messages printed.
     */
    public static ObjectId getParentId(String am, ObjectId folderId, ObjectId resourceId) throws ResioXcp
    {
        // folderId is only a hint. When it is wrong or missing, the lookup below is used instead.
        if (folderId != null) {
            try {
                getProject(folderId).getResourceInfoRef(resourceId);
                return folderId;
            } catch (ItemNotFoundXcp inf) {
                System.out.println(am + "resource " + resourceId + " is not in folder " + folderId
                                   + "; looking it up.");
            } catch (ResioXcp rx) {
                System.out.println(am + "folder " + folderId + " not found; looking up resource " + resourceId);
            }
        }
        return getParentId(resourceId);
    }

    /** The ResourceInfo of any resource or folder of the store. */
    public static synchronized ResourceInfo getResourceInfo(ObjectId resourceId) throws ResioXcp
    {
        if (resourceId == null)
            throw new NullPointerException("resourceId");
        // URL ids name resources outside the store, so their info is built from the URL.
        if (IOUtils.isURL(resourceId))
            return createExternalResourceInfo(resourceId);
        if (resourceId.equals(_rootFolderId))
            return getRootResourceInfo();
        ObjectId parentId = getParentId(resourceId);
        try {
            return getProject(parentId).getResourceInfoRef(resourceId);
        } catch (ItemNotFoundXcp inf) {
            throw new ResioXcp(39, resourceId.toString());
        }
    }

    /**
     * The pathname of a resource or folder, or null when unknown.
     */
    public static synchronized String findPathname(ObjectId resourceId)
    {
        if (resourceId == null)
            return null;
        // Folders are answered from their own path. Other resources are found in their parent's
        // folder by filename.
        String dir = (String)_indexedDirs.get(resourceId);
        if (dir != null)
            return dir;
        ObjectId parentId = (ObjectId)_indexedElements.get(resourceId);
        if (parentId == null)
            return null;
        String parentPath = (String)_indexedDirs.get(parentId);
        if (parentPath == null)
            return null;
        try {
            ResourceInfo ri = getProject(parentId).getResourceInfoRef(resourceId);
            // A resource without a filename has no pathname.
            if (ri.getFilename() == null)
                return null;
            return makePathname(parentPath, ri.getFilename());
        } catch (Exception e) {
            return null;
        }
    }

    public static String findPathnameNoXcp(ObjectId resourceId) { return findPathname(resourceId); }
    public static String debugFindPathname(ObjectId resourceId) { return findPathname(resourceId); }
    public static String getPathname(ObjectId resourceId) { return findPathname(resourceId); }
    public static String findResourcePathname(ObjectId resourceId) { return findPathname(resourceId); }

    /** The pathname of the folder the resource is in, or null. */
    public static synchronized String findResourceParentPathname(ObjectId resourceId)
    {
        ObjectId parentId = getParentIdNoXcp(resourceId);
        return (parentId == null) ? null : (String)_indexedDirs.get(parentId);
    }

    /** True when the file of the resource exists on disk. */
    public static boolean resourceFileExists(ObjectId resourceId)
    {
        String path = findPathname(resourceId);
        return path != null && new File(path).exists();
    }

    /** Joins a folder pathname and a file name. */
    public static String makePathname(String folderPath, String filename)
    {
        if (folderPath == null)
            return filename;
        if (filename == null || filename.length() == 0)
            return folderPath;
        // This avoids a doubled separator: "/a/" plus "b" and "/a" plus "b" both give "/a/b".
        if (folderPath.endsWith(File.separator))
            return folderPath + filename;
        return folderPath + File.separator + filename;
    }

    /** The pathname of the Project file of a folder. */
    public static String makeProjectPath(String folderPath)
    {
        return makePathname(folderPath, PROJECT_FILE_NAME);
    }

    /** The pathname the Project of a folder is first written to when saved. */
    public static String makeTmpProjectPath(String folderPath)
    {
        return makePathname(folderPath, TMP_PROJECT_FILE_NAME);
    }

    /** Every indexed folder: folder id -> pathname. */
    public static Hashtable getIndexedDirs()
    {
        return _indexedDirs;
    }

    /** Every indexed resource: resource id -> id of its folder. */
    public static Hashtable getIndexedElements()
    {
        return _indexedElements;
    }

    // ----------------------------------------------------------------------
    //      Projects on disk
    // ----------------------------------------------------------------------

    /**
     * Reads the Project of the folder at folderPath; null when the folder
     * has no Project file.
     */
    public static Project defrostProject(String folderPath) throws ResioXcp
    {
        String path = makeProjectPath(folderPath);
        // A missing Project file gives null. A file that can't be read throws code 6.
        if (!new File(path).exists())
            return null;
        return defrostProjectFromPath(path);
    }

    /** Reads a Project from the given Project file. */
    public static Project defrostProjectFromPath(String projectPath) throws ResioXcp
    {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(projectPath)));
            return (Project)ois.readObject();
        } catch (Exception e) {
            throw new ResioXcp(6, e, projectPath);
        } finally {
            try { ois.close(); } catch (Exception e) {}
        }
    }

    /**
     * Writes the Project of the folder at folderPath: first to the temporary
     * Project file, which is then renamed to the Project file, so that a
     * failed write leaves the previous Project in place.
     * @param keepIndexed also keep the Project as the loaded one of its folder.
     */
    public static synchronized void saveProject(String folderPath, Project project, boolean keepIndexed)
        throws ResioXcp
    {
        if (folderPath == null)
            throw new NullPointerException("folderPath");
        if (project == null)
            throw new NullPointerException("project");
        // The Project is written to the temporary file first, so a failed write leaves the
        // existing Project file as it was.
        String tmp = makeTmpProjectPath(folderPath);
        String fin = makeProjectPath(folderPath);
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            oos.writeObject(project);
            oos.flush();
        } catch (IOException ioe) {
            throw new ResioXcp(46, ioe, folderPath);
        } finally {
            try { oos.close(); } catch (Exception e) {}
        }
        File finFile = new File(fin);
        // The old file is deleted before the rename, because File.renameTo need not replace an
        // existing file on every platform.
        if (finFile.exists() && !finFile.delete())
            throw new ResioXcp(46, folderPath);
        if (!new File(tmp).renameTo(finFile))
            throw new ResioXcp(46, folderPath);
        // Only a folder that is already indexed gets its cached Project replaced.
        if (keepIndexed && _indexedDirs.containsKey(project.getId()))
            _projects.put(project.getId(), project);
    }

    /**
     * Creates and saves an empty Project for the folder at folderPath, named
     * after the folder.
     */
    public static Project createEmptyProject(String folderPath) throws ResioXcp
    {
        File f = new File(folderPath);
        if (!f.exists() && !f.mkdirs())
            throw new ResioXcp(6, folderPath);
        // The folder's name is the last element of its path.
        ResourceInfo ri = new ResourceInfo(f.getName(), "", "", "", folderMIMEType());
        ri.setFilename(f.getName());
        // A new empty folder gets the guest/guest owner ACL with every permission.
        Project p = new Project(ri, createOwnerAcl("guest", "guest"));
        saveProject(folderPath, p, false);
        return p;
    }

    /**
     * An ACL giving the account every permission (admin); the ACL of the
     * folders of the local store, whose only user is its owner.
     */
    public static ProjectAclInfo createOwnerAcl(String account, String password)
    {
        Vector perms = new Vector();
        perms.addElement("admin");
        perms.addElement("read");
        perms.addElement("add_folder");
        perms.addElement("modify_delete_folder");
        perms.addElement("add_modify_delete_resources");
        perms.addElement("annotate");
        return new ProjectAclInfo(account, password, perms, false);
    }

    static MIMEType folderMIMEType()
    {
        try {
            return new MIMEType("x-nlk-project/x-binary");
        } catch (Exception e) {
            // The type string is fixed, so any failure is turned into an unchecked exception.
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Creates a sub-folder described by ri (its name and id) in the given
     * folder, with the given ACL (the default one of the folder when null).
     * Returns the ResourceInfo added to the folder.
     */
    public static synchronized ResourceInfo createProjectInFolder(ObjectId folderId, ResourceInfo ri,
                                                                   ProjectAclInfo projectAclInfo)
        throws ResioXcp
    {
        Project parent = getProject(folderId);
        String parentPath = (String)_indexedDirs.get(folderId);
        String name = ri.getResourceName();
        // A name must not be blank, must not start with "." (which would include the Project
        // files) and must hold no separator.
        if (name == null || name.trim().length() == 0 || name.startsWith(".")
            || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0)
            throw new ResioXcp(46, String.valueOf(name));
        // When the id is already in use, ri gets a new one. The returned ri may therefore differ
        // in id from the one passed in.
        if (_indexedElements.containsKey(ri.getResourceId()) || _indexedDirs.containsKey(ri.getResourceId()))
            ri.setNewResourceId(new ObjectId());
        String path = makePathname(parentPath, name);
        File dir = new File(path);
        // An existing directory of that name is code 26.
        if (dir.exists())
            throw new ResioXcp(26, name);
        if (!dir.mkdir())
            throw new ResioXcp(46, path);
        ri.setFilename(name);
        ri.setResourceSize(0);
        ExtDate now = new ExtDate();
        ri.setTimeResourceAddedRef(now);
        ri.setTimeResourceModifiedRef(now);
        if (projectAclInfo == null)
            projectAclInfo = getDefaultProjectAclInfo(folderId);
        ResourceInfo own;
        try {
            // The sub-folder's Project gets its own copy of ri, so later changes to the parent's
            // entry don't reach it. When cloning fails, the two share one object.
            own = (ResourceInfo)ri.clone();
        } catch (Exception e) {
            own = ri;
        }
        Project p = new Project(own, projectAclInfo);
        try {
            // The new folder is saved before its parent. On any failure the parent entry is
            // removed and the directory deleted.
            saveProject(path, p, false);
            parent.addResourceInfoRef(ri);
            saveProject(parentPath, parent, true);
        } catch (Exception e) {
            try { parent.removeResourceInfo(ri.getResourceId()); } catch (Exception e2) {}
            deleteFolderRecursively(path);
            throw ResioXcp.convertToResio(e);
        }
        // The indexes change only after both saves succeed.
        _indexedDirs.put(p.getId(), path);
        _projects.put(p.getId(), p);
        _indexedElements.put(p.getId(), folderId);
        return ri;
    }

    /**
     * Adds (or replaces) the ResourceInfo of a resource in a folder and saves
     * the folder.
     */
    public static synchronized void addResourceInfoToFolder(ObjectId folderId, ResourceInfo ri) throws ResioXcp
    {
        Project p = getProject(folderId);
        try {
            // Removing first makes the add a replace. A resource that is not there yet is fine.
            p.removeResourceInfo(ri.getResourceId());
        } catch (ItemNotFoundXcp inf) {
        }
        try {
            p.addResourceInfoRef(ri);
        } catch (DuplicateElementXcp dx) {
            throw new ResioXcp(37, ri.getResourceId().toString());
        }
        saveProject((String)_indexedDirs.get(folderId), p, true);
        // Folders are not indexed here. Their entries come from createProjectInFolder and
        // indexFolder.
        if (!isFolder(ri))
            _indexedElements.put(ri.getResourceId(), folderId);
    }

    /** Removes the ResourceInfo of a resource from its folder and saves the folder. */
    public static synchronized void deleteResourceInfoFromFolder(ObjectId folderId, ObjectId resourceId)
        throws ResioXcp
    {
        Project p = getProject(folderId);
        try {
            p.removeResourceInfo(resourceId);
        } catch (ItemNotFoundXcp inf) {
            throw new ResioXcp(39, resourceId.toString());
        }
        saveProject((String)_indexedDirs.get(folderId), p, true);
    }

    /** Forgets where the resource (or folder) lives. */
    public static synchronized void deleteResourceEntry(ObjectId resourceId)
    {
        // Only the in-memory indexes change. Nothing on disk is touched.
        _indexedElements.remove(resourceId);
        _indexedDirs.remove(resourceId);
        _projects.remove(resourceId);
    }

    /**
     * Removes the ResourceInfo from the Project (not saved). Returns true when
     * it was there.
     */
    public static boolean removeResourceInfoFromProject(Project project, ResourceInfo ri)
    {
        if (project == null || ri == null)
            return false;
        try {
            project.removeResourceInfo(ri.getResourceId());
            return true;
        } catch (ItemNotFoundXcp inf) {
            return false;
        }
    }

    /**
     * Renames the file (or folder) of a resource from currentFilename to
     * newFilename in the folder parentId, whose Project is p.
     */
    public static synchronized void rename(Project p, ObjectId parentId, ObjectId resourceId,
                                           ResourceInfo newResourceInfo,
                                           String currentFilename, String newFilename)
        throws ResioXcp
    {
        String parentPath = (String)_indexedDirs.get(parentId);
        if (parentPath == null)
            throw new ResioXcp(6, parentId.toString());
        if (newFilename == null || newFilename.trim().length() == 0 || newFilename.startsWith(".")
            || newFilename.indexOf('/') >= 0 || newFilename.indexOf(File.separatorChar) >= 0)
            throw new ResioXcp(46, String.valueOf(newFilename));
        File src = new File(makePathname(parentPath, currentFilename));
        File dst = new File(makePathname(parentPath, newFilename));
        // A case-only rename ("Map" to "map") finds dst existing on a case-insensitive file
        // system. It counts as a clash only when the listing has the exact new name.
        boolean caseOnly = currentFilename.equalsIgnoreCase(newFilename);
        if (caseOnly && !currentFilename.equals(newFilename)) {
            String[] names = new File(parentPath).list();
            caseOnly = names == null || !Arrays.asList(names).contains(newFilename);
        }
        if (dst.exists() && !caseOnly)
            throw new ResioXcp(isFolder(newResourceInfo) ? 26 : 37, resourceId.toString());
        // A missing source file does not stop the rename. The indexes are still updated.
        if (src.exists() && !src.renameTo(dst))
            throw new ResioXcp(46, src.getPath());
        if (_indexedDirs.containsKey(resourceId)) {
            // The folder moved: so did every folder below it.
            String oldPrefix = src.getPath();
            String newPrefix = dst.getPath();
            Enumeration e = _indexedDirs.keys();
            Vector keys = new Vector();
            // The keys are copied first, so the table can be written while they are walked.
            while (e.hasMoreElements())
                keys.addElement(e.nextElement());
            for (int i = 0; i < keys.size(); i++) {
                Object k = keys.elementAt(i);
                String path = (String)_indexedDirs.get(k);
                // The separator is part of the prefix, so renaming "/a/b" moves "/a/b/c" but not
                // "/a/bc".
                if (path.equals(oldPrefix))
                    _indexedDirs.put(k, newPrefix);
                else if (path.startsWith(oldPrefix + File.separator))
                    _indexedDirs.put(k, newPrefix + path.substring(oldPrefix.length()));
            }
            // Keep the folder's own ResourceInfo in its Project in line.
            try {
                Project sub = getProject(resourceId);
                // A failure here is only logged. The rename on disk and in the indexes stands.
                ResourceInfo own = (ResourceInfo)newResourceInfo.clone();
                sub.setResourceInfoRef(own);
                saveProject(newPrefix, sub, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Gives a resource (or folder) a new resource id everywhere it is known.
     */
    public static synchronized void replaceResourceId(ObjectId oldId, ObjectId newId) throws ResioXcp
    {
        ObjectId parentId = getParentId(oldId);
        // The root folder has no parent, so its id can't be replaced (code 28).
        if (parentId == null)
            throw new ResioXcp(28, oldId.toString());
        Project parent = getProject(parentId);
        ResourceInfo ri;
        try {
            ri = parent.getResourceInfoRef(oldId);
            parent.removeResourceInfo(oldId);
        } catch (ItemNotFoundXcp inf) {
            throw new ResioXcp(39, oldId.toString());
        }
        ri.setNewResourceId(newId);
        try {
            parent.addResourceInfoRef(ri);
        } catch (DuplicateElementXcp dx) {
            throw new ResioXcp(37, newId.toString());
        }
        // The parent is saved under the new id before the sub-folder's own Project is.
        saveProject((String)_indexedDirs.get(parentId), parent, true);
        _indexedElements.remove(oldId);
        _indexedElements.put(newId, parentId);
        if (_indexedDirs.containsKey(oldId)) {
            String path = (String)_indexedDirs.remove(oldId);
            Project sub = (Project)_projects.remove(oldId);
            // A folder whose Project is not loaded is read from disk.
            if (sub == null)
                sub = defrostProject(path);
            sub.setIdToNewId(newId);
            sub.getResourceInfoRef().setNewResourceId(newId);
            saveProject(path, sub, false);
            _indexedDirs.put(newId, path);
            _projects.put(newId, sub);
            // Entries whose parent was the old id are moved to the new id.
            Enumeration e = _indexedElements.keys();
            Vector children = new Vector();
            while (e.hasMoreElements()) {
                Object k = e.nextElement();
                if (oldId.equals(_indexedElements.get(k)))
                    children.addElement(k);
            }
            for (int i = 0; i < children.size(); i++)
                _indexedElements.put(children.elementAt(i), newId);
        }
    }

    /**
     * Deletes a folder and everything in it, and removes it from its parent.
     * Returns false when the folder could not be deleted.
     */
    public static synchronized boolean scheduleForDelete(ObjectId folderId) throws ResioXcp
    {
        String path = (String)_indexedDirs.get(folderId);
        ObjectId parentId = getParentId(folderId);
        // The root folder, or a folder with no known path, can't be deleted, and false is
        // returned.
        if (path == null || parentId == null)
            return false;
        // The disk is cleared first. When that fails, the indexes stay as they were.
        if (!deleteFolderRecursively(path))
            return false;
        // Forget the folder and everything below it.
        Vector gone = new Vector();
        gone.addElement(folderId);
        // gone grows while it is walked, so every level below the folder is collected.
        for (int i = 0; i < gone.size(); i++) {
            Object f = gone.elementAt(i);
            Enumeration e = _indexedElements.keys();
            while (e.hasMoreElements()) {
                Object k = e.nextElement();
                if (f.equals(_indexedElements.get(k)) && !gone.contains(k))
                    gone.addElement(k);
            }
        }
        for (int i = 0; i < gone.size(); i++)
            deleteResourceEntry((ObjectId)gone.elementAt(i));
        try {
            deleteResourceInfoFromFolder(parentId, folderId);
        } catch (ResioXcp rx) {
            // An entry already missing from the parent is fine, because the folder is gone either
            // way.
            if (rx.getCode() != 39)
                throw rx;
        }
        return true;
    }

    /** Deletes the file or folder at pathname with all it holds. */
    public static boolean deleteFolderRecursively(String pathname)
    {
        if (pathname == null)
            return false;
        File f = new File(pathname);
        if (!f.exists())
            return true;
        // Failures on children are not checked one by one. Anything left behind makes the final
        // delete fail.
        File[] children = f.listFiles();
        if (children != null)
            for (int i = 0; i < children.length; i++)
                if (children[i].isDirectory())
                    deleteFolderRecursively(children[i].getPath());
                else
                    children[i].delete();
        return f.delete();
    }

    /**
     * Notes that the contents of the folder changed (its size is computed
     * again from its Project).
     */
    public static synchronized void markFolderForRecache(ObjectId folderId, String am)
    {
        try {
            ObjectId parentId = getParentId(folderId);
            if (parentId == null)
                return;
            Project p = getProject(folderId);
            Project parent = getProject(parentId);
            ResourceInfo ri = parent.getResourceInfoRef(folderId);
            // The parent is saved only when the recorded size differs.
            if (ri.getResourceSize() != p.getSize()) {
                ri.setResourceSize(p.getSize());
                saveProject((String)_indexedDirs.get(parentId), parent, true);
            }
        } catch (Exception e) {
            System.out.println(am + "could not recache folder " + folderId + ": " + e);
        }
    }

    // ----------------------------------------------------------------------
    //      Paths
    // ----------------------------------------------------------------------

    /**
     * The ResourceInfos from the resource up to (not including) the root
     * folder: the resource first.
     */
    public static synchronized Vector getResourceInfoPathToResource(ObjectId resourceId) throws ResioXcp
    {
        Vector v = new Vector();
        if (IOUtils.isURL(resourceId)) {
            v.addElement(createExternalResourceInfo(resourceId));
            return v;
        }
        ObjectId id = resourceId;
        // The walk stops at the root or at a null parent. The root itself is never added.
        while (id != null && !id.equals(_rootFolderId)) {
            v.addElement(getResourceInfo(id));
            id = getParentId(id);
        }
        return v;
    }

    /** The names of the folders from the given folder up to (not including) the root. */
    public static Vector getPathSequence(ObjectId folderId) throws ResioXcp
    {
        Vector infos = getResourceInfoPathToResource(folderId);
        Vector v = new Vector();
        for (int i = 0; i < infos.size(); i++)
            v.addElement(((ResourceInfo)infos.elementAt(i)).getResourceName());
        return v;
    }

    /** The ids of the folders from the given folder up to (not including) the root. */
    public static Vector getIdPathSequence(ObjectId folderId) throws ResioXcp
    {
        Vector infos = getResourceInfoPathToResource(folderId);
        Vector v = new Vector();
        for (int i = 0; i < infos.size(); i++)
            v.addElement(((ResourceInfo)infos.elementAt(i)).getResourceId());
        return v;
    }

    /**
     * A ResourceInfo for a resource outside the store, whose id is its URL.
     */
    public static ResourceInfo createExternalResourceInfo(ObjectId resourceId) throws ResioXcp
    {
        String url = resourceId.toString();
        String name = url;
        try {
            String path = new URL(url).getPath();
            int slash = path.lastIndexOf('/');
            name = (slash >= 0) ? path.substring(slash + 1) : path;
        } catch (Exception e) {
            throw new ResioXcp(39, url);
        }
        MIMEType mt = MIMETypeFileInfoMapper.getMIMEType(new File(name));
        ResourceInfo ri = new ResourceInfo(MIMETypeFileInfoMapper.getResourceName(name, mt), "", "", "", mt);
        ri.setNewResourceId(resourceId);
        ri.setFilename(name);
        return ri;
    }

    // ----------------------------------------------------------------------
    //      ACLs
    // ----------------------------------------------------------------------

    /**
     * The ACL a new folder in the given folder starts with: a copy of the
     * folder's own ACL.
     */
    public static ProjectAclInfo getDefaultProjectAclInfo(ObjectId folderId) throws ResioXcp
    {
        ProjectAclInfo pai = getProject(folderId).getProjectAclInfo();
        if (pai == null)
            return createOwnerAcl("guest", "guest");
        try {
            // A copy is made so the new folder does not share the parent's ACL object. When
            // copying fails, the parent's own object is returned.
            return (ProjectAclInfo)RawClient.copy(pai);
        } catch (Exception e) {
            return pai;
        }
    }

    /**
     * The permissions the principals have in the folder, from the given ACL
     * (the folder's own when null).
     */
    public static EffectivePermissions getEffectivePermissions(Vector principals, ObjectId folderId,
                                                               ProjectAclInfo acl)
        throws ResioXcp
    {
        if (acl == null)
            acl = getProject(folderId).getProjectAclInfo();
        return new EffectivePermissions(principals, acl);
    }

    /**
     * The permissions the principals would have in a new folder created in
     * folderId: from acl when given, otherwise from the parent's ACL.
     */
    public static EffectivePermissions getEffectivePermissions(Vector principals, ObjectId folderId,
                                                               ProjectAclInfo acl, ProjectAclInfo parentAcl)
        throws ResioXcp
    {
        if (acl == null)
            acl = (parentAcl != null) ? parentAcl : getDefaultProjectAclInfo(folderId);
        return new EffectivePermissions(principals, acl);
    }

    // ----------------------------------------------------------------------
    //      Zip format
    // ----------------------------------------------------------------------

    /** True when the file is a zip file. */
    public static boolean inZipFormat(String pathname)
    {
        InputStream is = null;
        try {
            is = new FileInputStream(pathname);
            byte[] b = new byte[4];
            int n = is.read(b);
            // A zip file starts with the local-header signature "PK" 3 4. Files shorter than 4
            // bytes are not zip.
            return n == 4 && b[0] == 'P' && b[1] == 'K' && b[2] == 3 && b[3] == 4;
        } catch (IOException e) {
            return false;
        } finally {
            try { is.close(); } catch (Exception e) {}
        }
    }

    /**
     * Turns the file into a zip file holding its former contents as the part
     * partName.
     */
    public static void convertFileToZipFormat(String partName, String pathname)
    {
        File f = new File(pathname);
        // The zip is built beside the file and replaces it only once complete.
        File tmp = new File(pathname + ".zip.tmp");
        InputStream in = null;
        ZipOutputStream zos = null;
        try {
            in = new BufferedInputStream(new FileInputStream(f));
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            ZipEntry ze = new ZipEntry(partName);
            String mt = MIMETypeFileInfoMapper.mapPartNameToMIMEType(partName);
            // The part's MIME type, when known, is kept as the entry comment.
            if (mt != null)
                ze.setComment(mt);
            zos.putNextEntry(ze);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                zos.write(buf, 0, n);
            zos.closeEntry();
            zos.close();
            zos = null;
            in.close();
            in = null;
            // The original is deleted only after the zip is fully written and closed.
            if (f.delete())
                tmp.renameTo(f);
        } catch (IOException ioe) {
            System.out.println("ProjectManager::convertFileToZipFormat: " + pathname + ": " + ioe);
            // On failure the temporary file is removed and the original left as it was.
            tmp.delete();
        } finally {
            try { in.close(); } catch (Exception e) {}
            try { zos.close(); } catch (Exception e) {}
        }
    }
}
