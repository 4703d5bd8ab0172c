/*
 * Connects the core's event bus to one CollaborationClient per concept map, keyed by the map's
 * resource id in _clients. Lock replies are intercepted. Tokens this client obtains are stored in
 * _lockTokens and a CollaborationRequestListener is started for each one. A refused lock on an
 * unrestricted cmap instead leads to a new CollaborationClient that asks the lock holder to
 * collaborate. Requests arriving from a collaboration service create or reuse the client for that
 * map, show a response dialog and send the answer back. The close, save, drawing and chat menu
 * handlers look up the same table, and part reader and writer registrations for the cmap MIME type
 * are kept in descending priority order.
 */
package nlk.synCollab.client;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosingEvt;
import core.util.I18N;
import core.util.SysUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.PartReader;
import nlk.base.PartReaderInfo;
import nlk.base.PartWriterInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartReaderRegistrationRepEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationRepEvt;
import nlk.event.resourceManager.TransferResourceLockEvt;
import nlk.event.synCollab.CollaborationRequestFromServiceEvt;
import nlk.resio.LockToken;
import nlk.synCollab.client.gui.CollaborationRequestDialog;
import nlk.synCollab.client.gui.CollaborationResponseDialog;
import nlk.synCollab.common.Packet;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;
import nlk.synCollab.utils.CollaborationUtils;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.storableEvents.EntityDrawingAction;

/** 
 * Module that controls synchronous collaboration between CmapTools clients.
 * CollaborationClients are instanciated when the user wishes to collaborate with
 * another CmapTool on a concept map, or when a collaboration request arrives
 * from a CollaborationService. This module shares the CollaborationClient
 * between the windows that are collaborating on the same concept map. It also
 * holds the LockTokens that the current user has, and it saves the chat
 * of a collaboration session to a file.
 *
 * CollaborationMod.java
 *
 */

public class CollaborationMod implements Module
{
    
	/****************************************** 
	 *                Constructor             *
	 ******************************************/

	public CollaborationMod( ) 
	{
	}
    
	/*********************************************
	 *                 initialize                *
	 *********************************************/

	public void initialize(Core c )
	{
		// Fails at once on a null core, because menus, handlers and settings all go through _core
		// later.
		if(c == null)
		{
			throw new NullPointerException("core");
		}

		_core = c;
		_i18n = new I18N("nlk.synCollab.client.encodings.CollaborationMod");
        
		// If the local host cannot be resolved, the error is only logged. _clientIP keeps its
		// empty default and _clientRTPCName stays null, so getClientRTPCName can then return null.
		try
		{
			InetAddress cIP = InetAddress.getLocalHost();
			// The address in text form is what getClientIPAddress returns.
			_clientIP = new String(cIP.getHostAddress());
			_clientRTPCName = "";
		}
		catch(Exception e)
		{
			System.out.println("CollaborationMod::initialize: Error trying to get local IP address.");
			e.printStackTrace();
		}
	}

	/********************************************
	 *               registerTypes              *
	 ********************************************/

	public void registerDSTypes( ) throws Exception
	{
	}

	public void registerPopupTypes( ) throws Exception
	{
	}

	public void addMenus() throws Exception
	{
		// The menu path must equal SAVE_CHAT_MENU_ITEM, because addEvtHandlers binds the
		// chosen-item handler and voting through that constant.
		_core.addWndMenuItem(this, "CMapWnd", "File/SaveChat", new MenuItemParams(_i18n.getString("saveChat"), 2400));
	}

	/**********************************************
	 *                addEvtHandlers              *
	 **********************************************/

