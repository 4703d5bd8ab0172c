package nlk.soup.utils;

import edu.uwf.exception.GenericXcp;
import nlk.base.ObjectId;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUserPublicInfo;

/**
 * Gets the changes other participants made to a soup, as GetSoupModificationHistoryTask reads
 * them from the soup service.
 */
public interface GetSoupModificationHistoryTaskHandler
{
	/**
	 * Called on the timer's thread. A GenericXcp ends that run without changing the index.
	 */
	public SoupServiceRepEvt sendRequestToService(SoupServiceEvt evt) throws GenericXcp;

	public void handleUserAdded(String userid, boolean permanent);

	public void handleUserRemoved(String userid);

	public void handleClaimPublished(SoupProposition prop, SoupUserPublicInfo publisherInfo, ObjectId cmapId);

	public void handleClaimUnpublished(SoupProposition prop, ObjectId cmapId);

	public void handleCmapsClaimsUnpublished(ObjectId cmapId);

	public void handleClaimRemoved(SoupProposition prop);

	/** A claim that the handler's own map published was removed from the soup. */
	public void handleUserClaimDeleted(SoupProposition publishedSoupProposition, ObjectId cmapResId);

	public void handleAnonymousParticipationPermissionChanged(boolean allow);

	public void handleUserUnpublishClaimsPermissionChanged(boolean allow);

	public void handleSoupFilterTypeChanged(SoupFilter filter);

	/**
	 * Where the next request starts in the soup's history.
	 */
	public int getSoupModificationHistoryIndex();

	/**
	 * Called on the event thread once per applied batch, with the number of entries in it.
	 */
	public void incrementSoupModificationHistoryIndex(int indexAmount);

	public void setSoupModificationHistoryIndex(int newIndex);

	/** The service sent the soup's whole state (the history was too far behind). */
	public void handleNewSoupInfo(SoupInfo newSoup);

	/**
	 * Called once after each batch or new soup state, after all the handle calls for it.
	 */
	public void refreshDisplay();
}
