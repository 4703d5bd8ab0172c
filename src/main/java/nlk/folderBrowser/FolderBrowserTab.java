package nlk.folderBrowser;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A tab that another module adds to the Views window (AddFolderBrowserTabEvt): its icons and
 * label for the tab, an optional title bar, and the component it shows.
 */
public interface FolderBrowserTab {

	/**
	 * The icon of the tab in the Views window.
	 */
	public Icon getBigIcon();

	public Icon getSmallIcon();

	/** the text shown with the tab's icon. */
	public String getIconLabel();

	public String getTitle();

	public Icon getTitleIcon();

	/**
	 * Placed at the east end of the title bar; with no title and no title bar component, the tab
	 * has no title bar.
	 */
	public JComponent getTitlebarComponent();

	/** a GridBagConstraints anchor for the title bar component. */
	public int getTitlebarComponentAnchor();

	public JComponent getDisplayComponent();

	/** told when the tab is selected or unselected. */
	public void tabSelectionChanged(boolean bNowSelected);
}
