package nlk.styleSheets;

import javax.swing.tree.DefaultMutableTreeNode;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;

/**
 * A node of the named-styles tree: either one style sheet (a leaf, _ss set) or one style sheet
 * group (a folder of style sheets, _ssg set).
 */
public class SSLeaf extends DefaultMutableTreeNode
{
	/** The style sheet this node shows, or null for a group. */
	public StyleSheet _ss = null;
	/** The group this node shows, or null for a style sheet. */
	public StyleSheetGroup _ssg = null;

	public SSLeaf(StyleSheet ss)
	{
		// A style sheet node never allows children; a group node does, so it shows as a folder
		// even when it is empty.
		super(ss, false);
		_ss = ss;
	}

	public SSLeaf(StyleSheetGroup ssg)
	{
		super(ssg, true);
		_ssg = ssg;
	}

	/** The name shown in the tree. */
	public String toString()
	{
		String name = (_ss != null) ? _ss.getName() : (_ssg != null ? _ssg.getName() : null);
		// The ungrouped group and nameless items show the localized default map style name.
		if (name == null || name.equals(StyleSheetMod.NO_GROUPED_STYLE_SHEETS))
			return StyleSheetMod._i18nNamedSS != null ? StyleSheetMod._i18nNamedSS.getString("defaultMapStyleName") : "";
		return name;
	}

	/** Renames the style sheet or group when the tree cell is edited. */
	public void setUserObject(Object o)
	{
		if (o instanceof String) {
			String name = ((String) o).trim();
			if (name.length() == 0)
				return;
			if (_ss != null)
				_ss.setName(name);
			else if (_ssg != null)
				_ssg.setName(name);
			// The edited string is never stored. The node keeps its style sheet or group and shows
			// the new name through toString; a blank edit is dropped.
			return;
		}
		super.setUserObject(o);
	}
}
