/*
 * Frameless window covering the usable area of the screen that holds the map window. It draws one
 * builder's map through a scaled, centred view. Keys and clicks call the builder's nextSlide and
 * previousSlide. Escape and window closing ask the module to close the viewer. setBuilder must run
 * before input does anything. dispose stops the presentation so the map shows whole again.
 */
package nlk.presentation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;
import core.util.ScreenInfo;
import core.util.SysUtils;
import nlk.cmap.CMapWnd;
import nlk.util.SimpleCMapComp;

/**
 * Plays a presentation on the whole screen of its map window: the map, scaled to fit, showing the
 * current slide's entities. Next slide: click, space, right or down arrow, page down; previous
 * slide: left or up arrow, page up, backspace; Escape ends the show.
 */
public class PresentationFullScreenViewer extends JFrame
{
	protected PresentationMod _module;
	/**
	 * Null until setBuilder and again after dispose. While it is null, keys and clicks are
	 * ignored.
	 */
	protected PresentationBuilderPanel _builder = null;
	protected SimpleCMapComp _view = null;

	public PresentationFullScreenViewer(PresentationMod module, CMapWnd cwnd)
	{
		super(module._i18n.getString("FullScreen_Title"));
		_module = module;
		setUndecorated(true);
		// Closing the window does nothing by itself. The window listener routes it through the
		// module instead.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		getContentPane().setBackground(Color.white);
		// The map window's location picks the screen. When there is no window, the screen at the
		// origin is used.
		ScreenInfo si = SysUtils.getScreenContaining(cwnd != null ? cwnd.getLocation() : new java.awt.Point(0, 0));
		Rectangle r = si.rUsableBnds;
		setBounds(r);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (_builder == null)
					return;
				switch (e.getKeyCode()) {
					case KeyEvent.VK_SPACE: case KeyEvent.VK_RIGHT: case KeyEvent.VK_DOWN:
					// Enter also advances, as do the keys listed in the class comment.
					case KeyEvent.VK_PAGE_DOWN: case KeyEvent.VK_ENTER:
						_builder.nextSlide();
						break;
					case KeyEvent.VK_LEFT: case KeyEvent.VK_UP: case KeyEvent.VK_PAGE_UP:
					case KeyEvent.VK_BACK_SPACE:
						_builder.previousSlide();
						break;
					case KeyEvent.VK_ESCAPE:
						// Escape passes true to closeFullScreen. The builder's nextSlide passes
						// false when the show runs off its end.
						_module.closeFullScreen(_builder, true);
						break;
				}
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				_module.closeFullScreen(_builder, true);
			}
		});
	}

	/** Shows the presentation of builder. */
	public void setBuilder(PresentationBuilderPanel builder)
	{
		_builder = builder;
		getContentPane().removeAll();
		// A new view of the builder's graphical map replaces whatever was shown before.
		_view = new SimpleCMapComp(builder.getCMapComponent().getGraphicalConceptMapRef());
		_view.scaleMapToComponent(true);
		_view.centerMapOnComponent(true);
		_view.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (_builder != null)
					_builder.nextSlide();
			}
		});
		getContentPane().add(_view, BorderLayout.CENTER);
		// validate lays out the new view before refresh redraws it.
		validate();
		refresh();
	}

	public PresentationBuilderPanel getCurrentBuilder()
	{
		return _builder;
	}

	/** Redraws the slide shown. */
	public void refresh()
	{
		if (_view != null) {
			_view.redrawMap();
			_view.repaint();
		}
		// Focus goes to the frame so its key listener receives the keys.
		requestFocus();
	}

	public void dispose()
	{
		// Stopping the presentation shows every entity again and re-enables editing if a slide was
		// shown.
		if (_builder != null)
			_builder.stopPresentation();
		_builder = null;
		super.dispose();
	}
}
