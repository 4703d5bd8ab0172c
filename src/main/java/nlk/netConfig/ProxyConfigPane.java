/*
 * Builds a Swing panel for choosing between no proxy, an optional automatic mode and a manually
 * entered HTTP/HTTPS proxy, and converts the manual entries to and from strings. Three radio
 * buttons in one ButtonGroup select the mode; choosing the manual option enables the address,
 * authentication and bypass-host widgets through setConfigEnabled, and the other two disable them.
 * Two ProtocolInfo rows hold a host and port for each protocol, and a same-proxy checkbox keeps
 * the HTTPS row as a disabled copy of the HTTP row. Callers fill the panel with setProtocolInfos
 * and the setters, then read it back with getProxyConfig, getUsername, getPassword and
 * getDirectHosts.
 */
package nlk.netConfig;

import core.util.I18N;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import nlk.util.GeneralUtils;
import nlk.util.IntegerTextField;

public class ProxyConfigPane
extends JPanel
{

	// //////////////////////////////////
	// Properties
	// //////////////////////////////////

	JRadioButton _noUseProxyRdBtn;
	/**
	 * This button stays in the button group even when the constructor does not lay it out, so in
	 * that case it can only become selected through setAutoEnable.
	 */
	JRadioButton _autoRdBtn;
	JRadioButton _noAutoRdBtn;
	ButtonGroup _settingsBtnGrp;
	/**
	 * When selected, the HTTPS host and port fields are disabled and overwritten with the HTTP
	 * values (see setSameProxy).
	 */
	JCheckBox _sameProxyChkBox;

	JCheckBox _authChkBox;
	JLabel _userLbl;
	JTextField _userFld;
	JLabel _passLbl;
	JPasswordField _passFld;

	JLabel _directHostsLbl;
	JTextArea _directHostsTxtArea;
	JLabel _dhostInst;

	Font _miniFont;

	/**
	 * One row per protocol; the HTTP row is the source whenever the same-proxy option is on.
	 */
	ProtocolInfo _httpInfo;
	ProtocolInfo _httpsInfo;

	I18N _i18N;

	// //////////////////////////////////
	// Member Variables
	// //////////////////////////////////
	boolean _showAuthOption = false;


	// //////////////////////////////////
	// Constructors
	// //////////////////////////////////

	public ProxyConfigPane(boolean showAutoOption, I18N i18N)
	{
		// Fails fast because every label built below is looked up through _i18N.
		if (i18N == null)
			throw new NullPointerException("i18N");
		_i18N = i18N;

		_miniFont = GeneralUtils.FONT_TAHOMA_9;
		setLayout(new GridBagLayout());

		// settings radio panel
		JPanel _settingsRdgPanel = new JPanel();
		_settingsRdgPanel.setLayout(new GridBagLayout());
		// Each radio listener only toggles widget enablement, while the button group keeps exactly
		// one option selected. Only the manual option enables the detail widgets.
		_noUseProxyRdBtn = new JRadioButton(_i18N.getString("noProxyOption"), true);
		_noUseProxyRdBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				setConfigEnabled(false);
			}
		});

		_autoRdBtn = new JRadioButton(_i18N.getString("autoOption"), false);
		_autoRdBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				setConfigEnabled(false);
			}
		});

		_noAutoRdBtn = new JRadioButton(_i18N.getString("userProxyOption"), false);
		_noAutoRdBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				setConfigEnabled(true);
			}
		});

		_sameProxyChkBox = new JCheckBox(_i18N.getString("sameProxy"));
		_sameProxyChkBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				setSameProxy(_sameProxyChkBox.isSelected());
			}
		});

		// button grp (so only one is selected at a time)
		_settingsBtnGrp = new ButtonGroup();
		_settingsBtnGrp.add(_noUseProxyRdBtn);
		_settingsBtnGrp.add(_autoRdBtn);
		_settingsBtnGrp.add(_noAutoRdBtn);


		// user proxy settings
		JPanel _userProxySetPnl = new JPanel();
		_userProxySetPnl.setLayout(new GridBagLayout());
		_userProxySetPnl.setBorder(BorderFactory.createEtchedBorder());

		JPanel _adrPnl = new JPanel();
		_adrPnl.setLayout(new GridBagLayout());

		GridBagConstraints gbcAdrPnl = new GridBagConstraints();
		gbcAdrPnl.fill = GridBagConstraints.HORIZONTAL;
		gbcAdrPnl.anchor = GridBagConstraints.WEST;
		gbcAdrPnl.weightx = 1.0;
		gbcAdrPnl.gridy = 0;
		_adrPnl.add(_sameProxyChkBox, gbcAdrPnl);

		gbcAdrPnl.gridy++;
		// The left inset indents the protocol rows under the same-proxy checkbox.
		gbcAdrPnl.insets = new Insets(8, 8, 0, 0);
		_httpInfo = new ProtocolInfo(_i18N.getString("httpProto"),
				_i18N.getString("httpProxyAddr"), "http");
		_adrPnl.add(_httpInfo, gbcAdrPnl);

		gbcAdrPnl.gridy++;
		gbcAdrPnl.insets = new Insets(5, 8, 0, 0);
		_httpsInfo = new ProtocolInfo(_i18N.getString("httpsProto"),
				_i18N.getString("httpsProxyAddr"), "https");
		_adrPnl.add(_httpsInfo, gbcAdrPnl);

		// auth panel
		_authChkBox = new JCheckBox(_i18N.getString("authOption"));
		_authChkBox.setSelected(false);
		_authChkBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				setAuthEnabled(_authChkBox.isSelected());
			}
		});
		_userLbl = new JLabel(_i18N.getString("username"));
		_userLbl.setHorizontalAlignment(SwingConstants.CENTER);
		_userFld = new JTextField();
		_userFld.setColumns(12);

		_passLbl = new JLabel(_i18N.getString("password"));
		_passLbl.setHorizontalAlignment(SwingConstants.CENTER);
		_passFld = new JPasswordField();
		_passFld.setColumns(12);

		JPanel _authPnl = new JPanel();
		_authPnl.setLayout(new GridBagLayout());
		GridBagConstraints authGBC = new GridBagConstraints();
		authGBC.fill = GridBagConstraints.NONE;
		authGBC.anchor = GridBagConstraints.WEST;
		authGBC.insets = new Insets(0, 0, 0, 0);
		_authPnl.add(_userLbl, authGBC);

		authGBC.weightx = 1.0;
		authGBC.gridx = 1;
		authGBC.insets = new Insets(0, 11, 0, 0);
		_authPnl.add(_userFld, authGBC);

		authGBC.weightx = 0.0;
		authGBC.gridx = 0;
		authGBC.gridy = 1;
		authGBC.insets = new Insets(10, 0, 0, 0);
		_authPnl.add(_passLbl, authGBC);
		authGBC.weightx = 1.0;
		authGBC.gridx = 1;
		authGBC.insets = new Insets(10, 11, 0, 0);
		_authPnl.add(_passFld, authGBC);

		// hosts to bypass proxy servers when specified
		_directHostsLbl = new JLabel(_i18N.getString("noUseProxyForAddressesLbl"));

		_directHostsTxtArea = new JTextArea();
		_directHostsTxtArea.setWrapStyleWord(true);
		_directHostsTxtArea.setLineWrap(true);
		_directHostsTxtArea.setRows(3);
		// Line wrapping by word with no horizontal scrollbar makes a long host list wrap instead
		// of scrolling sideways.
		JScrollPane tmpSP = new JScrollPane(_directHostsTxtArea);
		tmpSP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		_dhostInst = new JLabel(_i18N.getString("noUseProxyForAddrInstructionsLbl"));
		_dhostInst.setFont(_miniFont);

		// add the components for the proxy setting panel.
		GridBagConstraints gbcProxySettings = new GridBagConstraints();
		gbcProxySettings.fill = GridBagConstraints.NONE;
		gbcProxySettings.anchor = GridBagConstraints.WEST;
		gbcProxySettings.gridy = 0;
		gbcProxySettings.weightx = 1.0;
		gbcProxySettings.insets = new Insets(13, 13, 0, 13);
		_userProxySetPnl.add(_adrPnl, gbcProxySettings);

		// The authentication checkbox and fields are laid out only when _showAuthOption is set.
		// gridy advances only for rows that are actually added, so no empty grid rows remain.
		if (_showAuthOption)
		{
			gbcProxySettings.gridy++;
			gbcProxySettings.insets = new Insets(20, 13, 0, 13);
			_userProxySetPnl.add(_authChkBox, gbcProxySettings);

			gbcProxySettings.gridy++;
			gbcProxySettings.insets = new Insets(10, 34, 0, 0);
			_userProxySetPnl.add(_authPnl, gbcProxySettings);
		}

		gbcProxySettings.gridy++;
		gbcProxySettings.insets = new Insets(20, 13, 0, 13);
		_userProxySetPnl.add(_directHostsLbl, gbcProxySettings);

		gbcProxySettings.gridy++;
		// The host list is the only row with vertical weight, so it takes the extra height when
		// the container grows.
		gbcProxySettings.fill = GridBagConstraints.BOTH;
		gbcProxySettings.weighty = 1.0;
		gbcProxySettings.insets = new Insets(5, 13, 0, 13);
		_userProxySetPnl.add(tmpSP, gbcProxySettings);

		gbcProxySettings.gridy++;
		gbcProxySettings.weighty = 0.0;
		gbcProxySettings.fill = GridBagConstraints.HORIZONTAL;
		gbcProxySettings.insets = new Insets(5, 13, 10, 13);
		_userProxySetPnl.add(_dhostInst, gbcProxySettings);


		// add the radio buttons and the user proxy settings panel to _settingsRdgPanel
		GridBagConstraints gbcConfigPnl = new GridBagConstraints();
		gbcConfigPnl.fill = GridBagConstraints.HORIZONTAL;
		gbcConfigPnl.anchor = GridBagConstraints.WEST;
		gbcConfigPnl.weighty = 0.0;
		gbcConfigPnl.weightx = 1.0;
		gbcConfigPnl.gridy = 0;
		_settingsRdgPanel.add(_noUseProxyRdBtn, gbcConfigPnl);

		// Without the automatic option, the manual button moves up a row, because gridy advances
		// only for rows that are added.
		if (showAutoOption)
		{
			gbcConfigPnl.gridy++;
			gbcConfigPnl.insets = new Insets(0, 0, 0, 0);
			_settingsRdgPanel.add(_autoRdBtn, gbcConfigPnl);
		}

		gbcConfigPnl.gridy++;
		gbcConfigPnl.insets = new Insets(0, 0, 0, 0);
		_settingsRdgPanel.add(_noAutoRdBtn, gbcConfigPnl);

		gbcConfigPnl.fill = GridBagConstraints.BOTH;
		gbcConfigPnl.gridy++;
		gbcConfigPnl.weighty = 1.0;
		// The 20-pixel left inset places the details panel visually under the manual option above
		// it.
		gbcConfigPnl.insets = new Insets(0, 20, 0, 0);
		_settingsRdgPanel.add(_userProxySetPnl, gbcConfigPnl);

		// now, _settingsRdgPanel contains the radio buttons + user proxy
		// settings panel. Put _settingsRdgPanel in the class panel
		GridBagConstraints gbcThis = new GridBagConstraints();
		gbcThis.fill = GridBagConstraints.BOTH;
		gbcThis.weightx = 1.0;
		gbcThis.weighty = 1.0;
		add(_settingsRdgPanel, gbcThis);

		// finally, tell the components that everything is set up.
		init();
	}

	// //////////////////////////////////
	// Misc Public Methods
	// //////////////////////////////////

	public boolean isAutoEnabled()
	{
		return _autoRdBtn.isSelected();
	}

	/**
	 * Calling setSelected from code does not fire the radio button's ActionListener. The
	 * enablement change that the listener would make is therefore repeated here, and in the two
	 * setters below.
	 */
	public void setAutoEnable()
	{
		_autoRdBtn.setSelected(true);
		setConfigEnabled(false);
	}

	public boolean isNoAutoEnabled()
	{
		return _noAutoRdBtn.isSelected();
	}

	public void setNoAutoEnabled()
	{
		_noAutoRdBtn.setSelected(true);
		setConfigEnabled(true);
	}

	public void setNoUseProxy()
	{
		_noUseProxyRdBtn.setSelected(true);
		setConfigEnabled(false);
	}

	/**
	 * Updates the checkbox and applies its effect directly, since setSelected does not trigger the
	 * checkbox listener.
	 */
	public void setSameProxyForAllProtocols(boolean sameAddr)
	{
		_sameProxyChkBox.setSelected(sameAddr);
		setSameProxy(sameAddr);
	}

	/**
	 * With the same-proxy option on, returns a single "all=host:port" entry taken from the HTTP
	 * row, or an empty string if that row lacks a host or a port. No credentials are included in
	 * this form.
	 */
	public String getProxyConfig()
	{
		if (_sameProxyChkBox.isSelected())
		{
			if (_httpInfo.isConfigured())
				return "all=" + _httpInfo.getProxyAddress();
			else
				return "";
		}

		Vector vec = new Vector();
		Enumeration enm;
		String strToRet = "";
		String additionalInfo = "";

		// getUsername is null unless the authentication box is checked, so credentials are
		// appended only then. For user "u" and password "p", each entry gets the suffix ":u:p".
		if (getUsername() != null)
			additionalInfo = ":" + getUsername() + ":" + getPassword();

		// Only rows with both a host and a port contribute, so getProtocolInfo cannot return null
		// here.
		if (_httpInfo.isConfigured())
			vec.addElement(_httpInfo.getProtocolInfo() + additionalInfo);
		if (_httpsInfo.isConfigured())
			vec.addElement(_httpsInfo.getProtocolInfo() + additionalInfo);

		if (vec.size() != 0)
		{
			// Joins the entries with ";" and adds no trailing separator, for example
			// "http=proxy:8080;https=proxy:8443". If neither row is configured, the result stays
			// an empty string.
			enm = vec.elements();
			while (enm.hasMoreElements())
			{
				strToRet += (String) enm.nextElement();
				if (enm.hasMoreElements())
					strToRet += ";";
			}
		}

		return strToRet;
	}

	/**
	 * Expects a Vector whose elements are themselves Vectors. Each one goes to setProtoInfo, which
	 * ignores any element that does not have exactly three entries.
	 */
	public void setProtocolInfos(Vector vec)
	{
		Enumeration enm = vec.elements();
		while (enm.hasMoreElements())
			setProtoInfo((Vector) enm.nextElement());
	}

	// //////////////////////////////////
	// Authentication
	// //////////////////////////////////

	public void setAuthSelected(boolean selected)
	{
		_authChkBox.setSelected(selected);
		setAuthEnabled(selected);
	}

	public String getUsername()
	{
		// Returns the trimmed user name, or null while authentication is unchecked. getProxyConfig
		// relies on that null to decide whether to append credentials.
		return _authChkBox.isSelected() ? _userFld.getText().trim() : null;
	}

	public void setUsername(String userStr)
	{
		_userFld.setText(userStr);
	}

	public String getPassword()
	{
		// Unlike the user name, the password is returned untrimmed.
		return _authChkBox.isSelected() ? new String(_passFld.getPassword()) : null;
	}

	public void setPassword(String passStr)
	{
		_passFld.setText(passStr);
	}

	// //////////////////////////////////
	// Direct Hosts
	// //////////////////////////////////

	public String getDirectHosts()
	{
		return _directHostsTxtArea.getText().trim();
	}

	public void setDirectHosts(String hosts)
	{
		// The argument is trimmed before use, so passing null throws a NullPointerException.
		_directHostsTxtArea.setText(hosts.trim());
	}

	
	// //////////////////////////////////
	// Private Methods
	// //////////////////////////////////

	private void init()
	{
		// disabled by default, enabled when the user proxy radio is selected
		setConfigEnabled(false);

		// set the no proxy radio button as the initial setting
		_noUseProxyRdBtn.setSelected(true);
	}

	/**
	 * Enables or disables all the manual-proxy widgets together.
	 */
	private void setConfigEnabled(boolean param)
	{
		_sameProxyChkBox.setEnabled(param);

		_httpInfo.setInfoEnabled(param);
		_httpsInfo.setInfoEnabled(param);

		_authChkBox.setEnabled(param);
		// The authentication fields are enabled only when manual mode is on and the auth box is
		// checked. Re-enabling the pane therefore keeps them disabled while auth is off.
		setAuthEnabled(_authChkBox.isSelected() && param);

		_directHostsLbl.setEnabled(param);
		_directHostsTxtArea.setEnabled(param);
		// A disabled area gets the panel background so it looks inactive; an enabled one is forced
		// to white.
		_directHostsTxtArea.setBackground(param ? Color.WHITE : getBackground());
		_dhostInst.setEnabled(param);
		// setInfoEnabled above re-enables the HTTPS address fields. When same-proxy is on, this
		// call disables them again and recopies the HTTP values; without it, switching to manual
		// mode would leave the HTTPS row editable.
		if (_sameProxyChkBox.isSelected())
			setSameProxy(_sameProxyChkBox.isSelected());
	}

	private void setAuthEnabled(boolean checked)
	{
		_userLbl.setEnabled(checked);
		_userFld.setEnabled(checked);
		_userFld.setBackground(checked ? Color.WHITE : getBackground());
		_passLbl.setEnabled(checked);
		_passFld.setEnabled(checked);
		_passFld.setBackground(checked ? Color.WHITE : getBackground());
	}

	/**
	 * Expects the Strings [protocol, host, port]. For example, ["HTTP", "proxy", "8080"] matches
	 * the http row case-insensitively and fills it, while an unknown protocol changes nothing.
	 */
	private void setProtoInfo(Vector vec)
	{
		if (vec.size() != 3)
			return;

		String protoStr = (String) vec.get(0);
		String host = (String) vec.get(1);
		String port = (String) vec.get(2);

		if (protoStr.equalsIgnoreCase(_httpInfo.getProto()))
			_httpInfo.setProtocolInfo(host, port);
		if (protoStr.equalsIgnoreCase(_httpsInfo.getProto()))
			_httpsInfo.setProtocolInfo(host, port);
	}

	/**
	 * Turning the option off only re-enables the HTTPS fields and leaves the copied values in
	 * place.
	 */
	private void setSameProxy(boolean selected)
	{
		// if selected, disable fields
		_httpsInfo.setAddressEnabled(!selected);

		if (selected)
			_httpsInfo.setProtocolInfo(_httpInfo.getProxyHost(), _httpInfo.getProxyPort());
	}

	// //////////////////////////////////
	// Inner Classes
	// //////////////////////////////////

	class ProtocolInfo
		extends JPanel
	{
		/**
		 * Protocol key such as "http". setProtoInfo matches it case-insensitively, and
		 * getProtocolInfo uses it lower-cased as its prefix.
		 */
		private String _proto;

		private JLabel _protoLbl;
		private JTextField _proxyHost;
		private JLabel _instLbl;
		private IntegerTextField _proxyPort;
		private JLabel _portLbl;

		public ProtocolInfo(String protocolStr, String instrStr, String proto)
		{
			Font tmpFont = GeneralUtils.FONT_TAHOMA_11;
			Font miniFont = GeneralUtils.FONT_TAHOMA_9;

			// Shared by the host and port fields of both rows. Whenever one of them loses focus
			// with same-proxy on, the HTTP values are copied to HTTPS again, which is how edits to
			// the HTTP row carry over.
			FocusAdapter focusAdapter = new FocusAdapter()
			{
				public void focusLost(FocusEvent fe)
				{
					if (_sameProxyChkBox.isSelected())
						setSameProxy(true);
				}
			};

			_proto = proto;

			_proxyHost = new JTextField();
			_proxyHost.setColumns(18);
			_proxyHost.setFont(tmpFont);
			_proxyHost.addFocusListener(focusAdapter);


			_proxyPort = new IntegerTextField(_i18N, 0, 6);
			_proxyPort.setColumns(6);
			_proxyPort.setFont(tmpFont);
			_proxyPort.addFocusListener(focusAdapter);


			_protoLbl = new JLabel(protocolStr + ":");
			_protoLbl.setFont(tmpFont);
			_protoLbl.setHorizontalAlignment(SwingConstants.RIGHT);

			_portLbl = new JLabel(_i18N.getString("portLbl"));
			_portLbl.setFont(tmpFont);


			_instLbl = new JLabel(instrStr);
			_instLbl.setFont(miniFont);

			// now add them
			GridBagConstraints gbc = new GridBagConstraints();
			setLayout(new GridBagLayout());

			gbc.fill = GridBagConstraints.NONE;
			// The protocol label takes the spare width and is anchored right, so it sits directly
			// against its host field.
			gbc.anchor = GridBagConstraints.EAST;
			gbc.gridx = 0;
			gbc.weightx = 1.0;
			gbc.insets = new Insets(0, 0, 0, 0);
			add(_protoLbl, gbc);

			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx++;
			gbc.weightx = 0.0;
			gbc.insets = new Insets(0, 11, 0, 0);
			add(_proxyHost, gbc);

			gbc.gridx++;
			gbc.insets = new Insets(0, 10, 0, 0);
			add(_portLbl, gbc);

			gbc.gridx++;
			gbc.insets = new Insets(0, 11, 0, 0);
			add(_proxyPort, gbc);

			// The instruction text goes in the second grid row, directly under the host field.
			gbc.gridy = 1;
			gbc.gridx = 1;
			gbc.insets = new Insets(2, 11, 0, 0);
			add(_instLbl, gbc);

		}

		/**
		 * Returns "proto=host:port" with the protocol lower-cased, for example "http=proxy:8080",
		 * or null when the host or the port is blank.
		 */
		public String getProtocolInfo()
		{
			String addrStr = getProxyAddress();
			if (addrStr != null)
				return _proto.toLowerCase() + "=" + addrStr;
			else
				return null;
		}

		public void setProtocolInfo(String host, String portStr)
		{
			_proxyHost.setText(host);
			// A blank host also blanks the port, so this method never leaves a port without a
			// host. Otherwise the port text is set as given.
			if (host.equalsIgnoreCase(""))
				_proxyPort.setText("");
			else
				_proxyPort.setText(portStr);
		}

		public String getProxyHost()
		{
			return _proxyHost.getText();
		}

		public String getProxyPort()
		{
			return _proxyPort.getText();
		}

		public String getProxyAddress()
		{
			String host = _proxyHost.getText().trim();
			String port = _proxyPort.getText().trim();

			// Both parts are trimmed first, and null is returned unless both are non-blank, the
			// same test that isConfigured applies.
			if (!host.equalsIgnoreCase("") && !port.equalsIgnoreCase(""))
				return host + ":" + port;
			else
				return null;
		}

		public String getProto()
		{
			return _proto;
		}

		public void setInfoEnabled(boolean param)
		{
			setAddressEnabled(param);

			_protoLbl.setEnabled(param);
			_portLbl.setEnabled(param);
			_instLbl.setEnabled(param);
		}

		public boolean isInfoEnabled()
		{
			// Reports the host field's state, which setAddressEnabled can change without touching
			// the labels.
			return _proxyHost.isEnabled();
		}

		/**
		 * Changes only the host and port inputs, not the labels. setSameProxy uses this to grey
		 * out just the HTTPS inputs.
		 */
		public void setAddressEnabled(boolean param)
		{
			_proxyHost.setEnabled(param);
			_proxyHost.setBackground(param ? Color.WHITE : getBackground());
			_proxyPort.setEnabled(param);
			_proxyPort.setBackground(param ? Color.WHITE : getBackground());
		}

		public boolean isConfigured()
		{
			String host = _proxyHost.getText().trim();
			String port = _proxyPort.getText().trim();

			if (!host.equalsIgnoreCase("") && !port.equalsIgnoreCase(""))
				return true;
			else
				return false;
		}
	}

}
