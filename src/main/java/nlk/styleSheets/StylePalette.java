/*
 * Builds a palette that edits the style of the current map's selection. The font, line and color
 * controls send each user change to the module as an attribute key and value, and setStyleSheet
 * fills those controls back from the selection. The _updating flag keeps that filling from being
 * sent back as changes. setPanelsEnabled switches every registered control and the arranging panel
 * together.
 */
package nlk.styleSheets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import nlk.base.ExtColor;

/**
 * The floating "Styles" palette: tabs to change the font and colors (0), the object (1), the
 * lines (2) and the map (3) of the current map's selection, above the named-styles tree (SSPanel)
 * and its feedback line (SSFeedBack). Every change goes to the map through the module's
 * setSelectedEntitiesAttribute / setMapAttribute.
 */
public class StylePalette extends core.base.CorePalette
{
	public JTabbedPane _jtp;
	public BoxPanel _boxPanel;

	protected StyleSheetMod _mod;
	protected SSPanel _ssPanel;
	protected SSFeedBack _feedBack;

	/**
	 * Holds the controls that setPanelsEnabled switches: every component passed to row, plus bold
	 * and italic, which sit inside a panel whose enabled state does not reach its children.
	 */
	private final Vector _controls = new Vector();
	/** Set while the controls are being filled from the selection, so they fire no changes. */
	private boolean _updating = false;

	private JComboBox _fontName;
	private JComboBox _fontSize;
	private JCheckBox _bold;
	private JCheckBox _italic;
	private JComboBox _lineThickness;
	private JLabel _mapInfo;

	private static final Integer[] FONT_SIZES = { 8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 32, 36, 48, 72 };
	private static final Integer[] THICKNESSES = { 0, 1, 2, 3, 4, 5, 6, 8, 10 };

