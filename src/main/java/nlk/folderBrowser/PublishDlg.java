/*
 * Edits a working copy of a knowledge model's publish targets in a list. Add opens a
 * FolderChooserPanel in a confirm dialog and appends the chosen folder as a new PublishInfo.
 * Remove drops the selected entries. After showDlg returns 1, the caller reads either every target
 * or only the selected ones.
 */
package nlk.folderBrowser;

import core.base.CoreDialog;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * Lists where a knowledge model is published; targets can be added (a folder of the local store
 * or of a place) and removed, and the chosen ones are published.
 */
public class PublishDlg extends CoreDialog {

	private static I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	private Vector _publishInfos;

	private JList _list;

	private FolderFetcher _folderFetcher;

	private int _result = 0;

	public PublishDlg(String kmName, Vector publishInfos, FolderFetcher folderFetcher,
			FolderBrowserWnd wnd) {
		super(wnd, _i18N.getString("publishKMTitle"), true);
		// The list itself is copied, but the PublishInfo objects are shared, so the caller's
		// vector is untouched until it takes getPublishInfos.
		_publishInfos = new Vector(publishInfos);
		_folderFetcher = folderFetcher;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(kmName), BorderLayout.NORTH);
		_list = new JList(_publishInfos);
		getContentPane().add(new JScrollPane(_list), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton add = new JButton(_i18N.getString("publishAdd"));
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addTarget();
			}
		});
		JButton remove = new JButton(_i18N.getString("publishRemove"));
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// removeElement uses PublishInfo.equals, which compares server, folder and
				// last-published date, and drops the first equal entry each time.
				Object[] sel = _list.getSelectedValues();
				for (int i = 0; i < sel.length; i++)
					_publishInfos.removeElement(sel[i]);
				// The JList is rebuilt from the vector after each change; editing the vector alone
				// would not show in the list.
				_list.setListData(_publishInfos);
			}
		});
		JButton ok = new JButton(_i18N.getString("publishButton"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_result = 1;
				dispose();
			}
		});
		JButton cancel = new JButton(_i18N.getString("cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_result = 0;
				dispose();
			}
		});
		buttons.add(add);
		buttons.add(remove);
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(420, 300);
	}

	private void addTarget() {
		try {
			FolderChooserPanel chooser = new FolderChooserPanel(_folderFetcher,
					FolderChooserPanel.rootFolderOf(null, _folderFetcher));
			chooser.setPreferredSize(new java.awt.Dimension(300, 300));
			// Anything other than OK, including closing the confirm dialog, adds nothing.
			if (JOptionPane.showConfirmDialog(this, chooser, _i18N.getString("chooseFolderText"),
					JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				return;
			ResourceInfo ri = chooser.getSelectedFolder();
			if (ri == null)
				return;
			// The new target has an empty id map and no last-published date.
			_publishInfos.addElement(new PublishInfo(ri.getCachedServerId(), ri.getResourceId(),
					chooser.getSelectedPath()));
			_list.setListData(_publishInfos);
		}
		catch (Exception e) {
			// A failing chooser or fetch is only printed, and the list stays as it was.
			e.printStackTrace();
		}
	}

	/** 1 when Publish was chosen, 0 when cancelled. */
	public int showDlg() {
		setVisible(true);
		return _result;
	}

	/** all the targets as the dialog left them. */
	public Vector getPublishInfos() {
		return _publishInfos;
	}

	/** the targets to publish to now: the selected ones, or all when none is selected. */
	public Vector getSelectedPublishInfos() {
		// The selection is still readable after the dialog has been disposed. With nothing
		// selected, the dialog's own vector is returned rather than a copy.
		Object[] sel = _list.getSelectedValues();
		if (sel.length == 0)
			return _publishInfos;
		Vector v = new Vector();
		for (int i = 0; i < sel.length; i++)
			v.addElement(sel[i]);
		return v;
	}
}
