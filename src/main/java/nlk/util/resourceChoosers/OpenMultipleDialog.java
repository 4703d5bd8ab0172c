/*
 * Turns OpenDialog into a multi-choice dialog: the list allows several intervals, Open is accepted
 * whenever getSelectedItems is not empty, and getSelectedItems keeps only the selected ViewEntry
 * objects.
 */
package nlk.util.resourceChoosers;

import core.base.CoreWnd;
import java.util.Vector;
import javax.swing.ListSelectionModel;
import nlk.util.FolderFetcher;

/**
 * An OpenDialog where several entries can be chosen.
 */
public class OpenMultipleDialog extends OpenDialog {

	public OpenMultipleDialog(FolderFetcher folderFetcher, int mode, CoreWnd parent,
			boolean allowDesktop) {
		super(folderFetcher, mode, allowDesktop, parent, null);
		_rc.getViewerComponent().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	protected boolean acceptSelection() {
		return !getSelectedItems().isEmpty();
	}

	/** the chosen entries (ViewEntries of resources or folders). */
	public Vector getSelectedItems() {
		Vector v = new Vector();
		Object[] sel = _rc.getViewerComponent().getSelectedValues();
		for (int i = 0; i < sel.length; i++)
			if (sel[i] instanceof ViewEntry)
				v.addElement(sel[i]);
		// In folders mode with nothing usable selected, the folder being shown counts as the
		// choice.
		if (v.isEmpty() && _mode == 2 && _rc.getCurrentFolder() instanceof ViewEntry)
			v.addElement(_rc.getCurrentFolder());
		return v;
	}
}
