// Stand-in for the collaboration service of a map server that CollaborationClient
// (nlk.synCollab.client) connects to: it checks the client's protocol version, passes a request to
// collaborate on a map to the client holding the map's lock, starts the session when that client
// accepts, and relays the session's actions and chat between its members. Listens on loopback at
// -Dcollaboration.service.port (default 4447).
package stubs.collab;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import nlk.base.ObjectId;
import nlk.synCollab.messages.CollaborationMessage;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;
import nlk.synCollab.utils.CollaborationUtils;

public class CollaborationServer
{
	/** One connected client. */
	class Conn implements Runnable
	{
		Conn(Socket s) throws IOException
		{
			_s = s;
			_out = new ObjectOutputStream(s.getOutputStream());
			_out.flush();
			_in = new ObjectInputStream(s.getInputStream());
		}

		synchronized void send(CollaborationMessage m)
		{
			try
			{
				_out.writeObject(m);
				_out.reset();
				_out.flush();
			}
			catch (IOException e)
			{
				close();
			}
		}

		void close()
		{
			try { _s.close(); } catch (IOException e) { }
		}

		public void run()
		{
			try
			{
				CollaborationMessage hello = (CollaborationMessage)_in.readObject();
				Object v = hello.get("version");
				String code = CollaborationUtils.compatibilityCode(v instanceof Integer ? ((Integer)v).intValue() : -1);
				send(new CollaborationMessage(CollaborationMessage.VERSION_CHECK).put("code", code));
				if (!CollaborationUtils.isCompatible(code))
					return;
				_clientId = (ObjectId)hello.get("clientId");
				_name = hello.getString("clientName");
				while (true)
					handle((CollaborationMessage)_in.readObject(), this);
			}
			catch (Exception e)
			{
				// the client went away
			}
			finally
			{
				leave(this);
				close();
			}
		}

		final Socket _s;
		final ObjectOutputStream _out;
		final ObjectInputStream _in;
		ObjectId _clientId;
		String _name;
		String _session;
	}

	synchronized void handle(CollaborationMessage m, Conn from)
	{
		String type = m.getType();
		if (CollaborationMessage.LISTEN.equals(type))
		{
			_holders.put(String.valueOf(m.get("cmapResId")), from);
		}
		else if (CollaborationMessage.REQUEST.equals(type))
		{
			String map = String.valueOf(m.get("cmapResId"));
			Conn holder = (Conn)_holders.get(map);
			if (holder == null || holder == from)
			{
				from.send(new CollaborationMessage(CollaborationMessage.DENIED).put("userId", ""));
				return;
			}
			String requestId = "req-" + (++_requests);
			_pending.put(requestId, new Object[] { from, map });
			holder.send(new CollaborationMessage(CollaborationMessage.REQUEST_FROM_SERVICE).put("request",
				new CollaborationRequestFromServiceMessage(requestId, (ObjectId)m.get("cmapResId"), m.getString("mapName"),
				                                           (ObjectId)m.get("clientId"), m.getString("clientName"))));
		}
		else if (CollaborationMessage.RESPONSE.equals(type))
		{
			Object[] p = (Object[])_pending.remove(m.getString("requestId"));
			if (p == null)
				return;
			Conn requester = (Conn)p[0];
			String map = (String)p[1];
			if (!"collaboration_accepted".equals(m.getString("response")))
			{
				requester.send(new CollaborationMessage(CollaborationMessage.DENIED).put("userId", m.getString("userId")));
				return;
			}
			List members = (List)_sessions.get(map);
			if (members == null)
			{
				members = new ArrayList();
				_sessions.put(map, members);
			}
			Conn master = (Conn)_holders.get(map);
			if (master == null)
				master = from;
			for (Conn c : new Conn[] { from, requester })
			{
				if (!members.contains(c))
					members.add(c);
				c._session = map;
				c.send(new CollaborationMessage(CollaborationMessage.SESSION_STARTED)
					.put("cmapResId", map).put("sessionMasterId", master._clientId));
			}
		}
		else if (CollaborationMessage.ACTION.equals(type) || CollaborationMessage.CHAT.equals(type))
		{
			relay(m, from);
		}
		else if (CollaborationMessage.LEAVE.equals(type))
		{
			relay(m, from);
			leave(from);
		}
	}

	private void relay(CollaborationMessage m, Conn from)
	{
		List members = from._session == null ? null : (List)_sessions.get(from._session);
		if (members == null)
			return;
		for (int i = 0; i < members.size(); i++)
			if (members.get(i) != from)
				((Conn)members.get(i)).send(m);
	}

	synchronized void leave(Conn c)
	{
		if (c._session != null)
		{
			List members = (List)_sessions.get(c._session);
			if (members != null)
			{
				members.remove(c);
				if (members.isEmpty())
					_sessions.remove(c._session);
			}
			c._session = null;
		}
		_holders.values().remove(c);
	}

	public static void main(String[] args) throws IOException
	{
		int port = Integer.parseInt(System.getProperty("collaboration.service.port", "4447"));
		CollaborationServer server = new CollaborationServer();
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("CollaborationServer: listening on " + ss.getLocalSocketAddress());
		while (true)
		{
			Socket s = ss.accept();
			try
			{
				new Thread(server.new Conn(s), "CollaborationServer-client").start();
			}
			catch (IOException e)
			{
				s.close();
			}
		}
	}

	private final Map _holders = new HashMap();
	private final Map _pending = new HashMap();
	private final Map _sessions = new HashMap();
	private int _requests = 0;
}
