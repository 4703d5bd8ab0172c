/*
 * Window for one discussion thread: a vertical split with the thread's message panel on top and
 * the selected message's text and attachments below. setModule and init must run first; init
 * builds the lower half, and showDT fills the upper half with a new DTPanel after destroying any
 * previous one. The panel calls back into setMessage and setEnabledReply, and the hndl methods
 * pass menu choices to it, doing nothing while there is no panel. The window also listens for
 * update-time changes and passes them on in milliseconds.
 */
package nlk.dtclient.gui.windows;

import core.base.Core;
import core.event.MenuItemChosenEvt;
import core.util.I18N;
import core.util.ProgressReporter;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.dtclient.DTClientMod;
import nlk.dtclient.DTPreferences;
import nlk.dtclient.ReadMessagesList;
import nlk.dtclient.gui.components.AttachmentsMenuBar;
import nlk.dtclient.gui.panels.DTPanel;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.MessageHeader;
import nlk.event.dt.ChangeUpdateTimeEvt;
import nlk.exception.dt.DTXcp;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapSettings;

/**
 * The window of a discussion thread: the tree of its messages (DTPanel) above the selected
 * message and its attachments. Its menu items (Thread/New, Reply, Update, File/Properties) come
 * from DTClientMod, which passes them to the hndl methods.
 */
public class DTWnd extends ResourceWnd
{
	public DTWnd(Core core)
	{
		super(core);
	}

	public static String getStaticWndType()
	{
		return "DTWnd";
	}

	public void setModule(DTClientMod module)
	{
		_module = module;
	}

	/**
	 * Builds the window's parts.
	 * @param show whether the window shows now (otherwise showDT shows it)
	 */
	public void init(boolean show)
	{
		_i18n = new I18N("nlk.dtclient.encodings.DTWnd");
		_messageText = new JTextArea();
		_messageText.setEditable(false);
		_messageText.setLineWrap(true);
		_messageText.setWrapStyleWord(true);
		// _module must already be set, since the attachments bar is built with it.
		_attachments = new AttachmentsMenuBar(getCoreRef(), _module, this);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(_attachments, BorderLayout.NORTH);
		bottom.add(new JScrollPane(_messageText), BorderLayout.CENTER);
		_split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		_split.setBottomComponent(bottom);
		// Extra height is shared evenly by the two halves.
		_split.setResizeWeight(0.5);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_split, BorderLayout.CENTER);
		setSize(new Dimension(640, 520));
		addWindowListener(new WindowAdapter() {
			// Closing the window stops the panel and drops the event registration.
			public void windowClosed(WindowEvent e) {
				destroyPanel();
			}
		});
		try
		{
			// The handler is named by a string, so the method must keep the name
			// hndlChangeUpdateTime.
			getCoreRef().registerForModuleEvt(_module, new ChangeUpdateTimeEvt(), this, "hndlChangeUpdateTime", 17);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (show)
			setVisible(true);
	}

