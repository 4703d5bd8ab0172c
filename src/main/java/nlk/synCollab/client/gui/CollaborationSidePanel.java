package nlk.synCollab.client.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The chat of a collaboration session: the lines said so far and a field to say more. What the
 * user types goes to the ChatSender.
 */
public class CollaborationSidePanel extends JPanel
{
	/** Gets what the user says. */
	public interface ChatSender
	{
		public void sendChat(String text);
	}

	public CollaborationSidePanel(ChatSender sender, String sendLabel)
	{
		super(new BorderLayout(4, 4));
		_sender = sender;
		_chat.setEditable(false);
		_chat.setLineWrap(true);
		_chat.setWrapStyleWord(true);
		add(new JScrollPane(_chat), BorderLayout.CENTER);
		JPanel bottom = new JPanel(new BorderLayout(4, 4));
		bottom.add(_input, BorderLayout.CENTER);
		JButton send = new JButton(sendLabel);
		bottom.add(send, BorderLayout.EAST);
		add(bottom, BorderLayout.SOUTH);
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String text = _input.getText().trim();
				// Blank input sends nothing and leaves the field as it is.
				if (text.length() == 0)
					return;
				// The field is cleared before sending, so it is empty even when sendChat takes
				// long or throws.
				_input.setText("");
				_sender.sendChat(text);
			}
		};
		send.addActionListener(al);
		// Enter in the field sends, just like the button.
		_input.addActionListener(al);
	}

	/** Adds a line "name: text" to the chat. */
	public void addChatLine(final String name, final String text)
	{
		// The full text is updated at once under its own lock, so getCompleteChatText has the line
		// before the text area shows it. This method may be called off the event thread.
		synchronized (_complete)
		{
			_complete.append(name).append(": ").append(text).append('\n');
		}
		// The text area is only touched on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_chat.append(name + ": " + text + "\n");
			}
		});
	}

	/** @return every line of the chat, each ending in "\n" */
	public String getCompleteChatText()
	{
		synchronized (_complete)
		{
			return _complete.toString();
		}
	}

	private final ChatSender _sender;
	private final JTextArea _chat = new JTextArea(12, 24);
	private final JTextField _input = new JTextField();
	private final StringBuffer _complete = new StringBuffer();
}
