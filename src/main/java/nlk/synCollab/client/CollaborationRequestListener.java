/*
 * Keeps one background connection per locked map to the collaboration service on the map's server
 * and turns the service's requests into module events. listen() registers each resource id in the
 * shared _listeners table and starts a daemon thread running run(). That thread picks a host and
 * port, sends HELLO, and stops unless the service answers with a compatible code. It then sends
 * LISTEN and reads messages until the stream fails. Whenever run() ends, it closes the socket and
 * drops its table entry, so a later listen() for that resource starts afresh.
 */
package nlk.synCollab.client;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;
import javax.swing.SwingUtilities;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.synCollab.CollaborationRequestFromServiceEvt;
import nlk.resio.LockToken;
import nlk.synCollab.messages.CollaborationMessage;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;
import nlk.synCollab.utils.CollaborationUtils;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * Tells the collaboration service of a map's server that this client holds the map's lock, and
 * passes the service's requests to collaborate on it to CollaborationMod as
 * CollaborationRequestFromServiceEvts. One connection per locked map; a server without a
 * collaboration service is left alone.
 */
public class CollaborationRequestListener implements Runnable
{
	/** Starts listening for requests on the locked resource (once per resource). */
	public static void listen(CollaborationMod mod, LockToken lt)
	{
		// Without a resource id there is nothing to listen on and no key for the table.
		if (lt == null || lt.getResourceId() == null)
			return;
		synchronized (_listeners)
		{
			// The check and the put happen under one lock, so two calls for the same resource
			// start a single thread.
			if (_listeners.containsKey(lt.getResourceId()))
				return;
			CollaborationRequestListener l = new CollaborationRequestListener(mod, lt.getServerId(), lt.getResourceId());
			_listeners.put(lt.getResourceId(), l);
			Thread t = new Thread(l, "CollaborationRequestListener-" + lt.getResourceId());
			// As a daemon, the thread blocked in readObject does not keep the JVM from exiting.
			t.setDaemon(true);
			t.start();
		}
	}

	private CollaborationRequestListener(CollaborationMod mod, ObjectId serverId, ObjectId cmapResId)
	{
		_mod = mod;
		_serverId = serverId;
		_cmapResId = cmapResId;
	}

	public void run()
	{
		Socket s = new Socket();
		try
		{
			ServerInfo si = _serverId == null ? null : ServerList.getServerList().getServerInfo(_serverId);
			// Unknown server: localhost; otherwise the IP address when it is non-empty, else the
			// host name.
			String host = (si == null) ? "localhost"
				: (si.getIPAddress() != null && si.getIPAddress().length() > 0) ? si.getIPAddress() : si.getHostName();
			int port = CollaborationClient.DEFAULT_PORT;
			Object p = CMapSettings.getCMapSettings().get(CollaborationClient.PORT_SETTING);
			if (p != null)
				port = Integer.parseInt(p.toString().trim());
			s.connect(new InetSocketAddress(host, port), CollaborationClient.CONNECT_TIMEOUT);
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			// The stream header is flushed before the input stream is built, because that
			// constructor blocks until it reads the peer's header; otherwise both sides could wait
			// forever.
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			out.writeObject(new CollaborationMessage(CollaborationMessage.HELLO)
				.put("version", new Integer(CollaborationUtils.PROTOCOL_VERSION))
				.put("clientId", _mod.getClientId()).put("clientName", ""));
			out.flush();
			CollaborationMessage answer = (CollaborationMessage)in.readObject();
			// Any code but COMPATIBLE, null included, ends the listener.
			if (!CollaborationUtils.isCompatible(answer.getString("code")))
				return;
			out.writeObject(new CollaborationMessage(CollaborationMessage.LISTEN).put("cmapResId", _cmapResId));
			out.flush();
			while (true)
			{
				CollaborationMessage m = (CollaborationMessage)in.readObject();
				// Only requests are passed on; every other message type is read and dropped.
				if (!CollaborationMessage.REQUEST_FROM_SERVICE.equals(m.getType()))
					continue;
				final CollaborationRequestFromServiceMessage req = (CollaborationRequestFromServiceMessage)m.get("request");
				// The event is posted on the Swing event thread, not on this reader thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try
						{
							_mod._core.postModuleEvt(new CollaborationRequestFromServiceEvt(_mod, _serverId, _serverId, req));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		}
		catch (Exception e)
		{
			// no collaboration service there, or it went away
		}
		finally
		{
			try { s.close(); } catch (Exception e) { }
			// Removing the entry lets listen() start a new listener for this map after a failure.
			synchronized (_listeners)
			{
				_listeners.remove(_cmapResId);
			}
		}
	}

	private static final Hashtable _listeners = new Hashtable();

	private final CollaborationMod _mod;
	private final ObjectId _serverId;
	private final ObjectId _cmapResId;
}
