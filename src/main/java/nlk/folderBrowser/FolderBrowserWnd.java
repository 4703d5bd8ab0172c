package nlk.folderBrowser;

import core.base.Core;
import core.base.CoreWnd;
import core.util.I18N;
import core.util.ImageLoader;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeModel;
import nlk.event.folderBrowser.ChangedTabbedViewPaneEvt;

/**
 * The Views window. The main window (buildViews) shows the views as tabs down its left side: My
 * view (view 1), Places (view 3, itself three tabs: my places, all places and home folders) ,
 * History and Favorites, plus the tabs other modules add (addTab). A window opened on one folder
 * or place (constructFolderBrowserWnd with a node) shows that one view (buildScrollPane,
 * buildPlacesView). Each tree can be replaced by a thumbnail table of the same model and back
 * (setMyViewComponent, setPlacesComponents). Changing the shown tab sends
 * ChangedTabbedViewPaneEvt to the modules registered for this window type.
 */
public class FolderBrowserWnd extends CoreWnd {

	private static I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	/** whether the view tabs show their icons only (no labels). */
	public JCheckBox _iconsOnlyBox;

	private JTabbedPane _viewTabs;

	private JTabbedPane _placesTabs;

	private JScrollPane _myViewPane;

	private JScrollPane[] _placesPanes;

	private JComponent _myViewComponent;

	private JComponent[] _placesComponents;

	private JComponent _singleComponent;

	private int _singleView;

	private TreeModel _homeFoldersModel;

	private JButton _thumbnailBtn;

	private JButton _trashBtn;

	private boolean _thumbnailView = false;

	/**
	 * The labels of all view tabs in tab order, kept so setIconsOnly can put them back. The added
	 * tabs' labels always come after the built-in ones, which tellAddedTab relies on.
	 */
	private Vector _tabTitles = new Vector();

	/**
	 * The tabs given to addTab, in order; they match the last entries of _tabTitles.
	 */
	private Vector _addedTabs = new Vector();

	/**
	 * The tab selected before the current change, so an added tab can be told it lost the
	 * selection; -1 until buildViews.
	 */
	private int _selectedTab = -1;

