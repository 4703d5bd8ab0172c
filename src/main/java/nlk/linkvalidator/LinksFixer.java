/*
 * Runs as a background thread that repairs broken resource links in concept maps, taking work
 * items from a shared LinksWorkShop until the workshop reports there are none left. For each item,
 * run rebuilds the ResourceLink. It then refreshes only the cached name (code -1), searches the
 * map owner's own project tree via fixLinkToMyMaps, or searches the map's knowledge model or
 * project and then the link's stored location via fixLink. Each server query posts one request
 * event through an EventSynchronizer and blocks for its single reply with guest credentials. A
 * successful repair rewrites the link's reference, cached name, path and MIME type and hands the
 * link and its map back to the workshop for saving; otherwise the item goes to the unfixed list.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.util.EventSynchronizer;

import edu.uwf.net.proxy.URLProxyConn;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.ResourceSearchResult;
import nlk.util.FolderFetcher;

import org.apache.lucene.document.Document;

public class LinksFixer extends Thread{

	/**
	 * Set by resourceInFolder when a name matches and reset to false at the start of each
	 * fixLinkToMyMapsName call; instance state, so only one search may run at a time.
	 */
	private boolean _resourceFound;
	protected LinksWorkShop _linksWorkShop;
	/**
	 * Loop flag for run, re-read from the workshop after every item, including the code -1 path
	 * that skips the end of the loop body.
	 */
	private boolean _end; 
	protected Core _core;
	protected LinkValidatorMod _mod;
	/**
	 * Last matching entry stored by resourceInFolder; read only while _resourceFound is true.
	 */
	private ResourceInfo _resourceFixed;

	/**
	 * Only names the thread; the caller must call start() for run to execute.
	 */
	public LinksFixer(LinksWorkShop linksWorkShop, LinkValidatorMod mod, Core core){
		_linksWorkShop = linksWorkShop;
		_end = false;
		_mod = mod;
		_core= core;
		setName("LinksFixer");
	}
	
	public void run(){
		Object[] data;
		while(!_end)
		{
			// A null result means nothing is queued yet, so the loop just re-checks the end flag;
			// otherwise data[0] holds an Integer status code and data[2] the ResourceLinkBuilder.
			data = _linksWorkShop.getResourceToFix();
			if(data != null){
				try{
					ResourceLink linkToFix;
					ConceptMap referencedConceptMap;
					ResourceLinkBuilder linkToFixBuilder = (ResourceLinkBuilder)data[2];
					ConceptMap conceptMap = null;
					// Reuses a map already loaded for this map id so that links in the same map
					// update one shared instance; when none is cached, building the link loads its
					// map and the map is taken from the link.
					referencedConceptMap = _linksWorkShop.getReferencedConceptMap(linkToFixBuilder.getMapId());
					if(referencedConceptMap == null){
						linkToFix = linkToFixBuilder.getResourceLink(_core,_mod);
						referencedConceptMap = linkToFix.getResourceGroupRef().getNodeRef().getConceptMapRef(); 
					}else{
						linkToFix = linkToFixBuilder.getResourceLink(referencedConceptMap);
					}
					if(linkToFix!=null) {
						_linksWorkShop.setActualFixingLink(linkToFix.getResourceName());
						// A code of -1 marks a link that still resolves; only its cached name is
						// refreshed from the good server and project ids before the map is queued
						// for saving.
						if(((Integer)data[0]).intValue() == -1){
							//This link is ok, but the map must be saved to update the cached data
							ResourceReference resRef = linkToFix.getResourceReferenceRef();
							linkToFix.setCachedResourceName(getResourceName(linkToFixBuilder.getGoodServerId(), 
									linkToFixBuilder.getGoodProjectId(), 
									resRef.getResourceId()));
							_linksWorkShop.putMapsToSave(linkToFix);
							_linksWorkShop.putReferencedConceptMap(referencedConceptMap);
							// The end flag must be read here because continue skips the read at
							// the bottom of the loop.
							_end = _linksWorkShop.endGettingResourcesToFix();
							continue;
						}
						// Searches the user's own resource space only when the map is not local
						// while the resource is local and present on the server; every other case
						// uses the general search.
						if (!_mod.isLocalMap(linkToFixBuilder) && _mod.isLocalResource(linkToFixBuilder)
								&& _mod.isResourceInServer(linkToFixBuilder)) //try the own user's resource space
						{
							if (!fixLinkToMyMaps(linkToFix)) //link still not fixed
							{
								_linksWorkShop.putUnfixedLink(data);
							}
							else{
								_linksWorkShop.putMapsToSave(linkToFix);
								_linksWorkShop.putReferencedConceptMap(referencedConceptMap);
							}
						}
						else if (!fixLink(linkToFix)){
							_linksWorkShop.putUnfixedLink(data);
						}
						else{
							_linksWorkShop.putMapsToSave(linkToFix);
							_linksWorkShop.putReferencedConceptMap(referencedConceptMap);

						}
					}
				
				}catch(Exception e){
					// A failure on one item is printed and the loop moves on to the next item
					// instead of ending the thread.
					e.printStackTrace();
				}
			}
			_end = _linksWorkShop.endGettingResourcesToFix();
		}
		// Runs once, after the workshop reports no more resources, to tell the consumer that no
		// further maps will be queued.
		_linksWorkShop.setEndPuttingMaps();
	}
	
	/**
	 * Function that returns the name of a Resource given its resource information
	 * @param serverId id of the server where the resource is
	 * @param projectId id of the project where the resource is
	 * @param resourceId id of the resource
	 * @return the name of the resource
	 */
	public String getResourceName(ObjectId serverId, ObjectId projectId,ObjectId resourceId){
		// Returns null when the reply carries no ResourceInfo or any step throws; a reply
		// exception is printed but does not stop the ResourceInfo from being used.
		ResourceInfo resourceInfo = null;
		String resourceName = null;
		try{
			GetResourceInfoEvt getResourceInfoEvt = 
				new GetResourceInfoEvt (_mod, 
						serverId, 
						projectId, 
						resourceId, 
						"guest",
						"guest",
						null );
			EventSynchronizer es = new EventSynchronizer( _core, _mod);
			es.addEventToPost(getResourceInfoEvt);
			es.addExpectedReplyEvent( new GetResourceInfoRepEvt());
			es.setNrExpectedReplies( 1);
			es.setTimeout( -1);
			es.go( 0l, 17);
			GetResourceInfoRepEvt getResourceInfoEvtRep = (GetResourceInfoRepEvt) es.getReplyEvent();
			resourceInfo = getResourceInfoEvtRep._resourceInfo;
			if (getResourceInfoEvtRep._exception != null){
				getResourceInfoEvtRep._exception.printStackTrace();
			}
			if (resourceInfo != null )
				resourceName = resourceInfo.getResourceName();
			return resourceName; 
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * fixes the link 
	 * @param link
	 * @return true if it is fixed
	 */
	public boolean fixLink(ResourceLink link){
		ConceptMap conceptMap = null;
		ResourceInfo knolegeModel = null, conceptMapRef;
		Object[] match;
		ObjectId resourceId;
		try{
			// A link not attached to a node, group or concept map throws NullPointerException
			// somewhere in this chain, which is treated as not fixable.
			conceptMapRef = link.getResourceGroupRef().getNodeRef().getConceptMapRef().getResourceInfoRef();
		}catch(NullPointerException npe){
			return false;
		}
		// When a knowledge model lies on the path to the map, the search starts at that model's
		// resource id; otherwise it starts at the map's cached project.
		if ((knolegeModel = findKnolegeModel(conceptMapRef)) != null) {
			conceptMapRef = knolegeModel;
			resourceId = knolegeModel.getResourceId();
		}else
			resourceId = conceptMapRef.getCachedProjectId();
		// The first search descends into sub-projects; only if it finds nothing does a flat search
		// of the folder the link originally pointed to run.
		match = findMatchingResources(link, conceptMapRef.getCachedServerId(), resourceId, true, null);
		if (match == null)
		{
			ResourceReference resRef = link.getResourceReferenceRef();
			match = findMatchingResources(link, resRef.getServerId(), resRef.getProjectId(), false, null);
		}
		// A "bad" result means the name matched more than once, which counts as no fix, so control
		// falls to the reader lookup.
		if (match != null && match[3].toString().equals("good"))
		{
			ResourceInfo newResRef = (ResourceInfo)match[2];
			// Web resources ("x-url" or "html" minor type) are used only if checkURL finds their
			// target reachable.
			if ((newResRef.getResourceMIMETypeRef().getMinorType().equalsIgnoreCase("x-url"))||
					(newResRef.getResourceMIMETypeRef().getMinorType().equalsIgnoreCase("html"))){
				if(!checkURL(newResRef))
					return false;
			}
			fixLink(link, newResRef);
			return true;
		}else{
			ResourceLinkBuilder linkBuilder = new ResourceLinkBuilder(link);
			// Last resort: the module's resource reader reply for the old link; a reply with a
			// reader updates the link from the reader's ResourceInfo.
			GetResourceReaderRepEvt getResourceReaderEvtRep = _mod.getResourceReaderRep(linkBuilder);
			if(getResourceReaderEvtRep != null && getResourceReaderEvtRep._resourceReader != null){
				fixLink(link, getResourceReaderEvtRep);
				return true;
			}
			
		}
		
		return false;
	}
	
	/**
	 * This function return true if the link could be fixed in the own user's resource space
	 * @param link link to fix in the own user's resource space
	 * @return true if it could be fixed
	 */
	public boolean fixLinkToMyMaps(ResourceLink link){
		ConceptMap conceptMap = null;
		ResourceInfo knolegeModel = null, conceptMapRef;
		Object[] match;
		ObjectId resourceId;
		try{
			conceptMapRef = link.getResourceGroupRef().getNodeRef().getConceptMapRef().getResourceInfoRef();
		}catch(NullPointerException npe){
			return false;
		}
		// Same start-folder choice as fixLink, although the search below starts from the map's own
		// project.
		if ((knolegeModel = findKnolegeModel(conceptMapRef)) != null) {
			conceptMapRef = knolegeModel;
			resourceId = knolegeModel.getResourceId();
		}else
			resourceId = conceptMapRef.getCachedProjectId();
		ResourceReference resRef = link.getResourceReferenceRef();
		// The null argument makes fixLinkToMyMapsName return null when no name matches.
		match = fixLinkToMyMapsName(link, null);
		if (match != null && match[3].toString().equals("good"))
		{
			ResourceInfo newResRef = (ResourceInfo)match[2];
			if ((newResRef.getResourceMIMETypeRef().getMinorType().equalsIgnoreCase("x-url"))||
					(newResRef.getResourceMIMETypeRef().getMinorType().equalsIgnoreCase("html"))){
				if(!checkURL(newResRef))
					return false;
			}
			fixLink(link, newResRef);
			return true;
		}else{
			return false;
		}
	}
	
	
	private ResourceInfo findKnolegeModel(ResourceInfo resourceInfo)
	{
		ResourceInfo info;
		Vector externalPlcPath;
		
		// The three cached ids of the map become the control server, server object and resource
		// object arguments of findRlinkPath.
		externalPlcPath = findRlinkPath(resourceInfo.getCachedServerId(), resourceInfo.getCachedProjectId(), resourceInfo.getResourceId());
		for (int i = 0; i< externalPlcPath.size(); i++)
		{
			if (!(externalPlcPath.elementAt(i) instanceof ResourceInfo))
				continue;
			info = (ResourceInfo)externalPlcPath.elementAt(i);
			// Returns the first ResourceInfo on the path whose minor type is exactly
			// "x-nlk-knowledgemodel"; PlaceInfo entries are skipped.
			if (info.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel"))
			{
				System.out.println("Knolege model found");
				return info;
			}
		}
		return null;
	}
	
	
	/**
	 * Return a Vector with the path from the resource up to the root. The elements of this
	 * vector could be ResourceInfo or PlaceInfo Objects.
	 */
	public Vector findRlinkPath( ObjectId controlServerId,
		     ObjectId serverObjectId,
		     ObjectId resourceObjectId)
	{		
		try{
			GetResourceInfoPathToResourceEvt evt = new  GetResourceInfoPathToResourceEvt ( _mod,
					controlServerId,
					serverObjectId,
					resourceObjectId,
					"guest",
					"guest");
			EventSynchronizer es = new EventSynchronizer(_core,_mod);
			es.addEventToPost(evt);
			es.addExpectedReplyEvent(new GetResourceInfoPathToResourceRepEvt());
			es.setNrExpectedReplies(1);
			es.setTimeout( -1);
			es.go( 0l, 17);
			GetResourceInfoPathToResourceRepEvt	replyEvent = (GetResourceInfoPathToResourceRepEvt)es.getReplyEvent();
			Vector path = new Vector();
			if(replyEvent._folderPath != null){
				// Walks the reply backwards from its second-to-last element, so the last reply
				// element is never copied; for a reply [a, b, c, d] the visit order is c, b, a.
				for(int i  = replyEvent._folderPath.size() - 2; i>=0; i--){
					if(replyEvent._folderPath.elementAt(i)  instanceof ResourceInfo)
						path.add((ResourceInfo)replyEvent._folderPath.elementAt(i));
					else if(replyEvent._folderPath.elementAt(i)  != null)
						path.add((PlaceInfo)replyEvent._folderPath.elementAt(i));
					path.add(replyEvent._folderPath.elementAt(i));
				}
			}
			return path;
		}catch(Exception e){
			e.printStackTrace();
		}
		// Null only when the request or reply handling throws; a reply without a folder path
		// yields an empty vector.
		return null;
    }
	
	
	/**
	 * Accepts four source kinds: an index search result, a Lucene Document, a reader reply, or
	 * anything else cast to ResourceInfo, which throws ClassCastException for other types.
	 */
	public void fixLink(ResourceLink linkToUpgrade, Object object){
		ResourceInfo conceptMapRef;
		ResourceReference resRef;
		ObjectId serverId,projectId,resourceId;
		String resourceName;
		MIMEType _mimeType = null;
		conceptMapRef = linkToUpgrade.getResourceGroupRef().getNodeRef().getConceptMapRef().getResourceInfoRef();
		if(object instanceof ResourceSearchResult){
			System.out.println("==== Fixing with ResourceSearchResult");
			ResourceSearchResult res = (ResourceSearchResult)object;
			// The search result's server id has each '-' replaced by ':' before it is parsed as an
			// ObjectId.
			serverId = new ObjectId(res.getSid().replace('-',':'));
			projectId = new ObjectId(res.getPid());
			resourceId = new ObjectId(res.getRid());
			resourceName = res.getName();
			_mimeType = res.getMIMEType();
		}else if(object instanceof Document){
			System.out.println("==== Fixing with Document");
			Document res = (Document)object;
			// The Document's "sid" field has each 'a' replaced by ':' before parsing.
			serverId = new ObjectId(res.get("sid").replace('a',':'));
			projectId = new ObjectId(res.get("pid"));
			resourceId = new ObjectId(res.get("rid"));
			resourceName = res.get("title");
			try {
				// An unparsable "mimeType" field leaves the MIME type null, and that null is still
				// stored on the link.
				_mimeType = new MIMEType(res.get("mimeType"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else if(object instanceof GetResourceReaderRepEvt){
			ResourceInfo res = ((GetResourceReaderRepEvt)object)._resourceReader.getResourceInfo();
			serverId = res.getCachedServerId();
			projectId = res.getCachedProjectId();
			resourceId = res.getResourceId();
			resourceName = res.getResourceName();
			_mimeType = res.getResourceMIMETypeRef();
		}else{
			ResourceInfo res = (ResourceInfo)object;
			serverId = res.getCachedServerId();
			projectId = res.getCachedProjectId();
			resourceId = res.getResourceId();
			resourceName = res.getResourceName();
			_mimeType = res.getResourceMIMETypeRef();			
		}
		resRef = new ResourceReference(serverId,projectId,resourceId);
		linkToUpgrade.setResourceReferenceRef(resRef);
        linkToUpgrade.setCachedResourceName(resourceName);
        // The server id is passed as newPath's control server id and the project id as its server
        // id.
        Vector path = newPath(serverId, projectId, resourceId);
		linkToUpgrade.setCachedPathToResource(path);
		linkToUpgrade.setCachedResourceMIMEType(_mimeType);
	}
	
	
	/**
	 * The result array holds the map's ResourceInfo at 0, the old link at 1, the found
	 * ResourceInfo at 2 and "good" or "bad" at 3; slot 4 is left empty. A passed-in match
	 * accumulates results across recursive calls.
	 */
	public Object[] findMatchingResources(ResourceLink link, ObjectId serverObjectId, ObjectId resourceObjectId, boolean recursive, Object[] match)
	{
		String resName = null;
		MIMEType resourceMT;
		
		try{
			FolderFetcher folderFetcher = new FolderFetcher(_core, _mod);
			resName = link.getCachedResourceName();
			resourceMT = link.getCachedResourceMIMEType();
			// Falls back to the link's own resource name when no cached name was stored.
			if (resName == null) // bad file
			{
				resName = link.getResourceName();
			}
			// An existing match whose project or server equals the folder being searched is
			// returned at once without scanning that folder.
			if (match != null)
				if ((((ResourceInfo)match[2]).getCachedProjectId().equals(resourceObjectId))||
					(((ResourceInfo)match[2]).getCachedServerId().equals(serverObjectId)))
					return match;
			
				Vector res = folderFetcher.getFolderTOC(serverObjectId, resourceObjectId,"guest", "guest", null);
				ResourceInfo resTOCInfoRef;
				
		
					// Sub-projects are searched before the current entry's name is checked. If a
					// project P holds "x.html" and a later sibling at this level is also named
					// "x.html" with the same major type, P's match comes back and the sibling
					// turns it "bad".
					for(int size = 0;size < res.size() ; size++){
						resTOCInfoRef = (ResourceInfo)res.elementAt(size);
						MIMEType tocMT = resTOCInfoRef.getResourceMIMETypeRef();
						String tocMajorT = tocMT.getMajorType();
						if (recursive)
							if (tocMajorT.equals("x-nlk-project")) //is a project
							{
								match = findMatchingResources(link, resTOCInfoRef.getCachedServerId(), resTOCInfoRef.getResourceId(), recursive, match);
							}
						// Names are compared ignoring case, and the match also requires the same
						// MIME major type as the link's cached type.
						if (!resTOCInfoRef.getResourceName().equalsIgnoreCase(resName)) continue;
						if (!tocMajorT.equalsIgnoreCase(resourceMT.getMajorType())) continue;
						if (match != null) //more than one match
						{
							match[3] = "bad";
							return match;
						}
						match = new Object[5];
						match[0] = link.getResourceGroupRef().getNodeRef().getConceptMapRef().getResourceInfoRef(); //add concept map ref
						match[1] = link; 											//add old link
						match[2] = resTOCInfoRef;									//add found info
						match[3] = "good"; 				
						return match;
					}
		}catch(ResioXcp resxcp){
			System.out.println("=======Error: " + resxcp.getErrMsg()+":"+resxcp.getErrorMsg());
			return match;
		}catch(Exception e){
			System.out.println("=======Error on the Exception: " + e.getMessage());
			return match;
		}
		return match;
	}
	
	
	/**
	 * Construir la nueva ruta a partir de la informacion de los recursos
	 * @param controlServerId
	 * @param serverId
	 * @param resourceId
	 * @return the folder path to the resource, or null on error
	 */
	public Vector newPath(ObjectId controlServerId,
                	ObjectId serverId,
                	ObjectId resourceId)
	{
		// Returns the reply's folder path copied in its original order, an empty vector when the
		// reply has none, or null on any exception.
		try
		{
			Vector path = null;
			GetFolderPathToResourceEvt evtGetFolderPathToResource = new GetFolderPathToResourceEvt( _mod, controlServerId,
		    		serverId,
		    		resourceId,
		    		"guest",
		    		"guest",
		    		false);			
			EventSynchronizer es = new EventSynchronizer(_core,_mod);
			es.addEventToPost(evtGetFolderPathToResource);
			es.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
			es.setNrExpectedReplies(1);
			es.setTimeout( -1);
			es.go( 0l, 17);
			GetFolderPathToResourceRepEvt	replyEvent = (GetFolderPathToResourceRepEvt)es.getReplyEvent();
			path = new Vector();
			if(replyEvent._folderPath != null){
				for(int i = 0; i  < replyEvent._folderPath.size(); i++)
					path.add(replyEvent._folderPath.elementAt(i));
			}
			return path;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Reads the resource's content through its reader URL, takes the first line as the target URL,
	 * and requests it through URLProxyConn. A status beginning with 4 or 5 (for example 404 or
	 * 503) fails the check, while 200 or 301 passes. A reply exception or any thrown exception
	 * also returns false.
	 */
	protected boolean checkURL(ResourceInfo res)
	{
		boolean returnValue = true;
		GetResourceReaderEvt evt;
		
		try{
			evt = new GetResourceReaderEvt( _mod,
					res.getCachedServerId(),
					res.getCachedProjectId(),
					res.getResourceId(),
					"guest",
					"guest", null );
			EventSynchronizer es = new EventSynchronizer(_core,_mod);
			es.addEventToPost(evt);
			es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			es.setNrExpectedReplies(1);
			es.setTimeout( -1);
			es.go( 0l, 17);
			GetResourceReaderRepEvt	replyEvent = (GetResourceReaderRepEvt)es.getReplyEvent();
			if(replyEvent != null && replyEvent._exception == null){
				URL url = replyEvent._resourceReader.getURLToResource();
				InputStream is = url.openStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String readerURL = reader.readLine();
		        String responseCode = String.valueOf(((HttpURLConnection)URLProxyConn.openConnection(new URL(readerURL))).getResponseCode());
				if(responseCode.startsWith("4") || responseCode.startsWith("5"))
					returnValue = false;
			}else returnValue = false;							
		}
		catch(Exception e)
		{
			e.printStackTrace();
			returnValue = false;
		}
		return returnValue;
	}
	
	/**
	 * This function gets the conceptMaps names in the server and compares the 
	 * name of the every conceptMap with the name of the link.
	 * @param rl
	 * @param v
	 * @return
	 */
	public Object[] fixLinkToMyMapsName(ResourceLink rl, Object[] v){
		// Returns v filled as a "good" match when resourceInFolder finds the name, v unchanged
		// (null from fixLinkToMyMaps) when it does not, and null on any exception.
		ResourceInfo res;
		ResourceLinkBuilder resourceLinkBuilder = new ResourceLinkBuilder(rl);
		_resourceFound = false;
		res = rl.getResourceGroupRef().getNodeRef().getConceptMapRef().getResourceInfoRef();
		try {
			// The map's cached project id is passed as both project and resource id, so the reply
			// describes the project folder itself, which becomes the search root.
			GetResourceInfoEvt rielv = new GetResourceInfoEvt(_mod, res.getCachedServerId(), res.getCachedProjectId(),res.getCachedProjectId(), "guest", "guest", null);
			EventSynchronizer es = new EventSynchronizer(_core,_mod);
			es.addEventToPost(rielv);
			es.addExpectedReplyEvent(new GetResourceInfoRepEvt());
			es.setNrExpectedReplies(1);
			es.setTimeout( -1);
			es.go( 0l, 17);
			GetResourceInfoRepEvt	replyEvent = (GetResourceInfoRepEvt)es.getReplyEvent();
			resourceInFolder(resourceLinkBuilder, replyEvent._resourceInfo);
			if(_resourceFound){
				ConceptMap conceptMapRef = rl.getResourceGroupRef().getNodeRef().getConceptMapRef();
				v = new Object[5];
				v[0] = conceptMapRef.getResourceInfoRef(); //add concept map ref
				v[1] = rl;	
				v[2] = _resourceFixed;
				v[3] = "good";
			}
			return v;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * This function compares the name of the resource received in rlinkResourceName with
	 * resources in the folder and stores the match in the _resourceFixed variable.
	 * @param resourceLinkBuilder
	 * @param res
	 */
	public void resourceInFolder(ResourceLinkBuilder resourceLinkBuilder, ResourceInfo res){
		// Searches depth first, descending into every "x-nlk-project" entry and comparing other
		// entries' names case-sensitively with the builder's rlink resource name. A match returns
		// only from the current call, so an enclosing loop keeps scanning and a later match
		// replaces _resourceFixed. Exceptions are printed and end only the current level.
		try {
			FolderFetcher ff = new FolderFetcher(_core, _mod);
			Vector vToc = ff.getFolderTOC(res.getCachedServerId(), res.getResourceId(), "guest", "guest", null);
			ResourceInfo resourceInfo;
			for(int cont = 0; cont < vToc.size(); cont++){
				resourceInfo = (ResourceInfo)vToc.elementAt(cont);
				if(resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
					resourceInFolder(resourceLinkBuilder, resourceInfo);
				else if(resourceInfo.getResourceName().equals(resourceLinkBuilder.getRlinkResourceName())){
					_resourceFixed = resourceInfo;
					_resourceFound = true;
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
