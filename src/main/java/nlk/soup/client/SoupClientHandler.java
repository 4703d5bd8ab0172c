/*
 * Keeps two claim lists for one map: _userClaims, rebuilt from the map's connections, its
 * published claims and hand-added claims whenever the map's structure or text changes, and
 * _handClaims, the claims added by hand. Publishing and unpublishing build SoupModifications, send
 * them through the module's sendRequestToService, and on success update the SoupClient and its
 * SoupInfo, then mark the map modified and tell the displays. A daemon Timer runs
 * GetSoupModificationHistoryTask, which calls the handler methods at the end to report soup
 * changes and move the history index stored in the SoupClient. The constructor derives the claims
 * at once, so the map and SoupClient must be ready before it.
 */
package nlk.soup.client;

import edu.uwf.exception.GenericXcp;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.soup.client.gui.SoupClientDisplay;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUserPublicInfo;
import nlk.soup.utils.GetSoupModificationHistoryTask;
import nlk.soup.utils.GetSoupModificationHistoryTaskHandler;
import nlk.soup.utils.SoupFilter;

/**
 * Keeps an open map that joined a soup in step with it: the map's claims (the triplets of its
 * propositions, and claims the user added), publishing them to the soup and taking them back,
 * and, by a timer, the changes others make to the soup. Displays (the side panel) are told of
 * every change.
 */
public class SoupClientHandler implements GetSoupModificationHistoryTaskHandler
{
	public SoupClientHandler(SoupClientMod mod, ConceptMap cmap, SoupClient soupClient)
	{
		_mod = mod;
		_cmap = cmap;
		_soupClient = soupClient;
		// No display can be registered yet, so the list is filled without telling anyone.
		recomputeUserClaims();
	}

	public SoupClient getSoupClient()
	{
		return _soupClient;
	}

	public ConceptMap getConceptMap()
	{
		return _cmap;
	}

	public void setCmapWnd(CMapWnd wnd)
	{
		_cmapWnd = wnd;
	}

	public CMapWnd getCmapWnd()
	{
		return _cmapWnd;
	}

	public SoupClientMod getModule()
	{
		return _mod;
	}

	/*********************************************
	 *             the map's claims              *
	 *********************************************/

	/** @return the map's claims (SoupPropositions), published or not */
	public synchronized Vector getUserSoupClaims()
	{
		// A copy, so callers can iterate while edits or the timer thread replace or change the
		// list.
		return new Vector(_userClaims);
	}

	public synchronized void addUserSoupClaim(SoupProposition p)
	{
		// Remembered in _handClaims so recomputeUserClaims keeps it even though no connection
		// derives it.
		if (p != null && !_handClaims.contains(p))
			_handClaims.add(p);
		if (p != null && !_userClaims.contains(p))
			_userClaims.add(p);
		fireUserClaimsChanged();
	}

	public synchronized void addUserSoupClaims(Vector props)
	{
		// Null entries and duplicates are skipped; a null Vector adds nothing but still tells the
		// displays.
		for (int i = 0; props != null && i < props.size(); i++)
		{
			Object p = props.elementAt(i);
			if (p != null && !_handClaims.contains(p))
				_handClaims.add(p);
			if (p != null && !_userClaims.contains(p))
				_userClaims.add(p);
		}
		fireUserClaimsChanged();
	}

	/** Derives the map's triplets again and keeps the claims added by hand that are still in it. */
	private synchronized void recomputeUserClaims()
	{
		Vector conns = new Vector();
		// Triplets come from every connection of the map; published claims are added next so a
		// claim stays listed after its connection is deleted.
		for (Enumeration e = _cmap.getConnectionRefs(); e.hasMoreElements();)
			conns.add(e.nextElement());
		Vector derived = _mod.derivePropositionTriplets(conns);
		Vector published = _soupClient.getPublishedUserClaims();
		for (int i = 0; i < published.size(); i++)
			if (!derived.contains(published.elementAt(i)))
				derived.add(published.elementAt(i));
		// A hand claim survives only while it is still in the current list, so once
		// deleteUserClaim removes hand claim A from _userClaims, A is not added back here although
		// _handClaims still holds it.
		for (int i = 0; i < _handClaims.size(); i++)
			if (_userClaims.contains(_handClaims.elementAt(i)) && !derived.contains(_handClaims.elementAt(i)))
				derived.add(_handClaims.elementAt(i));
		// The list is replaced rather than edited, so copies handed out earlier keep the old
		// claims.
		_userClaims = derived;
	}