	public FolderBrowserWnd(Core core) {
		super(core);
		getContentPane().setLayout(new BorderLayout());

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		_thumbnailBtn = new JButton(icon("thumbnails.gif"));
		_thumbnailBtn.setToolTipText(_i18N.getString("thumbnailsButtonTip"));
		_thumbnailBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The switch goes through the menu item so the module does the work; the item
				// depends on the current state.
				chooseMenuItem(_thumbnailView ? "Window/View/Tree" : "Window/View/Thumbnails");
			}
		});
		buttons.add(_thumbnailBtn);
		_trashBtn = new JButton(icon("trash.gif"));
		_trashBtn.setToolTipText(_i18N.getString("trashButtonTip"));
		// Stays disabled until setTrashEnabled turns it on.
		_trashBtn.setEnabled(false);
		_trashBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseMenuItem("Edit/Delete");
			}
		});
		buttons.add(_trashBtn);
		getContentPane().add(buttons, BorderLayout.NORTH);

		_iconsOnlyBox = new JCheckBox(_i18N.getString("iconsOnlyBox"));
		_iconsOnlyBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setIconsOnly(_iconsOnlyBox.isSelected());
			}
		});
		getContentPane().add(_iconsOnlyBox, BorderLayout.SOUTH);
	}

	/** an image of the module's images (a blank one when it is missing). */
	static javax.swing.ImageIcon icon(String name) {
		try {
			return ImageLoader.getImageAsImageIcon(FolderBrowserMod.class, name);
		}
		catch (Exception e) {
			// A blank, transparent 16x16 image, so a missing image leaves a button or tab without
			// a picture instead of failing.
			return new javax.swing.ImageIcon(new java.awt.image.BufferedImage(16, 16,
					java.awt.image.BufferedImage.TYPE_INT_ARGB));
		}
	}

	public static String getStaticWndType() {
		return "FolderBrowserWnd";
	}

	/** Chooses a menu item of this window as if the user had chosen it. */
	private void chooseMenuItem(String path) {
		// A window built without a core sends no menu events.
		if (_core == null)
			return;
		try {
			_core.postWndMenuItemEvt(this, path, new core.event.MenuItemChosenEvt());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	//
	// building
	//

	/**
	 * Builds the main window's views.
	 */
	public void buildViews(JTree myViewTree, SortableTreeModel myViewModel, JTree myPlacesTree,
			SortableTreeModel myPlacesModel, JTree placesTree, SortableTreeModel placesModel,
			FBTree homeFoldersTree, SortableTreeModel homeFoldersModel, JTable historyTable,
			JTree favoritesTree) {
		_viewTabs = new JTabbedPane(SwingConstants.LEFT);

		_myViewComponent = myViewTree;
		_myViewPane = new JScrollPane(myViewTree);
		addViewTab(_i18N.getString("myViewTab"), "myView.gif", _myViewPane);

		buildPlacesTabs(myPlacesTree, placesTree, homeFoldersTree);
		_homeFoldersModel = homeFoldersModel;
		addViewTab(_i18N.getString("placesTab"), "placesView.gif", _placesTabs);

		addViewTab(_i18N.getString("historyTab"), "history.gif", new JScrollPane(historyTable));
		addViewTab(_i18N.getString("favoritesTab"), "favorites.gif", new JScrollPane(favoritesTree));

		// The listener is added after all built-in tabs, so filling the pane sends no
		// ChangedTabbedViewPaneEvt.
		_viewTabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				tabChanged();
			}
		});
		// Taken as the starting selection, so the first change unselects the right tab.
		_selectedTab = _viewTabs.getSelectedIndex();
		getContentPane().add(_viewTabs, BorderLayout.CENTER);
	}

	private void buildPlacesTabs(JComponent myPlaces, JComponent places, JComponent homeFolders) {
		_placesTabs = new JTabbedPane(SwingConstants.TOP);
		// Index 0 is my places, 1 all places, 2 home folders; buildPlacesView, getViewModels and
		// focusMyPlacesComponent rely on this order.
		_placesComponents = new JComponent[] { myPlaces, places, homeFolders };
		_placesPanes = new JScrollPane[3];
		String[] titles = { _i18N.getString("myPlacesTab"), _i18N.getString("allPlacesTab"),
				_i18N.getString("homeFoldersTab") };
		for (int i = 0; i < 3; i++) {
			_placesPanes[i] = new JScrollPane(_placesComponents[i]);
			_placesTabs.addTab(titles[i], _placesPanes[i]);
		}
		_placesTabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				postTabChanged();
			}
		});
	}

	private void addViewTab(String title, String iconName, Component c) {
		Icon icon = icon(iconName);
		_tabTitles.addElement(title);
		// The title is also the tooltip, so a tab shown with its icon only is still named.
		_viewTabs.addTab(isIconsOnly() ? null : title, icon, c, title);
	}

	/**
	 * A window showing one view: a tree of view 1 (My view), 4 (favorites) or another single
	 * view.
	 */
	public void buildScrollPane(JTree tree, int view) {
		setSingle(tree, view);
	}

	/** A window showing a thumbnail table of the given model. */
	public void buildScrollPane(FBThumbTable table, TreeModel model, int view) {
		setSingle(table, view);
	}

	/** A window showing the history table. */
	public void buildScrollPane(JTable table) {
		setSingle(table, 5);
	}

	private void setSingle(JComponent c, int view) {
		_singleComponent = c;
		_singleView = view;
		// Only the first call adds the pane; later calls swap its view, so the center holds one
		// component.
		if (_myViewPane == null) {
			_myViewPane = new JScrollPane(c);
			getContentPane().add(_myViewPane, BorderLayout.CENTER);
		}
		else {
			_myViewPane.setViewportView(c);
		}
		// Only view 1 counts as My view, which getTrees(1) and getViewModels(1) read.
		if (view == 1)
			_myViewComponent = c;
	}

	/**
	 * A window showing the places view (view 3) or the home folders view (view 2) of one node.
	 */
	public void buildPlacesView(JTree myPlacesTree, JTree placesTree, JTree homeFoldersTree,
			int view, boolean preferredOnly) {
		buildPlacesTabs(myPlacesTree, placesTree, homeFoldersTree);
		_homeFoldersModel = homeFoldersTree.getModel();
		_singleView = view;
		// View 2 opens on home folders; otherwise preferredOnly chooses my places (0) over all
		// places (1).
		if (view == 2)
			_placesTabs.setSelectedIndex(2);
		else
			_placesTabs.setSelectedIndex(preferredOnly ? 0 : 1);
		getContentPane().add(_placesTabs, BorderLayout.CENTER);
	}

	//
	// components
	//

	/** the component the user sees now (tree, thumbnail table, history table or added tab). */
	public JComponent getComponentShowing() {
		if (_viewTabs != null) {
			Component sel = _viewTabs.getSelectedComponent();
			if (sel == _myViewPane)
				return _myViewComponent;
			// The Places tab is a tabbed pane, not a scroll pane, so the shown component comes
			// from the selected inner tab.
			if (sel == _placesTabs)
				return _placesComponents[_placesTabs.getSelectedIndex()];
			if (sel instanceof JScrollPane) {
				Component v = ((JScrollPane) sel).getViewport().getView();
				return (JComponent) v;
			}
			// An added tab gives back its whole panel, title bar included.
			return (JComponent) sel;
		}
		// A window of one places view (buildPlacesView) has no view tabs.
		if (_placesTabs != null)
			return _placesComponents[_placesTabs.getSelectedIndex()];
		return _singleComponent;
	}

	/** the trees of the given view that this window shows (none while it shows thumbnails). */
	public Vector getTrees(int view) {
		Vector v = new Vector();
		if (view == 1) {
			if (_myViewComponent instanceof JTree)
				v.addElement(_myViewComponent);
			else if (_viewTabs == null && _singleView == 1 && _singleComponent instanceof JTree)
				v.addElement(_singleComponent);
		}
		else if (view == 3 || view == 2) {
			if (_placesComponents != null)
				for (int i = 0; i < _placesComponents.length; i++)
					if (_placesComponents[i] instanceof JTree)
						v.addElement(_placesComponents[i]);
		}
		else if (_singleView == view && _singleComponent instanceof JTree) {
			v.addElement(_singleComponent);
		}
		return v;
	}

	/**
	 * the tree models of the given view: view 1 the My view model, view 3 the models of the my
	 * places and all places components (the home folders model is getHomeFoldersModel).
	 */
	public Vector getViewModels(int view) {
		Vector v = new Vector();
		if (view == 1) {
			TreeModel m = modelOf(_myViewComponent);
			if (m != null)
				v.addElement(m);
		}
		else if (view == 3 && _placesComponents != null) {
			// Only the first two; the home folders model is given by getHomeFoldersModel.
			for (int i = 0; i < 2; i++) {
				TreeModel m = modelOf(_placesComponents[i]);
				if (m != null)
					v.addElement(m);
			}
		}
		return v;
	}

	private static TreeModel modelOf(JComponent c) {
		if (c instanceof JTree)
			return ((JTree) c).getModel();
		if (c instanceof FBThumbTable)
			return ((FBThumbTable) c).getTreeModel();
		return null;
	}

	public javax.swing.tree.DefaultTreeModel getHomeFoldersModel() {
		// The home folders model must be a DefaultTreeModel for this cast.
		return (javax.swing.tree.DefaultTreeModel) _homeFoldersModel;
	}

	public void setMyViewComponent(JComponent c) {
		_myViewComponent = c;
		// A single-view window keeps _singleComponent in step, so getComponentShowing sees the new
		// one.
		if (_viewTabs == null) {
			_singleComponent = c;
		}
		// Needs _myViewPane, so buildViews or buildScrollPane must have run first.
		_myViewPane.setViewportView(c);
		postTabChanged();
	}

	public void setMyViewComponent(JTree tree) {
		setMyViewComponent((JComponent) tree);
	}

	public void setMyViewComponent(FBTree tree) {
		setMyViewComponent((JComponent) tree);
	}

	public void setMyViewComponent(FBThumbTable table) {
		setMyViewComponent((JComponent) table);
	}

	public void setPlacesComponents(JComponent myPlaces, JComponent places, JComponent homeFolders) {
		JComponent[] comps = { myPlaces, places, homeFolders };
		for (int i = 0; i < 3; i++) {
			// Needs the places tabs built by buildViews or buildPlacesView.
			_placesComponents[i] = comps[i];
			_placesPanes[i].setViewportView(comps[i]);
		}
		TreeModel m = modelOf(homeFolders);
		// A component without a tree model keeps the previous home folders model.
		if (m != null)
			_homeFoldersModel = m;
		postTabChanged();
	}

	/** Shows the my places component and gives it back. */
	public JComponent focusMyPlacesComponent() {
		if (_viewTabs != null)
			_viewTabs.setSelectedComponent(_placesTabs);
		if (_placesTabs != null) {
			_placesTabs.setSelectedIndex(0);
			return _placesComponents[0];
		}
		return getComponentShowing();
	}

	public boolean isThumbnailView() {
		return _thumbnailView;
	}

	public void setThumbnailView(boolean thumbnailView) {
		_thumbnailView = thumbnailView;
	}

	public void setThumbnailBtnEnabled(boolean enabled) {
		_thumbnailBtn.setEnabled(enabled);
	}

	public void setTrashEnabled(boolean enabled) {
		_trashBtn.setEnabled(enabled);
	}

	public boolean isIconsOnly() {
		return _iconsOnlyBox != null && _iconsOnlyBox.isSelected();
	}

	/** Shows the view tabs with their icons only, or with icons and labels. */
	public void setIconsOnly(boolean iconsOnly) {
		// Keeps the box in step when the change does not come from the box.
		if (_iconsOnlyBox.isSelected() != iconsOnly)
			_iconsOnlyBox.setSelected(iconsOnly);
		if (_viewTabs == null)
			return;
		// Bounded by both counts, so a tab without a recorded label is left alone.
		for (int i = 0; i < _viewTabs.getTabCount() && i < _tabTitles.size(); i++)
			_viewTabs.setTitleAt(i, iconsOnly ? null : (String) _tabTitles.elementAt(i));
	}

	//
	// tabs
	//

	/**
	 * Adds the tab of another module.
	 * @return the index of the new tab (for changeView)
	 */
	public int addTab(FolderBrowserTab tab) {
		// Only the main window takes added tabs; -1 tells the caller none was added.
		if (_viewTabs == null)
			return -1;
		JPanel panel = new JPanel(new BorderLayout());
		if (tab.getTitle() != null || tab.getTitlebarComponent() != null) {
			JPanel bar = new JPanel(new BorderLayout());
			if (tab.getTitle() != null)
				bar.add(new JLabel(tab.getTitle(), tab.getTitleIcon(), SwingConstants.LEFT),
						BorderLayout.WEST);
			if (tab.getTitlebarComponent() != null)
				bar.add(tab.getTitlebarComponent(), BorderLayout.EAST);
			panel.add(bar, BorderLayout.NORTH);
		}
		panel.add(tab.getDisplayComponent(), BorderLayout.CENTER);
		// Both lists are updated before the tab exists, so the index arithmetic in tellAddedTab
		// holds if a selection event comes during addTab.
		_tabTitles.addElement(tab.getIconLabel());
		_addedTabs.addElement(tab);
		_viewTabs.addTab(isIconsOnly() ? null : tab.getIconLabel(), tab.getBigIcon(), panel,
				tab.getIconLabel());
		return _viewTabs.getTabCount() - 1;
	}

	/** Shows the tab of the given index. */
	public void changeView(Integer tabIndex) {
		// Null or out-of-range indices are ignored.
		if (_viewTabs != null && tabIndex != null && tabIndex.intValue() >= 0
				&& tabIndex.intValue() < _viewTabs.getTabCount())
			_viewTabs.setSelectedIndex(tabIndex.intValue());
	}

	private void tabChanged() {
		int sel = _viewTabs.getSelectedIndex();
		tellAddedTab(_selectedTab, false);
		_selectedTab = sel;
		tellAddedTab(sel, true);
		postTabChanged();
	}

	private void tellAddedTab(int index, boolean selected) {
		// Added tabs take the last indices. For example, 4 built-in tabs and 2 added: first = 6 -
		// 2 = 4, so tab 5 is added tab 1. Built-in tabs and -1 are not told.
		int first = _tabTitles.size() - _addedTabs.size();
		if (index >= first && index < _tabTitles.size())
			((FolderBrowserTab) _addedTabs.elementAt(index - first)).tabSelectionChanged(selected);
	}

	private void postTabChanged() {
		postWndEvt(new ChangedTabbedViewPaneEvt());
	}

	/** Asks the module to rename the resource of a view node whose label the user edited. */
	void postViewNodeLabelChanged(ViewNode vn, String newLabel) {
		postWndEvt(new nlk.event.folderBrowser.ChangeViewNodeLabelEvt(vn, newLabel));
	}

	//
	// cloud home folder
	//

	/**
	 * Asks the user for the data of a new cloud account and has the module create the account and
	 * its home folder.
	 */
	public void createCloudFolder() {
		JTextField given = new JTextField(20), sur = new JTextField(20), email = new JTextField(20);
		JPasswordField pw = new JPasswordField(20);
		JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
		p.add(new JLabel(_i18N.getString("cloudGivenName")));
		p.add(given);
		p.add(new JLabel(_i18N.getString("cloudSurname")));
		p.add(sur);
		p.add(new JLabel(_i18N.getString("cloudEmail")));
		p.add(email);
		p.add(new JLabel(_i18N.getString("cloudPassword")));
		p.add(pw);
		int r = JOptionPane.showConfirmDialog(this, p, _i18N.getString("cloudFolderTitle"),
				JOptionPane.OK_CANCEL_OPTION);
		// Cancelling or leaving the email empty creates nothing.
		if (r != JOptionPane.OK_OPTION || email.getText().trim().length() == 0)
			return;
		// Set by FolderBrowserMod.initialize; without it there is nothing to ask.
		FolderBrowserMod mod = HomeFoldersTreeModel._folderBrowserMod;
		if (mod == null)
			return;
		try {
			String g = given.getText().trim(), s = sur.getText().trim();
			// The display name drops the space when a part is empty: given "X", surname "" gives
			// "X"; "X" and "Y" give "X Y".
			mod.accessCloudFolder((g + " " + s).trim(), s, g, email.getText().trim(),
					new String(pw.getPassword()), false, true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