	public StylePalette(StyleSheetMod mod)
	{
		// The palette has no owner frame and is hidden rather than disposed on close, so its
		// controls keep their state when it is shown again.
		super((java.awt.Frame) null, StyleSheetMod._i18n.getString("paletteTitle"));
		_mod = mod;
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		_jtp = new JTabbedPane();
		_jtp.addTab(StyleSheetMod._i18n.getString("tabFont"), fontTab());
		_jtp.addTab(StyleSheetMod._i18n.getString("tabObject"), objectTab());
		_jtp.addTab(StyleSheetMod._i18n.getString("tabLine"), lineTab());
		_jtp.addTab(StyleSheetMod._i18n.getString("tabCMap"), mapTab());

		_ssPanel = new SSPanel(mod);
		_feedBack = new SSFeedBack();
		JPanel styles = new JPanel(new BorderLayout());
		styles.setBorder(BorderFactory.createTitledBorder(StyleSheetMod._i18n.getString("namedStyles")));
		styles.add(_ssPanel, BorderLayout.CENTER);
		styles.add(_feedBack, BorderLayout.SOUTH);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _jtp, styles);
		split.setResizeWeight(0.5);
		getContentPane().add(split, BorderLayout.CENTER);
		pack();
	}

	public SSPanel getStyleSheetPanel() { return _ssPanel; }

	public SSFeedBack getFeedBackPanel() { return _feedBack; }

	//---- tabs

	private JPanel fontTab()
	{
		// The choices are the font families installed on the local machine, so a selection using
		// another font finds no match in the list.
		String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		_fontName = new JComboBox(names);
		_fontName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selecting an item from code also fires this listener, so the _updating check
				// keeps setStyleSheet from writing values back to the map.
				if (!_updating && _fontName.getSelectedItem() != null)
					_mod.setSelectedEntitiesAttribute("text.font.name", _fontName.getSelectedItem());
			}
		});
		_fontSize = new JComboBox(FONT_SIZES);
		// An editable box can yield a typed String, which intOf parses. Text such as "abc" gives
		// null, and zero or negative sizes are also ignored.
		_fontSize.setEditable(true);
		_fontSize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Integer size = intOf(_fontSize.getSelectedItem());
				if (!_updating && size != null && size.intValue() > 0)
					_mod.setSelectedEntitiesAttribute("text.font.size", size);
			}
		});
		_bold = new JCheckBox(StyleSheetMod._i18n.getString("bold"));
		_italic = new JCheckBox(StyleSheetMod._i18n.getString("italic"));
		ActionListener styleListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_updating)
					return;
				// The shared listener always sends both flags together. For example, bold and
				// italic both checked send 1 | 2 = 3.
				int style = (_bold.isSelected() ? Font.BOLD : 0) | (_italic.isSelected() ? Font.ITALIC : 0);
				_mod.setSelectedEntitiesAttribute("text.font.style", Integer.valueOf(style));
			}
		};
		_bold.addActionListener(styleListener);
		_italic.addActionListener(styleListener);

		JPanel p = grid();
		row(p, "fontName", _fontName);
		row(p, "fontSize", _fontSize);
		JPanel styleRow = new JPanel(new GridLayout(1, 2));
		styleRow.add(_bold);
		styleRow.add(_italic);
		row(p, "fontStyle", styleRow);
		row(p, "textColor", colorButton("text.color", false));
		_controls.addElement(_bold);
		_controls.addElement(_italic);
		return wrap(p);
	}

	private JPanel objectTab()
	{
		JPanel p = grid();
		row(p, "fillColor", colorButton("background.color", false));
		JPanel tab = wrap(p);
		// The arranging panel goes in the centre of the wrapper, below the fill-colour grid, and
		// is created here, so setPanelsEnabled relies on this tab being built.
		_boxPanel = new BoxPanel(_mod);
		tab.add(_boxPanel, BorderLayout.CENTER);
		return tab;
	}

	private JPanel lineTab()
	{
		_lineThickness = new JComboBox(THICKNESSES);
		_lineThickness.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Integer t = intOf(_lineThickness.getSelectedItem());
				// Unlike font size, a thickness of 0 is sent as is.
				if (!_updating && t != null)
					_mod.setSelectedEntitiesAttribute("line.thickness", t);
			}
		});
		JPanel p = grid();
		row(p, "lineColor", colorButton("line.color", false));
		row(p, "lineThickness", _lineThickness);
		return wrap(p);
	}

	private JPanel mapTab()
	{
		JPanel p = grid();
		// This uses the same key as the object tab's fill colour, but forMap sends it to the map
		// instead of the selected objects.
		row(p, "mapBackgroundColor", colorButton("background.color", true));
		_mapInfo = new JLabel(" ");
		row(p, "mapSize", _mapInfo);
		return wrap(p);
	}

	//---- filling from the selection

	/**
	 * Shows the styles of the selection: keys as "text.font.name", values the selection's common
	 * value, or another object where the selected objects differ.
	 */
	public void setStyleSheet(Hashtable styles)
	{
		// The finally block resets the flag even if a value throws, so later user edits are not
		// silently dropped.
		_updating = true;
		try {
			Object name = styles.get("text.font.name");
			// A name that is not a String (the objects differ) leaves the previous font selected.
			if (name instanceof String)
				_fontName.setSelectedItem(name);
			Integer size = intOf(styles.get("text.font.size"));
			// A size that differs or is not a number becomes null and is passed to the combo box
			// as its selection.
			_fontSize.setSelectedItem(size);
			Integer style = intOf(styles.get("text.font.style"));
			// A null style clears both boxes; for example, style 2 checks only italic.
			_bold.setSelected(style != null && (style.intValue() & Font.BOLD) != 0);
			_italic.setSelected(style != null && (style.intValue() & Font.ITALIC) != 0);
			_lineThickness.setSelectedItem(intOf(styles.get("line.thickness")));
		}
		finally {
			_updating = false;
		}
	}

	/** Shows the map's background: its color, image and size. */
	public void setMapPanel(Object color, Icon image, Integer drawMode, int x1, int y1,
		int xPercent, int yPercent, int width, int height)
	{
		// For example, width 800, height 600 and an image at 50% by 100% show "800 x 600  (50% x
		// 100%)". A zero width or height leaves only the percentages, if there is an image.
		String s = (width > 0 && height > 0) ? (width + " x " + height) : " ";
		if (image != null)
			s += "  (" + xPercent + "% x " + yPercent + "%)";
		_mapInfo.setText(s);
	}

	public void setPanelsEnabled(boolean b)
	{
		for (int i = 0; i < _controls.size(); i++)
			((Component) _controls.elementAt(i)).setEnabled(b);
		// The arranging panel holds its own list of controls, so it is switched separately.
		_boxPanel.setAllEnabled(b);
	}

	//---- helpers

	private JButton colorButton(final String key, final boolean forMap)
	{
		final JButton b = new JButton(StyleSheetMod._i18n.getString("chooseColor"));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens with no initial colour. Cancel returns null, and nothing is
				// changed.
				Color c = JColorChooser.showDialog(StylePalette.this,
					StyleSheetMod._i18n.getString("chooseColor"), null);
				if (c == null)
					return;
				if (forMap)
					_mod.setMapAttribute(key, new ExtColor(c), null);
				else
					_mod.setSelectedEntitiesAttribute(key, new ExtColor(c));
			}
		});
		return b;
	}

	private static Integer intOf(Object o)
	{
		if (o instanceof Integer)
			return (Integer) o;
		// Other numbers are truncated: 12.7 gives 12.
		if (o instanceof Number)
			return Integer.valueOf(((Number) o).intValue());
		if (o instanceof String) {
			try {
				// Surrounding spaces are allowed: " 14 " gives 14.
				return Integer.valueOf(((String) o).trim());
			}
			catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static JPanel grid()
	{
		// Zero rows with two columns lets each label and control pair add a new row.
		return new JPanel(new GridLayout(0, 2, 4, 4));
	}

	private void row(JPanel p, String labelKey, Component c)
	{
		p.add(new JLabel(StyleSheetMod._i18n.getString(labelKey)));
		p.add(c);
		// Only the control is registered, so its label stays enabled when the panel is disabled.
		_controls.addElement(c);
	}

	private static JPanel wrap(JPanel p)
	{
		JPanel w = new JPanel(new BorderLayout());
		w.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		// Placing the grid at NORTH keeps its natural height, so the rows do not stretch when the
		// palette grows.
		w.add(p, BorderLayout.NORTH);
		return w;
	}
}