	public void handleCmapConnectionAdded(Connection c)
	{
		recomputeUserClaims();
		fireUserClaimsChanged();
	}

	public void handleCmapConnectionDeleted(Connection c)
	{
		recomputeUserClaims();
		fireUserClaimsChanged();
	}

	/**
	 * Any node deletion can remove connections, so both kinds of node take the same path and the
	 * whole list is derived again.
	 */
	public void handleCmapNodeDeleted(Concept c)
	{
		handleCmapNodeDeleted((Node)c);
	}

	public void handleCmapNodeDeleted(LinkingPhrase lp)
	{
		handleCmapNodeDeleted((Node)lp);
	}

	private void handleCmapNodeDeleted(Node n)
	{
		recomputeUserClaims();
		fireUserClaimsChanged();
	}

	/** A node's text changed: the claims through it are derived again. */
	public void handleCmapNodeTextModification(Node n, String newText)
	{
		// The text is part of each derived triplet, so a renamed node yields new claims; the old
		// triplet stays only if it was published.
		recomputeUserClaims();
		fireUserClaimsChanged();
	}

	/** The soup part of the map changed: it will be written on the next save. */
	public void markCmapModified()
	{
		// Setting only the SoupClient's flag would leave the map itself looking unchanged.
		_soupClient.setModified();
		_cmap.setModified();
	}

	/*********************************************
	 *        publishing and the soup service    *
	 *********************************************/

	private SoupServiceRepEvt send(Vector mods) throws GenericXcp
	{
		SoupLocationInfo li = _soupClient.getSoupLocationInfo();
		// The request is addressed to the soup's server and resource id and carries the user and
		// this map's id.
		SoupServiceEvt evt = new SoupServiceEvt(new SoupServiceRepEvt(_mod), _mod, li.getServerId(), li.getSoupResId(),
			_soupClient.getSoupUser(), _soupClient.getCmapResId(), null);
		evt.addModifications(mods);
		return _mod.sendRequestToService(evt, this);
	}

	/**
	 * Publishes claims of the map to the soup.
	 * @return the messages of the claims the soup refused (empty when all were published)
	 */
	public Vector publishClaims(Vector props) throws GenericXcp
	{
		Vector mods = new Vector();
		// A null props throws here; an empty one still sends a request with no modifications.
		for (int i = 0; i < props.size(); i++)
		{
			// Each modification's sequence number is its index in props, which is how its
			// confirmation is found in the reply below.
			SoupModification m = new SoupModification(i);
			m.setPublishClaimModification((SoupProposition)props.elementAt(i));
			mods.add(m);
		}
		SoupServiceRepEvt rep = send(mods);
		Vector refused = new Vector();
		// The publisher recorded in the local SoupInfo; null when the map has no user.
		SoupUserPublicInfo me = _soupClient.getSoupUser() == null ? null : _soupClient.getSoupUser().getPublicInfo();
		for (int i = 0; i < mods.size(); i++)
		{
			SoupModification m = (SoupModification)mods.elementAt(i);
			SoupModificationConfirmation c = rep.getModificationConfirmation(m.getSequenceNumber());
			// A missing confirmation counts as success; only one holding an exception refuses the
			// claim. Example: props [A, B] with B refused publishes A and returns one message for
			// B.
			if (c != null && c._exception != null)
			{
				refused.add(m.getClaim() + ": " + c._exception.getMessage());
				continue;
			}
			_soupClient.addPublishedUserClaim(m.getClaim());
			// The local copy of the soup changes too, so displays show the claim before the next
			// history read.
			if (_soupClient.getSoupInfo() != null)
				_soupClient.getSoupInfo().publishClaim(m.getClaim(), me, _soupClient.getCmapResId());
		}
		// The map is marked modified and the displays told even when every claim was refused.
		markCmapModified();
		fireUserClaimsChanged();
		firePublishedClaimsChanged();
		return refused;
	}

