package nlk.styleSheets;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.util.CMapComponent;

/**
 * The arranging part of the Object tab: aligns the selected nodes (left, center, right, top,
 * middle, bottom) and stretches or shrinks the space between them (the stretch slider and the
 * Format / Expand and Shrink menu items).
 */
public class BoxPanel extends JPanel
{
	/**
	 * Whether aligning takes the edge of the outermost selected node (true) or of the first
	 * selected one (false); set from "editor.object.alignment.based.on.position".
	 */
	public static boolean bAlignmentBasedOnPosition = true;

	/**
	 * The order counts. Values up to ALIGN_RIGHT move nodes horizontally and the rest move them
	 * vertically, and each button passes its own index as one of these values.
	 */
	public static final int ALIGN_LEFT = 0, ALIGN_HCENTER = 1, ALIGN_RIGHT = 2,
		ALIGN_TOP = 3, ALIGN_VCENTER = 4, ALIGN_BOTTOM = 5;

	protected StyleSheetMod _mod;
	/**
	 * Every button, the label and the slider, so that setAllEnabled switches them together.
	 */
	private final Vector _controls = new Vector();

	public BoxPanel(StyleSheetMod mod)
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 4));
		_mod = mod;
		setBorder(BorderFactory.createTitledBorder(StyleSheetMod._i18n.getString("arrangeTitle")));
		// Index i becomes the how value, so this array must follow the order of the ALIGN_
		// constants.
		String[] keys = { "alignLeft", "alignCenter", "alignRight", "alignTop", "alignMiddle", "alignBottom" };
		for (int i = 0; i < keys.length; i++) {
			final int how = i;
			JButton b = new JButton(StyleSheetMod._i18n.getString(keys[i]));
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { alignSelectedNodes(how); }
			});
			add(b);
			_controls.addElement(b);
		}
		JLabel l = new JLabel(StyleSheetMod._i18n.getString("stretch"));
		add(l);
		_controls.addElement(l);
		final StretchSlider slider = new StretchSlider();
		slider.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// a click fires FINISHED then CLICKED: act once
				if (StretchSlider.FINISHED.equals(e.getActionCommand()))
					stretchSelectedNodes(slider.getSliderPos());
			}
		});
		add(slider);
		_controls.addElement(slider);
	}

	public void setAllEnabled(boolean b)
	{
		for (int i = 0; i < _controls.size(); i++)
			((java.awt.Component) _controls.elementAt(i)).setEnabled(b);
	}

	/** The selected nodes of the current map. */
	protected Vector selectedNodes()
	{
		Vector v = new Vector();
		CMapComponent cmc = _mod.getCurrentCMapComponent();
		if (cmc == null)
			return v;
		Enumeration e = cmc.getSelectedGraphicalEntitys();
		while (e.hasMoreElements()) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			if (ge instanceof GraphicalNode)
				v.addElement(ge);
		}
		return v;
	}

	/**
	 * Moves the selected nodes (two or more) away from their common center by percent of their
	 * distance to it; a negative percent draws them together.
	 */
	public void stretchSelectedNodes(int percent)
	{
		Vector nodes = selectedNodes();
		// With one node the center is the node itself, and zero percent gives a factor of 1, so
		// neither case would move anything.
		if (nodes.size() < 2 || percent == 0)
			return;
		double cx = 0, cy = 0;
		for (int i = 0; i < nodes.size(); i++) {
			GraphicalNode gn = (GraphicalNode) nodes.elementAt(i);
			cx += gn.getX();
			cy += gn.getY();
		}
		cx /= nodes.size();
		cy /= nodes.size();
		// For example, percent 50 gives f 1.5, so a node 40 right of the center ends up 60 right
		// of it; percent -100 puts every node on the center.
		double f = 1.0 + percent / 100.0;
		// All moves of one stretch share this id.
		ObjectId actionId = new ObjectId();
		for (int i = 0; i < nodes.size(); i++) {
			GraphicalNode gn = (GraphicalNode) nodes.elementAt(i);
			int x = (int) Math.round(cx + (gn.getX() - cx) * f);
			int y = (int) Math.round(cy + (gn.getY() - cy) * f);
			moveNode(gn, x, y, actionId);
		}
	}

	/** Lines up the selected nodes (two or more) along one edge or center line. */
	public void alignSelectedNodes(int how)
	{
		Vector nodes = selectedNodes();
		if (nodes.size() < 2)
			return;
		GraphicalNode first = (GraphicalNode) nodes.elementAt(0);
		// Unless bAlignmentBasedOnPosition is set, every node lines up with the first selected
		// one.
		int target = edge(first, how);
		if (bAlignmentBasedOnPosition) {
			for (int i = 1; i < nodes.size(); i++) {
				int e = edge((GraphicalNode) nodes.elementAt(i), how);
				// Left and top take the smallest edge, right and bottom the largest; the two
				// centers take the average below instead.
				if (how == ALIGN_LEFT || how == ALIGN_TOP)
					target = Math.min(target, e);
				else if (how == ALIGN_RIGHT || how == ALIGN_BOTTOM)
					target = Math.max(target, e);
			}
			if (how == ALIGN_HCENTER || how == ALIGN_VCENTER) {
				long sum = 0;
				for (int i = 0; i < nodes.size(); i++)
					sum += edge((GraphicalNode) nodes.elementAt(i), how);
				// Summed as a long so that many large coordinates cannot overflow. The average
				// truncates, so centers 10 and 15 give 12.
				target = (int) (sum / nodes.size());
			}
		}
		ObjectId actionId = new ObjectId();
		for (int i = 0; i < nodes.size(); i++) {
			GraphicalNode gn = (GraphicalNode) nodes.elementAt(i);
			int d = target - edge(gn, how);
			// Nodes already in line get no move event.
			if (d == 0)
				continue;
			if (how <= ALIGN_RIGHT)
				moveNode(gn, gn.getX() + d, gn.getY(), actionId);
			else
				moveNode(gn, gn.getX(), gn.getY() + d, actionId);
		}
	}

	/** The coordinate of a node's edge or center line; a node's x, y is its center. */
	private static int edge(GraphicalNode gn, int how)
	{
		switch (how) {
			// Halves are integer halves: a node at x 100 with width 51 has its left edge at 75 and
			// its right edge at 125.
			case ALIGN_LEFT: return gn.getX() - gn.getWidth() / 2;
			case ALIGN_RIGHT: return gn.getX() + gn.getWidth() / 2;
			case ALIGN_TOP: return gn.getY() - gn.getHeight() / 2;
			case ALIGN_BOTTOM: return gn.getY() + gn.getHeight() / 2;
			case ALIGN_VCENTER: return gn.getY();
			// Also taken for ALIGN_HCENTER and for any unknown value.
			default: return gn.getX();
		}
	}

	private void moveNode(GraphicalNode gn, int x, int y, ObjectId actionId)
	{
		CMapModifyEntityLocationEvt evt = new CMapModifyEntityLocationEvt(_mod);
		evt._cmapComp = _mod.getCurrentCMapComponent();
		evt._ge = gn;
		evt._x = x;
		evt._y = y;
		evt._actionId = actionId;
		// A failed post is only printed, and the remaining nodes are still moved.
		try {
			_mod._core.postModuleEvt(evt);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