	public void addEvtHandlers( ) throws Exception
	{
		// Every module-level registration below shares this priority; the window closing handler
		// is given its own value.
		int priority = 18;
        
		// Because these replies are intercepted, other modules see them only when this module
		// reposts them with postModuleEvtBypassInterceptors. On the refused-lock path that happens
		// only on some branches.
		_core.registerInterceptorForModuleEvt(this, new GetResourceLockRepEvt(), this, "interceptGetResourceLockRepEvt", priority);
		_core.registerInterceptorForModuleEvt(this, new CreateResourceAndGetLockRepEvt(), this, "interceptCreateResourceAndGetLockRepEvt", priority);
		_core.registerForModuleEvt(this, new CollaborationRequestFromServiceEvt(), this, "handleCollaborationRequestFromServiceEvt", priority);
		_core.registerForModuleEvt(this, new DrawingUpdateEvent(), this, "handleDrawingEvt", priority);
    _core.registerForModuleEvt(this, new CMapMapSavedEvt(), this, "handleMapSaved", priority);
    _core.registerForModuleEvt(this, new PartReaderRegistrationRepEvt(), this, "handlePartReaderRegistration", priority);
    _core.registerForModuleEvt(this, new PartWriterRegistrationRepEvt(), this, "handlePartWriterRegistration", priority);
    _core.registerForWndEvt(this, "CMapWnd", new WndClosingEvt(), this, "handleWndClosedEvt", 5);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", SAVE_CHAT_MENU_ITEM, new MenuItemChosenEvt(), this, "handleSaveChat", priority);
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", SAVE_CHAT_MENU_ITEM, false);
	}

	/**********************************************
	 *                addDSInstances              *
	 **********************************************/

	public void addDSInstances( ) throws Exception
	{
	}

	/**********************************************
	 *                  getFromCore               *
	 **********************************************/
	
	public void getFromCore( ) throws Exception
	{
		 // The client id must be read after core setup. It is used as the sender id in
		 // handleDrawingEvt and returned by getClientId.
		 CMapSettings cms = (CMapSettings) _core.getAppSettings();
        
		 if(cms == null)
		 {
			 throw new NullPointerException("CMapSettings");
		 }

		 _clientId = (ObjectId) cms.get("client.id");
	}
	
	public void initCompleted() {
    
	  CollaborationUtils.detectCaptureDevices();
	}
    
	/**********************************************
	 *                    getName                 *
	 **********************************************/
    
	public String getName()
	{
		return "CollaborationMod";
	}
    
	/**********************************************
	 *                   getVersion               *
	 **********************************************/
	   
	public String getVersion()
	{
		return "V4";
	}

	/**********************************************
	 *                getDescription              *
	 **********************************************/

	public String getDescription()
	{
		return "Module for synchronous collaboration between different clients";
	}

	/*********************************************
	 *               okToTerminate               *
	 *********************************************/

	public boolean okToTerminate()
	{
		return true;
	}
    
	/*********************************************
	 *              preliminaryCleanup           *
	 *********************************************/

	public void preliminaryCleanup() throws Exception
	{
	}
    
	/**********************************************
	 *               finalCleanup                 *
	 **********************************************/

	public void finalCleanup()
	{
	}

	/**********************************************
	 *              getAuthorAddress              *
	 **********************************************/

	public String getAuthorAddress()
	{
		return "maintainer@collab.example";
	}

	/**
	 * Returns the ObjectId of the client.
	 * @return ObjectId The ObjectId of the client.
	 */

	public ObjectId getClientId()
	{
		return _clientId;
	}

	/**
	 * Returns the RTPCName   of the client.
	 * @return String The RTPCName   of the client.
	 */

	public String getClientRTPCName()
	{
		return _clientRTPCName;
	}


	/****************************************
	 *         intercept                    *
	 ****************************************/

	/**
	 * Remembers the lock token of a newly created resource and re-posts
	 * the event for other modules.
	 * @param crgle  The CreateResourceAndGetLockRepEvt
	 */

	public void interceptCreateResourceAndGetLockRepEvt(CreateResourceAndGetLockRepEvt crgle)
	{
		// Only a successful creation carries a token. It is stored under its resource id,
		// replacing any earlier token for that id, and a CollaborationRequestListener is started
		// for it.
		if(crgle._exception == null)
		{
			ObjectId cmId = crgle.getLockToken().getResourceId();
			_lockTokens.put(cmId, crgle.getLockToken());
			CollaborationRequestListener.listen(this, crgle.getLockToken());
		}

		try
		{
			// The reply is reposted whether or not creation failed, so other modules always
			// receive it. Bypassing interceptors keeps it from coming back here.
			_core.postModuleEvtBypassInterceptors(crgle);
		}
		catch(Exception e)
		{
			System.out.println("CollaborationMod::interceptCreateResourceAndGetLockRepEvt: Exception while reposting CreateResourceAndGetLockRepEvt");
		}
	}

