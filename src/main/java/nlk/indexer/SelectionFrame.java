package nlk.indexer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import core.util.I18N;

/**
 * <p>The dialog where the user chooses what a search looks at: the kinds of resources
 * (concept maps, images...) and the fields (concepts, titles...). Its boxes are labelled
 * with the same words RestrictPanel sorts the choices by; the listeners are told of each
 * change.</p>
 */
public class SelectionFrame extends JDialog
{
	/** Keys of the labels of the kinds of resources. */
	public static final String[] TYPE_KEYS = { "sCMap", "sImage", "sSound", "sMovie", "sText",
		"sProject", "sKnowledgeModel", "sKnowledgeSoup", "sDT", "sProp", "sMOM" };
	/** Keys of the labels of the fields. */
	public static final String[] FIELD_KEYS = { "sConcept", "sLinkingPhrase", "sTitle",
		"sDescription", "sKeyword", "sCreator", "sDisplayedComment", "sHiddenComment" };

	public SelectionFrame(SearchWnd wnd, I18N i18n)
	{
		// Not modal, so the search window stays usable while the dialog is open.
		super(wnd, label(i18n, "Restrictions", "Restrictions"), false);
		_i18n = i18n;
		JPanel types = new JPanel(new GridLayout(0, 1));
		types.setBorder(BorderFactory.createTitledBorder(label(i18n, "sTypes", "Kinds of resources")));
		JPanel fields = new JPanel(new GridLayout(0, 1));
		fields.setBorder(BorderFactory.createTitledBorder(label(i18n, "sFields", "Fields")));
		// Changes made by setBoxes are not reported; only the user's clicks reach the listeners.
		ItemListener il = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!_setting)
					notifyListeners();
			}
		};
		for (int i = 0; i < TYPE_KEYS.length; i++)
			types.add(box(label(i18n, TYPE_KEYS[i], TYPE_KEYS[i]), il));
		for (int i = 0; i < FIELD_KEYS.length; i++)
			fields.add(box(label(i18n, FIELD_KEYS[i], FIELD_KEYS[i]), il));
		JPanel center = new JPanel(new GridLayout(1, 2));
		center.add(types);
		center.add(fields);
		JButton close = new JButton(label(i18n, "Close", "Close"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { setVisible(false); }
		});
		JPanel south = new JPanel();
		south.add(close);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(wnd);
	}

	/**
	 * Gives def when there is no I18N or the lookup throws.
	 */
	private static String label(I18N i18n, String key, String def)
	{
		if (i18n == null)
			return def;
		try {
			return i18n.getString(key);
		}
		catch (RuntimeException re) {
			return def;
		}
	}

	private JCheckBox box(String text, ItemListener il)
	{
		JCheckBox b = new JCheckBox(text);
		b.addItemListener(il);
		// The boxes are kept in order: kinds of resources first, then fields.
		_boxes.addElement(b);
		return b;
	}

	public void addListener(SelectionFrameListener l)
	{
		// A listener added twice is told once.
		if (!_listeners.contains(l))
			_listeners.addElement(l);
	}

	private void notifyListeners()
	{
		for (int i = 0; i < _listeners.size(); i++)
			((SelectionFrameListener)_listeners.elementAt(i)).itemChanged();
	}

	/** Checks exactly the boxes whose labels are in the two lists. */
	public void setBoxes(Vector fieldRestrictions, Vector typeRestrictions)
	{
		// The flag is reset in finally so a failure cannot leave the listeners silenced for good.
		_setting = true;
		try {
			for (int i = 0; i < _boxes.size(); i++) {
				JCheckBox b = (JCheckBox)_boxes.elementAt(i);
				// Boxes are matched by their shown label, so the lists must hold the translated
				// words; either list may check a box of either group.
				b.setSelected((fieldRestrictions != null && fieldRestrictions.contains(b.getText()))
					|| (typeRestrictions != null && typeRestrictions.contains(b.getText())));
			}
		}
		finally {
			_setting = false;
		}
	}

	/** The labels of the boxes checked. */
	public Vector getSelected()
	{
		// Kinds and fields come back mixed in one list, in box order.
		Vector v = new Vector();
		for (int i = 0; i < _boxes.size(); i++) {
			JCheckBox b = (JCheckBox)_boxes.elementAt(i);
			if (b.isSelected())
				v.addElement(b.getText());
		}
		return v;
	}

	protected I18N _i18n;
	protected Vector _boxes = new Vector();
	protected Vector _listeners = new Vector();
	protected boolean _setting = false;
}
