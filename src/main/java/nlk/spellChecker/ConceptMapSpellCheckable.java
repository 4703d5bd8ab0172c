package nlk.spellChecker;

import java.util.Enumeration;
import java.util.Vector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLinkingPhraseTextEvt;
import nlk.util.CMapComponent;

/** The text of a concept map, as the spell checker goes through it. */
public class ConceptMapSpellCheckable
{
	protected CMapComponent _cmapComp;
	protected SpellCheckerMod _mod;
	/** The nodes with text, in the order they are checked. */
	protected Vector _nodes = new Vector();
	/** One action id for all the corrections of one check, so they undo together. */
	protected ObjectId _actionId = new ObjectId();

	public ConceptMapSpellCheckable(CMapComponent cmapComp, SpellCheckerMod mod)
	{
		_cmapComp = cmapComp;
		_mod = mod;
		// With no map there are no texts, and showText does nothing.
		if (cmapComp == null)
			return;
		Enumeration e = cmapComp.getGraphicalEntities();
		while (e.hasMoreElements()) {
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			// Only nodes with a non-blank label are listed, and the list is built once. Index i
			// always means this list, and nodes added to the map later are not checked.
			if (ge instanceof GraphicalNode && ((GraphicalNode) ge).getNodeRef() != null
				&& ((GraphicalNode) ge).getNodeRef().getLabel().trim().length() > 0)
				_nodes.addElement(ge);
		}
	}

	/** How many texts there are. */
	public int getTextCount()
	{
		return _nodes.size();
	}

	/** The i-th text. */
	public String getText(int i)
	{
		// The label is read live each time, not copied.
		return ((GraphicalNode) _nodes.elementAt(i)).getNodeRef().getLabel();
	}

	/** Selects the node of the i-th text in the map, so the user sees which is checked. */
	public void showText(int i)
	{
		if (_cmapComp == null)
			return;
		try {
			_cmapComp.unSelectAllGraphicalEntitys();
			_cmapComp.selectGraphicalEntity((GraphicalEntity) _nodes.elementAt(i));
		}
		catch (Exception e) {
			// showing is only a help
		}
	}

	/** Replaces the i-th text (through the map's edit events, so it can be undone). */
	public void setText(int i, String text) throws Exception
	{
		GraphicalNode gn = (GraphicalNode) _nodes.elementAt(i);
		CMapModifyEntityTextEvt evt;
		// Concepts and linking phrases get their own event kinds; any other node gets the general
		// text event.
		if (gn instanceof GraphicalConcept)
			evt = new CMapModifyConceptTextEvt(_mod);
		else if (gn instanceof GraphicalLinkingPhrase)
			evt = new CMapModifyLinkingPhraseTextEvt(_mod);
		else
			evt = new CMapModifyEntityTextEvt(_mod);
		evt._actionId = _actionId;
		evt._cmapComp = _cmapComp;
		evt._ge = gn;
		evt._text = text;
		// The change is posted, not applied here, so the map makes the edit.
		_mod._core.postModuleEvt(evt);
	}
}
