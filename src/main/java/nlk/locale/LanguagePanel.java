/*
 * Builds a profile panel with a combo box of the supported languages, each shown by its name in
 * its own language, and keeps the chosen language code under the "language" key of the shared
 * settings. The constructor picks the first selection from the stored setting, then from the OS
 * language, then from "en", and writes back any value it had to fill in. The combo labels and
 * _languages share indices, so a selected index maps straight to a code. Picking a different entry
 * while the panel is visible only shows a notice; okSelected is what stores the new code.
 */
package nlk.locale;

import core.base.CoreDialog;
import core.event.ModuleEvt;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;

/**
 * This will show up the possible languages that the user
 * can choose and change to the language chosen.
 */
public class LanguagePanel
  extends ProfilePanel
{
  public LanguagePanel ()
  {
    // Copies the supported language codes into an array whose order fixes the index of every combo
    // entry.
    Vector sl = I18N.getSuportedLanguages();
    _languages = new String [sl.size ()];
    for (int i = 0; i < sl.size (); i++)
    {
      _languages[i] = (String)sl.elementAt (i);
    }
    // The bundle must exist before the label and border texts below are read from it.
    initI18N ();

    GridBagLayout gridbag = new GridBagLayout ();
    GridBagConstraints c = new GridBagConstraints ();
    setLayout (gridbag);

    { // "Language: <>" label
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.NONE;
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 1.0;
      c.insets = new Insets (5, 10, 10, 0);
      JLabel mLang = new JLabel ("<html>" + _i18n.getString ("language"));
      add (mLang, c);
    }

    { //language list
      c.gridx = 1;
      c.gridy = 0;
      c.insets = new Insets (5, 13, 10, 0);

			// the first letter of each display name is upper cased
			_languagesLabel = new String[_languages.length];
			// Each label is the language name written in that language, e.g. code "de" gives
			// "Deutsch" wrapped in html; label i always belongs to code i.
			for (int i=0; i<_languages.length; i++) {
				Locale loc = new Locale(_languages[i]);
				_languagesLabel[i] = "<html>"+getUpperCaseFirst(loc.getDisplayLanguage(loc))+"</html>";
			}
			_languagesList = new JComboBox<>(_languagesLabel);
      _languagesList.setEditable (false);
      // The listener is attached before the first selection is set, so only its isShowing check
      // keeps the selection calls below from opening a dialog.
      initList (_languagesList);
      CMapSettings settings = CMapSettings.getCMapSettings ();
      String ll = (String)settings.get ("language");
      if (ll != null)
      {
        log ("language found :: ("+ll+").");
				// A stored value of "us" is rewritten to "en" and saved back, so later reads get
				// the code form.
				if (ll.equals("us")) {
					ll = "en";
					settings.put("language", ll);
				}
      }

      // With no stored language, the OS language is used if it is supported, otherwise "en", and
      // the result is saved to the settings.
      if (ll == null)
      {
        String ml = System.getProperty ("user.language");
        log ("Language property not found. Will check if the current OS language ("+ml+") is supported.");
        for (int i = 0; i < _languages.length; i++)
        {
          if (ml.equals (_languages[i]))
          {
            ll = ml;
            _languagesList.setSelectedItem (ml);
            log ("Language ("+ml+") is supported. Setting as the application language.");
            break;
          }
        }
        if (ll == null) // english must be the default sele. language
        {
          ll = "en";
          _languagesList.setSelectedItem (ll);
        }
        settings.put ("language", ll);
      }
      if (ll != null)
      {
        int li = 0;
        boolean isIn = false;
        int k = 0;
        int j = 0;
        String currentLang = System.getProperty ("user.language");
				log("--->> Locale Mod:");
        // Finds the index k of the resolved code; j records the OS language's index if the loop
        // passes it, otherwise it stays 0. j is used only when the code is not in the list, e.g. a
        // stored code missing from _languages selects the OS language if supported, else the first
        // entry.
        while (li < _languages.length && ! isIn)
        {
					log("comparing: "+_languages[li]+ " vs. "+ll);
          if (ll.equals (_languages[li]))
          {
            k = li;
            isIn = true;
          }
          if (_languages[li].equals (currentLang))
            j = li;
          li++;
        }
        if (isIn)
        {
          _languagesList.setSelectedIndex (k);
        }
        else
        {
          _languagesList.setSelectedIndex (j);
        }
      }
      // _lastLanguage holds the html label, not the code, and is what okSelected and the listener
      // compare against.
      _lastLanguage = (String)_languagesList.getSelectedItem ();
      c.weightx = 1.0;
      add (_languagesList, c);
    }
    setBorder (BorderFactory.createTitledBorder
                 (_i18n.getString ("languagePanelTitle")));
  }

  /**
   * Creates the resource bundle once; later calls keep the first instance.
   */
  public void initI18N ()
  {
    if (_i18n == null)
    {
      _i18n = new I18N ("nlk.locale.encodings.LanguagePanel");
    }
  }


  /**
   * Asks to the implementing class if it wants to
   * initialize the disposable with preexisting values
   */
  public void initializeValues (CoreDialog cd)
  {

  }

  /**
   * Stores the newly selected language in the settings
   */
  public ModuleEvt okSelected (CoreDialog cd)
    throws Exception
  {
    // Only a changed label leads to a write, and the code comes from the parallel _languages array
    // at the selected index; the method always returns null.
    String lang = (String)_languagesList.getSelectedItem ();
    if (! lang.equals (_lastLanguage))
    {
      _lastLanguage = lang;
      setLanguage (_languages[_languagesList.getSelectedIndex ()]);
			System.out.println("LanguagePanel:: setting the language to "+_languages[_languagesList.getSelectedIndex()]);
    }

    return null;
  }

  /**
   * Writes the code to the shared settings under the same key that the constructor reads.
   */
  public void setLanguage (String lang)
  {
    CMapSettings settings = CMapSettings.getCMapSettings ();
    settings.put ("language", lang);
  }

  private void log (String s)
  {
    System.out.println ("[LanguagePanel] " + s);
  }


  private I18N _i18n;
  private JComboBox _languagesList;
  private String _lastLanguage;
	String[] _languagesLabel;
  String[] _languages;


	/**
	 * Upper-cases the first character; the input must be non-empty, since substring(0, 1) throws
	 * on an empty string.
	 */
	public String getUpperCaseFirst(String s) {
		return s.substring(0, 1).toUpperCase()+
			s.substring(1, s.length());
	}


	private void initList(JComboBox list) {
		list.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Ignores events while the panel is not on screen, such as the first selection
				// made in the constructor.
				if(_languagesList.isShowing()) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if(!_languagesList.getSelectedItem().equals(_lastLanguage)) {
							String lang = (String)_languagesList.getSelectedItem();
							// Strips html tags so the dialog shows plain text, e.g.
							// "<html>Deutsch</html>" becomes "Deutsch".
							lang = lang.replaceAll("<[^<]+>", "");
	        		JOptionPane.showMessageDialog
      		  	  (_languagesList.getTopLevelAncestor(),
        	 			 _i18n.getString ("dialog_message") + lang,
        	 			 _i18n.getString ("dialog_title"),
        	 			 JOptionPane.INFORMATION_MESSAGE);

						}
					}
				}
			}
		});
	}

}
