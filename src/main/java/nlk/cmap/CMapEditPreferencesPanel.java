package nlk.cmap;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nlk.base.DrawingContext;
import nlk.base.StyleSheet;
import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;

/**
 * The editing preferences, shown as a panel of the profile window: whether new entities take the
 * styles last used in the map, whether joining two concepts adds a linking phrase between them,
 * and where new connections leave and reach their nodes. The values are kept in the settings.
 */
public class CMapEditPreferencesPanel extends ProfilePanel implements ActionListener
{
	public static final String USE_LATEST_CHANGES_KEY = "cmap.edit.use.latest.changes";
	public static final String DO_NOT_ADD_LINKING_PHRASES_KEY = "cmap.edit.do.not.add.linking.phrases";
	public static final String FROM_POS_KEY = "cmap.edit.connection.from.position";
	public static final String TO_POS_KEY = "cmap.edit.connection.to.position";

	/**
	 * @param module the editing module the panel belongs to
	 */
	public CMapEditPreferencesPanel(Module module)
	{
		super();
		_module = module;
		_i18N = new I18N("nlk.cmap.encodings.CMapEditPreferencesPanel");
		// load() runs before the controls are built because they take their first state from the
		// loaded values.
		load();

		setBorder(BorderFactory.createTitledBorder(_i18N.getString("Panel_Title")));
		_cbUseLatestChanges = new JCheckBox(_i18N.getString("UseLatestChanges_Text"), _bUseLatestChanges);
		_cbDoNotAddLinkingPhrases = new JCheckBox(_i18N.getString("DoNotAddLinkingPhrases_Text"), _bDoNotAddLinkingPhrases.booleanValue());
		// Nine positions, 0 the center and 1 to 8 around the node, labelled by the resources
		// Position_0 to Position_8.
		String[] positions = new String[9];
		for (int i = 0; i < positions.length; i++)
			positions[i] = _i18N.getString("Position_" + i);
		_cbFromPos = new JComboBox(positions);
		_cbToPos = new JComboBox(positions);
		_cbFromPos.setSelectedIndex(clampPos(_iFromPos.intValue()));
		_cbToPos.setSelectedIndex(clampPos(_iToPos.intValue()));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 4, 2, 4);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		add(_cbUseLatestChanges, gbc);
		gbc.gridy++;
		add(_cbDoNotAddLinkingPhrases, gbc);
		gbc.gridwidth = 1;
		gbc.gridy++;
		add(new JLabel(_i18N.getString("FromPosition_Text")), gbc);
		gbc.gridx = 1;
		add(_cbFromPos, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		add(new JLabel(_i18N.getString("ToPosition_Text")), gbc);
		gbc.gridx = 1;
		add(_cbToPos, gbc);

		// Listeners are added last. setSelectedIndex above fires action events, which would
		// otherwise store the values while the panel is still being built.
		_cbUseLatestChanges.addActionListener(this);
		_cbDoNotAddLinkingPhrases.addActionListener(this);
		_cbFromPos.addActionListener(this);
		_cbToPos.addActionListener(this);
	}

	/**
	 * Reads the values kept in the settings (the defaults where none are kept).
	 */
	protected void load()
	{
		CMapSettings cms = CMapSettings.getCMapSettings();
		Object o = cms.get(USE_LATEST_CHANGES_KEY);
		// With no stored value this is true. Any stored text other than "true" (ignoring case)
		// means false.
		_bUseLatestChanges = (o == null) ? true : Boolean.valueOf(o.toString()).booleanValue();
		o = cms.get(DO_NOT_ADD_LINKING_PHRASES_KEY);
		// Unlike the flag above, a missing value here means false.
		_bDoNotAddLinkingPhrases = (o == null) ? Boolean.FALSE : Boolean.valueOf(o.toString());
		_iFromPos = readPos(cms.get(FROM_POS_KEY));
		_iToPos = readPos(cms.get(TO_POS_KEY));
	}

