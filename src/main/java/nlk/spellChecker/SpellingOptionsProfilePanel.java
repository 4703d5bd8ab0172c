/*
 * Shows the spell checker's four options as check boxes. initializeValues copies the module's
 * current SpellingOptions into them, and okSelected reads them back into a new SpellingOptions
 * that replaces the module's. The boxes hold the only state between the two calls, so
 * initializeValues must run first or every option reads as unchecked.
 */
package nlk.spellChecker;

import core.base.CoreDialog;
import core.event.ModuleEvt;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import javax.swing.JCheckBox;
import nlk.profile.ProfilePanel;

/**
 * The spelling tab of the preferences: what the spell checker ignores and whether it checks maps
 * when they are saved.
 */
public class SpellingOptionsProfilePanel extends ProfilePanel
{
	protected SpellCheckerMod _mod;
	protected JCheckBox _ignoreCase;
	protected JCheckBox _ignoreNumbers;
	protected JCheckBox _ignoreUppercase;
	protected JCheckBox _checkOnSave;

	public SpellingOptionsProfilePanel(SpellCheckerMod mod)
	{
		_mod = mod;
		_ignoreCase = new JCheckBox(mod._i18n.getString("SpOpts_IgnoreCase"));
		_ignoreNumbers = new JCheckBox(mod._i18n.getString("SpOpts_IgnoreNumbers"));
		_ignoreUppercase = new JCheckBox(mod._i18n.getString("SpOpts_IgnoreUppercase"));
		_checkOnSave = new JCheckBox(mod._i18n.getString("SpOpts_CheckOnSave"));
		// One constraints object serves every box (column 0, top-left). weighty is set only before
		// the last add, so under a grid-bag layout that row takes the spare height and the boxes
		// stay packed at the top.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(2, 6, 2, 6);
		c.weightx = 1.0;
		add(_ignoreCase, c);
		add(_ignoreNumbers, c);
		add(_ignoreUppercase, c);
		c.weighty = 1.0;
		add(_checkOnSave, c);
	}

	public void initializeValues(CoreDialog dialog)
	{
		SpellingOptions o = _mod.getSpellingOptions();
		_ignoreCase.setSelected(o.getIgnoreCase());
		_ignoreNumbers.setSelected(o.getIgnoreNumbers());
		_ignoreUppercase.setSelected(o.getIgnoreUppercase());
		_checkOnSave.setSelected(o.getCheckOnSave());
	}

	public ModuleEvt okSelected(CoreDialog dialog) throws Exception
	{
		SpellingOptions o = new SpellingOptions();
		o.setIgnoreCase(_ignoreCase.isSelected());
		o.setIgnoreNumbers(_ignoreNumbers.isSelected());
		o.setIgnoreUppercase(_ignoreUppercase.isSelected());
		o.setCheckOnSave(_checkOnSave.isSelected());
		_mod.setSpellingOptions(o);
		// No module event is returned; the change takes effect only through setSpellingOptions.
		return null;
	}
}
