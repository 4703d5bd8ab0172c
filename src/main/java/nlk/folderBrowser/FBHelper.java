package nlk.folderBrowser;

import core.base.Core;
import core.base.CoreWnd;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.AliasResource;
import nlk.base.ExtDate;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetThumbnailsEvt;
import nlk.event.resourceManager.GetThumbnailsRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;
import nlk.util.Thumbnail;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.ResourceIdentity;

/**
 * The work behind one Views window: loading the children of folders and places into the trees
 * (through FolderBrowserMod.addViewNodes), opening resources, creating folders, copying and
 * moving nodes, fetching thumbnails, and showing errors. It talks to the resource manager through
 * a FolderFetcher and the resource manager events.
 */
public class FBHelper {

	/** key of the id map kept in a copied map's transient values. */
	public static final String ID_MAP_KEY = "FBHelper.idMap";

	/** MIME type major of folders (projects). */
	public static final String FOLDER_MAJOR_TYPE = "x-nlk-project";

	private Core _core;

	private FolderBrowserMod _module;

	private FolderBrowserWnd _wnd;

	private Mapper _mapper;

	private CMapSettings _cmapSettings;

	private FolderFetcher _folderFetcher;

	/**
	 * Cached root folder info of the local store; null until first fetched, and replaced on every
	 * updateMyView.
	 */
	private ResourceInfo _localInfo;

	/**
	 * A resource name with where it lives: used when copying maps and shortcuts and fixing the
	 * references between them.
	 */
	public static class NameAndPath {
		public String _name;

		public String _newName;

		public String _resourceName;

		public String _path;

		public MIMEType _mimeType;

		public NameAndPath(String name, String newName, String resourceName, String path,
				MIMEType mimeType) {
			_name = name;
			_newName = newName;
			_resourceName = resourceName;
			_path = path;
			_mimeType = mimeType;
		}
	}

	public FBHelper(Core core, FolderBrowserMod module, FolderBrowserWnd wnd, Mapper mapper,
			CMapSettings cmapSettings) {
		_core = core;
		_module = module;
		_wnd = wnd;
		_mapper = mapper;
		_cmapSettings = cmapSettings;
		_folderFetcher = new FolderFetcher(core, module);
	}

	public FolderBrowserWnd getWnd() {
		return _wnd;
	}

	/** The local store's root folder info (fetched once). */
	public ResourceInfo getLocalInfo() throws Exception {
		// Fetched once on first use; later calls return the cached info.
		if (_localInfo == null)
			_localInfo = _folderFetcher.getLocalInfo();
		return _localInfo;
	}

	public void setLocalInfo(ResourceInfo localInfo) {
		_localInfo = localInfo;
	}

	//
	// loading the trees
	//

	/** Fills the views of the window: the My view with the local store's root folder. */
	public void updateViews() {
		updateMyView();
	}

	/** (Re)loads the children of the My view root from the local store's root folder. */
	public void updateMyView() {
		try {
			_localInfo = _folderFetcher.getLocalInfo();
			ViewNode root = _module._rootNodeMyView;
			// The local store is read with the "guest" account and password and no progress
			// dialog.
			Vector toc = _folderFetcher.getFolderTOC(_localInfo.getCachedServerId(),
					_localInfo.getResourceId(), "guest", "guest", null);
			// Old children are removed before the new ones are added, so a reload never shows
			// both; 1 is the My view.
			_module.removeChildrenFromNode(root, 1);
			_module.addViewNodes(makeNodes(toc, root.getId()), root.getId(), 1);
		}
		catch (Exception e) {
			// On failure the tree keeps what it showed, and the error is shown with an empty
			// title.
			showException("", e.getMessage(), e, false);
		}
	}

	/** Loads the children of the node that was expanded in a tree. */
	public void handleNodeExpanded(TreeExpansionEvent evt) {
		Object last = evt.getPath().getLastPathComponent();
		// Expanding a row that is not a ViewNode loads nothing.
		if (last instanceof ViewNode)
			loadChildren((ViewNode) last, false);
	}

	/**
	 * Opens a node: a resource opens in its window; a folder, place or home folder gets its
	 * children loaded.
	 */
	public void openNode(ViewNode vn) {
		if (vn instanceof ResourceNode) {
			ResourceInfo ri = ((ResourceNode) vn).getResourceInfo();
			openResource(ri.getResourceName(), ri.getCachedServerId(), ri.getCachedProjectId(),
					ri.getResourceId());
		}
		else {
			loadChildren(vn, false);
		}
	}

	public void openNode(HomeFolderNode hfn) {
		openNode((ViewNode) hfn);
	}

