package nlk.linkvalidator;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import edu.uwf.utils.logger.LogAdmin;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.CMapComponentWndInterface;

/**
 * Snapshot of a resource link and the concept map that holds it. All ids and names are read once
 * in the constructor, so later edits to the link or map do not show here. Only the good server and
 * project ids change afterwards, through their setters.
 */
public class ResourceLinkBuilder {
	// FIELDS:
	/**
	 * Attributes from cmap. They correspond to cmap where the rlink is located.
	 */
	private ObjectId _cmapId;
	private ObjectId _rlinkId;
	private ObjectId _nodeId;
	private ObjectId _resourceGroupId;
	private String _resourceName;
	private String _cmapName;
	private MIMEType _cmapType;
	private String _rlinkRealResourceName;
	private String _conceptName;
	private MIMEType _rlinkMIMEType;
	private ObjectId _rrefServerId;
	private ObjectId _rrefProjectId;
	private ObjectId _rrefResourceId;
	private ObjectId _cmapProjectId;
	private ObjectId _cmapServerId;
	private ObjectId _goodServerId;
	private ObjectId _goodProjectId;
	private ObjectId _cmapResourceId;
	private ResourceLink _rLink;
	private Vector _cachedPathToResource;

	// constructor
	/**
	 * Builds the data from the resource link only.
	 * 
	 * @param rLink
	 */
	public ResourceLinkBuilder(ResourceLink rLink) {
		this(rLink, null);

	} // end constructor

