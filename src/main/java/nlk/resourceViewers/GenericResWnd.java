package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JScrollPane;

/**
 * The window of the default resource viewers (e.g. of an image): one view,
 * "GenericResWndMainView", into which the viewer puts the component showing the resource; the
 * view scrolls when the resource is larger than the window.
 */
public class GenericResWnd extends ResourceWnd
{
	/** the name of the window's view */
	public static final String MAIN_VIEW = "GenericResWndMainView";

	public GenericResWnd()
	{
		super();
		// Both constructors run init, so the main view exists whichever Core setup is used.
		init();
	}

	public GenericResWnd(Core core)
	{
		super(core);
		init();
	}

	/** the window type the Core knows this window by */
	public static String getStaticWndType()
	{
		return "GenericResWnd";
	}

	private void init()
	{
		CoreView view = new CoreView(MAIN_VIEW);
		view.getViewContainer().setLayout(new BorderLayout());
		// The view sits in a scroll pane, so a resource larger than the window scrolls.
		JScrollPane sp = new JScrollPane(view);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(sp, BorderLayout.CENTER);
		addView(MAIN_VIEW, view);
		setViewInFocus(view);
		// This is the size until a viewer packs the window.
		setSize(480, 360);
	}

	/**
	 * Packs the window, kept within the screen.
	 */
	public void pack()
	{
		super.pack();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d = getSize();
		// Only shrinks, leaving 40 and 60 pixels of screen free. For example, on a 1920x1080
		// screen a packed 2500x900 becomes 1880x900.
		if (d.width > screen.width - 40 || d.height > screen.height - 60)
			setSize(Math.min(d.width, screen.width - 40), Math.min(d.height, screen.height - 60));
	}

	private static final long serialVersionUID = 1L;
}