	/**
	 * Loads the children of a folder again (of the Places root: of the places open), and those of
	 * the folders in it that the window's trees show open, which stay open.
	 */
	public void refreshFolder(ViewNode vn, CoreProgressDialog progress) {
		Vector trees = _wnd.getTrees(viewOf(vn));
		// for each tree, the ids of the folders it shows open
		Vector open = new Vector();
		for (int i = 0; i < trees.size(); i++) {
			Vector ids = new Vector();
			// Folders are remembered by resource id, not by path: the reload builds new nodes, so
			// old paths would no longer match. Null when vn is not expanded.
			Enumeration e = ((JTree) trees.elementAt(i)).getExpandedDescendants(new TreePath(vn.getPath()));
			while (e != null && e.hasMoreElements()) {
				Object o = ((TreePath) e.nextElement()).getLastPathComponent();
				if (o instanceof FolderNode)
					ids.addElement(((FolderNode) o).getResourceInfo().getResourceId());
			}
			// One id list per tree, at the same index as that tree in trees.
			open.addElement(ids);
		}
		reload(vn, trees, open);
	}

	private void reload(ViewNode vn, Vector trees, Vector open) {
		// The Places root has no folder of its own; only the places already expanded are reloaded.
		if (vn == _module._rootNodePlacesView) {
			for (int i = 0; i < vn.getChildCount(); i++)
				if (((PlaceNode) vn.getChildAt(i)).isExpanded())
					reload((ViewNode) vn.getChildAt(i), trees, open);
			return;
		}
		// reload is true, so the folder is fetched again even though it is already loaded.
		loadChildren(vn, true);
		for (int i = 0; i < vn.getChildCount(); i++) {
			if (!(vn.getChildAt(i) instanceof FolderNode))
				continue;
			FolderNode fn = (FolderNode) vn.getChildAt(i);
			final TreePath path = new TreePath(fn.getPath());
			boolean reloaded = false;
			for (int j = 0; j < trees.size(); j++) {
				if (!((Vector) open.elementAt(j)).contains(fn.getResourceInfo().getResourceId()))
					continue;
				// A folder open in several trees is loaded once, then expanded in each of those
				// trees.
				if (!reloaded)
					reload(fn, trees, open);
				reloaded = true;
				final JTree tree = (JTree) trees.elementAt(j);
				try {
					// Expansion goes through FolderBrowserMod.invokeAndWait; a failure there is
					// only printed, and the other trees still get their turn.
					FolderBrowserMod.invokeAndWait(new Runnable() {
						public void run() {
							tree.expandPath(path);
						}
					});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** which view (1 My view, 3 Places) a node belongs to. */
	int viewOf(ViewNode vn) {
		// Any root other than the My view root counts as the Places view (3).
		return vn.getRoot() == _module._rootNodeMyView ? 1 : 3;
	}

	/**
	 * Fetches the contents of the folder (or place root folder) the node stands for and puts
	 * them under the node, unless it is already loaded (reload forces it).
	 */
	void loadChildren(ViewNode vn, boolean reload) {
		if (vn instanceof HomeFolderNode) {
			// A home folder loads through its peer folder node; without a peer there is nothing to
			// load.
			vn = ((HomeFolderNode) vn).getFolderNodePeer();
			if (vn == null)
				return;
		}
		try {
			ObjectId serverId, folderId;
			if (vn instanceof FolderNode) {
				FolderNode fn = (FolderNode) vn;
				// Already loaded and not forced: returns without fetching again.
				if (fn.isExpanded() && !reload)
					return;
				serverId = fn.getResourceInfo().getCachedServerId();
				folderId = fn.getResourceInfo().getResourceId();
				// Marked before the fetch; the catch clears the mark on failure, so the next
				// expansion tries again.
				fn.setExpanded(true);
			}
			else if (vn instanceof PlaceNode) {
				PlaceNode pn = (PlaceNode) vn;
				if (pn.isExpanded() && !reload)
					return;
				PlaceInfo pi = pn.getPlaceInfo();
				if (pi == null)
					pi = _module.getPlaceInfo(pn, true);
				if (pi == null)
					return;
				pn.setPlaceInfo(pi);
				serverId = pi.getRootFolderInfo().getCachedServerId();
				folderId = pi.getRootFolderInfo().getResourceId();
				pn.setExpanded(true);
			}
			else if (vn == _module._rootNodeMyView && reload) {
				// the My view root is filled by updateMyView once the resource manager is ready
				ResourceInfo li = getLocalInfo();
				serverId = li.getCachedServerId();
				folderId = li.getResourceId();
			}
			else {
				// Any other node (the Places root, a loading node, the My view root without
				// reload) has nothing to load here.
				return;
			}
			Vector toc = _folderFetcher.getFolderTOC(serverId, folderId, "guest", "guest", null);
			int view = viewOf(vn);
			_module.removeChildrenFromNode(vn, view);
			_module.addViewNodes(makeNodes(toc, vn.getId()), vn.getId(), view);
			if (vn instanceof FolderNode)
				((FolderNode) vn).setChildRIs(toc);
		}
		catch (Exception e) {
			if (vn instanceof FolderNode)
				((FolderNode) vn).setExpanded(false);
			if (vn instanceof PlaceNode)
				((PlaceNode) vn).setExpanded(false);
			// The error is titled with the node's label.
			showException("", vn.getLabel(), e, false);
		}
	}

	/**
	 * Nodes for the resource infos of a folder's contents: a FolderNode (with a loading child when
	 * not empty) for each folder, a ResourceNode for the rest.
	 */
	Vector makeNodes(Vector toc, ObjectId parentId) {
		Vector nodes = new Vector();
		if (toc == null)
			return nodes;
		for (Iterator it = toc.iterator(); it.hasNext();) {
			Object o = it.next();
			// Entries that are not ResourceInfo are skipped.
			if (!(o instanceof ResourceInfo))
				continue;
			ResourceInfo ri = (ResourceInfo) o;
			if (isFolder(ri)) {
				// Each node gets a fresh ObjectId; its link to the parent is only through
				// parentId.
				FolderNode fn = new FolderNode(ri, new Vector(), new ObjectId(), parentId);
				// The loading placeholder is added only when the folder's size is above 0.
				if (ri.getResourceSize() > 0)
					fn.add(new LoadingNode(null, fn.getId()));
				nodes.addElement(fn);
			}
			else {
				nodes.addElement(new ResourceNode(ri, new ObjectId(), parentId));
			}
		}
		return nodes;
	}

	public static boolean isFolder(ResourceInfo ri) {
		MIMEType mt = ri.getResourceMIMETypeRef();
		// A resource with no MIME type is never a folder; only the major type is compared.
		return mt != null && FOLDER_MAJOR_TYPE.equals(mt.getMajorType());
	}

	/** The paths of the rows the tree shows expanded. */
	public Vector getExpandedPaths(JTree tree) {
		Vector v = new Vector();
		TreeModel model = tree.getModel();
		// Null when the root is collapsed, giving an empty list.
		Enumeration e = tree.getExpandedDescendants(new TreePath(model.getRoot()));
		if (e != null)
			while (e.hasMoreElements())
				v.addElement(e.nextElement());
		return v;
	}

	/** Expands the given paths again (after the tree's model changed). */
	public void setExpandedPaths(Vector paths, JTree tree) {
		for (int i = 0; i < paths.size(); i++)
			tree.expandPath((TreePath) paths.elementAt(i));
	}

	//
	// resources
	//

	public void openResource(String name, ObjectId serverId, ObjectId projectId, ObjectId resourceId) {
		FolderFetcher.openResource(name, serverId, projectId, resourceId, _wnd, true, _core, _module);
	}

	public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId projectId, ObjectId resourceId,
			String account, String password, CoreProgressDialog progress) throws Exception {
		return _folderFetcher.getResourceInfo(serverId, projectId, resourceId, account, password,
				progress);
	}

	public void setResourceInfo(ResourceInfo ri) throws Exception {
		_folderFetcher.setResourceInfo(ri);
	}

	/** The path of folder names from the place's root down to the node, as "a/b/c". */
	public String getFolderPathToNode(ViewNode vn) {
		StringBuffer sb = new StringBuffer();
		// Walks up to the root or to a PlaceNode, which is left out; place > a > b > c gives
		// "a/b/c".
		for (TreeNode n = vn; n instanceof ViewNode && !((ViewNode) n).isRoot(); n = n.getParent()) {
			if (n instanceof PlaceNode)
				break;
			if (sb.length() > 0)
				sb.insert(0, '/');
			sb.insert(0, ((ViewNode) n).getLabel());
		}
		return sb.toString();
	}

	/**
	 * Creates a folder in the given folder of the given server.
	 * @return the info of the new folder
	 */
	public ResourceInfo createFolder(String name, String description, Vector keywords,
			boolean knowledgeModel, ObjectId serverId, ObjectId parentId, ProjectAclInfo aclInfo)
			throws Exception {
		UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
		// Without user info the folder's creator and modifier are null.
		String user = ui != null ? ui.getName() : null;
		CreateFolderEvt evt = new CreateFolderEvt(_module, serverId, parentId, name, description,
				keywords, user, user, aclInfo, "guest", "guest", null, knowledgeModel, 0, null,
				null);
		CreateFolderRepEvt rep = (CreateFolderRepEvt) postAndWait(evt, new CreateFolderRepEvt());
		if (rep._exception != null)
			throw rep._exception;
		return rep._resourceInfo;
	}

	public void setProjectAclInfo(ProjectAclInfo aclInfo, ObjectId serverId, ObjectId folderId,
			String account, String password, CoreProgressDialog progress) throws Exception {
		SetProjectAclInfoEvt evt = new SetProjectAclInfoEvt(_module, serverId, folderId, aclInfo,
				account, password, progress);
		SetProjectAclInfoRepEvt rep =
				(SetProjectAclInfoRepEvt) postAndWait(evt, new SetProjectAclInfoRepEvt());
		if (rep._exception != null)
			throw rep._exception;
	}

	/** Saves the content at url as the resource described by ri in the given folder. */
	public void saveResource(ObjectId serverId, ObjectId folderId, ResourceInfo ri, URL url,
			boolean overwrite, CoreProgressDialog progress, String account, boolean quiet)
			throws Exception {
		SaveResourceEvt evt = new SaveResourceEvt(_module, serverId, folderId, ri, "guest", "guest",
				null, progress, overwrite);
		// The content's URL is set after construction; the constructor does not take it.
		evt._url = url;
		SaveResourceRepEvt rep = (SaveResourceRepEvt) postAndWait(evt, new SaveResourceRepEvt());
		if (rep._exception != null)
			throw rep._exception;
	}

	/** A file holding the URL of a web link resource. */
	public File createAliasURLFile(String url) throws Exception {
		File f = File.createTempFile("link", ".url");
		// The temporary file is removed when the JVM exits.
		f.deleteOnExit();
		// FileWriter writes with the platform default charset.
		FileWriter w = new FileWriter(f);
		try {
			w.write(url);
		}
		finally {
			w.close();
		}
		return f;
	}

	/** The URL a web link resource holds. */
	public String getURLInURLResource(ObjectId serverId, ObjectId projectId, ObjectId resourceId)
			throws Exception {
		nlk.base.ResourceReader rr = _folderFetcher.getResourceReader(serverId, projectId,
				resourceId);
		java.io.InputStream in = rr.getInputStream();
		try {
			StringBuffer sb = new StringBuffer();
			int c;
			// Each byte becomes one char as is, and trim drops surrounding whitespace such as a
			// trailing newline.
			while ((c = in.read()) >= 0)
				sb.append((char) c);
			return sb.toString().trim();
		}
		finally {
			// The stream is closed before the resource, on failure too.
			in.close();
			rr.closeResource();
		}
	}

	/** Tells the trees that a node's resource info changed. */
	public void handleResourceInfoChanged(ViewNode vn, ResourceInfo ri) {
		handleResourceInfoChanged(vn, ri, true);
	}

	public void handleResourceInfoChanged(ViewNode vn, ResourceInfo ri, boolean refreshThumbnail) {
		if (vn instanceof ResourceNode)
			((ResourceNode) vn).setResourceInfo(ri);
		else if (vn instanceof FolderNode)
			((FolderNode) vn).setResourceInfo(ri);
		nodeChanged(vn);
		// Only resource nodes get their thumbnail fetched again.
		if (refreshThumbnail && vn instanceof ResourceNode) {
			Vector v = new Vector();
			v.addElement(ri);
			startGetThumbnails(v, viewOf(vn));
		}
	}

	private void nodeChanged(final ViewNode vn) {
		final DefaultTreeModel model = viewOf(vn) == 1 ? _module._myViewModel : _module._placesViewModel;
		// Deferred to the event thread, since this is also called from the thumbnail thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.nodeChanged(vn);
			}
		});
	}