	/** Takes a claim the map published back from the soup. */
	public void unpublishClaim(SoupProposition p) throws GenericXcp
	{
		SoupModification m = new SoupModification();
		m.setUnpublishClaimModification(p, _soupClient.getCmapResId());
		Vector mods = new Vector();
		mods.add(m);
		SoupModificationConfirmation c = send(mods).getDefaultModificationConfirmation();
		// Unlike publishing, a refusal throws the confirmation's exception and leaves the local
		// lists untouched.
		if (c != null && c._exception != null)
			throw c._exception;
		_soupClient.removePublishedUserClaim(p);
		if (_soupClient.getSoupInfo() != null)
			_soupClient.getSoupInfo().unpublishClaim(p, _soupClient.getCmapResId());
		markCmapModified();
		fireUserClaimsChanged();
		firePublishedClaimsChanged();
	}

	/** Removes a claim from the map's list (unpublishing it first when it is published). */
	public void deleteUserClaim(SoupProposition p) throws GenericXcp
	{
		// A refused unpublish throws here, before the claim is removed from the map's list.
		if (_soupClient.isPublished(p))
			unpublishClaim(p);
		synchronized (this)
		{
			// Only _userClaims loses the claim; the next recompute brings it back if a connection
			// still derives it.
			_userClaims.remove(p);
		}
		fireUserClaimsChanged();
	}

	/**
	 * Disconnects the map from the soup: no more history is read.
	 * @param byUser the user asked for it (the map is not reconnected when opened again)
	 */
	public void disconnectFromSoup(boolean byUser)
	{
		// Both timers stop before the flags change, so no further history reads are scheduled.
		stopGetSoupModificationHistoryTimer();
		stopCheckSoupStatusTimer();
		_soupClient.setConnectedToSoup(false);
		// A later setConnectedToSoup(true) clears this flag again.
		_soupClient.setUserDisconnectedFromSoup(byUser);
		markCmapModified();
		fireConnectionChanged(false);
	}

	/** Connects the map to the soup again and reads what changed meanwhile. */
	public void connectToSoup(int period)
	{
		_soupClient.setConnectedToSoup(true);
		markCmapModified();
		// The timer's first run is immediate, which reads the changes made while disconnected.
		startGetSoupModificationHistoryTimer(period);
		fireConnectionChanged(true);
	}

	/*********************************************
	 *                  timers                   *
	 *********************************************/

	public synchronized void startGetSoupModificationHistoryTimer(int period)
	{
		// The old timer is cancelled first so the handler holds at most one history timer.
		stopGetSoupModificationHistoryTimer();
		_period = period;
		_historyTimer = new Timer(true);
		// The task is built with the SoupInfo current now, which is why handleNewSoupInfo restarts
		// the timer. Periods under 1000 ms are raised: asking for 200 runs every 1000 ms, while
		// getHistoryPeriod still returns 200.
		_historyTimer.schedule(new GetSoupModificationHistoryTask(this, _mod, _soupClient.getSoupInfo(),
			_soupClient.getSoupUser(), _soupClient.getCmapResId(), _soupClient.getSoupLocationInfo()), 0L, Math.max(1000, period));
	}

	public synchronized void stopGetSoupModificationHistoryTimer()
	{
		if (_historyTimer != null)
		{
			_historyTimer.cancel();
			_historyTimer = null;
		}
	}

	/** Reading the history also checks that the soup is alive; there is no other status timer. */
	public synchronized void stopCheckSoupStatusTimer()
	{
		if (_statusTimer != null)
		{
			_statusTimer.cancel();
			_statusTimer = null;
		}
	}

	public int getHistoryPeriod()
	{
		return _period;
	}

	/*********************************************
	 *                 displays                  *
	 *********************************************/

	public void registerSoupClientDisplay(SoupClientDisplay d)
	{
		if (d != null && !_displays.contains(d))
			_displays.add(d);
	}

	public void unregisterSoupClientDisplay(SoupClientDisplay d)
	{
		_displays.remove(d);
	}

	private void fireUserClaimsChanged()
	{
		// The displays are copied first, so a display may unregister itself while being told.
		Vector ds = new Vector(_displays);
		for (int i = 0; i < ds.size(); i++)
			((SoupClientDisplay)ds.elementAt(i)).userSoupClaimsChanged();
	}

