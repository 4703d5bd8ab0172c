/*
 * Builds and runs the form for writing a message to a discussion thread: name, email, an anonymous
 * choice, subject, text and an attachments bar. initialize must be called before showWnd or send,
 * because it creates every field they use. Send checks the input, builds a sender, a header and
 * the attachment list, posts through the thread panel and asks that panel for new messages, then
 * closes; a posting error leaves the window open. Dropped resources arrive through
 * addResourceIdentity, and getServerId and getProjectId report where the thread lives.
 */
package nlk.dtclient.gui.windows;

import core.base.Core;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.DefaultHighlighter;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import core.base.CoreWnd;
import nlk.dtclient.HumanReadableErrorMessage;
import nlk.dtclient.gui.DTDropTargetListener;
import nlk.dtclient.gui.components.AttachmentsMenuBar;
import nlk.dtclient.gui.panels.DTPanel;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.user.DTUser;
import nlk.exception.dt.DTXcp;
import nlk.spellChecker.DictionaryManager;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.ResourceIdentity;

/**
 * The window where a new message or a reply to a discussion thread is written. Resources dropped
 * on the text become attachments. Send posts the message to the thread and refreshes the thread's
 * window.
 */
public class ComposeMessageWnd extends CoreWnd
{
	public ComposeMessageWnd(Core core)
	{
		super(core);
	}

	public static String getStaticWndType()
	{
		return "ComposeMessageWnd";
	}

	/**
	 * @param dtWnd            the window of the thread
	 * @param dtPanel          its message tree
	 * @param sourceMsg        the message replied to (null for a new message)
	 * @param properties       the thread's properties
	 * @param alwaysAnonymous  post without the user's name
	 * @param newMessage       true for a new message, false for a reply
	 */
	public void initialize(DTWnd dtWnd, DTPanel dtPanel, DTMessage sourceMsg, DTProperties properties,
	                       boolean alwaysAnonymous, boolean newMessage)
	{
		_dtWnd = dtWnd;
		_dtPanel = dtPanel;
		_sourceMsg = sourceMsg;
		_i18n = new I18N("nlk.dtclient.encodings.ComposeMessageWnd");
		UserInfo ui = UserInfo.getUserInfo((CMapSettings)getCoreRef().getAppSettings());
		// A missing name or email starts its field empty.
		_name = new JTextField(ui.getName() == null ? "" : ui.getName(), 24);
		_email = new JTextField(ui.getEmail() == null ? "" : ui.getEmail(), 24);
		_anonymous = new JCheckBox(_i18n.getString("anonymous"), alwaysAnonymous);
		_subject = new JTextField(40);
		_text = new JTextArea(14, 50);
		_text.setLineWrap(true);
		_text.setWrapStyleWord(true);
		// Only a reply to a message with a header gets a subject; a new message starts blank.
		if (!newMessage && sourceMsg != null && sourceMsg.getHeader() != null)
		{
			String s = sourceMsg.getHeader().getSubject() == null ? "" : sourceMsg.getHeader().getSubject();
			// The prefix test ignores case, so "RE: Plans" stays as it is while "Plans" becomes
			// "Re: Plans".
			_subject.setText(s.toLowerCase().startsWith("re:") ? s : "Re: " + s);
		}
		// dtWnd is used here without a check, so it must not be null.
		_attachments = new AttachmentsMenuBar(getCoreRef(), dtWnd.getModule(), this);
		new DTDropTargetListener(getCoreRef(), dtWnd.getModule(), _text, this);

		JPanel fields = new JPanel(new GridBagLayout());
		addRow(fields, 0, _i18n.getString("name"), _name);
		addRow(fields, 1, _i18n.getString("email"), _email);
		// The empty label keeps the checkbox in the field column, under the text fields.
		addRow(fields, 2, "", _anonymous);
		addRow(fields, 3, _i18n.getString("subject"), _subject);
		JButton send = new JButton(_i18n.getString("send"));
		JButton cancel = new JButton(_i18n.getString("cancel"));
		send.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				send();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(send);
		buttons.add(cancel);
		JPanel center = new JPanel(new BorderLayout());
		center.add(_attachments, BorderLayout.NORTH);
		center.add(new JScrollPane(_text), BorderLayout.CENTER);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(new Dimension(560, 480));
	}

	private static void addRow(JPanel p, int row, String label, java.awt.Component field)
	{
		GridBagConstraints c = new GridBagConstraints();
		// gridx is left relative for the label, so it takes the first cell of the row; the field
		// then goes to column 1 and takes all extra width.
		c.gridy = row;
		c.insets = new Insets(3, 5, 3, 5);
		c.anchor = GridBagConstraints.WEST;
		p.add(new JLabel(label), c);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		p.add(field, c);
	}

	public void showWnd()
	{
		setLocationRelativeTo(_dtWnd);
		setVisible(true);
	}

