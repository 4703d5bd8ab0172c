// Stands in for the discussion thread service ("DTService") of the outside Cmap server: it keeps the threads of a store.
package stubs.dtservice;

import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.client.LocalDTProxy;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.Filter;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.user.DTUser;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.event.DTServiceRequestEvt;
import nlk.dtservice.event.DTServiceRequestRepEvt;
import nlk.dtservice.mailbox.MBOXMailboxFactory;
import nlk.dtservice.mailbox.Mailbox;
import nlk.dtservice.utils.NullParameter;
import nlk.exception.dt.DTXcp;
import nlk.resio.PrivServer;
import nlk.resio.WriteManager;
import nlk.resio.WriteToken;

/**
 * Answers each DTServiceRequestEvt with a DTServiceRequestRepEvt: the function named by the event
 * (createDiscussionThread or a DiscussionThread method) is called on the thread of the event's
 * resource. A thread is a resource of the store (its properties as content) and, in the folder
 * "discussionThreads" of the server's working directory, an MBOX mailbox of its messages and a
 * properties file of its settings and users.
 */
public class DTService extends Service implements LocalDTProxy.Threads
{
	public String getServiceName()
	{
		return DTServiceRequestEvt.SERVICE_NAME;
	}

	public String getServiceType()
	{
		return null;
	}

	public Hashtable getAttributes()
	{
		return null;
	}

	public void handleRequest(CommHelper helper, boolean isCaller)
	{
		try
		{
			helper.writeObject(answer((DTServiceRequestEvt)helper.readObject()));
		}
		catch (Exception e)
		{
			System.out.println("DTService::handleRequest: " + e);
		}
	}

	/** Calls the function of the request and puts its result (or exception) into the reply. */
	DTServiceRequestRepEvt answer(DTServiceRequestEvt evt)
	{
		DTServiceRequestRepEvt rep = new DTServiceRequestRepEvt(evt);
		Object[] args = new Object[evt.getArgumentCount()];
		for (int i = 0; i < args.length; i++)
		{
			Object a = evt.get(Integer.toString(i));
			args[i] = (a instanceof NullParameter) ? null : a;
		}
		try
		{
			ResourceInfo ri = evt.getResourceInfo();
			Object result;
			if ("createDiscussionThread".equals(evt.getServiceFunction()))
				result = create(evt.getProjectId(), ri, (DTProperties)args[0]);
			else
				result = call(getDiscussionThread(evt.getProjectId(), ri.getResourceId(), evt.getAccount(),
				                                  evt.getPassword()), evt.getServiceFunction(), args);
			if (result != null)
				rep.put("result", (Serializable)result);
		}
		catch (DTXcp x)
		{
			rep.setException(x);
		}
		catch (Exception e)
		{
			rep.setException(new DTXcp(6, e.toString()));
		}
		return rep;
	}

	private static Object call(DiscussionThread dt, String function, Object[] args) throws Exception
	{
		Method[] ms = DiscussionThread.class.getMethods();
		for (int i = 0; i < ms.length; i++)
			if (ms[i].getName().equals(function) && ms[i].getParameterTypes().length == args.length)
			{
				try
				{
					return ms[i].invoke(dt, args);
				}
				catch (InvocationTargetException ite)
				{
					throw (Exception)ite.getCause();
				}
			}
		throw new DTXcp(6, "no function " + function);
	}

	private synchronized Boolean create(ObjectId projectId, ResourceInfo ri, DTProperties properties) throws Exception
	{
		File props = file(ri.getResourceId(), ".properties");
		if (props.exists())
			return Boolean.FALSE;
		WriteToken token = WriteManager.beginWritingResource(projectId, ri);
		WriteManager.writePart(token, "dt", ri.getResourceMIMETypeRef().toString(), properties);
		ResourceInfo saved = WriteManager.doneWritingResource(token, new Hashtable());
		props = file(saved.getResourceId(), ".properties");
		Properties p = new Properties();
		p.setProperty("id", properties.getId());
		p.setProperty("askForUserRegistration", String.valueOf(properties.isAskForUserRegistration()));
		p.setProperty("dtExpiration", String.valueOf(properties.getDTExpiration()));
		p.setProperty("messageExpiration", String.valueOf(properties.getMessageExpiration()));
		p.setProperty("emailNotification", String.valueOf(properties.getEmailNotification()));
		store(p, props);
		new MBOXMailboxFactory().create(file(saved.getResourceId(), ".mbox").getPath());
		return Boolean.TRUE;
	}

	public DiscussionThread getDiscussionThread(ObjectId projectId, ObjectId resourceId, String account,
	                                            String password) throws DTXcp
	{
		File props = file(resourceId, ".properties");
		if (!props.exists())
			throw new DTXcp(1, resourceId.toString());
		return new Thread(resourceId);
	}

	private static File file(ObjectId resourceId, String suffix)
	{
		File dir = new File(PrivServer.getWorkingDirectory(), "discussionThreads");
		dir.mkdirs();
		return new File(dir, resourceId.toString() + suffix);
	}

	private static Properties load(File f) throws IOException
	{
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(f);
		try
		{
			p.load(in);
		}
		finally
		{
			in.close();
		}
		return p;
	}