	/**
	 * Builds the data from the resource link. The cmap is used for the cmap
	 * attributes when they can not be reached through the resource link.
	 * 
	 * @param rLink
	 * @param cmap
	 */
	public ResourceLinkBuilder(ResourceLink rLink, ConceptMap cmap) {
		ConceptMap _cmap = null;
		// A null anywhere on the group, node, map, info chain lands in the catch, where the cmap
		// argument, when given, supplies the map fields instead. Fields assigned before the null keep their
		// values. Node id and concept name stay null in that case.
		try {
			_rLink = rLink;
			ResourceInfo info = rLink
					.getResourceGroupRef().getNodeRef().getConceptMapRef()
					.getResourceInfoRef();
			_cmapServerId = info.getCachedServerId();
			_cmapProjectId = info.getCachedProjectId();

			_cmapId = info.getResourceId();
			_nodeId = rLink
					.getResourceGroupRef().getNodeRef().getId();
			_cmapName = info.getResourceName();
			_cmapType = info.getResourceMIMETypeRef();
			_conceptName = rLink
					.getResourceGroupRef().getNodeRef().getLabel();
			_cmapResourceId = info.getResourceId();
			// A null cached path also throws here, so it sends the constructor to the cmap
			// fallback too.
			setCachedPathToResource(rLink.getCachedPathToResource());

		} catch (NullPointerException ex) {
			ex.printStackTrace();
			if (cmap != null) {

			ResourceInfo info = cmap.getResourceInfoRef();
			LogAdmin
					.println(
							"The ResourceLinkBuilder could not get a Cmap from the rlink. "
									+ "Using '" + info.getResourceId()
									+ "' as Cmap Id", 1);
			_cmapId = info.getResourceId();

			_cmapServerId = info.getCachedServerId();
			_cmapProjectId = info.getCachedProjectId();

			_cmapName = info.getResourceName();
			_cmapType = info.getResourceMIMETypeRef();
			_cmapResourceId = info.getResourceId();
			}
		}

		// These reads sit outside the try, so in both branches the link must have a resource group
		// and a resource reference.
		_rlinkId = rLink.getId(); // map id of the resource link
		_resourceGroupId = rLink.getResourceGroupRef()
				.getIdNonTransient(); // resource group id
		_resourceName = rLink.getResourceName(); // label of the resource link
		_rlinkRealResourceName = rLink
				.getCachedResourceName(); // real resource name
		_rlinkMIMEType = rLink
				.getCachedResourceMIMEType(); // resource link mime type

		// A placeholder type lets callers get a MIME type when the link has none cached. If
		// building the placeholder fails, the field stays null.
		if (_rlinkMIMEType == null) {
			try {
				_rlinkMIMEType = new MIMEType("unknown/unknown");
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}

		_rrefServerId = rLink
				.getResourceReferenceRef().getServerId();
		_rrefProjectId = rLink
				.getResourceReferenceRef().getProjectId();
		_rrefResourceId = rLink
				.getResourceReferenceRef().getResourceId();
	} // end constructor

	// ACCESSORS
	/**
	 * Gets the resource link
	 * 
	 * @return
	 */
	public ResourceLink getResourceLink(ConceptMap cmap)
			throws ItemNotFoundXcp, InvalidParameterXcp {
		// The cmap is only checked for null. The link returned is always the one given at
		// construction.
		if (cmap == null)
			throw new InvalidParameterXcp("cmap can not be null");

		return _rLink;
	}

	public ResourceLink getResourceLink() {
		return this._rLink;
	}

	/**
	 * Gets the resource link, first looking up the cmap through the core.
	 * 
	 * @param core
	 * @return
	 */
	public ResourceLink getResourceLink(Core core, Module mod)
			throws ItemNotFoundXcp, NullPointerException {
		ConceptMap cmap = getConeptMap(core, mod);
		try {
			return getResourceLink(cmap);
		} catch (InvalidParameterXcp ex) {
			// A map that could not be found or loaded reaches here as null and is reported as
			// NullPointerException.
			throw new NullPointerException(
					"Could not get a concept map to look for the resource info");
		}
	}

	/**
	 * Open map windows are searched first, and only the map in focus in each window is compared by
	 * id. If none matches, the map is loaded from the resource manager as guest, blocking until
	 * the reply. Returns null when there is no reply or on any exception or error.
	 */
	public ConceptMap getConeptMap(Core core, Module mod) {
		Enumeration cmaps = null;
		try {
			cmaps = core.getAllWndInstances("CMapWnd");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		ConceptMap _cmap = null;
		while (cmaps.hasMoreElements()) {
			CMapComponentWndInterface sel = (CMapComponentWndInterface) cmaps.nextElement();
			ResourceInfo info = sel
					.getCMapComponentInFocus().getGraphicalConceptMapRef()
					.getConceptMapRef().getResourceInfoRef();
			if (info != null && _cmapId.equals(info.getResourceId())) {
				ConceptMap cmap = sel.getCMapComponentInFocus()
						.getGraphicalConceptMapRef().getConceptMapRef();
				return cmap;
			}
		} // end while

		// send the event to load the cmap
		GetResourceReaderEvt evt = new GetResourceReaderEvt(mod,
				_cmapServerId, _cmapProjectId, _cmapId, "guest", "guest", null);

		GetResourceReaderRepEvt reply = null;
		try {
			EventSynchronizer sync = new EventSynchronizer(core, mod);
			// send an event and wait for its reply
			sync.reset();

			sync.addEventToPost(evt);

			sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			sync.setNrExpectedReplies(1);
			// These timeout and go arguments are the same ones used by every synchronous request
			// in this package.
			sync.setTimeout(-1);

			sync.go(0L, 17);
			reply = (GetResourceReaderRepEvt) sync.getReplyEvent(); // await for
													// response
			if (reply == null)
				return null;
			// A resource that is not a ConceptMap throws ClassCastException here, which the catch
			// turns into null.
			return (ConceptMap) reply._resourceReader
					.readResource();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} catch (Error er) {
			er.printStackTrace();
			return null;
		}
	}

	/**
	 * Gets the resource's name
	 * 
	 * @return
	 */
	public String getResourceLinkLabel() {
		return _resourceName;
	}

	/**
	 * Gets the cmap's name
	 * 
	 * @return
	 */
	public String getCmapName() {
		return _cmapName;
	}

	/**
	 * Gets the cmap's id
	 * 
	 * @return
	 */
	public ObjectId getMapId() {
		return _cmapId;
	}

	/**
	 * Gets the cmap's MIME Type
	 * 
	 * @return
	 */
	public MIMEType getCmapMimeType() {
		return _cmapType;
	}

	/**
	 * Gets the resource name
	 * 
	 * @return
	 */
	public String getRlinkResourceName() {
		return _rlinkRealResourceName;
	}

	/**
	 * Gets the resource's MIME Type
	 * 
	 * @return
	 */
	public MIMEType getRlinkMIMEType() {
		return _rlinkMIMEType;
	}

	/**
	 * Gets the concept label name
	 * 
	 * @return
	 */
	public String getConceptLabel() {
		return _conceptName;
	}

	/**
	 * Gets the ResRef server Id
	 * 
	 * @return
	 */
	public ObjectId getResRefServerId() {
		return _rrefServerId;
	}

	/**
	 * Gets the ResRef project Id
	 * 
	 * @return
	 */
	public ObjectId getResRefProjectId() {
		return _rrefProjectId;
	}

	/**
	 * Gets the ResRef resource Id
	 * 
	 * @return
	 */
	public ObjectId getResRefResId() {
		return _rrefResourceId;
	}

	/**
	 * Gets the cmap project id
	 * 
	 * @return
	 */
	public ObjectId getCmapProjectId() {
		return _cmapProjectId;
	}

	// /////////////////////////////
	/**
	 * Gets the cmap server Id.
	 * 
	 * @return
	 */
	public ObjectId getCmapServerId() {
		return _cmapServerId;
	}

	public ObjectId getCmapResourceId() {
		return _cmapResourceId;
	}

	/**
	 * Never set by the constructor; null until setGoodServerId is called.
	 */
	public ObjectId getGoodServerId() {
		return _goodServerId;
	}

	public void setGoodServerId(ObjectId id) {
		this._goodServerId = id;
	}

	public ObjectId getGoodProjectId() {
		return _goodProjectId;
	}

	/**
	 * 
	 * @param id
	 *            ObjectId
	 */
	public void setGoodProjectId(ObjectId id) {
		this._goodProjectId = id;
	}

	/**
	 * The elements go into a new Vector, so later changes to the passed vector do not reach this
	 * builder.
	 */
	public void setCachedPathToResource(Vector vPathToResource) {
		Enumeration enumPath = vPathToResource.elements();
		_cachedPathToResource = new Vector();
		while (enumPath.hasMoreElements()) {
			_cachedPathToResource.add(enumPath.nextElement());
		}
	}

	/**
	 * Gets the cachedPathToResource vector stored inside the resource link.
	 * 
	 * @return
	 */
	public Vector getCachedPathToResource() {
		// The internal vector itself is returned, so callers that change it change this builder.
		return this._cachedPathToResource;
	}
} // end class ResourceLinkBuilder