	/**
	 * Shows a thread: loads its message headers (reporting progress) and shows the window.
	 */
	public void showDT(DiscussionThread dt, ResourceInfo resourceInfo, ReadMessagesList readMessagesList,
	                   ProgressReporter progress) throws DTXcp
	{
		setResourceInfo(resourceInfo);
		String title = _i18n.getString("windowTitle") + " " + (resourceInfo == null ? "" : resourceInfo.getResourceName());
		// destroyPanel also unregisters the update-time handler, so the registration below
		// restores it for the new panel.
		destroyPanel();
		try
		{
			getCoreRef().registerForModuleEvt(_module, new ChangeUpdateTimeEvt(), this, "hndlChangeUpdateTime", 17);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The panel gets the current update interval in milliseconds.
		_dtPanel = new DTPanel(title, dt, resourceInfo, this, progress, updateTimeMillis(), readMessagesList, _module);
		_split.setTopComponent(_dtPanel);
		setTitle(title);
		// Reply starts disabled for the new panel.
		setEnabledReply(false);
		setVisible(true);
		// A proportional divider location takes effect only once the split pane is shown, so this
		// comes after setVisible.
		_split.setDividerLocation(0.5);
	}

	private long updateTimeMillis()
	{
		DTPreferences p = (DTPreferences)((CMapSettings)getCoreRef().getAppSettings()).get("nlk.dtclient.preferences");
		// Without stored preferences 5 minutes are used: 5 * 60 * 1000 = 300000 ms; the long
		// factors keep the product from overflowing int.
		int minutes = (p == null) ? 5 : p.getUpdateTime();
		return minutes * 60L * 1000L;
	}

	private void destroyPanel()
	{
		if (_dtPanel != null)
		{
			_dtPanel.destroy();
			_dtPanel = null;
		}
		try
		{
			// Failures here are ignored so that tearing down always completes.
			getCoreRef().unregisterForModuleEvt(new ChangeUpdateTimeEvt(), this, "hndlChangeUpdateTime");
		}
		catch (Exception e)
		{
		}
	}

	/** The user changed the update time in the preferences (minutes). */
	public void hndlChangeUpdateTime(ChangeUpdateTimeEvt evt)
	{
		// Minutes from the event become milliseconds, so 10 gives 600000.
		if (_dtPanel != null)
			_dtPanel.changeUpdateTime(evt._updateTime * 60L * 1000L);
	}

	/** Thread/New (also called with null to open a new message at once). */
	public void hndlNew(MenuItemChosenEvt mice)
	{
		if (_dtPanel != null)
			_dtPanel.composeNewMessage();
	}

	public void hndlReply(MenuItemChosenEvt mice)
	{
		// Ignored while the panel reports that replying is not possible.
		if (_dtPanel != null && _dtPanel.isReplyEnable())
			_dtPanel.composeReplyMessage();
	}

	public void hndlUpdate(MenuItemChosenEvt mice)
	{
		if (_dtPanel != null)
			_dtPanel.getNewMessages(null, true);
	}

	/** File/Properties: shows the thread's properties. */
	public void hndlProperties(MenuItemChosenEvt mice)
	{
		if (_dtPanel == null)
			return;
		String text;
		try
		{
			DTProperties p = _dtPanel.getDT().getProperties();
			// Each line is a label and a value; the notification line uses the key "notify"
			// followed by the thread's setting.
			text = _i18n.getString("propName") + " " + getResourceInfo().getResourceName() + "\n"
				+ _i18n.getString("propRegistration") + " " + _i18n.getString(p.isAskForUserRegistration() ? "yes" : "no") + "\n"
				+ _i18n.getString("propDTExpiration") + " " + days(p.getDTExpiration()) + "\n"
				+ _i18n.getString("propMessageExpiration") + " " + days(p.getMessageExpiration()) + "\n"
				+ _i18n.getString("propNotification") + " " + _i18n.getString("notify" + p.getEmailNotification());
		}
		catch (DTXcp x)
		{
			// On an error the dialog shows the readable error text instead of the properties.
			text = nlk.dtclient.HumanReadableErrorMessage.getHumanReadableMessage(x);
		}
		core.util.CoreOptionPane.showMessage(this, _i18n.getString("propertiesTitle"), text,
			core.util.CoreOptionPane.INFORMATION_MESSAGE);
	}

	private String days(int d)
	{
		// Zero or less means no expiry: 0 gives the "forever" text, 30 gives "30" followed by the
		// days word.
		return d <= 0 ? _i18n.getString("forever") : d + " " + _i18n.getString("days");
	}

	public void setEnabledReply(boolean enable)
	{
		try
		{
			// Votes on the Thread/Reply menu item of this window for the module; errors are only
			// printed.
			setMenuItemEnableVote(_module, "Thread/Reply", enable);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Shows a message (null: none) and its attachments. */
	public void setMessage(DTMessage msg)
	{
		// The previous message's attachments are removed in both cases.
		_attachments.removeAll();
		if (msg == null)
		{
			_messageText.setText("");
			return;
		}
		StringBuffer sb = new StringBuffer();
		MessageHeader h = msg.getHeader();
		if (h != null)
		{
			sb.append(_i18n.getString("from")).append(' ').append(h.getSender() == null ? "" : h.getSender().getFullName()).append('\n');
			// The arrival time, taken as milliseconds, is formatted in the default locale's date
			// and time style.
			sb.append(_i18n.getString("date")).append(' ')
			  .append(DateFormat.getDateTimeInstance().format(new java.util.Date(h.getArriveTime()))).append('\n');
			sb.append(_i18n.getString("subject")).append(' ').append(h.getSubject() == null ? "" : h.getSubject()).append("\n\n");
		}
		sb.append(msg.getMessage());
		_messageText.setText(sb.toString());
		// The caret goes to the start so the view begins at the top of the message.
		_messageText.setCaretPosition(0);
		for (int i = 0; i < msg.getAttachments().size(); i++)
		{
			Object o = msg.getAttachments().elementAt(i);
			// Links are added under their MIME type and groups with a null key; any other element
			// is skipped.
			if (o instanceof ResourceLink)
				_attachments.addResourceLink(((ResourceLink)o).getCachedResourceMIMEType(), (ResourceLink)o);
			else if (o instanceof ResourceGroup)
				_attachments.addResourceGroup((String)null, (ResourceGroup)o);
		}
		_attachments.revalidate();
	}

	/** Shows a line of text where the message goes (e.g. while it downloads). */
	public void setMessage(String text)
	{
		_attachments.removeAll();
		// A null text clears the area.
		_messageText.setText(text == null ? "" : text);
	}

	public DTPanel getDTPanel()
	{
		return _dtPanel;
	}

	public DTClientMod getModule()
	{
		return _module;
	}

	private DTClientMod _module;
	private I18N _i18n;
	private DTPanel _dtPanel;
	private JSplitPane _split;
	private JTextArea _messageText;
	private AttachmentsMenuBar _attachments;
}
