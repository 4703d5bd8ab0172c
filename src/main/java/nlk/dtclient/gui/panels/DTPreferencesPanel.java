package nlk.dtclient.gui.panels;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.I18N;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import nlk.dtclient.DTPreferences;
import nlk.dtclient.gui.components.IntegerTextField;
import nlk.event.dt.ChangeUpdateTimeEvt;
import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;
import nlk.util.GeneralUtils;

/**
 * Preferences page for the discussion thread client, covering always-anonymous posting and the
 * refresh interval in minutes. Values are stored in the shared CMapSettings under
 * "nlk.dtclient.preferences", the same key DTPanel reads.
 */
public class DTPreferencesPanel extends ProfilePanel
{
	protected JCheckBox _alwaysAnonymous;
	protected IntegerTextField _timeForUpdate;
	protected JLabel _checkForNewMessages;
	protected JLabel _minutes;
	
	protected DTPreferences _preferences;
	
	/** Cached _cmapSettings, useful in intializeValues() */
	private CMapSettings _cmapSettings;
	
	/** Reference to the parent Module */
	private Module _module;

	//***************************************************
	//***** Localization
	//***************************************************
	/** Localized string factory */
	protected static I18N _I18N;
		
	public DTPreferencesPanel(Module module, CMapSettings cmapSettings) 
	{
		super();
		
		if (_I18N == null)
		{
			_I18N = new I18N("nlk.dtclient.encodings.DTPreferences");
		}
		
		_module 		= module;
		_cmapSettings 	= cmapSettings;

		Font font = GeneralUtils.FONT_TAHOMA_11;
		
		JPanel panel = new JPanel();
		
		_alwaysAnonymous = new JCheckBox(_I18N.getString("alwaysAnonymous"));
		_alwaysAnonymous.setFont(font);
		
		_checkForNewMessages = new JLabel(_I18N.getString("checkNewMessages"));
		_checkForNewMessages.setFont(font);
		// The integer field takes 1 and 3 as bounds or size hints as defined by IntegerTextField.
		// The value is shown in minutes.
		_timeForUpdate = new IntegerTextField(_I18N, 1, 3);
		_minutes = new JLabel(_I18N.getString("minutes"));
		
		setLayout(new GridBagLayout());
		panel.setLayout(new GridBagLayout());
		panel.setBorder(new EmptyBorder(new Insets(0, 13, 0, 13)));
		GridBagConstraints c = new GridBagConstraints();

		// Add the checkbox for "always anonymous".
		c.gridx 		= 0;
		c.gridy 		= 0;
		c.gridwidth 	= 3;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 10, 0);
		panel.add(_alwaysAnonymous, c);

		// Add the two components for a period of time.
		c.gridwidth 	= 1;
		c.gridy 		= 1;
		c.insets = new Insets(0, 0, 0, 5);
		
		panel.add(_checkForNewMessages, c);
		c.gridx 		= 1;
		_timeForUpdate.setHorizontalAlignment(IntegerTextField.RIGHT);
		_timeForUpdate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Fires on the field's action event, which is usually Enter, so the unit label
				// updates then and not on every keystroke.
				updateTimeChanged();
			}
		});
		panel.add(_timeForUpdate, c);
		c.gridx 		= 2;
		c.insets = new Insets(0, 0, 0, 0);
		panel.add(_minutes, c);
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		
		add(panel, constraints);
	}
	
	/**
	 * Changes "minute" to "minutes" and vice-versa based on the value of
	 * _timeForUpdate.
	 */
	public void updateTimeChanged()
	{
		// Singular only for exactly 1. For example, 0 and 2 both show "minutes".
		if (_timeForUpdate.getValue() == 1)
		{
			_minutes.setText(_I18N.getString("minute"));
		}
		else
		{
			_minutes.setText(_I18N.getString("minutes"));
		}
	}

	//***************************************************
	//***** Overrides methods of super class
	//***************************************************
	/** 
	 * Initialize the controls in this Panel with the stored preferences,
	 * if there are any.
	 */
	public void initializeValues(CoreDialog dialog)
	{
		// Get the values for the GUI from the preferences stored.
		_preferences = (DTPreferences) _cmapSettings.get("nlk.dtclient.preferences");
		// With no stored preferences, the controls keep their construction defaults.
		if (_preferences != null)
		{
			_alwaysAnonymous.setSelected(_preferences.isAlwaysAnonymous());
			_timeForUpdate.setValue(_preferences.getUpdateTime());
			updateTimeChanged();
		}
	}
	/** 
	 * Called when the user pushed the OK button.  If the preferences changed,
	 * they are stored and an update time change event is returned.
	 *
	 * @param dialog The dialog containing this panel.
	 */
	public ModuleEvt okSelected(CoreDialog dialog) throws Exception
	{
		// Returning null tells the caller that nothing changed, so no update-time event is sent.
		ChangeUpdateTimeEvt event = null;
		
		// If preferences changed, then perform the requested action.
		if (preferencesChanged())
		{
			savePreferences();
			
			// The event carries the field's minute value. DTPanel.changeUpdateTime takes
			// milliseconds, so whoever handles this event has to convert the units.
			event = new ChangeUpdateTimeEvt(_module, _timeForUpdate.getValue());
		}
		
		return event;
	}

	//***************************************************
	//***** Methods for Module evt Handling
	//***************************************************
	/** Stores the preferences locally. */
	private void savePreferences()
	{
		boolean wantAnonymous 	= _alwaysAnonymous.isSelected();
		int updateTime 			= _timeForUpdate.getValue();

		// If the preferences object does not exist yet, create one.
		if (_preferences == null)
		{
			// The first save creates the object. Later saves change the same instance, which stays
			// stored in the settings map.
			_preferences = new DTPreferences(wantAnonymous, updateTime);
		}
			// Else update them
		else
		{
			_preferences.setAlwaysAnonymous(wantAnonymous);
			_preferences.setUpdateTime(updateTime);
		}

		_cmapSettings.put("nlk.dtclient.preferences", _preferences);
	}
	//***************************************************
	//***** Checker methods
	//***************************************************
	/**
	 * Check to see if the preferences have changed.
	 *
	 * @return	True if preferencesn have changed.
	 */
	public boolean preferencesChanged()
		{
		// When nothing has been stored yet, this always counts as changed, so the first OK always
		// saves and sends the event.
		return _preferences == null || 
			   _preferences.isAlwaysAnonymous() != _alwaysAnonymous.isSelected() ||
			   _preferences.getUpdateTime() != _timeForUpdate.getValue();
		}
	}
