package nlk.linkvalidator;

import core.base.Core;

import edu.uwf.utils.logger.LogAdmin;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.util.CMapComponentWndInterface;
import nlk.util.FolderFetcher;

/**
 * Worker thread that finds the resource links to check: those of the map
 * given (the map of a map window), else those of the maps selected in the
 * Views window, folders searched through; a map open in a map window is
 * taken from that window. Each link is put in the shared
 * LinksWorkShop for the LinkValidator.
 */
public class LinksFinder extends Thread {

	/**
	 * @param resInfo the map to check, or null for the maps selected in the Views window
	 */
	public LinksFinder(LinksWorkShop linksWorkShop, LinkValidatorMod mod, Core core, ResourceInfo resInfo) {
		super();
		_linksWorkShop = linksWorkShop;
		_mod = mod;
		_core = core;
		_resInfo = resInfo;
		setName("LinksFinder");
	}

	public void run() {
		try {
			Vector toCheck = new Vector();
			// A given map wins over the selection; with neither, nothing is checked but the end is
			// still set.
			if (_resInfo != null)
				toCheck.add(_resInfo);
			else if (_mod._selectedFB != null)
				toCheck.addAll(_mod._selectedFB);
			FolderFetcher fetcher = new FolderFetcher(_core, _mod);
			// Cancel is looked at between maps and folders, not inside one.
			for (int i = 0; i < toCheck.size() && !_linksWorkShop.isCaneled(); i++)
				find((ResourceInfo)toCheck.elementAt(i), fetcher);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// In finally, so the validator learns no more links come even after an error or a
			// cancel.
			_linksWorkShop.setEndPuttingResourcesToValidate();
		}
	}

	/** Finds the links of a map, or of the maps in a folder and its folders. */
	protected void find(ResourceInfo ri, FolderFetcher fetcher) {
		MIMEType mt = ri.getResourceMIMETypeRef();
		// With no MIME type the major type is "", so the resource is neither folder nor map and is
		// skipped.
		String major = (mt == null) ? "" : mt.getMajorType();
		try {
			if (major.equals("x-nlk-project")) {
				// The folder is read as the "guest" user; its folders are searched in turn, depth
				// first.
				Vector toc = fetcher.getFolderTOC(ri.getCachedServerId(), ri.getResourceId(), "guest", "guest", null);
				for (int i = 0; toc != null && i < toc.size() && !_linksWorkShop.isCaneled(); i++)
					find((ResourceInfo)toc.elementAt(i), fetcher);
			}
			else if (major.equals("x-cmap")) {
				findInMap(ri, fetcher);
			}
		} catch (Exception ex) {
			// a map or folder that cannot be read: go on with the others
			LogAdmin.println("LinksFinder: cannot read " + ri.getResourceName() + ": " + ex, 1);
		}
	}

	protected void findInMap(ResourceInfo ri, FolderFetcher fetcher) throws Exception {
		_linksWorkShop.setActualCmap(ri.getResourceName());
		ConceptMap cmap = null;
		// a map open in a map window: its links are those of the window's map, which the
		// validator window and the saver change
		for (Enumeration ew = _core.getAllWndInstances("CMapWnd"); ew.hasMoreElements() && cmap == null;) {
			// The first map window whose map has the same resource id is used.
			ConceptMap open = ((CMapComponentWndInterface)ew.nextElement()).getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
			if (open.getResourceInfoRef() != null && ri.getResourceId().equals(open.getResourceInfoRef().getResourceId()))
				cmap = open;
		}
		if (cmap == null) {
			ResourceReader reader = fetcher.getResourceReader(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
			try {
				cmap = (ConceptMap)reader.readResource();
			} finally {
				reader.closeResource();
			}
		}
		if (cmap == null)
			return;
		// A map read from a reader may have no resource info; it is given the one found, for the
		// links built from it.
		if (cmap.getResourceInfoRef() == null)
			cmap.setResourceInfoRef(ri);
		_linksWorkShop.checkinkgMap();
		// Cancel is looked at once a concept, so all links of a concept already begun are put.
		for (Enumeration ec = cmap.getConceptRefs(); ec.hasMoreElements() && !_linksWorkShop.isCaneled();) {
			Concept c = (Concept)ec.nextElement();
			_linksWorkShop.setActualConcept(c.getLabel());
			for (Enumeration eg = c.getResourceGroupRefs(); eg.hasMoreElements();) {
				ResourceGroup rg = (ResourceGroup)eg.nextElement();
				for (Enumeration el = rg.getResourceLinkRefs(); el.hasMoreElements();) {
					ResourceLink rl = (ResourceLink)el.nextElement();
					_linksWorkShop.setActualRLink(rl.getResourceName());
					_linksWorkShop.putResourceToValidate(new ResourceLinkBuilder(rl, cmap));
				}
			}
		}
	}

	protected LinksWorkShop _linksWorkShop;
	protected LinkValidatorMod _mod;
	protected Core _core;
	protected ResourceInfo _resInfo;
}
