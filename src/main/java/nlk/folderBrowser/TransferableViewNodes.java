package nlk.folderBrowser;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * View nodes cut, copied or dragged. Folders and resources travel as the Vector of their node ids
 * (TVN_FLAVOR); places as the Vector of their ServerInfos (SERVER_INFOS_FLAVOR), marked with
 * MY_PLACES_FLAVOR when they come from the My places tree; the labels also as text.
 */
public class TransferableViewNodes implements Transferable, ClipboardOwner {

	public static final DataFlavor TVN_FLAVOR =
			flavor("x-nlk-viewnodes", "Folder browser view nodes");

	public static final DataFlavor SERVER_INFOS_FLAVOR =
			flavor("x-nlk-serverinfos", "Folder browser places");

	public static final DataFlavor MY_PLACES_FLAVOR =
			flavor("x-nlk-myplaces", "Folder browser my places");

	/** a flavor of its own MIME type (flavors of one class and MIME type would be equal). */
	static DataFlavor flavor(String subType, String name) {
		try {
			// The class parameter makes Vector the representation class, matching what
			// getTransferData returns.
			return new DataFlavor("application/" + subType + "; class=java.util.Vector", name);
		}
		catch (Exception e) {
			// Called from the static fields, so a type that cannot be parsed stops the class from
			// loading.
			throw new IllegalStateException(e.toString());
		}
	}

	private Vector _nodeIds = new Vector();

	private Vector _serverInfos = new Vector();

	private String _text;

	private Object _source;

	private FBHelper _helper;

	private boolean _isDrag;

	private boolean _fromMyPlaces;

	private Vector _flavors = new Vector();

	/**
	 * @param source the component the nodes come from (null for the clipboard)
	 * @param viewNodes the nodes
	 * @param isDrag whether they are dragged
	 * @param fromMyPlaces whether they come from the My places tree
	 */
	public TransferableViewNodes(Object source, Vector viewNodes, FBHelper helper, boolean isDrag,
			boolean fromMyPlaces) {
		_source = source;
		_helper = helper;
		_isDrag = isDrag;
		_fromMyPlaces = fromMyPlaces;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < viewNodes.size(); i++) {
			ViewNode vn = (ViewNode) viewNodes.elementAt(i);
			if (vn instanceof PlaceNode) {
				ServerInfo si = ((PlaceNode) vn).getServerInfo();
				// A place without ServerInfo travels only as its label.
				if (si != null)
					_serverInfos.addElement(si);
			}
			else if (vn instanceof FolderNode || vn instanceof ResourceNode) {
				// Other kinds of node travel only as text.
				_nodeIds.addElement(vn.getId());
			}
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(vn.getLabel());
		}
		_text = sb.toString();
		if (!_nodeIds.isEmpty())
			_flavors.addElement(TVN_FLAVOR);
		if (!_serverInfos.isEmpty()) {
			_flavors.addElement(SERVER_INFOS_FLAVOR);
			// MY_PLACES_FLAVOR is offered only together with the places, never alone.
			if (fromMyPlaces)
				_flavors.addElement(MY_PLACES_FLAVOR);
		}
		// Text is always offered, even when no node travels in another form.
		_flavors.addElement(DataFlavor.stringFlavor);
	}

	public Object getSource() {
		return _source;
	}

	public boolean isDrag() {
		return _isDrag;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return (DataFlavor[]) _flavors.toArray(new DataFlavor[0]);
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (int i = 0; i < _flavors.size(); i++)
			if (_flavors.elementAt(i) == flavor)
				return true;
		return flavor.equals(DataFlavor.stringFlavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// A flavor is answered only when it was offered. For example, a transfer of folders gives
		// no server infos.
		if (flavor == TVN_FLAVOR && _flavors.contains(TVN_FLAVOR))
			return _nodeIds;
		if ((flavor == SERVER_INFOS_FLAVOR || flavor == MY_PLACES_FLAVOR) && _flavors.contains(flavor))
			return _serverInfos;
		if (flavor.equals(DataFlavor.stringFlavor))
			return _text;
		throw new UnsupportedFlavorException(flavor);
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
}
