package nlk.presentation;

import core.base.Core;
import core.exception.ImageNotFoundXcp;
import core.util.ImageLoader;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * The presentation side panel of a map window: the tree of the map's slides (each a set of the
 * map's entities), buttons to add, fill and remove slides, to preview the selected slide in the
 * map (the other entities are hidden and the map can't be edited meanwhile), and to play the
 * presentation full screen.
 */
public class PresentationBuilderPanel extends JPanel
{
	/** The map window this panel belongs to. */
	public CMapWnd _cwnd;

	protected Core _core;
	protected PresentationMod _module;
	protected CMapComponent _cmc;
	protected PresentationTree _tree;
	protected PresentationList _presentations;
	protected Presentation _presentation;
	protected JToggleButton _previewBtn;

	/** The slide shown in the map (preview or play), -1 when the whole map shows. */
	protected int _shownSlide = -1;
	/**
	 * True from startFullScreenPlay until stopPresentation.
	 */
	protected boolean _playing = false;

	public PresentationBuilderPanel(CMapWnd cwnd, Core core, PresentationMod module)
	{
		super(new BorderLayout());
		_cwnd = cwnd;
		_core = core;
		_module = module;
		_cmc = cwnd.getCMapComponentInFocus();

		// The map keeps its presentations in its "presentation" part (a transient of the map).
		ConceptMap cm = _cmc.getGraphicalConceptMapRef().getConceptMapRef();
		Object o = cm.getTrans("presentation");
		// A missing or empty list is replaced, so elementAt(0) below always finds a presentation.
		// This panel only works on the first one.
		if (o instanceof PresentationList && ((PresentationList) o).size() > 0)
			_presentations = (PresentationList) o;
		else {
			_presentations = new PresentationList();
			_presentations.add(new Presentation());
			cm.putTrans("presentation", _presentations);
		}
		_presentation = (Presentation) _presentations.elementAt(0);

		_tree = new PresentationTree(module, cwnd);
		_tree.setSelectedPresentation(_presentation);
		_tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// While playing, tree selection must not move the shown slide. Only the preview
				// follows it.
				if (_previewBtn.isSelected() && !_playing)
					showSlide(getSelectedSlide());
			}
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		buttons.add(button("AddSlide_Text", new ActionListener() {
			public void actionPerformed(ActionEvent e) { _tree.addSlide(); }
		}));
		buttons.add(button("AddSlidePlus_Text", new ActionListener() {
			public void actionPerformed(ActionEvent e) { _tree.addSlidePlus(); }
		}));
		buttons.add(button("InsertSlide_Text", new ActionListener() {
			public void actionPerformed(ActionEvent e) { _tree.insertIntoSlides(); }
		}));
		buttons.add(button("Delete_Text", new ActionListener() {
			public void actionPerformed(ActionEvent e) { _tree.removeNodes(); }
		}));
		_previewBtn = new JToggleButton(_module._i18n.getString("Preview_Text"));
		_previewBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_previewBtn.isSelected())
					showSlide(getSelectedSlide());
				else
					showWholeMap();
			}
		});
		buttons.add(_previewBtn);
		buttons.add(button("Play_Text", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = getSelectedSlide();
				// With no slide selected, play starts at the first slide.
				selectFullScreenPlay(i < 0 ? 0 : i);
			}
		}));

		add(buttons, BorderLayout.NORTH);
		add(new JScrollPane(_tree), BorderLayout.CENTER);
	}

	private JButton button(String key, ActionListener l)
	{
		JButton b = new JButton(_module._i18n.getString(key));
		b.addActionListener(l);
		return b;
	}

	/** An icon of the presentation's images (a blank one when it is missing). */
	public static ImageIcon loadImageIcon(String name)
	{
		try {
			return ImageLoader.getImageAsImageIcon(PresentationBuilderPanel.class, name);
		}
		catch (ImageNotFoundXcp e) {
			// A missing image gives a blank icon instead of an exception.
			return new ImageIcon();
		}
	}

	public PresentationTree getPresentationTree()
	{
		return _tree;
	}

	public Presentation getPresentation()
	{
		return _presentation;
	}

	public CMapComponent getCMapComponent()
	{
		return _cmc;
	}

	/** The slide shown while playing, else the first slide selected in the tree; -1 if none. */
	public int getSelectedSlide()
	{
		// While playing, the shown slide answers, so viewer navigation does not depend on the
		// tree.
		if (_playing)
			return _shownSlide;
		TreePath[] paths = _tree.getSelectionPaths();
		if (paths == null)
			return -1;
		for (int i = 0; i < paths.length; i++) {
			Object node = paths[i].getLastPathComponent();
			// an entity row stands for its slide
			while (node instanceof DefaultMutableTreeNode && !(((DefaultMutableTreeNode) node).getUserObject() instanceof Slide)
				&& ((DefaultMutableTreeNode) node).getParent() != null)
				node = ((DefaultMutableTreeNode) node).getParent();
			// The first selected path that reaches a slide decides. indexOf uses identity and
			// gives -1 for a slide no longer in the presentation.
			if (node instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) node).getUserObject() instanceof Slide)
				return _presentation.indexOf(((DefaultMutableTreeNode) node).getUserObject());
		}
		return -1;
	}

	public int getSlideCount()
	{
		return _presentation.size();
	}

	/** Shows only the entities of slide index in the map; the whole map when index is out of range. */
	public void showSlide(int index)
	{
		if (index < 0 || index >= _presentation.size()) {
			showWholeMap();
			return;
		}
		Slide slide = (Slide) _presentation.elementAt(index);
		// The slide holds entity ids. The set makes the lookup per entity constant time.
		Set ids = new HashSet(slide);
		GraphicalConceptMap gcm = _cmc.getGraphicalConceptMapRef();
		for (Enumeration e = allEntities(); e.hasMoreElements(); ) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			// The map itself, and entities the tree does not take as slide elements, keep their
			// current visibility.
			if (ge != gcm && _tree.isValidSlideElement(ge))
				ge.setVisible(ids.contains(ge.getId()));
		}
		// Editing is disabled only when leaving the whole-map view. Moving between slides posts
		// nothing, so each disable pairs with one enable in showWholeMap.
		if (_shownSlide < 0)
			_module.postDisableEditMode(_cmc);
		_shownSlide = index;
		_cmc.repaint();
		_module.updateFullScreen(this);
	}

	/** Shows every entity of the map again and lets it be edited. */
	public void showWholeMap()
	{
		for (Enumeration e = allEntities(); e.hasMoreElements(); )
			((GraphicalEntity) e.nextElement()).setVisible(true);
		// Editing is enabled only if a slide was shown.
		if (_shownSlide >= 0)
			_module.postEnableEditMode(_cmc);
		_shownSlide = -1;
		_cmc.repaint();
	}

	/** Every graphical entity of the map, the hidden ones too. */
	private Enumeration allEntities()
	{
		// Entities are reached through the model's concepts, linking phrases and connections, then
		// through the component. The contains checks keep each entity once.
		Vector v = new Vector();
		ConceptMap cm = _cmc.getGraphicalConceptMapRef().getConceptMapRef();
		addReps(v, cm.getConceptRefs());
		addReps(v, cm.getLinkingPhraseRefs());
		addReps(v, cm.getConnectionRefs());
		for (Enumeration e = _cmc.getGraphicalEntities(); e.hasMoreElements(); ) {
			Object o = e.nextElement();
			if (!v.contains(o))
				v.add(o);
		}
		return v.elements();
	}

	private static void addReps(Vector v, Enumeration entities)
	{
		while (entities.hasMoreElements()) {
			Object o = ((nlk.base.Entity) entities.nextElement()).getSelectedGraphicalRepRef();
			// Entities without a selected representation are skipped.
			if (o != null && !v.contains(o))
				v.add(o);
		}
	}

	/** Opens the full screen viewer on this presentation and plays it from slide index. */
	public void selectFullScreenPlay(int index)
	{
		// The viewer is opened first, so the slide shown by startFullScreenPlay goes to it.
		_module.showFullScreen(this);
		startFullScreenPlay(index);
	}

	/** Plays from slide index (in the viewer already open). */
	public void startFullScreenPlay(int index)
	{
		// Set before showSlide, so getSelectedSlide reports the shown slide from then on.
		_playing = true;
		if (_presentation.size() == 0)
			showWholeMap();
		else
			showSlide(Math.max(0, Math.min(index, _presentation.size() - 1)));
		_module.updateFullScreen(this);
	}

	/** Goes to the next slide; closes the viewer after the last one. */
	public void nextSlide()
	{
		// Past the last slide the show stops and the viewer is closed.
		if (_shownSlide + 1 < _presentation.size())
			showSlide(_shownSlide + 1);
		else {
			stopPresentation();
			_module.closeFullScreen(this, false);
		}
	}

	public void previousSlide()
	{
		// Does nothing at the first slide.
		if (_shownSlide > 0)
			showSlide(_shownSlide - 1);
	}

	/** Stops playing: the map shows whole again. */
	public void stopPresentation()
	{
		_playing = false;
		// setSelected fires no action event, so showWholeMap is called here directly.
		_previewBtn.setSelected(false);
		showWholeMap();
	}

	/** Takes deleted entities off every slide. */
	public void removeGEsFromSlides(Vector ges)
	{
		if (ges == null)
			return;
		boolean changed = false;
		for (int i = 0; i < ges.size(); i++) {
			ObjectId id = ((GraphicalEntity) ges.elementAt(i)).getId();
			for (int s = 0; s < _presentation.size(); s++)
				while (((Slide) _presentation.elementAt(s)).remove(id))
					changed = true;
		}
		// The tree is reset from the presentation only when some slide lost an entity.
		if (changed)
			_tree.setSelectedPresentation(_presentation);
	}
}
