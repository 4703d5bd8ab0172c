/*
 * Places a ProxyConfigPane inside a profile panel and moves proxy settings between it and the
 * module's proxy manager. initializeValues copies the manager's HTTP and HTTPS entries,
 * same-address flag, HTTP credentials, bypass hosts and mode into the pane. okSelected checks
 * automatic detection when that mode is chosen, then writes the pane back on a new thread, after
 * which the module is refreshed.
 */
package nlk.netConfig;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.I18N;
import core.util.SysUtils;

import edu.uwf.net.proxy.ProxyManagerException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;

public class ProxyPanel
extends ProfilePanel
{

	// //////////////////////////////////
	// Properties
	// //////////////////////////////////

	private ProxyConfigPane _configPane;
	private NetConfigMod _netConfigMod;
	private I18N _i18N;


	// //////////////////////////////////
	// Constructors
	// //////////////////////////////////

	public ProxyPanel(Module param, CMapSettings settings)
	{
		// automatic proxy detection is only offered on these OS codes
		boolean autoAvailable = SysUtils.currentOS() == SysUtils.OS_WINDOWS
				|| SysUtils.currentOS() == SysUtils.OS_WINDOWS_9X;

		_i18N = new I18N("nlk.netConfig.encodings.ProxyPanel");
		_configPane = new ProxyConfigPane(autoAvailable, _i18N);
		// The cast throws ClassCastException unless the module is a NetConfigMod.
		_netConfigMod = (NetConfigMod) param;

		// Set up the UI
		setLayout(new GridBagLayout());
		GridBagConstraints gridbagConstraints = new GridBagConstraints();
		gridbagConstraints.fill = GridBagConstraints.BOTH;
		gridbagConstraints.weightx = 1.0;
		gridbagConstraints.weighty = 1.0;
		gridbagConstraints.anchor = GridBagConstraints.CENTER;
		gridbagConstraints.insets = new Insets(13, 13, 13, 13);
		add(_configPane, gridbagConstraints);
	}

	// //////////////////////////////////
	// Methods Public
	// //////////////////////////////////

	public void initializeValues(CoreDialog dialogP)
	{
		Vector vec = new Vector();
		vec.add(_netConfigMod.proxyManager().getProxy("http").getInfo());
		vec.add(_netConfigMod.proxyManager().getProxy("https").getInfo());
		_configPane.setProtocolInfos(vec);
		// Runs after the protocol rows are filled, so the HTTPS row is copied from the loaded HTTP
		// values.
		_configPane.setSameProxyForAllProtocols(_netConfigMod.proxyManager().isSameAddress());

		// Credentials come only from the HTTP proxy entry, and authentication is checked only when
		// both values are non-null.
		String username = _netConfigMod.proxyManager().getProxy("http").getUsername();
		String password = _netConfigMod.proxyManager().getProxy("http").getPassword();
		if (username != null && password != null)
		{
			_configPane.setUsername(username);
			_configPane.setPassword(password);
			_configPane.setAuthSelected(true);
		}
		else
		{
			_configPane.setAuthSelected(false);
		}
		_configPane.setDirectHosts(_netConfigMod.proxyManager().getDirectHostsAsString());

		// The mode is applied last because each mode setter calls setConfigEnabled, which sets the
		// enablement of every widget filled above.
		if (_netConfigMod.proxyManager().isAuto())
			_configPane.setAutoEnable();
		else if (_netConfigMod.proxyManager().useProxy())
			_configPane.setNoAutoEnabled();
		else
			_configPane.setNoUseProxy();
	}

	public ModuleEvt okSelected(CoreDialog dialogP)
	throws Exception
	{
		// A failed detection check is rethrown as a generic Exception with a localized message and
		// the original as its cause, and nothing is saved.
		if (_configPane.isAutoEnabled())
		{
			try
			{
				_netConfigMod.proxyManager().checkAutoDetection();
			}
			catch (ProxyManagerException pme)
			{
				pme.printStackTrace();

				Exception e = new Exception(_i18N.getString("ieError"));
				e.initCause(pme);
				throw e;
			}
		}
		// Returns as soon as the save thread starts, so the manager may not be updated yet when
		// the caller continues.
		setProxyConfig();
		return null;
	}

	// //////////////////////////////////
	// Private Methods
	// //////////////////////////////////
	private void setProxyConfig()
	{
		Runnable methodToRun = new Runnable()
		{
			public void run()
			{
				// Pane state is read when the thread runs. Manual mode passes the pane's proxy
				// string and bypass hosts; the no-proxy branch passes them too, with the flag set
				// to false.
				if (_configPane.isAutoEnabled() || _configPane.isNoAutoEnabled())
				{
					if (_configPane.isAutoEnabled())
					{
						_netConfigMod.proxyManager().setAuto();
					}
					else if (_configPane.isNoAutoEnabled())
					{
						_netConfigMod.proxyManager().setUseProxy(true,
								_configPane.getProxyConfig(),
								_configPane.getDirectHosts());
					}
					
				}
				else
				{
					_netConfigMod.proxyManager().setUseProxy(false,
							_configPane.getProxyConfig(),
							_configPane.getDirectHosts());
				}
				
				// Runs after whichever branch applied the settings.
				_netConfigMod.refreshAll();
			}
		};
		new Thread(methodToRun).start();
	}
}