	/**
	 * If the lock on a concept map could not be obtained because someone
	 * else holds it, the user is asked whether to request collaboration on
	 * the map. Otherwise the GetResourceLockRepEvt is re-posted for other
	 * modules or interceptors.
	 * @param grlre  The GetResourceLockRepEvt
	 */
        
	public void interceptGetResourceLockRepEvt(GetResourceLockRepEvt grlre)
	{
        // case 1. The lock on a cmap is held by someone else
		if(grlre._exception != null
		   && grlre._lockInfo != null
		   && !grlre._lockInfo.isRestricted()
		   && grlre._lockInfo.getResourceInfo().getResourceMIMETypeRef().toString().equals(CMAP_MIME_TYPE))
		{
			// This branch is reached only when the lock failed, lock info came back, the lock is
			// not restricted and the resource has the cmap MIME type. For example, a failed lock
			// on a restricted cmap falls to the else branch and is reposted there.
			ObjectId cmId = grlre.getLockInfo().getResourceInfo().getResourceId();

			CMapWnd cmw = getCMapWnd(cmId);

			// With no open window showing this map there is nothing to collaborate in, so the
			// reply is passed on unchanged.
			if(cmw == null)
			{
				repostGetResourceLockRepEvt(grlre);
				return;
			}

			// The lock request was issued by collaboration; continue with the existing client
			if(grlre.getOriginatingEvt().getTrans(COLLABORATION_GET_RESOURCE_LOCK_EVT_KEY) != null)
			{
				// If the originating lock event carries COLLABORATION_GET_RESOURCE_LOCK_EVT_KEY,
				// the client for this map is taken from _clients and asked to make the request
				// again. No dialog is shown and the reply is not reposted.
				CollaborationClient cc = (CollaborationClient) _clients.get(cmId);
				cc.makeCollaborationRequest(grlre);
			}
			else 
			{
				CMapComponent cmc = cmw.getCMapComponentInFocus();
				// The new client is put in _clients only after the user accepts, so other handlers
				// cannot find it before that.
				CollaborationClient cc =
					new CollaborationClient(_core, this, cmc, cmId); // Create new collaboration Client
            
				ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
				// The reply is parked on the concept map under GET_RESOURCE_LOCK_REP_EVT_KEY. Only
				// the branch for response 2 removes it again.
				cm.putTrans(GET_RESOURCE_LOCK_REP_EVT_KEY, grlre);

				ObjectId serviceId = grlre.getLockInfo().getResourceInfo().getCachedServerId();
				// The returned code decides whether to go on. CollaborationUtils.isCompatible
				// tests it, and generateIncompatibleDisplayMessage turns a failing code into the
				// text shown to the user.
				String code = cc.initRequestingClientCommunicationHandler(serviceId); // Initializes the communication handler and returns a compatibility code.

				// On an incompatible code the client is ended and the map window is shown as
				// untitled with the message. The lock reply is not reposted on this path.
				if (!CollaborationUtils.isCompatible(code)) {
          cc.endCollaboration();
          String errorText = generateIncompatibleDisplayMessage(serviceId,code);
          cc.showCmapWndAsUntitled(_i18n.getString("serviceErrorTitle"),errorText, 2);
					return;
				}

				String cmName = grlre.getLockInfo().getResourceInfo().getResourceName();
				CollaborationRequestDialog crd = new CollaborationRequestDialog( cmw                                                                         
				                                                                 ,(CMapSettings) _core.getAppSettings()
				                                                                 ,cmName
																				 );
				// The name entered in the dialog is set on the client before the response is
				// checked, so it is set even when the request is not sent.
				cc.setClientName(crd.getUserId());

				int response = crd.getUserResponse();

				// Only response 1 registers the client in _clients and sends the collaboration
				// request; the lock reply is not reposted here.
				if(response == 1)
				{
					_clients.put(cmId,cc);
					cc.makeCollaborationRequest(grlre);
				}
				else if(response == 2)
				{
					// Response 2 drops the parked reply and hands the original lock failure on to
					// other modules, then ends the client.
					cm.removeTrans(GET_RESOURCE_LOCK_REP_EVT_KEY);
					repostGetResourceLockRepEvt(grlre);
                                        cc.endCollaboration();
				}
				else
				{
					// Any other response ends the client. The parked reply stays on the map and
					// nothing is reposted.
					cc.endCollaboration();
				}
			}
		}
		else // case 2. Any other lock reply
		{
			// A successful lock reply is recorded the same way as a newly created resource: the
			// token is stored and a listener is started.
			if(grlre._exception == null && grlre.getLockToken() != null)
			{
				_lockTokens.put(grlre.getLockToken().getResourceId(), grlre.getLockToken());
				CollaborationRequestListener.listen(this, grlre.getLockToken());
			}

			// When this reply answers a GetResourceLockEvt, any client already registered for the
			// requested id is ended. For example, a later successful lock on a map whose earlier
			// refusal led to an accepted collaboration ends that client.
			if(grlre.getOriginatingEvt() instanceof GetResourceLockEvt)
			{
				ObjectId id = ((GetResourceLockEvt)grlre.getOriginatingEvt())._resourceId;
				CollaborationClient cc = (CollaborationClient) _clients.get(id);
                
				if(cc != null)
				{
					cc.endCollaboration();
				}
			}
            
			// Every reply that reaches this branch is reposted, after any token bookkeeping.
			repostGetResourceLockRepEvt(grlre);
		}
	}

