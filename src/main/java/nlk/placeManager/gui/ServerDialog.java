/*
 * Modal dialog that collects a host name, a port and a web server port in three text fields.
 * Setters fill the fields before showDialog runs, and getters read them afterwards. showDialog
 * returns 1 only after OK passed its check, and 0 otherwise.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the address of a server: its host name, its port and its web server port.
 */
public class ServerDialog extends CoreDialog {

	private static I18N _i18n = new I18N("nlk.placeManager.encodings.PlacesProfilePanel");

	/**
	 * Ports are kept as text and parsed each time a getter is called.
	 */
	private JTextField _host = new JTextField(20), _port = new JTextField(6),
			_webPort = new JTextField(6);

	/**
	 * 1 after OK, 0 after Cancel or before any button is pressed.
	 */
	private int _result = 0;

	public ServerDialog(CoreDialog parent, String title) {
		// The third argument is passed as true. showDialog reads _result right after
		// setVisible(true), so it relies on the dialog blocking until it is hidden.
		super(parent, title, true);
		JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
		p.add(new JLabel(_i18n.getString("hostLbl")));
		p.add(_host);
		p.add(new JLabel(_i18n.getString("portLbl")));
		p.add(_port);
		p.add(new JLabel(_i18n.getString("webPortLbl")));
		p.add(_webPort);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(_i18n.getString("okBtn"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK does nothing, with no message, while the host is blank or the port is not a
				// positive number. A port of "abc" parses to -1 and is refused. The web server
				// port is not checked.
				if (getInetHostName().length() == 0 || getPort() <= 0)
					return;
				_result = 1;
				setVisible(false);
			}
		});
		JButton cancel = new JButton(_i18n.getString("cancelBtn"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_result = 0;
				setVisible(false);
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/** Shows the dialog until closed: 1 when confirmed, 0 when cancelled. */
	public int showDialog() {
		// Reset so that a previous OK does not carry over into this showing.
		_result = 0;
		setVisible(true);
		return _result;
	}

	public String getInetHostName() {
		return _host.getText().trim();
	}

	public void setInetHostName(String host) {
		_host.setText(host);
	}

	public int getPort() {
		return parse(_port.getText());
	}

	public void setPort(int port) {
		_port.setText(String.valueOf(port));
	}

	public int getWebServerPort() {
		return parse(_webPort.getText());
	}

	public void setWebServerPort(int port) {
		_webPort.setText(String.valueOf(port));
	}

	/**
	 * Surrounding spaces are trimmed, so " 8080 " gives 8080. Any text that is not an integer, an
	 * empty field included, gives -1.
	 */
	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e) {
			return -1;
		}
	}
}