	private static void store(Properties p, File f) throws IOException
	{
		FileOutputStream out = new FileOutputStream(f);
		try
		{
			p.store(out, null);
		}
		finally
		{
			out.close();
		}
	}

	/** One thread: its messages in the mailbox, its settings and users in the properties file. */
	private class Thread implements DiscussionThread
	{
		Thread(ObjectId resourceId)
		{
			_rid = resourceId;
		}

		private Mailbox mailbox() throws IOException
		{
			return new MBOXMailboxFactory().getMailbox(file(_rid, ".mbox").getPath());
		}

		private Vector messages() throws DTXcp
		{
			try
			{
				return mailbox().getMessages();
			}
			catch (IOException e)
			{
				throw new DTXcp(6, e);
			}
		}

		private MessageHeader header(Hashtable m)
		{
			String att = (String)m.get("X-Attachments");
			return new MessageHeader((String)m.get("Message-ID"), (String)m.get("In-Reply-To"),
				new DTUser((String)m.get("From"), (String)m.get("X-Sender-Name"), (String)m.get("X-Sender-Email")),
				(String)m.get("Subject"), new Date(Long.parseLong((String)m.get("X-Arrive-Time"))),
				((String)m.get(Mailbox.BODY)).length(), att != null && att.length() > 0);
		}

		public MessageHeader[] getHeaders(Filter filter) throws DTXcp
		{
			Vector all = messages(), out = new Vector();
			for (int i = 0; i < all.size(); i++)
			{
				MessageHeader h = header((Hashtable)all.elementAt(i));
				if (filter == null || filter.accepts(h))
					out.addElement(h);
			}
			return (MessageHeader[])out.toArray(new MessageHeader[out.size()]);
		}

		public DTMessage getMessage(String msgId, Boolean markRead) throws DTXcp
		{
			Vector all = messages();
			for (int i = 0; i < all.size(); i++)
			{
				Hashtable m = (Hashtable)all.elementAt(i);
				if (m.get("Message-ID").equals(msgId))
					return new DTMessage(header(m), (String)m.get(Mailbox.BODY), attachments((String)m.get("X-Attachments")));
			}
			throw new DTXcp(1, msgId);
		}

		public DTProperties getProperties() throws DTXcp
		{
			try
			{
				Properties p = load(file(_rid, ".properties"));
				return new DTProperties(p.getProperty("id"), Boolean.valueOf(p.getProperty("askForUserRegistration")).booleanValue(),
					Integer.parseInt(p.getProperty("dtExpiration")), Integer.parseInt(p.getProperty("messageExpiration")),
					Integer.parseInt(p.getProperty("emailNotification")));
			}
			catch (IOException e)
			{
				throw new DTXcp(6, e);
			}
		}

		public String postMessage(DTMessage message) throws DTXcp
		{
			MessageHeader h = message.getHeader();
			String id = new ObjectId().toString();
			Hashtable headers = new Hashtable();
			headers.put("Message-ID", id);
			if (h.getReplyId() != null)
				headers.put("In-Reply-To", h.getReplyId());
			DTUser s = h.getSender();
			headers.put("From", s == null || s.getUserId() == null || s.getUserId().length() == 0 ? "anonymous" : s.getUserId());
			headers.put("X-Sender-Name", s == null || s.getFullName() == null ? "" : s.getFullName());
			headers.put("X-Sender-Email", s == null || s.getEmail() == null ? "" : s.getEmail());
			headers.put("Subject", h.getSubject() == null ? "" : h.getSubject());
			headers.put("X-Arrive-Time", String.valueOf(System.currentTimeMillis()));
			try
			{
				if (!message.getAttachments().isEmpty())
				{
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(bytes);
					oos.writeObject(message.getAttachments());
					oos.close();
					headers.put("X-Attachments", Base64.getEncoder().encodeToString(bytes.toByteArray()));
				}
				mailbox().appendMessage(headers, message.getMessage());
			}
			catch (IOException e)
			{
				throw new DTXcp(6, e);
			}
			return id;
		}

		private Vector attachments(String encoded) throws DTXcp
		{
			if (encoded == null || encoded.length() == 0)
				return new Vector();
			try
			{
				return (Vector)new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encoded))).readObject();
			}
			catch (Exception e)
			{
				throw new DTXcp(6, e.toString());
			}
		}

		public void addUser(DTUserAuthenticator user, int emailNotification) throws DTXcp
		{
			try
			{
				File f = file(_rid, ".properties");
				Properties p = load(f);
				p.setProperty("user." + user.getUserId().toLowerCase(), user.getPassword() + "\t" + user.getFullName()
					+ "\t" + user.getEmail() + "\t" + emailNotification);
				store(p, f);
			}
			catch (IOException e)
			{
				throw new DTXcp(6, e);
			}
		}

		public void remove() throws DTXcp
		{
			try
			{
				PrivServer.getPrivServer().deleteResourceFromFolder(_rid);
			}
			catch (Exception e)
			{
				throw new DTXcp(6, e.toString());
			}
			file(_rid, ".mbox").delete();
			file(_rid, ".properties").delete();
		}

		private final ObjectId _rid;
	}
}