	protected static Integer readPos(Object o)
	{
		// A missing or unparsable value becomes 0, and so does an out-of-range one: "abc" gives 0,
		// "12" gives 0.
		if (o == null)
			return Integer.valueOf(0);
		try
		{
			return Integer.valueOf(clampPos(Integer.parseInt(o.toString())));
		}
		catch (NumberFormatException e)
		{
			return Integer.valueOf(0);
		}
	}

	protected static int clampPos(int i)
	{
		// Out-of-range values go to 0 (the center), not to the nearest end: 9 gives 0, -1 gives 0.
		return (i < 0 || i > 8) ? 0 : i;
	}

	/**
	 * A value was changed in the panel: it takes effect and is kept.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Any control change stores all four values, as the strings "true"/"false" and "0" to "8".
		_bUseLatestChanges = _cbUseLatestChanges.isSelected();
		_bDoNotAddLinkingPhrases = Boolean.valueOf(_cbDoNotAddLinkingPhrases.isSelected());
		_iFromPos = Integer.valueOf(_cbFromPos.getSelectedIndex());
		_iToPos = Integer.valueOf(_cbToPos.getSelectedIndex());
		CMapSettings cms = CMapSettings.getCMapSettings();
		cms.put(USE_LATEST_CHANGES_KEY, String.valueOf(_bUseLatestChanges));
		cms.put(DO_NOT_ADD_LINKING_PHRASES_KEY, String.valueOf(_bDoNotAddLinkingPhrases));
		cms.put(FROM_POS_KEY, String.valueOf(_iFromPos));
		cms.put(TO_POS_KEY, String.valueOf(_iToPos));
	}

	/**
	 * The profile dialog opens: the panel shows the values kept in the settings.
	 */
	public void initializeValues(CoreDialog dialog)
	{
		load();
		// Setting a combo box calls actionPerformed, which reads every control: the values are
		// taken before any control is set.
		int iFrom = clampPos(_iFromPos.intValue());
		int iTo = clampPos(_iToPos.intValue());
		// JCheckBox.setSelected fires no action event, so only the two combo boxes reach
		// actionPerformed.
		_cbUseLatestChanges.setSelected(_bUseLatestChanges);
		_cbDoNotAddLinkingPhrases.setSelected(_bDoNotAddLinkingPhrases.booleanValue());
		_cbFromPos.setSelectedIndex(iFrom);
		_cbToPos.setSelectedIndex(iTo);
	}

	/**
	 * OK in the profile dialog: the values shown take effect and are kept; no event to post.
	 */
	public ModuleEvt okSelected(CoreDialog dialog) throws Exception
	{
		// actionPerformed never reads its event, so null is accepted.
		actionPerformed(null);
		return null;
	}

	protected static StyleSheet createDefaultStyleSheet()
	{
		// Built once, when the class is initialized. If DrawingContext.defaultStyleSheet is still
		// null then, the sheet has no parent.
		StyleSheet ss = new StyleSheet();
		ss.setName("Preferences");
		ss.setParent(DrawingContext.defaultStyleSheet);
		return ss;
	}

	/**
	 * The styles new entities start from when the map's latest styles are not used; its parent is
	 * the program's default style sheet.
	 */
	public static StyleSheet _defaultStyleSheet = createDefaultStyleSheet();

	/** Whether new entities take the styles last used in their map. */
	public boolean _bUseLatestChanges = true;
	/** Whether joining two concepts leaves out the linking phrase (shift reverses it). */
	public Boolean _bDoNotAddLinkingPhrases = Boolean.FALSE;
	/** Connection point (0 center, 1 to 8 from N clockwise) where a new connection leaves its node. */
	public Integer _iFromPos = Integer.valueOf(0);
	/** Connection point where a new connection reaches its node. */
	public Integer _iToPos = Integer.valueOf(0);

	protected Module _module;
	protected I18N _i18N;
	protected JCheckBox _cbUseLatestChanges;
	protected JCheckBox _cbDoNotAddLinkingPhrases;
	protected JComboBox _cbFromPos;
	protected JComboBox _cbToPos;
}
