package nlk.synCollab.client;

import core.base.Core;
import core.util.CoreOptionPane;
import core.util.I18N;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapBigNodeChildrenModifiedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapConnectionDirectionModifiedEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.synCollab.CollaborationStartedEvt;
import nlk.resio.LockToken;
import nlk.synCollab.client.gui.CollaborationResponseDialog;
import nlk.synCollab.client.gui.CollaborationSidePanel;
import nlk.synCollab.common.Packet;
import nlk.synCollab.messages.CollaborationMessage;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;
import nlk.synCollab.utils.CollaborationStorableEventHandler;
import nlk.synCollab.utils.CollaborationUtils;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.BigNodeAction;
import nlk.util.storableEvents.ConnectionDirectionModifiedAction;
import nlk.util.storableEvents.ControlPointAction;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.EntityDeletedAction;
import nlk.util.storableEvents.EntityDrawingAction;
import nlk.util.storableEvents.EntityLayoutAction;
import nlk.util.storableEvents.EntityModifiedAction;
import nlk.util.storableEvents.EntityReplacedAction;
import nlk.util.storableEvents.EntitySelectedAction;
import nlk.util.storableEvents.EntityDeselectedAction;

/**
 * One client's part in a synchronous collaboration on one concept map. It keeps a connection to
 * the collaboration service of the map's server (host from the server list, port from the setting
 * "collaboration.service.port"), sends the local changes of the map as storable actions and
 * redoes on the map the actions the other participants send. It also carries the session's chat.
 */
public class CollaborationClient implements CollaborationSidePanel.ChatSender
{
	public static final String PORT_SETTING = "collaboration.service.port";
	public static final int DEFAULT_PORT = 4447;
	/**
	 * In milliseconds, as Socket.connect takes it: 10 seconds.
	 */
	public static final int CONNECT_TIMEOUT = 10000;

	public CollaborationClient(Core core, CollaborationMod mod, CMapComponent cmc, ObjectId cmapResId)
	{
		_core = core;
		_mod = mod;
		_cmc = cmc;
		_cmapResId = cmapResId;
		_i18n = new I18N("nlk.synCollab.client.encodings.CollaborationMod");
	}

	/*********************************************
	 *            connection to the service      *
	 *********************************************/

	/**
	 * Connects to the collaboration service as the client that asks to collaborate.
	 * @return the compatibility code (CollaborationUtils)
	 */
	public String initRequestingClientCommunicationHandler(ObjectId serviceId)
	{
		return connect(serviceId);
	}

	/**
	 * Connects to the collaboration service as the client that holds the map's lock, to answer
	 * the request with the given id.
	 * @return the compatibility code (CollaborationUtils)
	 */
	public String initLockHolderClientCommunicationHandler(ObjectId serviceId, String requestId)
	{
		String code = connect(serviceId);
		if (CollaborationUtils.isCompatible(code))
			_pendingRequestId = requestId;
		return code;
	}