	/** Takes a removed resource's node out of the trees. */
	public void removeViewNode(ObjectId viewNodeId, ResourceInfo ri) {
		// the place removes the resource; the module's handleRemoveResourceRepEvt drops the node
		RemoveResourceEvt evt = new RemoveResourceEvt(_module, ri.getCachedServerId(),
				ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", null, null, null);
		try {
			RemoveResourceRepEvt rep = (RemoveResourceRepEvt) postAndWait(evt, new RemoveResourceRepEvt());
			if (rep._exception != null)
				throw rep._exception;
		}
		catch (Exception e) {
			core.util.I18N i18N = new core.util.I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
			// The error names the resource that could not be removed.
			showException(i18N.getString("deleteErrorTitle"),
					i18N.getString("deleteErrorText", new String[] { ri.getResourceName() }), e, false);
		}
	}

	//
	// shortcuts (alias resources)
	//

	/**
	 * A shortcut to a resource, to be saved in the given folder: an alias resource of the target,
	 * with the info of an alias naming the target.
	 */
	public Object createAliasResourceSRE(ObjectId serverId, ObjectId projectId, ObjectId resourceId,
			String targetName, Vector targetPath, MIMEType targetMimeType, String otherTypeInfo,
			ObjectId dstServerId, ObjectId dstFolderId, String name) {
		AliasResource alias = new AliasResource(serverId, projectId, resourceId, null);
		UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
		String user = ui != null ? ui.getName() : null;
		// Empty description; the alias MIME type marks the info as a shortcut rather than the
		// target itself.
		ResourceInfo ri = new ResourceInfo(alias, name, "", user, user,
				new MIMEType("x-nlk-alias", "x-storable"));
		ri.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, targetName);
		if (targetMimeType != null)
			ri.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, targetMimeType);
		if (otherTypeInfo != null)
			ri.put(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY, otherTypeInfo);
		// The target location is always set, as an empty vector when no path is known.
		ri.put(ResourceInfo.ALIAS_TARGET_LOCATION_KEY,
				new ExtVector(targetPath != null ? targetPath : new Vector()));
		ri.put(ResourceInfo.ALIAS_TARGET_URL,
				FolderFetcher.getURLToResource(serverId, resourceId));
		SaveResourceEvt evt = new SaveResourceEvt(_module, dstServerId, dstFolderId, ri, "guest",
				"guest", alias, null, false);
		// Returned unsent; saveShortcuts posts it.
		return evt;
	}

	/** Saves the shortcuts made by createAliasResourceSRE. */
	public void saveShortcuts(Vector shortcuts) throws Exception {
		// Stops at the first failure; shortcuts saved before it stay saved.
		for (int i = 0; i < shortcuts.size(); i++) {
			SaveResourceRepEvt rep =
					(SaveResourceRepEvt) postAndWait((SaveResourceEvt) shortcuts.elementAt(i),
							new SaveResourceRepEvt());
			if (rep._exception != null)
				throw rep._exception;
		}
	}

	/**
	 * Creates a shortcut to child in parent, when parent is a folder, else in the folder parent is
	 * in (an error is shown).
	 */
	public void createShortcut(ViewNode parent, ViewNode child) {
		ResourceInfo target = infoOf(child);
		ResourceInfo folder = infoOf(parent);
		if (target == null)
			return;
		try {
			// A parent with no info falls back to the local store's root folder.
			if (folder == null)
				folder = getLocalInfo();
			// A non-folder parent puts the shortcut in the folder that resource is in.
			ObjectId folderId = isFolder(folder) ? folder.getResourceId() : folder.getCachedProjectId();
			Vector path = _folderFetcher.getFolderPathNoXcp(target.getCachedServerId(),
					target.getCachedProjectId(), target.getResourceId(), true);
			Vector v = new Vector();
			v.addElement(createAliasResourceSRE(target.getCachedServerId(),
					target.getCachedProjectId(), target.getResourceId(), target.getResourceName(),
					path, target.getResourceMIMETypeRef(), null, folder.getCachedServerId(),
					folderId, target.getResourceName()));
			saveShortcuts(v);
		}
		catch (Exception e) {
			showException("", target.getResourceName(), e, false);
		}
	}

	private static ResourceInfo infoOf(ViewNode vn) {
		if (vn instanceof FolderNode)
			return ((FolderNode) vn).getResourceInfo();
		if (vn instanceof ResourceNode)
			return ((ResourceNode) vn).getResourceInfo();
		// A place whose info is not yet fetched gives null.
		if (vn instanceof PlaceNode && ((PlaceNode) vn).getPlaceInfo() != null)
			return ((PlaceNode) vn).getPlaceInfo().getRootFolderInfo();
		return null;
	}

	//
	// copying and moving
	//

	/**
	 * Copies the nodes' resources into the folder parentRI (a folder with all it holds: its copy
	 * is a new folder of the same name, with the source's permissions when copyPerms). Unless
	 * quiet, the progress dialog names each resource and where it goes (destPath).
	 * @return relative path of each copied resource -> its new id
	 */
	public Hashtable copyNodes(Vector viewNodes, ResourceInfo parentRI, String destPath,
			boolean copyPerms, CoreProgressDialog progress, boolean quiet) throws Exception {
		Hashtable relPathToId = new Hashtable();
		for (int i = 0; i < viewNodes.size(); i++) {
			// The vector may hold view node ids or nodes; entries with no resource info are
			// skipped.
			ResourceInfo ri = infoOf(nodeOf(viewNodes.elementAt(i)));
			// Each top-level copy starts with an empty relative path, so keys look like "a" or
			// "a/m".
			if (ri != null)
				copy(ri, parentRI.getCachedServerId(), parentRI.getResourceId(), "", destPath,
						copyPerms, progress, quiet, relPathToId);
		}
		return relPathToId;
	}

	public Hashtable moveNodes(Vector viewNodes, ResourceInfo parentRI, String destPath,
			boolean copyPerms, CoreProgressDialog progress) throws Exception {
		Hashtable relPathToId = new Hashtable();
		for (int i = 0; i < viewNodes.size(); i++) {
			ResourceInfo ri = infoOf(nodeOf(viewNodes.elementAt(i)));
			if (ri == null)
				continue;
			MoveResourceEvt evt = new MoveResourceEvt(_module, ri.getCachedServerId(),
					ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest",
					parentRI.getResourceId(), "guest", "guest", false, progress);
			MoveResourceRepEvt rep = (MoveResourceRepEvt) postAndWait(evt, new MoveResourceRepEvt());
			if (rep._exception != null)
				throw rep._exception;
			// Keyed by name, with the id kept: a moved resource keeps its id.
			relPathToId.put(ri.getResourceName(), ri.getResourceId());
		}
		return relPathToId;
	}

	private ViewNode nodeOf(Object o) {
		// An ObjectId is looked up in the module; any other entry must be a ViewNode, or the cast
		// fails.
		return o instanceof ObjectId ? _module.getViewNode((ObjectId) o) : (ViewNode) o;
	}

	/** Copies ri into the folder dstFolderId; a folder is made anew and its resources copied. */
	private void copy(ResourceInfo ri, ObjectId dstServerId, ObjectId dstFolderId, String relPath,
			String destPath, boolean copyPerms, CoreProgressDialog progress, boolean quiet,
			Hashtable relPathToId) throws Exception {
		// Checked before each resource, so cancelling stops between items; what was copied already
		// stays.
		if (progress != null && progress.checkAbort())
			throw new Exception("cancelSelected");
		// E.g. relPath "a/" and name "m" give "a/m"; a folder passes its path plus "/" to its
		// contents.
		String path = relPath + ri.getResourceName();
		if (progress != null && !quiet) {
			progress.updateUpperMessage(ri.getResourceName());
			progress.updateLowerMessage(destPath + relPath);
		}
		if (isFolder(ri)) {
			// The source's permissions are read only when copyPerms; otherwise the new folder gets
			// none given.
			ProjectAclInfo acl = copyPerms ? _folderFetcher.getProjectAclInfo(
					ri.getCachedServerId(), ri.getResourceId(), progress) : null;
			ResourceInfo folder = createFolder(ri.getResourceName(), ri.getResourceDescription(),
					ri.getKeywords(), "x-nlk-knowledgemodel".equals(ri.getResourceMIMETypeRef()
							.getMinorType()), dstServerId, dstFolderId, acl);
			// The folder's new id is recorded before its contents are copied into it.
			relPathToId.put(path, folder.getResourceId());
			Vector toc = _folderFetcher.getFolderTOC(ri.getCachedServerId(), ri.getResourceId(),
					"guest", "guest", progress);
			for (int i = 0; i < toc.size(); i++)
				copy((ResourceInfo) toc.elementAt(i), dstServerId, folder.getResourceId(),
						path + "/", destPath, copyPerms, progress, quiet, relPathToId);
			return;
		}
		CopyResourceEvt evt = new CopyResourceEvt(_module, ri.getCachedServerId(),
				ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", dstServerId,
				dstFolderId, nlk.util.CopyUtils.cloneResourceInfoForCopy(ri), "guest", "guest",
				false, false, null, null, progress);
		CopyResourceRepEvt rep = (CopyResourceRepEvt) postAndWait(evt, new CopyResourceRepEvt());
		if (rep._exception != null)
			throw rep._exception;
		// When the reply carries no info, the source's id is recorded instead.
		relPathToId.put(path, rep._resourceInfo != null ? rep._resourceInfo.getResourceId()
				: ri.getResourceId());
	}

	/**
	 * Copies the given shortcuts into the destination folder.
	 * @return resource reference -> exception of each that failed
	 */
	public Hashtable fixAndCopyShortcuts(Hashtable shortcutRefs, Hashtable cmapRefs,
			Hashtable newKeysForRefs, Hashtable leafAliases, Hashtable idMap, Hashtable idToRIs,
			ObjectId dstServerId, ObjectId dstFolderId, boolean copyPerms,
			CoreProgressDialog progress, boolean quiet) {
		// Only the shortcut references are copied, as they are; see copyRefs for what the tables
		// receive.
		return copyRefs(shortcutRefs, newKeysForRefs, idToRIs, dstServerId, dstFolderId, progress);
	}

	/**
	 * Copies the given maps into the destination folder.
	 * @return resource reference -> exception of each that failed
	 */
	public Hashtable fixAndCopyCMaps(Hashtable cmapRefs, Hashtable idMap, Hashtable idToRIs,
			ObjectId dstServerId, ObjectId dstFolderId, boolean copyPerms,
			CoreProgressDialog progress, boolean quiet, Object origSaveEvts) {
		// a map whose save request was routed here (origSaveEvts) is saved from memory by that
		// request, posted past the interceptor that routed it; the others are copied
		Hashtable errors = new Hashtable();
		// A copy, so dropping the maps handled by a save leaves cmapRefs intact.
		Hashtable toCopy = new Hashtable(cmapRefs);
		for (int i = 0; origSaveEvts != null && i < ((Vector) origSaveEvts).size(); i++) {
			SaveResourceEvt save = (SaveResourceEvt) ((Vector) origSaveEvts).elementAt(i);
			for (Iterator it = cmapRefs.keySet().iterator(); it.hasNext();) {
				ResourceReference ref = (ResourceReference) it.next();
				// A map is matched to its save request by the source resource id.
				if (!ref.getResourceId().equals(save._srcResourceInfo.getResourceId()))
					continue;
				toCopy.remove(ref);
				try {
					SaveResourceRepEvt rep = saveAndWait(save);
					if (rep._exception != null)
						throw rep._exception;
					// The saved map's info is recorded under its new id.
					idToRIs.put(save._resourceInfo.getResourceId(), save._resourceInfo);
				}
				catch (Exception e) {
					errors.put(ref, e);
				}
			}
		}
		// Save errors and copy errors end up in one table.
		errors.putAll(copyRefs(toCopy, new Hashtable(), idToRIs, dstServerId, dstFolderId, progress));
		return errors;
	}

	/** Posts a save past the interceptors and waits for its reply (which its requester gets too). */
	private SaveResourceRepEvt saveAndWait(SaveResourceEvt save) throws Exception {
		// A request mapped to itself means its reply is still awaited; the handler replaces it
		// with the reply.
		_saveReplies.put(save, save);
		// Registered before posting, so the reply can not arrive unheard.
		_core.registerForModuleEvt(_module, new SaveResourceRepEvt(), this, "handleSaveResourceRepEvt", 17);
		try {
			_core.postModuleEvtBypassInterceptors(save);
			synchronized (_saveReplies) {
				// Waits with no timeout; the loop also wakes on replies to other saves and goes
				// back to waiting.
				while (_saveReplies.get(save) == save)
					_saveReplies.wait();
			}
			return (SaveResourceRepEvt) _saveReplies.get(save);
		}
		finally {
			// Unregistered and the entry removed on failure too.
			_core.unregisterForModuleEvt(new SaveResourceRepEvt(), this, "handleSaveResourceRepEvt");
			_saveReplies.remove(save);
		}
	}

	/** Receives the replies of the saves saveAndWait waits for. */
	public void handleSaveResourceRepEvt(SaveResourceRepEvt rep) {
		synchronized (_saveReplies) {
			// Replies to requests not awaited here are ignored.
			if (_saveReplies.containsKey(rep.getOriginatingEvt())) {
				_saveReplies.put(rep.getOriginatingEvt(), rep);
				_saveReplies.notifyAll();
			}
		}
	}

	/** save request -> its reply, or the request itself while the reply is awaited. */
	private final Hashtable _saveReplies = new Hashtable();

	private Hashtable copyRefs(Hashtable refs, Hashtable newKeysForRefs, Hashtable idToRIs,
			ObjectId dstServerId, ObjectId dstFolderId, CoreProgressDialog progress) {
		Hashtable errors = new Hashtable();
		for (Iterator it = refs.keySet().iterator(); it.hasNext();) {
			ResourceReference ref = (ResourceReference) it.next();
			// May be null; the copy goes ahead, but no new key is recorded for it.
			ResourceInfo ri = (ResourceInfo) idToRIs.get(ref.getResourceId());
			try {
				CopyResourceEvt evt = new CopyResourceEvt(_module, ref.getServerId(),
						ref.getProjectId(), ref.getResourceId(), "guest", "guest", dstServerId,
						dstFolderId, null, "guest", "guest", false, false, null, null, progress);
				CopyResourceRepEvt rep = (CopyResourceRepEvt) postAndWait(evt, new CopyResourceRepEvt());
				if (rep._exception != null)
					throw rep._exception;
				if (ri != null)
					newKeysForRefs.put(ref, new ResourceIdentity(ri));
			}
			catch (Exception e) {
				// One failure does not stop the other copies.
				errors.put(ref, e);
			}
		}
		return errors;
	}

	/**
	 * Points the copied folders (foldersToFix: source folder reference -> name; idMap: source id ->
	 * id of the copy) at the copies of their root maps, and those maps back at the copied folders.
	 */
	public void fixFolderRefs(Object foldersToFix, Hashtable idMap, ObjectId dstServerId,
			ObjectId dstFolderId, CoreProgressDialog progress, boolean quiet) {
		for (Iterator it = ((Hashtable) foldersToFix).keySet().iterator(); it.hasNext();) {
			// Only the keys of foldersToFix are used.
			ObjectId newId = (ObjectId) idMap.get(((ResourceReference) it.next()).getResourceId());
			try {
				// A folder that was not copied is skipped.
				if (newId == null)
					continue;
				ResourceInfo folder = getResourceInfo(dstServerId, null, newId, "guest", "guest", progress);
				ResourceReference root = (ResourceReference) folder.get("rootMapRef");
				ObjectId newRootId = root == null ? null : (ObjectId) idMap.get(root.getResourceId());
				// A folder with no root map, or whose root map was not copied, is left as it is.
				if (newRootId == null)
					continue;
				ResourceInfo map = getResourceInfo(dstServerId, null, newRootId, "guest", "guest", progress);
				// The folder is updated first, then the map; if the map update fails, the folder
				// already points at the copied map.
				folder.put("rootMapRef", new ResourceReference(dstServerId, map.getCachedProjectId(),
						newRootId));
				setResourceInfo(folder);
				map.put("rootMapKMRef", new ResourceReference(dstServerId,
						folder.getCachedProjectId(), newId));
				setResourceInfo(map);
			}
			catch (Exception e) {
				// quiet only keeps the message from showing; the other folders are still handled.
				if (!quiet)
					showException("", String.valueOf(newId), e, false);
			}
		}
	}

	/**
	 * Copies the folder's contents to the given folder of another place.
	 * @return when it was published
	 */
	public ExtDate publishFolder(ResourceInfo ri, String folderPath, Hashtable idMap,
			ObjectId serverId, ObjectId folderId, String path, CoreProgressDialog progress)
			throws Exception {
		Vector toc = _folderFetcher.getFolderTOC(ri.getCachedServerId(), ri.getResourceId(),
				"guest", "guest", progress);
		ResourceInfo dst = _folderFetcher.getResourceInfo(serverId, null, folderId, "guest",
				"guest", progress);
		// The nodes have no parent and are never put in a tree; they only carry the infos to
		// copyNodes.
		Vector nodes = makeNodes(toc, null);
		// Permissions are not copied, and the progress dialog names each item.
		copyNodes(nodes, dst, path, false, progress, false);
		// The time is taken after the copy has finished.
		return new ExtDate(System.currentTimeMillis());
	}

	//
	// thumbnails
	//

	/**
	 * Fetches, in the background, the thumbnails of the given resources and shows them in the
	 * thumbnail tables of the view.
	 */
	public void startGetThumbnails(final Vector resourceInfos, final int view) {
		if (resourceInfos == null || resourceInfos.isEmpty())
			return;
		// Runs off the caller's thread so the trees do not wait for the place; as a daemon it does
		// not keep the JVM running.
		Thread t = new Thread("FBHelper thumbnails") {
			public void run() {
				// Copies the vector, so later changes by the caller do not affect the fetch; the
				// infos themselves are shared.
				getThumbnails(new Vector(resourceInfos), view);
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void getThumbnails(Vector ris, int view) {
		// group the resources by folder
		Hashtable byFolder = new Hashtable();
		for (Iterator it = ris.iterator(); it.hasNext();) {
			ResourceInfo ri = (ResourceInfo) it.next();
			// Folders and infos with no server are skipped.
			if (ri == null || isFolder(ri) || ri.getCachedServerId() == null)
				continue;
			// One request per server and project pair: two maps in the same folder go in one
			// request.
			String key = ri.getCachedServerId() + "/" + ri.getCachedProjectId();
			Vector v = (Vector) byFolder.get(key);
			if (v == null)
				byFolder.put(key, v = new Vector());
			v.addElement(ri);
		}
		for (Iterator it = byFolder.values().iterator(); it.hasNext();) {
			Vector group = (Vector) it.next();
			ResourceInfo first = (ResourceInfo) group.elementAt(0);
			Vector rids = new Vector();
			Hashtable byId = new Hashtable();
			for (int i = 0; i < group.size(); i++) {
				ResourceInfo ri = (ResourceInfo) group.elementAt(i);
				rids.addElement(ri.getResourceId());
				byId.put(ri.getResourceId(), ri);
			}
			try {
				GetThumbnailsEvt evt = new GetThumbnailsEvt(_module, first.getCachedServerId(),
						first.getCachedProjectId(), rids, "guest", "guest", null);
				GetThumbnailsRepEvt rep = (GetThumbnailsRepEvt) postAndWait(evt, new GetThumbnailsRepEvt());
				if (rep._exception != null || rep._thumbnails == null)
					continue;
				for (int i = 0; i < rep._thumbnails.size(); i++) {
					Thumbnail th = (Thumbnail) rep._thumbnails.elementAt(i);
					ResourceInfo ri = (ResourceInfo) byId.get(th.getResourceId());
					if (ri == null || th.getBytes() == null)
						continue;
					// Set on the caller's own info objects, which the copied vector still holds.
					ri.setThumbnail(th.getBytes());
					ViewNode vn = _module.getViewNodeForResource(ri.getCachedServerId(),
							ri.getResourceId(), true);
					if (vn != null)
						nodeChanged(vn);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//
	// errors
	//

	/** Shows an error to the user (and prints it). */
	public void showException(String title, String text, Exception e, boolean allowContinue) {
		try {
			// An error while showing the message is only printed.
			FolderFetcher.showException(title, text, e, allowContinue, false, _wnd);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Posts a request and waits for its reply. */
	private Object postAndWait(core.event.ModuleEvt evt, core.event.ModuleEvt expectedReply)
			throws Exception {
		// A new synchronizer for each call, so the thumbnail thread and the window's thread never
		// share one.
		EventSynchronizer e = new EventSynchronizer(_core, _module);
		e.reset();
		e.addEventToPost(evt);
		e.addExpectedReplyEvent(expectedReply);
		e.setNrExpectedReplies(1);
		e.setTimeout(-1);
		e.go(0L, 17);
		Object rep = e.getReplyEvent();
		if (rep == null)
			throw new NullPointerException("no reply to " + evt.getClass().getName());
		return rep;
	}
}
