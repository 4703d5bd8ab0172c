package nlk.htmlexport;

import core.base.Core;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import java.awt.Component;
import java.io.File;
import java.util.Vector;
import javax.swing.JFileChooser;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.util.CMapComponent;
import nlk.util.FolderFetcher;

/**
 * Exports every map of the folder selected in the Views window as web pages (each an HTML page
 * and its JPEG image, plus the logo once) into a folder the user picks.
 */
public class HTMLExportMgr
{
	/**
	 * Only resources whose MIME type equals this one are exported. Other kinds of map are skipped.
	 */
	private static final MIMEType CMAP_MIME_TYPE = new MIMEType("x-cmap", "x-storable");

	/** Whether the logo was copied to the export folder already (HTMLExportMod.copyLogo sets it). */
	public boolean logoCopied = false;

	protected Core _core;
	protected HTMLExportMod _mod;
	/** The last folder selection in the Views window. */
	protected ViewNodeSelectedEvt _selection = null;

	public HTMLExportMgr(Core core, HTMLExportMod mod)
	{
		_core = core;
		_mod = mod;
	}

	/** Remembers the selected folder. */
	public void update(ViewNodeSelectedEvt evt)
	{
		_selection = evt;
	}

	/** Exports the maps of the selected folder. */
	public void exportFolder(MenuItemChosenEvt evt) throws Exception
	{
		// Nothing happens unless the last selection was a folder with its info.
		if (_selection == null || _selection._resourceInfo == null || !_selection._isFolder)
			return;
		ResourceInfo folder = _selection._resourceInfo;
		// When the Views window is not a Component the dialogs get a null parent.
		Component parent = (_selection._folderBrowserWnd instanceof Component)
			? (Component) _selection._folderBrowserWnd : null;

		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setDialogTitle(HTMLExportMod._i18n.getString("Window_Title_Folder"));
		if (fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		File dir = fc.getSelectedFile();
		// An existing folder is used as it is. A folder that cannot be made stops the export
		// before any map is read.
		if (!dir.exists() && !dir.mkdirs())
			throw new java.io.IOException("can't create " + dir);

		exportFolder(folder.getCachedServerId(), folder.getResourceId(), dir);
		CoreOptionPane.showMessageDialog(parent,
			HTMLExportMod._i18n.getString("exportFolderDone") + " " + dir.getAbsolutePath());
	}

	/** Exports the maps of folderId on serverId into dir; returns how many were written. */
	public int exportFolder(ObjectId serverId, ObjectId folderId, File dir) throws Exception
	{
		FolderFetcher ff = new FolderFetcher(_core, _mod);
		Vector toc = ff.getFolderTOC(serverId, folderId, "guest", "guest", null);
		int n = 0;
		// Cleared before and after the loop, so each export copies the logo once, even after a
		// failed export.
		logoCopied = false;
		try {
			for (int i = 0; i < toc.size(); i++) {
				// Entries that are not ResourceInfo or not maps are skipped and not counted.
				if (!(toc.elementAt(i) instanceof ResourceInfo))
					continue;
				ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
				if (!CMAP_MIME_TYPE.equals(ri.getResourceMIMETypeRef()))
					continue;
				ConceptMap cm = readMap(serverId, folderId, ri.getResourceId());
				// A map that cannot be read, or has no graphical view to draw, is skipped and not
				// counted.
				if (cm == null || !(cm.getSelectedGraphicalRepRef() instanceof GraphicalConceptMap))
					continue;
				exportMap(cm, dir);
				n++;
			}
		}
		finally {
			logoCopied = false;
		}
		// The number of maps written; 0 for a folder without maps.
		return n;
	}

	/** Writes the page, image and (once) the logo of one map into dir. */
	protected void exportMap(ConceptMap cm, File dir) throws Exception
	{
		CMapComponent cmc = new CMapComponent((GraphicalConceptMap) cm.getSelectedGraphicalRepRef());
		// The component is sized before anything is drawn from it.
		cmc.setSize(cmc.getPreferredSize());
		HTMLJob job = new HTMLJob(cmc);
		job.defaultExportDirectory = dir.getAbsolutePath();
		// writeJPEG sets the job's output folder that the page uses, so it runs before writeHTML.
		// The image map and meta tags are also built before the page is written.
		_mod.writeJPEG(job, cmc);
		_mod.getImageMap(job, cmc);
		_mod.getHtmlMetaTags(job);
		_mod.writeHTML(job);
		// copyLogo sets logoCopied, so only the first map of a folder copies the logo.
		if (!logoCopied)
			_mod.copyLogo(job);
	}

	private ConceptMap readMap(ObjectId serverId, ObjectId folderId, ObjectId rid) throws Exception
	{
		GetResourceReaderEvt evt = new GetResourceReaderEvt(_mod, serverId, folderId, rid, "guest", "guest", null);
		EventSynchronizer es = new EventSynchronizer(_core, _mod);
		es.addEventToPost(evt);
		es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0L, 17);
		GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt) es.getReplyEvent();
		// A failed read gives null, so the folder loop skips the map. The exception is only
		// printed.
		if (rep == null || rep._resourceReader == null) {
			if (rep != null && rep._exception != null)
				rep._exception.printStackTrace();
			return null;
		}
		ResourceReader rr = rep._resourceReader;
		try {
			Resource r = rr.readResource();
			// Resources that are not concept maps also give null.
			return (r instanceof ConceptMap) ? (ConceptMap) r : null;
		}
		finally {
			// The reader is closed even when reading throws.
			rr.closeResource();
		}
	}
}
