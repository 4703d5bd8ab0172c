package nlk.resio;

import java.io.File;

/**
 * Where the parts of resources being written are kept until the write is
 * done (the scratch directory), and how such directories are removed.
 */
public class WriteInfo
{
    /**
     * The scratch directory: the folder named by the system property
     * "cmap.scratch.dir", or "cmap-scratch" in the temporary folder. It is
     * made when missing.
     */
    public static synchronized File getRootScratchDirectory()
    {
        // The property is read on every call, so changing it moves every later scratch directory.
        String dir = System.getProperty("cmap.scratch.dir");
        File f = (dir != null) ? new File(dir)
                               : new File(System.getProperty("java.io.tmpdir"), "cmap-scratch");
        // Missing parent folders are made too.
        if (!f.exists())
            f.mkdirs();
        return f;
    }

    /** The scratch directory of one write, made when missing. */
    public static File getScratchDirectory(WriteToken token)
    {
        // One folder per write, named by the token's id; abortWritingResource removes the folder
        // by that same name.
        File f = new File(getRootScratchDirectory(), token.getId().toString());
        if (!f.exists())
            f.mkdirs();
        return f;
    }

    /**
     * Deletes the directory and everything in it. Returns true when it is gone.
     */
    public static boolean deleteDirectory(String pathname)
    {
        return ProjectManager.deleteFolderRecursively(pathname);
    }
}