	/** Posts the message; a missing subject or text is refused. */
	protected void send()
	{
		String subject = _subject.getText().trim();
		String text = _text.getText();
		// The subject is checked after trimming, the text only for being blank; when both are
		// missing, the subject warning is shown.
		if (subject.length() == 0 || text.trim().length() == 0)
		{
			CoreOptionPane.showMessage(this, _i18n.getString("title"),
				_i18n.getString(subject.length() == 0 ? "errorNoSubject" : "errorNoText"), CoreOptionPane.WARNING_MESSAGE);
			return;
		}
		// An anonymous post carries the fixed name "anonymous" and empty other parts; otherwise
		// the trimmed name fills the first two parameters and the email the third.
		DTUser sender = _anonymous.isSelected() ? new DTUser("anonymous", "", "")
			: new DTUser(_name.getText().trim(), _name.getText().trim(), _email.getText().trim());
		Vector attachments = new Vector();
		Hashtable groups = _attachments.getAttachments();
		if (groups != null)
		{
			// The link references of every group go into one flat list, in the Hashtable's order,
			// which is unspecified.
			for (Enumeration e = groups.elements(); e.hasMoreElements();)
			{
				ResourceGroup rg = (ResourceGroup)e.nextElement();
				for (Enumeration l = rg.getResourceLinkRefs(); l.hasMoreElements();)
					attachments.add(l.nextElement());
			}
		}
		// No reply id for a new message or for a source message without a header.
		String replyId = (_sourceMsg == null || _sourceMsg.getHeader() == null) ? null : _sourceMsg.getHeader().getMsgId();
		// The length is that of the untrimmed text; the flag records whether any attachment was
		// collected.
		MessageHeader h = new MessageHeader(null, replyId, sender, subject, new Date(), text.length(), !attachments.isEmpty());
		try
		{
			_dtPanel.getDT().postMessage(new DTMessage(h, text, attachments));
		}
		catch (DTXcp x)
		{
			CoreOptionPane.showMessage(this, _i18n.getString("title"), HumanReadableErrorMessage.getHumanReadableMessage(x),
				CoreOptionPane.ERROR_MESSAGE);
			// The window stays open so the written text is not lost and the user can try again.
			return;
		}
		// Refreshed before closing so the posted message appears in the thread.
		_dtPanel.getNewMessages(null, true);
		close();
	}

	private void close()
	{
		try
		{
			// If the core cannot destroy the window, it is at least disposed.
			getCoreRef().destroyWnd(this);
		}
		catch (Exception e)
		{
			dispose();
		}
	}

	/** Adds a resource (dropped on the text) as an attachment. */
	public void addResourceIdentity(ResourceIdentity ri)
	{
		ResourceLink link = ri._link;
		// A resource that comes without a link gets one built from its info, with the resource
		// name in both name slots.
		if (link == null && ri._resourceInfo != null)
		{
			ResourceInfo info = ri._resourceInfo;
			link = new ResourceLink(new ResourceReference(info.getCachedServerId(), info.getCachedProjectId(), info.getResourceId()),
				info.getResourceName(), "", info.getResourceName(), info.getResourceMIMETypeRef(), null);
		}
		// With neither a link nor info, nothing is attached.
		if (link != null)
			_attachments.addResourceLink(link.getCachedResourceMIMEType(), link);
	}

	/** Lays the window out again after attachments were added. */
	public void validateFrame()
	{
		_attachments.revalidate();
		validate();
		repaint();
	}

	/** The server of the thread (attachments are copied there). */
	public ObjectId getServerId()
	{
		// Null when there is no thread window or it has no resource info.
		ResourceInfo ri = _dtWnd == null ? null : _dtWnd.getResourceInfo();
		return ri == null ? null : ri.getCachedServerId();
	}

	/** The folder of the thread (attachments are copied there). */
	public ObjectId getProjectId()
	{
		ResourceInfo ri = _dtWnd == null ? null : _dtWnd.getResourceInfo();
		return ri == null ? null : ri.getCachedProjectId();
	}

	/** Tools/Spelling: marks the words of the text that the dictionary does not know. */
	public void hndlSpellCheck(MenuItemChosenEvt mice)
	{
		// Old marks go first, so each check shows only its own findings.
		_text.getHighlighter().removeAllHighlights();
		if (!DictionaryManager.hasDictionary())
		{
			CoreOptionPane.showMessage(this, _i18n.getString("spelling"), _i18n.getString("noDictionary"),
				CoreOptionPane.INFORMATION_MESSAGE);
			return;
		}
		DefaultHighlighter.DefaultHighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 200, 200));
		Matcher m = WORD.matcher(_text.getText());
		int wrong = 0;
		while (m.find())
		{
			if (!DictionaryManager.isCorrect(m.group(), false))
			{
				wrong++;
				try
				{
					// A bad offset only loses that mark; the word is still counted.
					_text.getHighlighter().addHighlight(m.start(), m.end(), painter);
				}
				catch (Exception e)
				{
				}
			}
		}
		// The count is passed as the first argument of the message.
		CoreOptionPane.showMessage(this, _i18n.getString("spelling"),
			wrong == 0 ? _i18n.getString("noMistakes") : _i18n.getString("mistakesFound", new Object[] { new Integer(wrong) }),
			CoreOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Runs of letters, optionally joined by a straight or curly apostrophe: in "It isn't 42 km"
	 * the words are "It", "isn't" and "km", while digits and spaces separate words.
	 */
	private static final Pattern WORD = Pattern.compile("\\p{L}+(['\u2019]\\p{L}+)*");

	private I18N _i18n;
	private DTWnd _dtWnd;
	private DTPanel _dtPanel;
	private DTMessage _sourceMsg;
	private JTextField _name;
	private JTextField _email;
	private JCheckBox _anonymous;
	private JTextField _subject;
	private JTextArea _text;
	private AttachmentsMenuBar _attachments;
}
