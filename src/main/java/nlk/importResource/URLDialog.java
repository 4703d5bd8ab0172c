/*
 * A dialog that collects a web link's fields. A constructor fills the text fields, build lays them
 * out with OK and Cancel buttons, showDlg shows the dialog and returns the stored choice, and the
 * getters then read the fields back. Only the constructor that takes a label creates the label and
 * group fields; with the other constructors those rows are left out and their getters return null.
 */
package nlk.importResource;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import nlk.base.MIMEType;

/**
 * Edits a web link resource: its address, its title, description and keywords (and, when it is
 * being added to a map, its label and resource group).
 */
public class URLDialog extends CoreDialog {

	public static final int CANCEL_SELECTED = 0;

	public static final int OK_SELECTED = 1;

	private static I18N _i18N = new I18N("nlk.importResource.encodings.URLDialog");

	private JTextField _labelFld, _groupFld, _titleFld, _urlFld, _descFld, _keywordsFld;

	/**
	 * Starts as CANCEL_SELECTED, so the result stays a cancel unless the OK button sets it.
	 */
	private int _result = CANCEL_SELECTED;

	/** for a link being added: with its label and resource group. */
	public URLDialog(String label, String resourceGroup, String title, String url,
			String description, Vector keywords, Object creator, Object added, Object modified,
			CoreWnd parent) {
		super(parent, "", true);
		// These two fields must exist before build runs, because build adds the label and group
		// rows only when _labelFld is non-null.
		_labelFld = new JTextField(label != null ? label : "", 30);
		_groupFld = new JTextField(resourceGroup != null ? resourceGroup : "", 30);
		build(title, url, description, keywords);
	}

	/** for a new link. */
	public URLDialog(CoreWnd parent) {
		super(parent, "", true);
		build("", "", "", new Vector());
	}

	/** for a stored link. */
	public URLDialog(String title, String url, String description, Vector keywords,
			Object creator, Object added, Object modified, CoreWnd parent) {
		super(parent, "", true);
		build(title, url, description, keywords);
	}

	private void build(String title, String url, String description, Vector keywords) {
		_titleFld = new JTextField(title != null ? title : "", 30);
		_urlFld = new JTextField(url != null ? url : "", 30);
		_descFld = new JTextField(description != null ? description : "", 30);
		StringBuffer kw = new StringBuffer();
		// Keywords are joined with ", " into one field; getKeywords splits on commas again, so a
		// keyword that holds a comma comes back as two.
		for (int i = 0; keywords != null && i < keywords.size(); i++) {
			if (i > 0)
				kw.append(", ");
			kw.append(keywords.elementAt(i));
		}
		_keywordsFld = new JTextField(kw.toString(), 30);
		// Two columns with as many rows as needed, each caption to the left of its field.
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		if (_labelFld != null) {
			fields.add(new JLabel(_i18N.getString("label")));
			fields.add(_labelFld);
			fields.add(new JLabel(_i18N.getString("resourceGroup")));
			fields.add(_groupFld);
		}
		fields.add(new JLabel(_i18N.getString("url")));
		fields.add(_urlFld);
		fields.add(new JLabel(_i18N.getString("title")));
		fields.add(_titleFld);
		fields.add(new JLabel(_i18N.getString("description")));
		fields.add(_descFld);
		fields.add(new JLabel(_i18N.getString("keywords")));
		fields.add(_keywordsFld);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(_i18N.getString("ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK does nothing while the address is blank, which keeps the dialog open; title,
				// description and keywords may be empty.
				if (_urlFld.getText().trim().length() == 0)
					return;
				_result = OK_SELECTED;
				dispose();
			}
		});
		JButton cancel = new JButton(_i18N.getString("cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_result = CANCEL_SELECTED;
				dispose();
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/** Shows the dialog until closed: OK_SELECTED or CANCEL_SELECTED. */
	public int showDlg() {
		// Returns whatever a button last stored in _result, and CANCEL_SELECTED if no button did.
		setVisible(true);
		return _result;
	}

	public String getLabel() {
		return _labelFld != null ? _labelFld.getText() : null;
	}

	public String getResourceGroupType() {
		return _groupFld != null ? _groupFld.getText() : null;
	}

	public String getURL() {
		return _urlFld.getText().trim();
	}

	/** the title; the address when no title was given. */
	public String getURLTitle() {
		String t = _titleFld.getText().trim();
		// A blank title falls back to the trimmed address, e.g. a title of "  " with the address "
		// x " gives "x".
		return t.length() > 0 ? t : getURL();
	}

	public String getDescription() {
		return _descFld.getText();
	}

	public Vector getKeywords() {
		Vector v = new Vector();
		// Splits on commas, trims each piece and drops empty ones, so "a, ,b," gives [a, b].
		StringTokenizer st = new StringTokenizer(_keywordsFld.getText(), ",");
		while (st.hasMoreTokens()) {
			String k = st.nextToken().trim();
			if (k.length() > 0)
				v.addElement(k);
		}
		return v;
	}

	/** a web link is text/x-url. */
	public MIMEType getMIMEType() {
		return new MIMEType("text", "x-url");
	}
}