	/**
	 * When a window closes we make sure to end any ongoing collaborations
	 *
	 * @param  wce Window close event
	 */

	public void handleWndClosedEvt(WndClosingEvt wce) 
	{
		// The cast relies on the registration in addEvtHandlers, which listens only on CMapWnd
		// windows.
		CMapWnd cmw   = (CMapWnd) wce._coreWnd;
		CMapComponent cmc = cmw.getCMapComponentInFocus();

		// A window with no component in focus has no map id to look up, so nothing is ended or
		// removed.
		if(cmc != null) {
			ObjectId cmId = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();

			CollaborationClient cc = (CollaborationClient) _clients.get(cmId);
			if(cc != null) {
			  cc.endCollaboration();
			}
      // The token is dropped whether or not a collaboration was running. transferLockToService
      // would then throw for this map.
      _lockTokens.remove(cmId);
		}
	} 

	/**
	 * Saves current chat session to a file
	 *
	 * @param  mice Menu item selected
	 */

	public void handleSaveChat(MenuItemChosenEvt mice)
	{
		SysUtils.HandlePossibleJFileChooserBug();
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new ChatFileFilter());
        
		// Nothing is written unless the user approves a file. The filter only narrows what is
		// listed, and a typed name is used exactly as entered.
		if(fileChooser.showSaveDialog(((CoreWnd) mice.menuContainer).getDialogParentFrame()) == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				// FileWriter replaces the contents of an existing file at that path.
				BufferedWriter bw = new BufferedWriter(new FileWriter(fileChooser.getSelectedFile().getAbsolutePath()));
				bw.flush();

				// The chat text comes from the client registered under the window's map id.
				ObjectId cmId = ((CMapWnd) mice.menuContainer).getResourceInfo().getResourceId();
				CollaborationClient cl = (CollaborationClient) _clients.get(cmId);
				// Stored newlines become the platform separator, so "a\nb" is written as "a\r\nb"
				// on Windows.
				bw.write(cl.getCollaborationSidePanel().getCompleteChatText().replaceAll("\n", System.getProperty("line.separator")));
				bw.close();
			}
			catch (Exception e)
			{
				// Any failure during selection lookup or writing is only logged; the user gets no
				// message.
				System.out.println("CollaborationMod::handleSaveChat: Exception while saving chat to a file.");
			}
		}
	}        

  /**
   * Whenever a map is saved the mapID should be updated in
   * the corresponding CollaborationClient. This is necessary
   * when collaboration has started on an untitled map and the
   * user chooses to save it.
   */
	
	public void handleMapSaved(CMapMapSavedEvt cmmse) 
	{
		// The client is looked up, and then updated, by the map's resource id as it stands after
		// the save.
		ResourceInfo ri = cmmse._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		ObjectId cmId = ri.getResourceId();
        
		CollaborationClient cc = (CollaborationClient) _clients.get(cmId);

		if(cc != null)
		{
			// A save that succeeds (_xcp is null) while the map is under collaboration puts
			// CMVM_REQUESTED_LOCK_TOKEN on the resource info. A failed save leaves it unset.
			if ( cc.isCmapUnderCollaboration() && cmmse._xcp == null ) {
				ri.putTrans("CMVM_REQUESTED_LOCK_TOKEN",new Integer(1));
			}
			// The saved component and id replace the client's references, so later actions by the
			// client use them.
			cc.setCmapComponent(cmmse._cmapComp);
			cc.setCmapResId(cmId);
		}
	}

	/****************************************
	 *                                      *
	 ****************************************/

	public void handleCollaborationRequestFromServiceEvt(CollaborationRequestFromServiceEvt crfse)
	{
		// Event entry point. The public overload below lets other code pass true for
		// forCompatibilityPurposes.
		handleCollaborationRequestFromService(crfse.getServerId(),      // Ask the user what to do!
		                                      crfse.getCollaborationServiceId(),
		                                      crfse.getRequestMsg(),
		                                      false);  // not compatibility reasons
	}

	/**
	 * Answers one service request for a map open in this client, creating the lock-holder client
	 * on the first request, showing a dialog and sending the user's answer back.
	 */
	public void handleCollaborationRequestFromService(ObjectId serviceId,
	                                                  ObjectId collaborationServiceId,
	                                                  CollaborationRequestFromServiceMessage crfsm,
	                                                  boolean forCompatibilityPurposes)
	{
		String handlerName = "CollaborationMod::handleCollaborationRequestToClientEvt";

		ObjectId cmId = crfsm.getCmapResId();
		CMapWnd     cmw = getCMapWnd(cmId); // the CMapWnd with the Cmap to be collaborated on.

		// Requests for maps that no window shows are dropped without any reply.
		if(cmw == null)
		{
			return;
		}

		CMapComponent cmc = cmw.getCMapComponentInFocus();

		CollaborationClient cc = (CollaborationClient) _clients.get(cmId);

		// The first request for a map creates its client as lock holder. The client is registered
		// only if handler initialization returns a compatible code; otherwise it is ended and the
		// request gets no answer.
		if(cc == null)
		{
			cc = new CollaborationClient(_core, this, cmc, cmId);
			boolean lockHolderClientCHInitialized = CollaborationUtils.isCompatible( cc.initLockHolderClientCommunicationHandler(serviceId,
                                                                                                                                  ((CollaborationRequestFromServiceMessage) crfsm).getRequestId() ) ); // Init the
                                                                                                                                                                                                            // communication handler
			if(!lockHolderClientCHInitialized)
			{
				cc.endCollaboration(false); 
				return;
			}

			_clients.put(cmId, cc);
		}

		// Requests are keyed by map id and requester id joined with a colon, so one requester gets
		// at most one open dialog per map.
		String key = cmId.toString() + ":" + crfsm.getRequestingClientId().toString();  

		boolean recentlyCreated = false;

		// The check and the put share one lock, so two requests from the same requester arriving
		// together open only one dialog. The later message replaces the stored one, and the open
		// dialog answers with that newest request id.
		synchronized (_collaborationRequests) {
			// check if a request already exists from this guy
			if (_collaborationRequests.containsKey(key)) {
                // it exists, so the pending dialog will answer it
                recentlyCreated = true;
			}
			// store a reference to this collaborationRequest
			_collaborationRequests.put(key, crfsm);
		}

		if (recentlyCreated)
  		return;

		CMapWnd frameForCMapCrfd = getCMapWnd(cmId); // Just in case the user closes this guy before answering

		CollaborationResponseDialog crpd =
			new CollaborationResponseDialog(frameForCMapCrfd,                       // pop it up
			                                (CMapSettings) _core.getAppSettings(),  // on the right guy
			                                crfsm.getMapName(),                     // knowing what name of the map
			                                crfsm.getRequestingClientName(),        // who
											forCompatibilityPurposes);

		// response holds the user id typed in the dialog and returnValue the chosen answer; both
		// are passed to makeCollaborationResponse.
		String response = crpd.getUserId();
		String returnValue = (String) crpd.getUserResponse();

		// lookup the request we finished this time
		CollaborationRequestFromServiceMessage finishedRequest =
			(CollaborationRequestFromServiceMessage)_collaborationRequests.remove(key);
		// extract the requestId so we can have the correct collab service respond
		String finishedRequestId = finishedRequest.getRequestId();
		// finish the request
		cc.makeCollaborationResponse(collaborationServiceId,
		                             finishedRequestId,
		                             response,
		                             returnValue,
		                             forCompatibilityPurposes);
    // After a denial, the client is ended only when no collaboration is running and no request is
    // pending. A dialog still open for another requester therefore keeps the client alive.
    if ( returnValue.equals("collaboration_denied") ) {
       if ( !cc.isCmapUnderCollaboration() && _collaborationRequests.isEmpty() )
       cc.endCollaboration(false);
    }
	}

	// Sends local drawing updates on a collaborated cmap to the server
	public void handleDrawingEvt( DrawingUpdateEvent due ) {

		// The map id comes from the component that drew, so only updates on a map with a
		// registered client can be sent.
		ObjectId cmId = due._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();

		CollaborationClient cc = (CollaborationClient) _clients.get(cmId);

    // Updates are sent only while the map is under collaboration. Events whose originating module
    // is this one are not sent again.
    if ( cc != null && cc.isCmapUnderCollaboration() && due.getOriginatingModule() != this ) {
		  EntityDrawingAction action = new EntityDrawingAction("605",
                                        		               cc.getClientName(),
		                                		               due._image );

			Packet packet = new Packet( action, -1L );
			cc.sendActionToServer( cmId,_clientId,packet );
		}
	}

    // Part Reader/Writer registrations for cmaps, kept ordered by descending priority

	public void handlePartReaderRegistration(PartReaderRegistrationRepEvt prrre)
	{

		// Only replies to a PartReaderRegistrationEvt whose MIME type matches the cmap type,
		// ignoring case, are kept; all others return quietly.
		if(prrre == null || prrre.getOriginatingEvt() == null
		   || !(prrre.getOriginatingEvt() instanceof PartReaderRegistrationEvt)
		   || ((PartReaderRegistrationEvt) prrre.getOriginatingEvt())._mimeType == null
		   || !((PartReaderRegistrationEvt) prrre.getOriginatingEvt())._mimeType.equalsIgnoreCase("x-cmap/x-storable"))
		{
			return;
		}

		PartReaderRegistrationEvt o = (PartReaderRegistrationEvt) prrre.getOriginatingEvt();
		PartReaderInfo info = new PartReaderInfo(o._partReader, o._registrantName, o._partNames, o._priority);
		int i, size;
   
		// Finds the first entry whose priority is not higher than the new one. This keeps
		// descending order and puts a new entry ahead of equal ones: with 9,5,5, a new 5 lands at
		// index 1.
		for (i = 0, size = _partReaders.size(); i < size; ++i)
		{
			if (info.getPriority() >= ((PartReaderInfo) _partReaders.elementAt(i)).getPriority())
			{
				break;
			}
		}

		_partReaders.insertElementAt(info, i);
	}

	public Vector getPartReaders()
	{
		// Builds a new Vector of the readers alone, in the same priority order, so callers cannot
		// reorder the registrations.
		Vector v = new Vector();
		for (int i = 0 ; i < _partReaders.size(); i++)
		{
			v.add(((PartReaderInfo) _partReaders.elementAt(i)).getPartReader());
		}
		return v;
	}

	public void handlePartWriterRegistration(PartWriterRegistrationRepEvt pwrre)
	{

		// Applies the same MIME filter and ordered insert as handlePartReaderRegistration, here
		// for writers.
		if(pwrre == null || pwrre.getOriginatingEvt() == null
		   || !(pwrre.getOriginatingEvt() instanceof PartWriterRegistrationEvt)
		   || ((PartWriterRegistrationEvt) pwrre.getOriginatingEvt())._mimeType == null
		   || !((PartWriterRegistrationEvt) pwrre.getOriginatingEvt())._mimeType.equalsIgnoreCase("x-cmap/x-storable"))
		{
			return;
		}

		PartWriterRegistrationEvt o = (PartWriterRegistrationEvt) pwrre.getOriginatingEvt();
		PartWriterInfo info = new PartWriterInfo(o._partWriter, o._registrantName, o._priority);
		int i, size;
   
		for (i = 0, size = _partWriters.size(); i < size; ++i)
		{
			if (info.getPriority() >= ((PartWriterInfo) _partWriters.elementAt(i)).getPriority())
			{
				break;
			}
		}

		_partWriters.insertElementAt(info, i);
	}

	public Vector getPartWriters()
	{
		Vector v = new Vector();
		for (int i = 0 ; i < _partWriters.size(); i++)
		{
			PartWriterInfo pwi = ((PartWriterInfo) _partWriters.elementAt(i));
			System.out.println("CollaborationMod:: PartWriter=" + pwi.getRegistrantName());
			// Only writers that also implement PartReader are returned, in priority order; every
			// writer is logged whether kept or not.
			if (pwi.getPartWriter() instanceof PartReader) {
				System.out.println("CollaborationMod:: Is also reader PartWriter=" + pwi.getRegistrantName());
				v.add(pwi.getPartWriter());
			}
		}
		return v;
	}

	/****************************************
	 *                                      *
	 ****************************************/

	// Transfers the lock held on the client's cmap to the given id and
	// returns the transferred token. Throws if no lock is held.
    
	protected LockToken transferLockToService( CollaborationClient cc, ObjectId id )
	{
		String handlerName = "CollaborationMod::handleTransferLockToService";

		// The token is removed from _lockTokens before the transfer is posted, so this client
		// stops holding it even if posting fails.
		ResourceInfo ri = cc.getCmapComponent().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		LockToken lt = (LockToken) _lockTokens.remove(ri.getResourceId());

		if(lt != null)
		{
			TransferResourceLockEvt trle = new TransferResourceLockEvt(this, lt, id, null);

			// Fix the tran tag of the cmap conceptMap (move it to whoever is holding the lock now)
			ri.putTrans("CMVM_LOCK_TOKEN", new ResourceReference(ri.getCachedServerId(),
			                                                     ri.getCachedProjectId(),
			                                                     ri.getResourceId()));
			try
			{
				// A posting failure is only logged; the token is still returned to the caller.
				_core.postModuleEvt(trle);
			}
			catch(Exception e)
			{
				System.out.println(handlerName + ": Exception while posting TransferResourceLockEvt.");
				e.printStackTrace();
			}

			return lt;
		}
		else
		{
			// With no stored token for the map a NullPointerException is thrown, for example after
			// handleWndClosedEvt has removed it.
			throw new NullPointerException(handlerName + "Client does not have" +
			                               " " + "the lock that is being transferred.");
		}
	}

	/****************************************
	 *                                      *
	 ****************************************/

	// Re-posts the GetResourceLockRepEvt for other modules, bypassing
	// the interceptors.
    
	protected void repostGetResourceLockRepEvt( GetResourceLockRepEvt grlre )
	{
		try
		{
			_core.postModuleEvtBypassInterceptors( grlre );
		}
		catch(Exception e)
		{
			System.out.println("CollaborationMod::repostGetResourceLockRepEvt: Exception while reposting GetResourceLockRepEvt.");
			e.printStackTrace();
		}
	}
    
	/****************************************
	 *                                      *
	 ****************************************/
    
	protected CMapWnd getCMapWnd( ObjectId cmId )
	{

		try
		{
			// Returns the first open CMapWnd whose focused component shows the map with this id.
			// It returns null when none matches or when anything in the scan throws, including a
			// window with no focused component.
			Enumeration cmWndEnum = _core.getAllWndInstances("CMapWnd");

			while(cmWndEnum.hasMoreElements())
			{
				CMapWnd cmw = (CMapWnd) cmWndEnum.nextElement();

				if(cmw.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId().equals(cmId))
				{
					return cmw;
				}
			}
		}
		catch(Exception e)
		{
			System.out.println("CollaborationMod::getCMapWnd: Exception while getting all window instances from core.");
			e.printStackTrace();
		}
		return null;
	}
    
	/****************************************
	 *                                      *
	 ****************************************/


	protected void removeClient( ObjectId cmId )
	{
		// Only drops the table entry, so later events for this map find no client; the client
		// itself is not ended here.
		_clients.remove(cmId);
	}

	protected String getClientIPAddress(){
		
		return _clientIP;
	}
    
	/**
	 * Returns the table itself, not a copy, so callers read and change this module's tokens
	 * directly.
	 */
	protected Hashtable getLockTokens()
	{
		return _lockTokens;
	}

  private String generateIncompatibleDisplayMessage(ObjectId serviceId, String code) {

  	// Assembles localized pieces. For ClientVersionOlder with a named server the result is
  	// collaborationUnavailable, incompatibleVersion1, incompatibleVersion2 and the server name, a
  	// period, updateClient and saveAsOption. Any unrecognized code gives collaborationUnavailable,
  	// failedToEstablishConnection and saveAsOption.
  	StringBuffer message = new StringBuffer(_i18n.getString("collaborationUnavailable"));
    
    if (code.equals("ClientVersionIncompatible") ||
        code.equals("ClientVersionNewer") ||
        code.equals("ClientVersionOlder")) {
      message.append(" "+_i18n.getString("incompatibleVersion1"));
      ServerInfo serviceInfo =  ServerList.getServerList().getServerInfo(serviceId);
      if (serviceInfo != null && serviceInfo.getServerName() != null) {
        message.append(" "+_i18n.getString("incompatibleVersion2")+" "+serviceInfo.getServerName());
      }
      message.append(".");
      // only an older client is asked to update
      if (code.equals("ClientVersionOlder")) {
        message.append(" "+_i18n.getString("updateClient"));
      }
    } else {
      message.append(" "+_i18n.getString("failedToEstablishConnection"));
    }
    
    message.append(" "+_i18n.getString("saveAsOption"));
    
    return message.toString();    
  }

	/**
	 * Transient key looked up on the originating lock event to tell lock requests made for
	 * collaboration apart from the user's own.
	 */
	protected static String COLLABORATION_GET_RESOURCE_LOCK_EVT_KEY = "collaboration_get_resource_lock_evt";
	protected static final String SAVE_CHAT_MENU_ITEM = "File/SaveChat";
	protected I18N            _i18n;
	protected Core            _core;
	private   String              _clientIP    = "";
	private   ObjectId        _clientId;
	private   String              _clientRTPCName; 
	/**
	 * Maps a cmap resource id to its CollaborationClient.
	 */
	private   Hashtable           _clients     = new Hashtable();
	/**
	 * Maps a resource id to the LockToken this client currently holds for it.
	 */
	private   Hashtable           _lockTokens  = new Hashtable();
	/**
	 * Pending service requests keyed by map id and requester id; checked and updated under its own
	 * lock in handleCollaborationRequestFromService.
	 */
	private   Hashtable           _collaborationRequests  = new Hashtable();
	protected static String GET_RESOURCE_LOCK_REP_EVT_KEY = "get_resource_lock_rep_evt";
	/**
	 * Registered cmap part readers and writers, each kept in descending priority order.
	 */
	private Vector _partReaders = new Vector();
	private Vector _partWriters = new Vector();

	/**
	 * Failed locks on resources of this MIME type are the ones that can start a collaboration
	 * request.
	 */
	private static final String CMAP_MIME_TYPE = "x-cmap/x-storable";

	/**
	 * File filter that accepts directories and .txt files
	 */
	private class ChatFileFilter extends FileFilter {
		/**
		 * Directories pass so the user can browse. Other files pass only with a txt extension in
		 * any letter case, so NOTES.TXT is listed.
		 */
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}
			String extension = getFileExtension(f);
			if ((extension != null) && (extension.equals("txt"))) {
				return true;
			};
			return false;
		}

		public String getDescription() {
			return _i18n.getString("filterDescription");
		}        

		public String getFileExtension(File f) {
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf(".");

			// A dot at the start or end yields no extension: ".txt" and "chat." both return null
			// and are filtered out.
			if (i > 0 &&  i < s.length() - 1) {
				ext = s.substring(i+1).toLowerCase();
			};
			return ext;
		}
	}

  protected static boolean DEBUG = true;
  
} // CollaborationMod
