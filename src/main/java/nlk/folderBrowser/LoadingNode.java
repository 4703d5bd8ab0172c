package nlk.folderBrowser;

import core.util.I18N;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import nlk.base.ObjectId;

/**
 * The placeholder child shown under a folder while its children load ("Loading..."), which also
 * gives a folder not yet loaded its expand handle. Its label thread makes the dots move while it
 * shows.
 */
public class LoadingNode extends ViewNode {

	/**
	 * Key prefix of the module's resource bundle; the label text comes from it by key.
	 */
	private static I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	private DefaultTreeModel _model;

	private Thread _labelThread;

	private volatile boolean _running;

	private String _baseLabel;

	public LoadingNode(DefaultTreeModel model) {
		this(model, null);
	}

	public LoadingNode(DefaultTreeModel model, ObjectId parentId) {
		super(new ObjectId(), parentId);
		_model = model;
		_baseLabel = _i18N.getString("loadingNode");
		_label = _baseLabel;
	}

	public boolean isLeaf() {
		return true;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	/**
	 * Starts the thread that adds one dot after another to the label (up to three) twice a second
	 * until stopLoadingLabelThread.
	 */
	public synchronized void startLoadingLabelThread() {
		// A second start while the thread runs does nothing, so a node never has more than one
		// label thread.
		if (_labelThread != null)
			return;
		_running = true;
		_labelThread = new Thread("LoadingNode label") {
			public void run() {
				int dots = 0;
				while (_running) {
					try {
						Thread.sleep(500);
					}
					catch (InterruptedException e) {
						break;
					}
					// Counts 1, 2, 3, 0: the label shows the base text with one, two, then three
					// dots, then the base text alone again.
					dots = (dots + 1) % 4;
					StringBuffer sb = new StringBuffer(_baseLabel);
					for (int i = 0; i < dots; i++)
						sb.append('.');
					_label = sb.toString();
					// The model is told on the event dispatch thread. By then the node may have
					// been stopped or taken out of the tree, so this is checked again there.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (_running && getParent() != null && _model != null)
								_model.nodeChanged(LoadingNode.this);
						}
					});
				}
			}
		};
		// A daemon thread, so a label that never gets stopped cannot keep the program from
		// exiting.
		_labelThread.setDaemon(true);
		_labelThread.start();
	}

	public synchronized void stopLoadingLabelThread() {
		_running = false;
		if (_labelThread != null) {
			// The interrupt wakes the thread from its sleep, so it ends at once instead of up to
			// half a second later.
			_labelThread.interrupt();
			_labelThread = null;
		}
		// Drops any dots, so a node shown again starts from the plain label.
		_label = _baseLabel;
	}
}
