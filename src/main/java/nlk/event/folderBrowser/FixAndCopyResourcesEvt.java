package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the folder browser to copy imported maps and shortcuts into a folder and fix the links
 *  between them to the new ids; the reply is a FixAndCopyResourcesRepEvt.
 */

public class FixAndCopyResourcesEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public FixAndCopyResourcesEvt()
    {
        // No sender is passed here, and every field stays null until set.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public FixAndCopyResourcesEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param cmapsToCopy Information of each map to copy, with its relative path.
     *  @param shortcutsToCopy Information of each shortcut to copy, with its relative path.
     *  @param foldersToFix The folders whose contents are fixed.
     *  @param idMap The old id of each resource, with its new id.
     *  @param dstServerId Server copied to.
     *  @param dstFolderId Folder copied to.
     *  @param pr Reports the progress to the user.
     */
    public FixAndCopyResourcesEvt
    (
        Module from,
        Hashtable cmapsToCopy,
        Hashtable shortcutsToCopy,
        Hashtable foldersToFix,
        Hashtable idMap,
        ObjectId dstServerId,
        ObjectId dstFolderId,
        ProgressReporter pr
    )
    {
        super(from);
        // None of the tables is copied or checked. They are shared with the caller, so changes the
        // caller makes afterwards show through the event.
        _cmapsToCopy = cmapsToCopy;
        _shortcutsToCopy = shortcutsToCopy;
        _foldersToFix = foldersToFix;
        _idMap = idMap;
        _dstServerId = dstServerId;
        _dstFolderId = dstFolderId;
        // _origSaveEvts is not a constructor parameter. It stays null unless set on the event
        // after construction, which the field comment reads as no save requests.
        _pr = pr;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information of each map to copy, with its relative path. */
    public Hashtable _cmapsToCopy;

    /** Information of each shortcut to copy, with its relative path. */
    public Hashtable _shortcutsToCopy;

    /** The folders whose contents are fixed. */
    public Hashtable _foldersToFix;

    /** The old id of each resource, with its new id. */
    public Hashtable _idMap;

    /** Server copied to. */
    public ObjectId _dstServerId;

    /** Folder copied to. */
    public ObjectId _dstFolderId;

    /** Reports the progress to the user. */
    public ProgressReporter _pr;

    /** The save requests the import started with; null if none. */
    public Vector _origSaveEvts;
}
