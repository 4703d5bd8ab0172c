/*
 * Module that, once the core has finished starting, adds a LanguagePanel to the general tab of the
 * profile dialog by posting an event and waiting for its reply. initialize must run first, because
 * it stores the core that initCompleted posts through. The other lifecycle hooks shown here do
 * nothing.
 */
package nlk.locale;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.profile.ProfileMod;

public class LocaleMod
  implements Module
{
	public void initialize (Core core)
	  throws Exception
	{
	  // A null core is rejected at once, since initCompleted needs it to post events.
	  if (core == null)
	  {
	    throw new NullPointerException ("core");
	  }
	  _core = core;
		_thisMod = this;
		initI18N ();
	}


	public void initI18N ()
	{
	  if (_i18n == null)
	  {
	    _i18n = new I18N ("nlk.locale.encodings.LocaleMod");
	  }
	}

	public String getName ()
	{
		// getName and getDescription can run before initialize, so each creates the bundle itself.
		initI18N ();
 	 	return _i18n.getString ("moduleName");
	}

	public String getVersion ()
	{
		String mver = "$Revision: 1.7 $";

		// Cuts the 11-character "$Revision: " prefix and the trailing " $", leaving only the
		// revision number.
		return mver.substring (11, mver.length () - 2);
	}

	public String getDescription ()
	{
		initI18N ();
 	 	return _i18n.getString ("moduleDescription");
	}

	public void addMenus ()
		throws Exception
	{

	}


	public void registerDSTypes ()
		throws Exception
	{

	}

	public void registerPopupTypes ()
		throws Exception
	{

	}

	public void addDSInstances ()
		throws Exception
	{

	}

	public void getFromCore ()
		throws Exception
	{

	}



	public void initCompleted ()
	{
	  GridBagConstraints c = new GridBagConstraints();
	  c.insets = new Insets (13, 13, 0, 13);
	  c.fill = GridBagConstraints.HORIZONTAL;
	  c.anchor = GridBagConstraints.WEST;
		// Places the panel in row 3 of the tab's grid, with horizontal fill and fixed insets.
		c.gridy =3;
	  AddProfilePanelEvt ev =
		  new AddProfilePanelEvt (_thisMod,
															new LanguagePanel(),
															ProfileMod.GENERAL_PROFILE_TAB,
															c);
		try
		{
		  // Posts the event and waits for exactly one AddProfilePanelRepEvt, with a timeout of 10.
		  EventSynchronizer es =
		    new EventSynchronizer (_core, _thisMod);
		  es.addEventToPost (ev);
		  es.addExpectedReplyEvent (new AddProfilePanelRepEvt ());
		  es.setNrExpectedReplies (1);
		  es.setTimeout (10);
		  es.go (0L, 17);
		  AddProfilePanelRepEvt rev =
		    (AddProfilePanelRepEvt)es.getReplyEvent ();
		  // A missing reply is thrown so it reaches the catch below; neither a missing reply nor
		  // an error carried in the reply stops startup, as both are only printed.
		  if (rev == null)
		  {
		    throw new NullPointerException ("AddProfilePanelRepEvt");
		  }
		  if (rev._xcp != null)
		  {
		    rev._xcp.printStackTrace ();
		  }
		}
		catch (Exception e)
		{
		  e.printStackTrace ();
		}

	}


	public boolean okToTerminate ()
	{
	  // Never holds up shutdown.
	  return true;
	}

	public void preliminaryCleanup ()
	  throws Exception
	{

	}


	public void finalCleanup ()
	{
	  ;
	}


  public String getAuthorAddress ()
  {
    return "dev-list@mail.example";
  }

  public void addEvtHandlers ()
    throws Exception
  {
  }


	private I18N _i18n;
	private Core _core;
	protected LocaleMod _thisMod = this;
}
