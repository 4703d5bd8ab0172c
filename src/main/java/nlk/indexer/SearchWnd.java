package nlk.indexer;

import java.awt.BorderLayout;
import java.awt.Container;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;

/**
 * <p>The search window ("SearchWnd" window type): the search panel (_sp, a SearchPanelGUI)
 * with the query, the results and the buttons, and beside it the panel of restrictions
 * (_rp, a RestrictPanel: where to search, which folders, which kinds of resources), shown
 * or hidden by the panel's show button.</p>
 * <p>SearchMod creates it through the Core, sets the query and the restrictions and calls
 * startApp to show it.</p>
 */
public class SearchWnd extends CoreWnd implements SearchPanelListener
{
	public static String getStaticWndType() { return "SearchWnd"; }

	public SearchWnd(Core core)
	{
		super(core);
		// The restrictions panel is made first because the search panel is given it; the search
		// panel then hears its changes.
		Module module = SearchMod.getModule();
		_rp = new RestrictPanel(this, core, module);
		_sp = new SearchPanelGUI(core, module, _rp);
		_rp.addListener(_sp);
		_sp.addListener(this);
		String title = "Search";
		// Without a translated title the window keeps "Search".
		try {
			title = ((SearchMod)module).getI18N().getString("SearchWndTitle");
		}
		catch (RuntimeException re) {
		}
		setTitle(title);
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(_sp, BorderLayout.CENTER);
		c.add(_rp, BorderLayout.EAST);
		// The restrictions start hidden until the search panel's show button brings them out.
		_rp.setVisible(false);
	}

	/** Shows the window, at its size, in the middle of the screen. */
	public void startApp()
	{
		pack();
		// The window is at least 500 by 450: a packed 420 by 600 becomes 500 by 600.
		if (getWidth() < 500 || getHeight() < 450)
			setSize(Math.max(getWidth(), 500), Math.max(getHeight(), 450));
		setLocationRelativeTo(null);
		setVisible(true);
		toFront();
	}

	public void showClicked(boolean show)
	{
		_rp.setVisible(show);
		validate();
		// Packing again lets the window grow or shrink with the restrictions panel.
		pack();
	}

	public void closeClicked()
	{
		// Disposing also frees the window's native resources.
		setVisible(false);
		dispose();
	}

	/** The panel of the query and results. */
	public SearchPanelGUI _sp;
	/** The panel of restrictions. */
	public RestrictPanel _rp;
}
