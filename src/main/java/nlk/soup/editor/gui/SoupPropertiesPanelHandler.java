package nlk.soup.editor.gui;

import edu.uwf.exception.GenericXcp;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupLocationInfo;

/**
 * Does what a SoupPropertiesPanel asks: create or save the soup, create and open the discussion
 * threads of its claims, and send requests to the soup service (the soup editor module).
 */
public interface SoupPropertiesPanelHandler
{
	/** The OK of a panel that creates a soup. */
	public void handleCreateSoup(SoupPropertiesPanel panel);

	/** The OK of a panel that edits a soup: sends its modifications. */
	public void handleEditSoup(SoupPropertiesPanel panel);

	/** Creates and opens a discussion thread about a claim; @return where it is */
	public SoupDTInfo handleAddDiscussionThread(String topic, SoupLocationInfo locInfo) throws GenericXcp;

	/**
	 * Declares no GenericXcp, unlike the other calls that reach the service, so failures are not
	 * passed back to the panel through it.
	 */
	public void handleOpenDiscussionThread(SoupDTInfo dtInfo);

	/** Sends a request to the soup service and waits for the reply. */
	public SoupServiceRepEvt sendRequestToService(ServiceRequestEvt evt) throws GenericXcp;
}
