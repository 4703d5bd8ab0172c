/*
 * Polls the soup service for the modifications made since the handler's history index and replays
 * them. run builds a history request and sends it through the handler, waiting for the reply; when
 * a usable confirmation comes back, it schedules apply on the Swing event thread. apply does one
 * of two things: it takes a whole new soup state and index from the reply, or it walks the history
 * in order, updating the local SoupInfo and calling the matching handler callback for each entry.
 * After walking the history it advances the handler's index by the number of entries applied and
 * refreshes the display.
 */
package nlk.soup.utils;

import core.base.Module;
import java.util.TimerTask;
import java.util.Vector;
import javax.swing.SwingUtilities;
import nlk.base.ObjectId;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupUser;

/**
 * Run by a timer: asks the soup service for the modifications made to the soup since the
 * handler's history index and hands each to the handler (on the event thread).
 */
public class GetSoupModificationHistoryTask extends TimerTask
{
	public GetSoupModificationHistoryTask(GetSoupModificationHistoryTaskHandler handler, Module mod,
	                                      SoupInfo soupInfo, SoupUser user, ObjectId cmapResId,
	                                      SoupLocationInfo locInfo)
	{
		_handler = handler;
		_mod = mod;
		_soupInfo = soupInfo;
		_user = user;
		_cmapResId = cmapResId;
		_locInfo = locInfo;
	}

	public void run()
	{
		// Without a location or a soup resource id there is nowhere to send the request, so this
		// run does nothing.
		if (_locInfo == null || _locInfo.getSoupResId() == null)
			return;
		SoupModification sm = new SoupModification();
		// The request carries the handler's current history index as the point from which to read
		// modifications.
		sm.setGetSoupModificationHistoryModification(_handler.getSoupModificationHistoryIndex());
		final SoupModificationConfirmation smc;
		try
		{
			// The handler returns the reply event, so this timer thread waits for it. A null reply
			// or any thrown exception ends the run with the index unchanged.
			SoupServiceRepEvt rep = _handler.sendRequestToService(new SoupServiceEvt(new SoupServiceRepEvt(_mod), _mod,
				_locInfo.getServerId(), _locInfo.getSoupResId(), _user, _cmapResId, sm, null));
			smc = rep == null ? null : rep.getDefaultModificationConfirmation();
		}
		catch (Exception e)
		{
			System.out.println("GetSoupModificationHistoryTask: " + e);
			return;
		}
		// A confirmation that carries an exception is dropped like a failure, and nothing is
		// changed.
		if (smc == null || smc._exception != null)
			return;
		// The handler callbacks and refreshDisplay run on the Swing event thread. smc is final so
		// the inner class can capture it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				apply(smc);
			}
		});
	}

	/** Hands the history in the confirmation to the handler. */
	protected void apply(SoupModificationConfirmation smc)
	{
		// Client info in the reply replaces incremental replay. The handler gets the whole
		// SoupInfo, and the index is set, not incremented, to the value the service gives.
		if (smc.getSoupClientInfo() != null)
		{
			_handler.handleNewSoupInfo(smc.getSoupClientInfo().getSoupInfo());
			_handler.setSoupModificationHistoryIndex(smc.getSoupClientInfo().getSoupModificationHistoryIndex());
			_handler.refreshDisplay();
			return;
		}
		Vector history = smc.getHistory();
		// An empty or missing history leaves the index and the display untouched.
		if (history == null || history.isEmpty())
			return;
		for (int i = 0; i < history.size(); i++)
			apply((SoupModification)history.elementAt(i));
		// The index advances by the number of entries applied. With index 5 and three entries it
		// becomes 8.
		_handler.incrementSoupModificationHistoryIndex(history.size());
		_handler.refreshDisplay();
	}

	/**
	 * Dispatches one entry by its service function name. For most kinds the local SoupInfo, when
	 * present, is updated before the handler is told. An entry whose function matches none of the
	 * names is ignored.
	 */
	private void apply(SoupModification m)
	{
		String f = m.getServiceFunction();
		if (SoupModification.ADD_USER.equals(f))
			_handler.handleUserAdded(m.getUserid(), m.getFlag());
		else if (SoupModification.REMOVE_USER.equals(f))
			_handler.handleUserRemoved(m.getUserid());
		else if (SoupModification.PUBLISH_CLAIM.equals(f))
		{
			if (_soupInfo != null)
				_soupInfo.publishClaim(m.getClaim(), m.getPublisher(), m.getCmapResId());
			_handler.handleClaimPublished(m.getClaim(), m.getPublisher(), m.getCmapResId());
		}
		else if (SoupModification.UNPUBLISH_CLAIM.equals(f))
		{
			if (_soupInfo != null)
				_soupInfo.unpublishClaim(m.getClaim(), m.getCmapResId());
			_handler.handleClaimUnpublished(m.getClaim(), m.getCmapResId());
		}
		else if (SoupModification.UNPUBLISH_CMAPS_CLAIMS.equals(f) || SoupModification.WITHDRAW_CMAP.equals(f))
			_handler.handleCmapsClaimsUnpublished(m.getCmapResId());
		else if (SoupModification.REMOVE_CLAIM.equals(f))
		{
			// The publisher lookup runs before removeClaim is applied to the SoupInfo, so it sees
			// the claim as it was before removal.
			PublishedSoupClaim psc = _soupInfo == null ? null : _soupInfo.getPublishedSoupClaim(m.getClaim());
			boolean ours = psc != null && _cmapResId != null && psc.getPublishedSoupClaimPublisherInfo(_cmapResId) != null;
			if (_soupInfo != null)
				_soupInfo.removeClaim(m.getClaim());
			_handler.handleClaimRemoved(m.getClaim());
			// Only a claim that this task's map published also triggers handleUserClaimDeleted,
			// passing that map's id.
			if (ours)
				_handler.handleUserClaimDeleted(m.getClaim(), _cmapResId);
		}
		else if (SoupModification.ADD_DISCUSSION_THREAD.equals(f))
		{
			if (_soupInfo != null)
				_soupInfo.addDiscussionThread(m.getDTInfo(), m.getClaim());
		}
		else if (SoupModification.REMOVE_DISCUSSION_THREAD.equals(f))
		{
			if (_soupInfo != null)
				_soupInfo.removeDiscussionThread(m.getClaim());
		}
		else if (SoupModification.CHANGE_ANONYMOUS_PARTICIPATION_PERMISSION.equals(f))
		{
			if (_soupInfo != null)
				_soupInfo.setAllowAnonymousUserParticipation(m.getFlag());
			_handler.handleAnonymousParticipationPermissionChanged(m.getFlag());
		}
		else if (SoupModification.CHANGE_USERS_UNPUBLISH_CLAIMS_PERMISSION.equals(f))
		{
			if (_soupInfo != null)
				_soupInfo.setAllowUsersToUnpublishClaims(m.getFlag());
			_handler.handleUserUnpublishClaimsPermissionChanged(m.getFlag());
		}
		else if (SoupModification.CHANGE_SOUP_FILTER_TYPE.equals(f))
		{
			if (_soupInfo != null)
				_soupInfo.setSoupFilter(m.getFilter());
			_handler.handleSoupFilterTypeChanged(m.getFilter());
		}
	}

	private final GetSoupModificationHistoryTaskHandler _handler;
	private final Module _mod;
	/**
	 * May be null; then the replay only notifies the handler and updates no local state.
	 */
	private final SoupInfo _soupInfo;
	private final SoupUser _user;
	private final ObjectId _cmapResId;
	private final SoupLocationInfo _locInfo;
}
