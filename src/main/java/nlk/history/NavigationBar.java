package nlk.history;

import core.base.CoreWnd;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import nlk.event.history.ContextTouchedEvt;

/**
 * The Back, Forward and Go buttons that HistoryMod puts in the tool bar of a
 * resource window: Back and Forward move in the context (the resources
 * visited) and show the resource reached; Go pops up the GoMenu. The buttons
 * are enabled as the context allows.
 */
public class NavigationBar extends JPanel implements ContextListener {

	public NavigationBar(HistoryMod historyMod, CoreWnd coreWnd) {
		_module = historyMod;
		_coreWnd = coreWnd;

		_back = new JButton(historyMod._i18n.getString("backLabel"));
		_forward = new JButton(historyMod._i18n.getString("forwardLabel"));
		_go = new JButton(historyMod._i18n.getString("goLabel"));
		_back.setToolTipText(historyMod._i18n.getString("backTip"));
		_forward.setToolTipText(historyMod._i18n.getString("forwardTip"));
		_go.setToolTipText(historyMod._i18n.getString("goContext"));
		add(_back);
		add(_forward);
		add(_go);

		_back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Context context = HistoryMod._context;
				// getNow() is the current position in the context. At 0 or below there is nothing
				// earlier to go to.
				if (context.getNow() <= 0) return;
				context.backIn();
				_module._windowOpener.open((ContextObject)context.current());
			}
		});
		_forward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Context context = HistoryMod._context;
				// At the last position there is nothing to go forward to.
				if (context.noForward()) return;
				context.forwardIn();
				_module._windowOpener.open((ContextObject)context.current());
			}
		});
		_go.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The popup opens just below the Go button, at its left edge and at the button's
				// height.
				new GoMenu(_module).createPopup(_go, new Point(0, _go.getHeight()));
			}
		});

		// Sets the buttons for the context as it is now, before any change arrives.
		updateButtons();
		// Registered here and removed in dispose. A bar that is not disposed stays a listener of
		// the context.
		HistoryMod._context.addListener(this);
		coreWnd.addToolBarItem(this, 10, 0, 0, TOOLBAR_GROUP);
	}

	/** Follows the context. */
	public void contextTouched(ContextTouchedEvt evt) {
		updateButtons();
	}

	/** Takes the bar off its window and stops following the context. */
	public void dispose() {
		HistoryMod._context.removeListener(this);
		_coreWnd.removeToolBarItem(this);
	}

	protected void updateButtons() {
		Context context = HistoryMod._context;
		// With one object or none there is nowhere to move, so Back and Forward both stay
		// disabled.
		_back.setEnabled(context.size() > 1 && context.getNow() > 0);
		_forward.setEnabled(context.size() > 1 && !context.noForward());
		// Go stays enabled in every state of the context.
		_go.setEnabled(true);
	}

	/**
	 * Capped at the preferred size so the tool bar does not stretch the bar.
	 */
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	/** The group of the bar among the tool bar items of the window. */
	public static final String TOOLBAR_GROUP = "HISTORY";

	private HistoryMod _module;
	private CoreWnd _coreWnd;
	private JButton _back;
	private JButton _forward;
	private JButton _go;
}
