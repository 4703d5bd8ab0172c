package nlk.folderBrowser;

import java.util.Vector;
import javax.swing.ImageIcon;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.IconMapper;

/**
 * A folder (project) of a place. It keeps the folder's ResourceInfo, the infos of its children as
 * last fetched, and whether its children have been loaded (expanded).
 */
public class FolderNode extends ViewNode {

	/** MIME type string of a knowledge model folder. */
	public static final String KNOWLEDGE_MODEL_MIME = "x-nlk-project/x-nlk-knowledgemodel";

	public ResourceInfo _resourceInfo;

	protected Vector _childRIs;

	protected boolean _expanded = false;

	public FolderNode(ResourceInfo resourceInfo, Vector childRIs, ObjectId id, ObjectId parentId) {
		super(id, parentId);
		_childRIs = childRIs;
		setResourceInfo(resourceInfo);
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public void setResourceInfo(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
		// A null info keeps the previous label.
		if (resourceInfo != null)
			_label = resourceInfo.getResourceName();
	}

	/**
	 * The infos of the children as last fetched; once the node has children of its own these are
	 * taken from them.
	 */
	public Vector getChildRIs() {
		Vector fromNodes = super.getChildRIs();
		// While the node has no child nodes, the list as last fetched stands in; with neither, the
		// result is empty.
		if (fromNodes.isEmpty() && _childRIs != null)
			return _childRIs;
		return fromNodes;
	}

	public void setChildRIs(Vector childRIs) {
		_childRIs = childRIs;
	}

	public boolean isExpanded() {
		return _expanded;
	}

	public void setExpanded(boolean expanded) {
		_expanded = expanded;
	}

	public boolean isKnowledgeModel() {
		return _resourceInfo != null && _resourceInfo.getResourceMIMETypeRef() != null
				&& KNOWLEDGE_MODEL_MIME.equals(_resourceInfo.getResourceMIMETypeRef().toString());
	}

	public ImageIcon getIcon() {
		// Looked up once and kept; with no info the icon stays null.
		if (_icon == null && _resourceInfo != null)
			_icon = IconMapper.getAssociatedIcon(_resourceInfo.getResourceMIMETypeRef());
		return _icon;
	}

	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * Never a leaf, so the tree shows an expand handle before the children are loaded.
	 */
	public boolean isLeaf() {
		return false;
	}
}