	private void firePublishedClaimsChanged()
	{
		Vector ds = new Vector(_displays);
		for (int i = 0; i < ds.size(); i++)
			((SoupClientDisplay)ds.elementAt(i)).publishedSoupClaimsChanged();
	}

	private void fireConnectionChanged(boolean connected)
	{
		Vector ds = new Vector(_displays);
		for (int i = 0; i < ds.size(); i++)
			((SoupClientDisplay)ds.elementAt(i)).connectionChanged(connected);
	}

	/*********************************************
	 *  GetSoupModificationHistoryTaskHandler    *
	 *********************************************/

	public SoupServiceRepEvt sendRequestToService(SoupServiceEvt evt) throws GenericXcp
	{
		// History requests from the task go through the module just as this handler's own requests
		// do.
		return _mod.sendRequestToService(evt, this);
	}

	public void handleUserAdded(String userid, boolean permanent)
	{
	}

	public void handleUserRemoved(String userid)
	{
		firePublishedClaimsChanged();
	}

	public void handleClaimPublished(SoupProposition prop, SoupUserPublicInfo publisherInfo, ObjectId cmapId)
	{
		firePublishedClaimsChanged();
	}

	public void handleClaimUnpublished(SoupProposition prop, ObjectId cmapId)
	{
		firePublishedClaimsChanged();
	}

	public void handleCmapsClaimsUnpublished(ObjectId cmapId)
	{
		// Only when the unpublished claims are this map's is its published list emptied; other
		// maps' claims only change the published view.
		if (cmapId != null && cmapId.equals(_soupClient.getCmapResId()))
		{
			// Clearing in place skips the SoupClient's own flag, so markCmapModified sets it next.
			_soupClient.getPublishedUserClaims().clear();
			markCmapModified();
			fireUserClaimsChanged();
		}
		firePublishedClaimsChanged();
	}

	public void handleClaimRemoved(SoupProposition prop)
	{
		firePublishedClaimsChanged();
	}

	public void handleUserClaimDeleted(SoupProposition publishedSoupProposition, ObjectId cmapResId)
	{
		// The claim remains in _userClaims, no longer marked published, until the next recompute.
		_soupClient.removePublishedUserClaim(publishedSoupProposition);
		markCmapModified();
		fireUserClaimsChanged();
	}

	public void handleAnonymousParticipationPermissionChanged(boolean allow)
	{
		markCmapModified();
	}

	public void handleUserUnpublishClaimsPermissionChanged(boolean allow)
	{
		markCmapModified();
	}

	public void handleSoupFilterTypeChanged(SoupFilter filter)
	{
		markCmapModified();
	}

	public int getSoupModificationHistoryIndex()
	{
		return _soupClient.getSoupModificationHistoryIndex();
	}

	public void incrementSoupModificationHistoryIndex(int indexAmount)
	{
		// Adds to the stored index, for example 40 plus 5 gives 45; each change marks the
		// SoupClient modified.
		_soupClient.setSoupModificationHistoryIndex(_soupClient.getSoupModificationHistoryIndex() + indexAmount);
	}

	public void setSoupModificationHistoryIndex(int newIndex)
	{
		_soupClient.setSoupModificationHistoryIndex(newIndex);
	}

	public void handleNewSoupInfo(SoupInfo newSoup)
	{
		_soupClient.setSoupInfo(newSoup);
		// Restarted only while running, so the task uses the new SoupInfo and a disconnected map
		// stays without a timer.
		if (_historyTimer != null)
			startGetSoupModificationHistoryTimer(_period);
		firePublishedClaimsChanged();
	}

	public void refreshDisplay()
	{
		firePublishedClaimsChanged();
	}

	private final SoupClientMod _mod;
	private final ConceptMap _cmap;
	private final SoupClient _soupClient;
	private CMapWnd _cmapWnd;
	/**
	 * Replaced as a whole by recomputeUserClaims and read or changed under this handler's lock.
	 */
	private Vector _userClaims = new Vector();
	/**
	 * Entries are never removed; only those still in _userClaims survive a recompute.
	 */
	private final Vector _handClaims = new Vector();
	private final Vector _displays = new Vector();
	private Timer _historyTimer;
	private Timer _statusTimer;
	/**
	 * History period in ms until a timer is started with another.
	 */
	private int _period = 60000;
}
