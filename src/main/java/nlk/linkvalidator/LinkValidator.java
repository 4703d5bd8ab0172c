package nlk.linkvalidator;

import core.base.Core;

import edu.uwf.utils.logger.LogAdmin;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.resio.ResourceIdNotFoundXcp;
import nlk.exception.resio.ServerNotFoundXcp;

/**
 * Worker thread that checks the resource links the LinksFinder puts in the
 * shared LinksWorkShop: every link must still reach its resource, and a link
 * to a stored web address then goes on to the UrlValidators. A link that does not is
 * given to the fixer with the problem found; a link that reaches a resource
 * whose name changed is given to it (problem -1) so that its map is saved
 * with the new name.
 */
public class LinkValidator extends Thread {

	/** The link reaches its resource, but the name kept in the link is out of date. */
	public static final int PROBLEM_NAME_CHANGED = -1;
	/** The resource the link points to is not there any more. */
	public static final int PROBLEM_RESOURCE_NOT_FOUND = 1;
	/** The place (server) of the resource cannot be reached. */
	public static final int PROBLEM_SERVER_NOT_FOUND = 2;
	/** The resource cannot be read (e.g. no permission). */
	public static final int PROBLEM_NOT_READABLE = 3;
	/** The web page of the link cannot be reached (set by UrlValidator). */
	public static final int PROBLEM_WEB_PAGE = 1000;

	public LinkValidator(LinksWorkShop linksWorkShop, LinkValidatorMod mod, Core core) {
		super();
		_linksWorkShop = linksWorkShop;
		_mod = mod;
		_core = core;
		setName("LinksValidator");
	}

	/**
	 * The data the fixer and the validator window read about a bad link:
	 * [0] the problem (Integer), [1] the text of the problem (for a web page)
	 * or the MIME type of the link's resource, [2] the link.
	 */
	public static Object[] getVectorData(int problem, String text, ResourceLinkBuilder rlBuilder) {
		Object[] data = new Object[3];
		data[0] = Integer.valueOf(problem);
		data[1] = text;
		data[2] = rlBuilder;
		return data;
	}

	public void run() {
		try {
			// The loop ends on cancel, or when getResourceToValidate gives null because the finder
			// is done and nothing is left.
			while (!_linksWorkShop.isCaneled()) {
				ResourceLinkBuilder rlb = _linksWorkShop.getResourceToValidate();
				if (rlb == null)
					break; // the finder is done and nothing is left
				try {
					validate(rlb);
				} catch (Exception ex) {
					// a failure on one link: go on with the next
					ex.printStackTrace();
				}
			}
		} finally {
			// In finally, so the end of the URLs to check is set even when the loop stops on
			// cancel or on an error thrown out of it.
			_linksWorkShop.setEndPuttingUrlsToValidate();
		}
	}

	protected void validate(ResourceLinkBuilder rlb) {
		_linksWorkShop.setActualRLink(rlb.getResourceLinkLabel());
		LogAdmin.println("Validating link: " + rlb.getResourceLinkLabel() + " on Map: " + rlb.getCmapName(), 1);
		MIMEType mt = rlb.getRlinkMIMEType();
		// With no MIME type the data carries a null type; the helper then shows the unknown icon.
		String type = (mt == null) ? null : mt.toString();
		GetResourceReaderRepEvt rep = _mod.getResourceReaderRep(rlb);
		// A null reply is taken as the place of the resource not reached.
		if (rep == null) {
			_linksWorkShop.putResourceToFix(getVectorData(PROBLEM_SERVER_NOT_FOUND, type, rlb));
			return;
		}
		// An exception of any other kind, or a reply with no reader, counts as not readable.
		if (rep._exception != null || rep._resourceReader == null) {
			int problem = PROBLEM_NOT_READABLE;
			if (rep._exception instanceof ResourceIdNotFoundXcp)
				problem = PROBLEM_RESOURCE_NOT_FOUND;
			else if (rep._exception instanceof ServerNotFoundXcp)
				problem = PROBLEM_SERVER_NOT_FOUND;
			_linksWorkShop.putResourceToFix(getVectorData(problem, type, rlb));
			return;
		}
		// a stored web address that is there: its page is checked by the UrlValidators
		if (mt != null && mt.getMinorType() != null && mt.getMinorType().equalsIgnoreCase("x-url")) {
			_linksWorkShop.putURLtoCheck(rlb);
			return;
		}
		// (only the description of the resource is read: the reader is not opened)
		ResourceInfo ri = rep._resourceReader.getResourceInfo();
		if (ri == null)
			return;
		// The good ids are set before the name is compared, so a link given to the fixer for a
		// changed name carries them.
		rlb.setGoodServerId(ri.getCachedServerId());
		rlb.setGoodProjectId(ri.getCachedProjectId());
		// A resource with no name is not taken as a change of name.
		if (ri.getResourceName() != null && !ri.getResourceName().equals(rlb.getRlinkResourceName()))
			_linksWorkShop.putResourceToFix(getVectorData(PROBLEM_NAME_CHANGED, type, rlb));
	}

	protected LinksWorkShop _linksWorkShop;
	protected LinkValidatorMod _mod;
	protected Core _core;
}