	private synchronized String connect(ObjectId serviceId)
	{
		// Already connected: no second connection or HELLO is made.
		if (_out != null)
			return CollaborationUtils.COMPATIBLE;
		ServerInfo si = serviceId == null ? null : ServerList.getServerList().getServerInfo(serviceId);
		String host = null;
		if (si != null)
			host = (si.getIPAddress() != null && si.getIPAddress().length() > 0) ? si.getIPAddress() : si.getHostName();
		if (host == null)
			host = "localhost";
		int port = DEFAULT_PORT;
		try
		{
			Object p = CMapSettings.getCMapSettings().get(PORT_SETTING);
			if (p != null)
				port = Integer.parseInt(p.toString().trim());
		}
		catch (Exception e)
		{
			// keep the default port
		}
		try
		{
			_socket = new Socket();
			_socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			_out = new ObjectOutputStream(_socket.getOutputStream());
			// The output stream is made and flushed before the input stream. The ObjectInputStream
			// constructor blocks until it reads the stream header the other side writes, so
			// opening the inputs first on both sides would wait forever.
			_out.flush();
			_in = new ObjectInputStream(_socket.getInputStream());
			send(new CollaborationMessage(CollaborationMessage.HELLO)
				.put("version", new Integer(CollaborationUtils.PROTOCOL_VERSION))
				.put("clientId", _mod.getClientId())
				.put("clientName", getClientName()));
			// The answer is read here before the reader thread starts, so readMessages never takes
			// it.
			CollaborationMessage answer = (CollaborationMessage)_in.readObject();
			String code = answer.getString("code");
			if (!CollaborationUtils.isCompatible(code))
			{
				closeConnection();
				// No code at all counts as a failed connection.
				return code == null ? CollaborationUtils.CONNECTION_FAILED : code;
			}
			_reader = new Thread(new Runnable() {
				public void run() {
					readMessages();
				}
			}, "CollaborationClient-" + _cmapResId);
			// A daemon thread, so a reader still blocked on the socket does not keep the JVM
			// running.
			_reader.setDaemon(true);
			_reader.start();
			return code;
		}
		catch (Exception e)
		{
			System.out.println("CollaborationClient::connect: " + e);
			closeConnection();
			return CollaborationUtils.CONNECTION_FAILED;
		}
	}

	/**
	 * Synchronized, so messages from different threads are never written into each other.
	 */
	private synchronized void send(CollaborationMessage m) throws IOException
	{
		if (_out == null)
			throw new IOException("not connected to the collaboration service");
		_out.writeObject(m);
		// Without reset, the stream would send an object written before as a back-reference to its
		// first state, and changes made since would be lost. Its table of written objects would
		// also keep growing.
		_out.reset();
		_out.flush();
	}

	private synchronized void closeConnection()
	{
		try
		{
			if (_socket != null)
				_socket.close();
		}
		catch (IOException e)
		{
		}
		// Cleared so that send throws IOException and connect can connect again.
		_socket = null;
		_out = null;
		_in = null;
	}

	private void readMessages()
	{
		// A local copy: closeConnection clears _in, and this loop goes on with the stream it
		// started with until reading fails.
		ObjectInputStream in = _in;
		try
		{
			while (in != null)
			{
				CollaborationMessage m = (CollaborationMessage)in.readObject();
				synchronized (_messages)
				{
					_messages.addLast(m);
				}
				// One call is queued per message. The first call handles every waiting message, so
				// the later calls find the queue empty.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						handleMessages();
					}
				});
			}
		}
		catch (Exception e)
		{
			// the connection closed
		}
		// Once the stream ends, a running session ends on the event thread without a leave
		// message, since the connection is gone.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (_underCollaboration)
					endCollaboration(false);
			}
		});
	}

	/**
	 * Acts on the messages received, one after the other in their order (on the event thread).
	 * The event thread goes on with its events while a module event posted from it is handled
	 * (Core.deliver), so a message that comes meanwhile waits here for the one being handled: a
	 * concept's text is not applied before the concept is added.
	 */
	private void handleMessages()
	{
		if (_handlingMessages)
			return;
		_handlingMessages = true;
		try
		{
			while (true)
			{
				CollaborationMessage m;
				synchronized (_messages)
				{
					if (_messages.isEmpty())
						return;
					m = (CollaborationMessage)_messages.removeFirst();
				}
				try
				{
					handleMessage(m);
				}
				catch (RuntimeException e)
				{
					// A message that fails is printed and dropped; the messages after it are still
					// handled.
					e.printStackTrace();
				}
			}
		}
		finally
		{
			_handlingMessages = false;
		}
	}

	/** Acts on a message from the service (on the event thread). */
	protected void handleMessage(CollaborationMessage m)
	{
		String type = m.getType();
		if (CollaborationMessage.SESSION_STARTED.equals(type))
		{
			startSession((ObjectId)m.get("sessionMasterId"));
		}
		else if (CollaborationMessage.DENIED.equals(type))
		{
			CoreOptionPane.showMessage(getParentWnd(), _i18n.getString("collaborationTitle"),
				_i18n.getString("requestDenied", new Object[] { String.valueOf(m.getString("userId")) }),
				CoreOptionPane.INFORMATION_MESSAGE);
			endCollaboration(false);
		}
		else if (CollaborationMessage.REQUEST_FROM_SERVICE.equals(type))
		{
			CollaborationRequestFromServiceMessage req = (CollaborationRequestFromServiceMessage)m.get("request");
			_mod.handleCollaborationRequestFromService(_serviceId, _serviceId, req, false);
		}
		else if (CollaborationMessage.ACTION.equals(type))
		{
			Packet p = (Packet)m.get("packet");
			if (p != null && p.getAction() != null)
				applyRemoteAction(p.getAction());
		}
		else if (CollaborationMessage.CHAT.equals(type))
		{
			getCollaborationSidePanel().addChatLine(m.getString("clientName"), m.getString("text"));
		}
		else if (CollaborationMessage.LEAVE.equals(type))
		{
			getCollaborationSidePanel().addChatLine(String.valueOf(m.getString("clientName")), _i18n.getString("leftSession"));
		}
	}

	/*********************************************
	 *            requests and responses         *
	 *********************************************/

	/**
	 * Asks the service to collaborate on the map that another client holds locked.
	 * @param grlre the lock reply that said who holds the lock
	 */
	public void makeCollaborationRequest(GetResourceLockRepEvt grlre)
	{
		// With no lock info, the map name is empty and _serviceId stays as it was.
		ResourceInfo ri = grlre.getLockInfo() == null ? null : grlre.getLockInfo().getResourceInfo();
		String mapName = ri == null ? "" : ri.getResourceName();
		if (ri != null)
			_serviceId = ri.getCachedServerId();
		try
		{
			send(new CollaborationMessage(CollaborationMessage.REQUEST)
				.put("cmapResId", _cmapResId)
				.put("mapName", mapName)
				.put("clientId", _mod.getClientId())
				.put("clientName", getClientName()));
		}
		catch (IOException e)
		{
			showCmapWndAsUntitled(_i18n.getString("serviceErrorTitle"),
				_i18n.getString("collaborationUnavailable") + " " + _i18n.getString("failedToEstablishConnection"),
				CoreOptionPane.ERROR_MESSAGE);
			endCollaboration(false);
		}
	}

	/**
	 * Answers a collaboration request. On acceptance the lock of the map is handed to the service,
	 * which then holds it for the session.
	 * @param response CollaborationResponseDialog.ACCEPTED or DENIED
	 */
	public void makeCollaborationResponse(ObjectId collaborationServiceId, String requestId, String userId,
	                                      String response, boolean forCompatibilityPurposes)
	{
		_serviceId = collaborationServiceId;
		if (userId != null && userId.length() > 0)
			setClientName(userId);
		try
		{
			// An acceptance while already collaborating is sent without a lock token.
			if (CollaborationResponseDialog.ACCEPTED.equals(response) && !_underCollaboration)
			{
				LockToken lt = null;
				try
				{
					lt = _mod.transferLockToService(this, collaborationServiceId);
				}
				catch (NullPointerException e)
				{
					// no lock held here: the service keeps whatever lock it has
				}
				// The lock token is null when no lock was transferred.
				send(new CollaborationMessage(CollaborationMessage.RESPONSE)
					.put("requestId", requestId).put("userId", userId).put("response", response)
					.put("lockToken", lt));
			}
			else
			{
				send(new CollaborationMessage(CollaborationMessage.RESPONSE)
					.put("requestId", requestId).put("userId", userId).put("response", response));
			}
		}
		catch (IOException e)
		{
			System.out.println("CollaborationClient::makeCollaborationResponse: " + e);
		}
	}

	/*********************************************
	 *                the session                *
	 *********************************************/

	private void startSession(ObjectId sessionMasterId)
	{
		// A second SESSION_STARTED is ignored, so the handlers are not registered twice.
		if (_underCollaboration)
			return;
		_underCollaboration = true;
		_storableHandler = new CollaborationStorableEventHandler(_core, _mod, getClientName());
		try
		{
			// endCollaboration unregisters the same list, so the two must stay in step.
			for (int i = 0; i < LOCAL_CHANGES.length; i++)
				_core.registerForModuleEvt(_mod, LOCAL_CHANGES[i], this, "handleLocalChange", 18);
			_core.postModuleEvt(new CollaborationStartedEvt(_mod, _cmapResId, sessionMasterId));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		showChat();
	}

	private void showChat()
	{
		CMapWnd wnd = getParentWnd();
		_chatDialog = new JDialog(wnd == null ? null : wnd.getDialogParentFrame(), _i18n.getString("chatTitle"), false);
		_chatDialog.setContentPane(getCollaborationSidePanel());
		_chatDialog.pack();
		_chatDialog.setVisible(true);
	}

	/**
	 * Sends a change of the map, made here, to the others (a handler of the CMap notices).
	 */
	public void handleLocalChange(CMapEvt evt)
	{
		// Changes made while a remote action is being redone are not sent back, or they would come
		// back to the others again. Only changes to this client's map are sent.
		if (!_underCollaboration || _applyingRemote || evt._cmapComp != _cmc)
			return;
		// Changes from this module, or caused by one of its events, are not sent.
		if (evt.getOriginatingModule() == _mod
		    || (evt.getOriginatingEvt() != null && evt.getOriginatingEvt().getOriginatingModule() == _mod))
			return;
		Action action = null;
		if (evt instanceof CMapEntityAddedEvt)
			action = _storableHandler.handleCMapEntityAddedEvt((CMapEntityAddedEvt)evt);
		else if (evt instanceof CMapEntityDeletedEvt)
			action = _storableHandler.handleCMapEntityDeletedEvt((CMapEntityDeletedEvt)evt);
		else if (evt instanceof CMapEntityModifiedEvt)
			action = _storableHandler.handleCMapEntityModifiedEvt((CMapEntityModifiedEvt)evt);
		else if (evt instanceof CMapEntityCtrlPtModifiedEvt)
			action = _storableHandler.handleCMapEntityCtrlPtModifiedEvt((CMapEntityCtrlPtModifiedEvt)evt);
		else if (evt instanceof CMapModifiedLayoutEvt)
			action = _storableHandler.handleCMapModifiedLayoutEvt((CMapModifiedLayoutEvt)evt);
		else if (evt instanceof CMapEntityReplacedEvt)
			action = _storableHandler.handleCMapEntityReplacedEvt((CMapEntityReplacedEvt)evt);
		else if (evt instanceof CMapConnectionDirectionModifiedEvt)
			action = _storableHandler.handleCMapConnectionDirectionModifiedEvt((CMapConnectionDirectionModifiedEvt)evt);
		else if (evt instanceof CMapBigNodeChildrenModifiedEvt)
			action = _storableHandler.handleCMapBigNodeChildrenModifiedEvt((CMapBigNodeChildrenModifiedEvt)evt);
		else if (evt instanceof CMapBigNodeExpandedStateChangedEvt)
			action = _storableHandler.handleCMapBigNodeExpandedStateChangedEvt((CMapBigNodeExpandedStateChangedEvt)evt);
		if (action != null)
			sendActionToServer(_cmapResId, _mod.getClientId(), new Packet(action, -1L));
	}

	/** Redoes on the map an action another participant made. */
	protected void applyRemoteAction(Action a)
	{
		// Actions that come before the session starts are dropped.
		if (_storableHandler == null)
			return;
		CMapEvt evt = null;
		if (a instanceof EntityDrawingAction)
		{
			// A drawing action is applied directly, with no notice posted.
			_storableHandler.handleEntityDrawingAction((EntityDrawingAction)a, _cmc);
			return;
		}
		else if (a instanceof EntityAddedAction)
			evt = _storableHandler.handleEntityAddedAction((EntityAddedAction)a, _cmc);
		else if (a instanceof EntityDeletedAction)
			evt = _storableHandler.handleEntityDeletedAction((EntityDeletedAction)a, _cmc);
		else if (a instanceof EntityModifiedAction)
			evt = _storableHandler.handleEntityModifiedAction((EntityModifiedAction)a, _cmc);
		else if (a instanceof ControlPointAction)
			evt = _storableHandler.handleControlPointAction((ControlPointAction)a, _cmc);
		else if (a instanceof EntityLayoutAction)
			evt = _storableHandler.handleEntityLayoutAction((EntityLayoutAction)a, _cmc);
		else if (a instanceof EntityReplacedAction)
			evt = _storableHandler.handleEntityReplacedAction((EntityReplacedAction)a, _cmc);
		else if (a instanceof ConnectionDirectionModifiedAction)
			evt = _storableHandler.handleConnectionDirectionModifiedAction((ConnectionDirectionModifiedAction)a, _cmc);
		else if (a instanceof BigNodeAction)
			evt = _storableHandler.handleBigNodeAction((BigNodeAction)a, _cmc);
		else if (a instanceof EntitySelectedAction)
			evt = _storableHandler.handleEntitySelectedAction((EntitySelectedAction)a, _cmc);
		else if (a instanceof EntityDeselectedAction)
			evt = _storableHandler.handleEntityDeselectedAction((EntityDeselectedAction)a, _cmc);
		if (evt == null)
			return;
		// The flag is seen only by notices handled while postModuleEvt runs.
		_applyingRemote = true;
		try
		{
			_core.postModuleEvt(evt);
		}
		catch (Exception e)
		{
			System.out.println("CollaborationClient::applyRemoteAction: " + e);
		}
		finally
		{
			_applyingRemote = false;
		}
	}

	/**
	 * Sends an action on the map to the service, which passes it to the other participants.
	 */
	public void sendActionToServer(ObjectId cmapResId, ObjectId clientId, Packet packet)
	{
		try
		{
			send(new CollaborationMessage(CollaborationMessage.ACTION)
				.put("cmapResId", cmapResId).put("clientId", clientId).put("packet", packet));
		}
		catch (IOException e)
		{
			System.out.println("CollaborationClient::sendActionToServer: " + e);
		}
	}

	/** Says something in the session's chat. */
	public void sendChat(String text)
	{
		// The line is shown here even if sending it fails.
		getCollaborationSidePanel().addChatLine(getClientName(), text);
		try
		{
			send(new CollaborationMessage(CollaborationMessage.CHAT)
				.put("clientName", getClientName()).put("text", text));
		}
		catch (IOException e)
		{
			System.out.println("CollaborationClient::sendChat: " + e);
		}
	}

	/** Ends the collaboration and tells the other participants. */
	public void endCollaboration()
	{
		endCollaboration(true);
	}

	/**
	 * Ends the collaboration on this map: leaves the session, closes the connection and forgets
	 * this client in the module.
	 * @param tellOthers send a leave message to the service first
	 */
	public void endCollaboration(boolean tellOthers)
	{
		// The leave message goes first, while the connection is still open.
		if (tellOthers)
		{
			try
			{
				send(new CollaborationMessage(CollaborationMessage.LEAVE).put("clientName", getClientName()));
			}
			catch (IOException e)
			{
				// not connected
			}
		}
		if (_underCollaboration)
		{
			// The flag is cleared before unregistering, so a change that arrives meanwhile is not
			// sent.
			_underCollaboration = false;
			for (int i = 0; i < LOCAL_CHANGES.length; i++)
			{
				try
				{
					_core.unregisterForModuleEvt(LOCAL_CHANGES[i], this, "handleLocalChange");
				}
				catch (Exception e)
				{
				}
			}
		}
		if (_chatDialog != null)
		{
			_chatDialog.dispose();
			_chatDialog = null;
		}
		closeConnection();
		// The module forgets this client last, after the connection is closed.
		_mod.removeClient(_cmapResId);
	}

	/**
	 * Tells the user why the map can't be collaborated on: it stays open here as an untitled copy
	 * that can be saved elsewhere.
	 */
	public void showCmapWndAsUntitled(String title, String text, int messageType)
	{
		final CMapWnd wnd = getParentWnd();
		ConceptMap cm = _cmc.getGraphicalConceptMapRef().getConceptMapRef();
		ResourceInfo ri = cm.getResourceInfoRef();
		ResourceInfo untitled = new ResourceInfo(_i18n.getString("untitled"), ri.getResourceDescription(),
			ri.getResourceOwner(), ri.getResourceCreator(), ri.getResourceMIMETypeRef());
		// The copy keeps the server and project of the map, for saving it.
		untitled.cacheServerId(ri.getCachedServerId());
		untitled.cacheProjectId(ri.getCachedProjectId());
		// The copy counts as never saved and as modified.
		untitled.putTrans("SAVED_ONCE", new Integer(0));
		untitled.putTrans("MAP_MODIFIED", new Integer(1));
		untitled.cacheResourceRef(cm);
		// The map itself now carries the untitled info, so a save does not go to the locked
		// resource.
		cm.setResourceInfoRef(untitled);
		if (wnd != null)
		{
			wnd.setResourceInfo(untitled);
			wnd.setTitle(untitled.getResourceName());
		}
		// shown without taking the keys: what the user goes on typing into the map stays in it
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JDialog d = new JOptionPane(text, messageType).createDialog(wnd, title);
				d.setModal(false);
				d.setAutoRequestFocus(false);
				d.setVisible(true);
			}
		});
	}

	/*********************************************
	 *                  accessors                *
	 *********************************************/

	private CMapWnd getParentWnd()
	{
		if (_cmc == null)
			return null;
		Object w = _cmc.getContainingCoreWnd();
		return (w instanceof CMapWnd) ? (CMapWnd)w : null;
	}

	public boolean isCmapUnderCollaboration()
	{
		return _underCollaboration;
	}

	public String getClientName()
	{
		// Never null; an unset name is empty.
		return _clientName == null ? "" : _clientName;
	}

	public void setClientName(String name)
	{
		_clientName = name;
	}

	public CMapComponent getCmapComponent()
	{
		return _cmc;
	}

	public void setCmapComponent(CMapComponent cmc)
	{
		_cmc = cmc;
	}

	public ObjectId getCmapResId()
	{
		return _cmapResId;
	}

	public void setCmapResId(ObjectId id)
	{
		_cmapResId = id;
	}

	public String getPendingRequestId()
	{
		return _pendingRequestId;
	}

	public synchronized CollaborationSidePanel getCollaborationSidePanel()
	{
		// Made when first needed. It is reached both from handling messages and from sendChat.
		if (_sidePanel == null)
			_sidePanel = new CollaborationSidePanel(this, _i18n.getString("send"));
		return _sidePanel;
	}

	/** The notices of local changes that are sent to the others. */
	private static final CMapEvt[] LOCAL_CHANGES = {
		new CMapEntityAddedEvt(), new CMapEntityDeletedEvt(), new CMapEntityModifiedEvt(),
		new CMapEntityCtrlPtModifiedEvt(), new CMapModifiedLayoutEvt(), new CMapEntityReplacedEvt(),
		new CMapConnectionDirectionModifiedEvt(), new CMapBigNodeChildrenModifiedEvt(),
		new CMapBigNodeExpandedStateChangedEvt() };

	private final Core _core;
	private final CollaborationMod _mod;
	private final I18N _i18n;
	private CMapComponent _cmc;
	private ObjectId _cmapResId;
	private ObjectId _serviceId;
	private String _clientName;
	private String _pendingRequestId;
	private volatile boolean _underCollaboration = false;
	private volatile boolean _applyingRemote = false;
	private CollaborationStorableEventHandler _storableHandler;
	private CollaborationSidePanel _sidePanel;
	private JDialog _chatDialog;
	private Socket _socket;
	private ObjectOutputStream _out;
	private ObjectInputStream _in;
	private Thread _reader;
	// the messages received and not yet handled, in their order
	private final LinkedList _messages = new LinkedList();
	/**
	 * Read and set only on the event thread, by handleMessages.
	 */
	private boolean _handlingMessages = false;
}
