/*
 * A Swing panel that collects a PKCS#12 private certificate, an X.509 CA certificate and LDAP
 * host, port and mode, and turns them into PKIParams. The private certificate comes from a file
 * chooser or from a certificate request sent to a web endpoint. The CA certificate comes from a
 * file chooser or a download. Request and download results are written into the temp directory and
 * later copied to the working directory by finalize. Every path stores its result in the shared
 * fields _privateCertFile, _privateCertPassword and _caCertFile. Callers fill the panel with
 * setPKIParams and read it back through getPKIParams, which validates the values, relocates temp
 * files and then builds the params.
 */
package nlk.placeManager.gui;

import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.naming.CommunicationException;
import javax.naming.NoInitialContextException;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import nlk.util.CMapSettings;
import nlk.util.CopyDelete;
import nlk.util.UserInfo;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.PKCS7SignedData;

import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.CACertificateXcp;
import us.quadenia.net.ssl.CSRHelper;
import us.quadenia.net.ssl.PKIParams;
import us.quadenia.swing.SafeJDialog;

/**
 * 
 * Panel to configure PKI public key infrastructure
 * - checks values and provide onscreen feedback
 */
public class GenericPKIConfigPanel extends JPanel {
    /**
     * Static because the static nested dialogs and the static getReasonForCertException look up
     * their strings here as well.
     */
    private static I18N _i18N = new I18N("nlk.placeManager.encodings.PKIConfigPanel");

    /**
     * Bare file names, used both in the temp directory and in the working directory; finalize
     * rebuilds the temp paths from them to decide whether a chosen file still lives in the temp
     * directory.
     */
    public static final String USER_CERT_FILE = "userCert.p12";
    public static final String CA_CERT_FILE = "caCert.der";

    /**
     * Keys into CMapSettings that remember the last request URL, its parameters, the subject and
     * the CA download URL, so the dialogs open prefilled next time.
     */
    public static final String CSR_URL_KEY = "pki.csr.url";
    public static final String CSR_URL_PARAMS_KEY = "pki.csr.url.params";
    public static final String CSR_SUBJECT_KEY = "pki.csr.subject";
    public static final String CA_CERT_URL_KEY = "pki.ca.cert.url";

    /**
     * Set only after the keystore has been loaded with the password, by the chooser, the
     * certificate request or setPKIParams; null means nothing chosen yet, which checkValues
     * reports as missing.
     */
    private String _privateCertFile, _privateCertPassword;
    /**
     * CA certificate path; set only after getPublicCertText parsed the file, or after a successful
     * download; null until then.
     */
    private String _caCertFile;
    private JTextField _ldapHostFld;
    private JTextField _ldapPortFld;
    private JRadioButton _ldapTLSBtn;
    private JRadioButton _ldapSSLBtn;
    private JLabel _privateCertValueLbl;
    private JLabel _caCertValueLbl;
    private CMapSettings _cmapSettings;
    private JFrame _parent;

    /**
     * Builds the whole layout; the certificate labels stay empty until a certificate is chosen or
     * setPKIParams runs.
     */
    public GenericPKIConfigPanel(CMapSettings cmapSettings, JFrame parent) {
	super(new GridBagLayout());
	_parent = parent;
	_cmapSettings = cmapSettings;

	JLabel pkiDescLbl = new JLabel(_i18N.getString("pkiDesc"));
	JLabel privateCertLbl = new JLabel(_i18N.getString("privateCert"));
	_privateCertValueLbl = new JLabel();
	final JButton privateCertBtn = new JButton(_i18N.getString("certFileBtn"));
	privateCertBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		SysUtils.HandlePossibleJFileChooserBug();
		// Opens at the previously chosen private certificate; while that is null the chooser uses
		// its default directory.
		JFileChooser chooser = new JFileChooser(_privateCertFile);
		chooser.addChoosableFileFilter(new PrivateCertFilter());
		if (chooser.showDialog(GenericPKIConfigPanel.this, _i18N.getString("ok")) != JFileChooser.APPROVE_OPTION) {
		    return;
		}

		JLabel passwordLbl = new JLabel(_i18N.getString("privateCertPasswordText"));
		final JPasswordField passwordFld = new JPasswordField();
		JPanel resultPnl = new JPanel(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints.gridy = 0;
		resultPnl.add(passwordLbl, gridBagConstraints);
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridy = 1;
		resultPnl.add(passwordFld, gridBagConstraints);

		OKCancelDialog dlg = new OKCancelDialog(_i18N.getString("privateCertPasswordTitle"), resultPnl, _parent);
		SysUtils.centerDialog(dlg);
		// Loops so a wrong password can be retyped. Success returns, and so does any failure other
		// than a bad password, after a warning. Cancel leaves the loop with the old file, password
		// and label untouched.
		while (dlg.showDlg() == OKCancelDialog.OK_SELECTED) {
		    char[] password = passwordFld.getPassword();
		    String filename = chooser.getSelectedFile().getPath();
		    String passwordStr = String.valueOf(password);

		    try {
			// The keystore is opened before any field changes, so a failed load never replaces a
			// working certificate.
			String certInfo = getPrivateCertText(filename, passwordStr);
			_privateCertValueLbl.setText(certInfo);
			_privateCertFile = chooser.getSelectedFile().getPath();
			_privateCertPassword = passwordStr;
			return;
		    } catch (Exception ex) {
			ex.printStackTrace();
			String message = new String(_i18N.getString("invalidPrivateCertFormat"));
			// A PKCS#12 load with the wrong password shows up as an IOException caused by
			// BadPaddingException. Only this case falls through to ask for the password again.
			if (ex instanceof IOException && ex.getCause() instanceof BadPaddingException) {
			    CoreOptionPane.showMessageDialog(GenericPKIConfigPanel.this, _i18N.getString("invalidPasswordText"),
				    _i18N.getString("invalidPasswordTitle"), JOptionPane.WARNING_MESSAGE);
			} else {
			    CoreOptionPane.showMessageDialog(GenericPKIConfigPanel.this, message, _i18N
				    .getString("invalidParamsTitle"), JOptionPane.WARNING_MESSAGE);
			    return;
			}
		    }
		}
	    }
	});

	JButton certRequestBtn = new JButton(_i18N.getString("certRequestBtn"));
	certRequestBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		doCertRequest();
	    }
	});

	JLabel caCertLbl = new JLabel(_i18N.getString("caCert"));
	_caCertValueLbl = new JLabel();
	JButton caCertBtn = new JButton(_i18N.getString("certFileBtn"));
	caCertBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Starts in the CA file's location if one is set, otherwise in the private certificate's
		// location.
		String currDir = _caCertFile;
		if (currDir == null) {
		    currDir = _privateCertFile;
		}
		SysUtils.HandlePossibleJFileChooserBug();
		JFileChooser chooser = new JFileChooser(currDir);
		chooser.addChoosableFileFilter(new PublicCertFilter());
		if (chooser.showDialog(GenericPKIConfigPanel.this, _i18N.getString("ok")) != JFileChooser.APPROVE_OPTION) {
		    return;
		}

		String filename = chooser.getSelectedFile().getPath();
		try {
		    // The file is parsed first; _caCertFile changes only if at least one certificate could
		    // be read.
		    String certInfo = getPublicCertText(filename);
		    _caCertValueLbl.setText(certInfo);
		    _caCertFile = filename;
		} catch (Exception ex) {
		    CoreOptionPane.showMessageDialog(GenericPKIConfigPanel.this, _i18N.getString("invalidCACertFormat"),
			    _i18N.getString("invalidParamsTitle"), JOptionPane.WARNING_MESSAGE);
		}
	    }
	});

	JButton caCertDlBtn = new JButton(_i18N.getString("certDownloadBtn"));
	caCertDlBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		doCertDownload();
	    }
	});

	JLabel ldapHostLbl = new JLabel(_i18N.getString("ldapHost"));
	_ldapHostFld = new JTextField(20);

	JLabel ldapPortLbl = new JLabel(_i18N.getString("ldapPort"));
	_ldapPortFld = new JTextField(4);
	// Pins the minimum to the preferred size, so the four-column port field keeps its width when
	// GridBagLayout has to shrink the row.
	_ldapPortFld.setMinimumSize(_ldapPortFld.getPreferredSize());
	JLabel ldapHelpLbl = new JLabel(_i18N.getString("ldapHostHelp"));
	Font f = ldapHelpLbl.getFont();
	// Help text drawn two points smaller than the normal label font.
	ldapHelpLbl.setFont(new Font(f.getName(), f.getStyle(), f.getSize() - 2));

	JPanel hostPortPnl = new JPanel(new GridBagLayout());
	GridBagConstraints hostPortConstraints = new GridBagConstraints();
	hostPortConstraints.anchor = GridBagConstraints.WEST;
	hostPortConstraints.gridx = 0;
	hostPortConstraints.gridy = 0;
	hostPortConstraints.insets = new Insets(0, 0, 0, 5);
	hostPortConstraints.fill = GridBagConstraints.HORIZONTAL;
	hostPortConstraints.weightx = 1.0;
	hostPortPnl.add(_ldapHostFld, hostPortConstraints);
	hostPortConstraints.weightx = 0.0;
	hostPortConstraints.fill = GridBagConstraints.NONE;
	hostPortConstraints.gridy = 0;
	hostPortConstraints.gridx = 1;
	hostPortConstraints.insets = new Insets(0, 5, 0, 0);
	hostPortPnl.add(ldapPortLbl, hostPortConstraints);
	hostPortConstraints.gridx = 2;
	hostPortPnl.add(_ldapPortFld, hostPortConstraints);

	JPanel ldapModePnl = new JPanel(new GridBagLayout());
	JLabel ldapModeLbl = new JLabel(_i18N.getString("ldapMode"));

	_ldapTLSBtn = new JRadioButton(_i18N.getString("ldapTLS"));
	// Choosing TLS or SSL overwrites the port field with 389 or 636, discarding a typed port.
	// setPKIParams therefore sets the mode before the port.
	_ldapTLSBtn.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		if (_ldapTLSBtn.isSelected()) {
		    _ldapPortFld.setText("389");
		}
	    }
	});

	_ldapSSLBtn = new JRadioButton(_i18N.getString("ldapSSL"));
	_ldapSSLBtn.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		if (_ldapSSLBtn.isSelected()) {
		    _ldapPortFld.setText("636");
		}
	    }
	});

	ButtonGroup group = new ButtonGroup();
	group.add(_ldapTLSBtn);
	group.add(_ldapSSLBtn);
	// Selecting TLS fires its listener, so the port field starts at 389.
	_ldapTLSBtn.setSelected(true);

	GridBagConstraints radioButtonsConstraints = new GridBagConstraints();
	radioButtonsConstraints.anchor = GridBagConstraints.WEST;
	radioButtonsConstraints.gridx = 0;
	radioButtonsConstraints.gridy = 0;
	ldapModePnl.add(ldapModeLbl, radioButtonsConstraints);
	radioButtonsConstraints.gridx = 1;
	radioButtonsConstraints.insets = new Insets(0, 5, 0, 0);
	ldapModePnl.add(_ldapTLSBtn, radioButtonsConstraints);
	radioButtonsConstraints.gridx = 2;
	ldapModePnl.add(_ldapSSLBtn, radioButtonsConstraints);

	// Labels sit in column 0, right aligned. Values and buttons use columns 1 and 2. Rows 10, 15,
	// 20, 25, 30, 31 and 32 are spaced apart; GridBagLayout only uses their order.
	GridBagConstraints tmpC = new GridBagConstraints();
	tmpC.anchor = GridBagConstraints.EAST;
	tmpC.gridx = 0;
	tmpC.gridy = 0;
	tmpC.gridwidth = 3;
	tmpC.insets = new Insets(13, 13, 5, 13);

	tmpC.gridwidth = 1;
	tmpC.gridy = 10;
	tmpC.insets = new Insets(0, 0, 0, 5);
	add(privateCertLbl, tmpC);
	tmpC.gridy = 20;
	tmpC.insets = new Insets(5, 0, 0, 5);
	add(caCertLbl, tmpC);
	tmpC.insets = new Insets(5, 0, 5, 5);
	tmpC.gridy = 30;
	add(ldapHostLbl, tmpC);

	// Values span columns 1 and 2, so the two buttons under each value can sit in separate
	// columns.
	tmpC.gridwidth = 2;
	tmpC.anchor = GridBagConstraints.WEST;
	tmpC.gridx = 1;
	tmpC.gridy = 10;
	tmpC.fill = GridBagConstraints.HORIZONTAL;
	tmpC.weightx = 1.0;
	tmpC.insets = new Insets(0, 5, 0, 0);
	add(_privateCertValueLbl, tmpC);
	tmpC.insets = new Insets(5, 5, 0, 0);
	tmpC.gridy = 20;
	add(_caCertValueLbl, tmpC);
	tmpC.gridy = 30;
	tmpC.insets = new Insets(5, 5, 0, 0);
	add(hostPortPnl, tmpC);

	// File choosers go in column 1 at rows 15 and 25. The request and download buttons share those
	// rows in column 2.
	tmpC.gridwidth = 1;
	tmpC.gridx = 1;
	tmpC.gridy = 15;
	tmpC.fill = GridBagConstraints.NONE;
	tmpC.weightx = 0.0;
	tmpC.insets = new Insets(3, 5, 5, 5);
	add(privateCertBtn, tmpC);
	tmpC.gridy = 25;
	add(caCertBtn, tmpC);

	tmpC.gridy = 15;
	tmpC.gridx = 2;
	add(certRequestBtn, tmpC);
	tmpC.gridy = 25;
	add(caCertDlBtn, tmpC);

	// The LDAP help text and the TLS/SSL choice go under the host and port row, across both value
	// columns.
	tmpC.gridx = 1;
	tmpC.gridwidth = 2;
	tmpC.insets = new Insets(2, 5, 5, 0);
	tmpC.gridy = 31;
	add(ldapHelpLbl, tmpC);
	tmpC.gridy = 32;
	tmpC.insets = new Insets(0, 5, 5, 0);
	add(ldapModePnl, tmpC);
    }

    /**
     * Asks for the CA certificate URL, prefilled with the last URL that worked, and downloads it.
     * After each OK, a null errMsg means success and ends the loop. Any other outcome shows a
     * warning and shows the URL dialog again, until the user cancels.
     */
    private void doCertDownload() {
	JLabel urlLabel = new JLabel(_i18N.getString("certDownloadUrl"));
	final JTextField urlFld = new JTextField();
	String lastUrl = (String) _cmapSettings.get(CA_CERT_URL_KEY);
	if (lastUrl != null) {
	    urlFld.setText(lastUrl);
	}

	JPanel urlLabelFldPnl = new JPanel(new GridBagLayout());
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.insets = new Insets(0, 0, 5, 0);
	gridBagConstraints.gridy = 0;
	urlLabelFldPnl.add(urlLabel, gridBagConstraints);
	gridBagConstraints.insets = new Insets(5, 0, 0, 0);
	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.gridy = 1;
	urlLabelFldPnl.add(urlFld, gridBagConstraints);

	final OKCancelDialog dlg = new OKCancelDialog(_i18N.getString("certDownloadTitle"), urlLabelFldPnl, _parent);
	SysUtils.centerDialog(dlg);

	// The prompt and the network call run on a new thread. A modal showDlg blocks only this
	// thread, and the download does not hold up event handling.
	new Thread() {
	    @Override
	    public void run() {
		while (dlg.showDlg() == OKCancelDialog.OK_SELECTED) {
		    String errMsg = null;

		    String urlStr = urlFld.getText().trim();
		    if (urlStr.length() == 0) {
			errMsg = _i18N.getString("missingURL");
		    } else {
			if (urlStr.indexOf("://") < 0) {
			    urlStr = "https://" + urlStr;
			}

			URL url = null;
			try {
			    url = new URL(urlStr);

			} catch (Exception ex) {
			    errMsg = _i18N.getString("badURL");
			}

			if (url != null) {
			    JProgressDialog progressDlg = new JProgressDialog(_i18N
				    .getString("downloadingCertTitle"), _i18N.getString("downloadingCertText"), null, true,
				    true, _parent);
			    SysUtils.centerDialog(progressDlg);
			    final JProgressDialog prgDlg = progressDlg;
			    // The progress dialog is modal, so showing it directly would block this thread
			    // before the download began. It is shown later on the event thread instead.
			    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    prgDlg.setVisible(true);
				}
			    });

			    try {
				// The bytes go to CA_CERT_FILE in the temp directory and are marked
				// delete-on-exit. finalize copies them to the working directory when the
				// parameters are collected.
				byte[] caCertBytes = CSRHelper.downloadCertificates(urlStr);
				String tmpDir = getTempDir();
				String caCertFilename = tmpDir + CA_CERT_FILE;
				File caCertFile = new File(caCertFilename);
				caCertFile.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(caCertFile);
				fos.write(caCertBytes);
				fos.close();

				_caCertFile = caCertFilename;
				_caCertValueLbl.setText(getPublicCertText(_caCertFile));

				// The URL is remembered only after the downloaded file parsed, so the next prompt
				// offers the last working address.
				_cmapSettings.put(CA_CERT_URL_KEY, urlStr);
			    } catch (Exception ex) {
				ex.printStackTrace();
				// The progress dialog is disposed here because continue skips the dispose below.
				// The server's response is shown in place of the generic warning, and the URL
				// prompt reappears.
				if (ex instanceof CSRHelper.InvalidResponseException) {
				    progressDlg.dispose();
				    showInvalidResponseException((CSRHelper.InvalidResponseException) ex);
				    continue;
				} else {
				    errMsg = _i18N.getString("certDownloadErrorText");
				}
			    }
			    // Reached after success or a generic download error; an invalid URL never created
			    // a progress dialog.
			    progressDlg.dispose();
			}
		    }
		    if (errMsg == null) {
			break;
		    }
		    CoreOptionPane.showMessageDialog(GenericPKIConfigPanel.this, errMsg,
			    _i18N.getString("certDownloadErrorTitle"), JOptionPane.WARNING_MESSAGE);
		}
	    }
	}.start();
    }

    /**
     * Asks for the request endpoint, its parameters and the subject, prefilled from settings. On a
     * worker thread it then generates a key pair and CSR, submits it and stores the returned chain
     * with the private key in a new PKCS#12 keystore. Each failure disposes the progress dialog,
     * reports the error and shows the request dialog again; only success or cancel ends the loop.
     */
    private void doCertRequest() {
	// Get last saved params
	String lastURL = (String) _cmapSettings.get(CSR_URL_KEY);
	String lastParams = (String) _cmapSettings.get(CSR_URL_PARAMS_KEY);
	String lastSubject = (String) _cmapSettings.get(CSR_SUBJECT_KEY);

	final CertRequestDialog dlg = new CertRequestDialog(lastURL, lastParams, lastSubject);
	SysUtils.centerDialog(dlg);

	new Thread() {
	    @Override
	    public void run() {
		while (dlg.showDlg() == OKCancelDialog.OK_SELECTED) {
		    JProgressDialog progressDlg = new JProgressDialog(_i18N.getString("submitCSRTitle"), _i18N
			    .getString("submitCSRText"), _i18N.getString("generatingCSR"), true, true, _parent);
		    SysUtils.centerDialog(progressDlg);
		    final JProgressDialog prgDlg = progressDlg;
		    SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			    prgDlg.setVisible(true);
			}
		    });
		    // A fresh key pair is made for every attempt, so a retried request never reuses the
		    // key of a failed one.
		    KeyPair keyPair = CSRHelper.generateKeyPair();
		    PKCS10CertificationRequest csr = CSRHelper.generateCSR(dlg.getSubject(), keyPair);

		    // Now submit the CSR
		    try {
			progressDlg.updateLowerMessage(_i18N.getString("submittingCSR"));
			URL url = new URL(dlg.getUrl());
			PKCS7SignedData signedCert = CSRHelper.submitCSR(csr, url, dlg.getUrlParams());
			progressDlg.updateLowerMessage(_i18N.getString("savingCSR"));

			// Now save the signed certificate into a PKCS#12 file
			Certificate[] chain = signedCert.getCertificates();
			for (int i = 0; i < chain.length; i++) {
			    // Each certificate of the returned chain is printed to standard output.
			    System.out.println("Certificate [" + i + "]:\n" + chain[i]);
			}

			// Reverse the chain if it is ordered issuer first, so that the user cert comes first
			if (chain.length > 1 && !((X509Certificate) chain[0]).getIssuerX500Principal().equals(
				((X509Certificate) chain[1]).getSubjectX500Principal())) {
			    if (((X509Certificate) chain[1]).getIssuerX500Principal().equals(
				    ((X509Certificate) chain[0]).getSubjectX500Principal())) {
				Certificate[] tmpCertChain = new Certificate[chain.length];
				for (int i = 0; i < chain.length; i++) {
				    tmpCertChain[tmpCertChain.length - 1 - i] = chain[i];
				}
				chain = tmpCertChain;
			    }
			}

			KeyStore kStore = KeyStore.getInstance("PKCS12");
			// A KeyStore must be loaded before entries can be added; loading from null creates an
			// empty one.
			kStore.load(null, null);

			// The user's password protects both the key entry and the keystore file. It is also
			// kept as _privateCertPassword, so later loads of this file use the same value.
			String password = UserInfo.getUserInfo(_cmapSettings).getPassword();
			char[] passwordChars = password.toCharArray();
			kStore.setKeyEntry("CmaptoolsCertReq", keyPair.getPrivate(), passwordChars, chain);
			String userCertFilename = getTempDir() + USER_CERT_FILE;
			File caCertFile = new File(userCertFilename);
			caCertFile.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(caCertFile);
			kStore.store(fos, passwordChars);
			fos.close();

			_privateCertFile = userCertFilename;
			_privateCertPassword = password;
			// Reads the file back to show its subject; an exception here also goes to the retry
			// branch.
			_privateCertValueLbl.setText(getPrivateCertText(_privateCertFile, password));
			progressDlg.dispose();

			// Save the params
			_cmapSettings.put(CSR_URL_KEY, dlg.getUrl());
			_cmapSettings.put(CSR_URL_PARAMS_KEY, dlg.getUrlParams());
			_cmapSettings.put(CSR_SUBJECT_KEY, dlg.getSubject());
		    } catch (Exception ex) {
			ex.printStackTrace();
			progressDlg.dispose();
			// Both error branches re-prompt. The break below is reached only when the whole try
			// block succeeded.
			if (ex instanceof CSRHelper.InvalidResponseException) {
			    showInvalidResponseException((CSRHelper.InvalidResponseException) ex);
			    continue;
			} else {
			    CoreOptionPane.showMessageDialog(GenericPKIConfigPanel.this, _i18N
				    .getString("submitCSRErrorText"), _i18N.getString("submitCSRErrorTitle"),
				    JOptionPane.WARNING_MESSAGE);
			    continue;
			}
		    }
		    break;
		}
	    }
	}.start();
    }

    /**
     * Shows the server's reply as read-only HTML in a scroll pane. The pane is given the width of
     * the first label and its own preferred height, so long HTML lines scroll and do not widen the
     * dialog.
     */
    private void showInvalidResponseException(CSRHelper.InvalidResponseException ex) {
	JPanel resultPnl = new JPanel(new GridBagLayout());
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	JLabel section1Lbl = new JLabel(_i18N.getString("submitCSRErrorText"));
	JLabel section2Lbl = new JLabel(_i18N.getString("webserverResponse"));
	JEditorPane webserverEp = new JEditorPane("text/html", ex.getMessage());
	webserverEp.setEditable(false);
	JScrollPane webserverSc = new JScrollPane(webserverEp);
	Dimension scrollpanePref = webserverSc.getPreferredSize();
	Dimension labelPref = section1Lbl.getPreferredSize();
	webserverSc.setPreferredSize(new Dimension(labelPref.width, scrollpanePref.height));

	resultPnl.add(section1Lbl, gridBagConstraints);
	gridBagConstraints.gridy = 1;
	gridBagConstraints.insets = new Insets(10, 0, 0, 0);
	resultPnl.add(section2Lbl, gridBagConstraints);
	gridBagConstraints.gridy = 2;
	gridBagConstraints.fill = GridBagConstraints.BOTH;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.weighty = 1.0;
	resultPnl.add(webserverSc, gridBagConstraints);

	JOptionPane.showMessageDialog(GenericPKIConfigPanel.this, resultPnl, _i18N.getString("submitCSRErrorTitle"),
		JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Returns the temp directory with a trailing separator, so callers can append a file name. For
     * example, a directory without one gets File.separator added before the name. If the property
     * is missing it returns "", and files then resolve against the current directory. finalize
     * compares paths built by this method, so both must build them the same way.
     */
    private String getTempDir() {
	String tempDir = System.getProperty("java.io.tmpdir");
	if (tempDir == null) {
	    System.err
		    .println("could not find temporary directory, will use current");
	    return "";
	}
	if (!tempDir.endsWith(File.separator))
	    return tempDir + File.separator;
	else
	    return tempDir;
    }

    /**
     * Opens the PKCS#12 file with the password and describes the certificate under the first alias
     * as "[subject DN]". A wrong password usually surfaces as an IOException caused by
     * BadPaddingException, which the callers check. An empty keystore throws
     * NoSuchElementException, which callers catch as a generic Exception.
     */
    private String getPrivateCertText(String filename, String passwordStr) throws Exception {
	FileInputStream fis = new FileInputStream(filename);
	KeyStore kStore = KeyStore.getInstance("PKCS12");
	kStore.load(fis, passwordStr.toCharArray());
	fis.close();

	X509Certificate cert = (X509Certificate) kStore.getCertificate((String) kStore
		.aliases().nextElement());
	String certInfo = "[" + cert.getSubjectDN().getName() + "]";
	return certInfo;
    }

    /**
     * generateCertificates reads every certificate in the stream, and only the first one's subject
     * is shown. A file with none throws NoSuchElementException, which callers handle as an invalid
     * file.
     */
    private String getPublicCertText(String filename) throws Exception {
	FileInputStream fis = new FileInputStream(filename);
	CertificateFactory certFactory = CertificateFactory.getInstance("X509");
	Collection certs = certFactory.generateCertificates(fis);
	fis.close();

	X509Certificate cert = (X509Certificate) certs.iterator().next();
	String certInfo = "[" + cert.getSubjectDN().getName() + "]";
	return certInfo;
    }

    /**
     * Recursive: Swing components are Containers, so every descendant, including nested panels and
     * their fields, gets the same enabled state.
     */
    public static void setChildrenEnabled(Container prn, boolean enable) {
	for (int i = 0; i < prn.getComponentCount(); i++) {
	    Component comp = prn.getComponent(i);
	    comp.setEnabled(enable);
	    if (comp instanceof Container)
		setChildrenEnabled((Container) comp, enable);
	}
    }

    /**
     * Overridden so disabling the panel also greys out every field and button inside it, not just
     * the panel itself.
     */
    public void setEnabled(boolean enable) {
	super.setEnabled(enable);
	setChildrenEnabled(this, enable);
    }

    /**
     * Snapshots the current values. getLDAPPort throws NumberFormatException for a non-numeric
     * port even when no host is set, and the exception propagates to the caller.
     */
    private PKIParams getParams() throws Exception {
	PKIParams params = new PKIParams();
	params._privateCert = getPrivateCert();
	params._privateCertPassword = getPrivateCertPassword();
	params._caCert = getCACert();
	params._ldapHost = getLDAPHost();
	params._ldapPort = getLDAPPort();
	params._ldapMode = getLDAPMode();
	return params;
    }

    public void setPKIParams(PKIParams params) {
	// null resets both certificates and the host. Selecting TLS resets the port to 389 through its
	// listener, but only if SSL was selected before.
	if (params == null) {
	    _privateCertValueLbl.setText(_i18N.getString("noCert"));
	    _caCertValueLbl.setText(_i18N.getString("noCert"));
	    _privateCertFile = null;
	    _caCertFile = null;
	    _ldapHostFld.setText("");
	    _ldapTLSBtn.setSelected(true);
	} else {
	    // Each certificate is loaded on its own. On failure its label shows the error text and its
	    // fields keep their previous values, because they are assigned only after a successful
	    // read.
	    try {
		String certInfo = getPrivateCertText(params._privateCert, params._privateCertPassword);
		_privateCertValueLbl.setText(certInfo);
		_privateCertPassword = params._privateCertPassword;
		_privateCertFile = params._privateCert;
	    } catch (Exception ex) {
		ex.printStackTrace();
		_privateCertValueLbl.setText("[" + _i18N.getString("errorReadingCert") + "]");
	    }
	    try {
		String certInfo = getPublicCertText(params._caCert);
		_caCertValueLbl.setText(certInfo);
		_caCertFile = params._caCert;
	    } catch (Exception ex) {
		ex.printStackTrace();
		_caCertValueLbl.setText("[" + _i18N.getString("errorReadingCert") + "]");
	    }

	    _ldapHostFld.setText(params._ldapHost);
	    // Only "ssl" selects SSL; any other mode selects TLS. The port is written afterwards,
	    // because the radio listeners overwrite the port field.
	    if (params._ldapMode.equals("ssl")) {
		_ldapSSLBtn.setSelected(true);
	    } else {
		_ldapTLSBtn.setSelected(true);
	    }
	    _ldapPortFld.setText(String.valueOf(params._ldapPort));
	}
    }

    public String getPrivateCert() {
	return _privateCertFile;
    }

    public String getPrivateCertPassword() throws Exception {
	return _privateCertPassword;
    }

    public String getCACert() {
	return _caCertFile;
    }

    /**
     * A blank host becomes null, which checkValues treats as no LDAP and skips the port check for.
     */
    public String getLDAPHost() {
	String value = _ldapHostFld.getText().trim();
	if (value.length() == 0) {
	    return null;
	}
	return value;
    }

    public int getLDAPPort() throws NumberFormatException {
	return Integer.parseInt(_ldapPortFld.getText().trim());
    }

    /**
     * Produces the same "tls"/"ssl" strings that setPKIParams tests for.
     */
    public String getLDAPMode() {
	return _ldapTLSBtn.isSelected() ? "tls" : "ssl";
    }

    /**
     * Copies certificates that still point at the temp directory into the working directory and
     * repoints the fields at the copies. A path counts as temp only if it equals the temp path
     * built from the constant file name. A failed copy leaves the field on the temp file. Returns
     * at once when no private certificate is set.
     */
    public void finalize() {
	if (_privateCertFile == null) {
	    return;
	}

	String tmpUserCert = getTempDir() + USER_CERT_FILE;
	String workingDirUserCert = _cmapSettings.getWorkingDirectory() + File.separator
		+ USER_CERT_FILE;
	if (_privateCertFile.equals(tmpUserCert)) {
	    try {
		CopyDelete.copyFile(new File(tmpUserCert), new File(workingDirUserCert), true, null);
		_privateCertFile = workingDirUserCert;
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}

	String tmpCACert = getTempDir() + CA_CERT_FILE;
	String workingDirCACert = _cmapSettings.getWorkingDirectory() + File.separator
		+ CA_CERT_FILE;
	if (_caCertFile.equals(tmpCACert)) {
	    try {
		CopyDelete.copyFile(new File(tmpCACert), new File(workingDirCACert), true, null);
		_caCertFile = workingDirCACert;
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Order matters. Validation first, then relocation out of the temp directory, then the
     * snapshot, so the returned params point at the working-directory copies.
     */
    public PKIParams getPKIParams() throws Exception {
	String error = checkValues();
	if (error != null) {
	    throw new Exception(error);
	}
	finalize();
	return getParams();
    }

    /**
     * Returns null when the settings work, otherwise a localized message. Cheap checks come first:
     * private certificate set and a real file, CA certificate likewise, and a numeric port when a
     * host is given. Then it builds an AuthenticatedSocketFactory, whose exceptions are mapped to
     * specific messages. Anything unmapped, such as an IOException with a different cause, ends at
     * the generic invalidParameters message.
     */
    public String checkValues() {
	if (getPrivateCert() == null) {
	    return _i18N.getString("missingPrivateCert");
	}
	File privateCertFile = new File(getPrivateCert());
	if (!privateCertFile.exists() || privateCertFile.isDirectory()) {
	    return _i18N.getString("invalidPrivateCert");
	}

	if (getCACert() == null) {
	    return _i18N.getString("missingCACert");
	}
	File caCertFile = new File(getCACert());
	if (!caCertFile.exists() || caCertFile.isDirectory()) {
	    return _i18N.getString("invalidCACert");
	}

	if (getLDAPHost() != null) {
	    try {
		getLDAPPort();
	    } catch (NumberFormatException ex) {
		return _i18N.getString("invalidLDAPPort");
	    }
	}

	try {
	    // The factory is built only as a test and then discarded. Its constructor finishing
	    // without an exception counts as valid settings.
	    new AuthenticatedSocketFactory(getParams());
	    return null;
	} catch (Exception ex) {
	    ex.printStackTrace();
	    // Mapping: EOF means an unreadable private certificate file. An IOException caused by
	    // BadPaddingException means a wrong password. A CACertificateXcp caused by expiry means an
	    // expired CA. Other CertificateExceptions are explained by getReasonForCertException.
	    if (ex instanceof EOFException) {
		return _i18N.getString("invalidPrivateCertFormat");
	    } else if (ex instanceof IOException) {
		if (ex.getCause() instanceof BadPaddingException) {
		    return _i18N.getString("invalidPassword");
		}
	    } else if (ex instanceof CACertificateXcp) {
		if (ex.getCause() instanceof CertificateExpiredException) {
		    return _i18N.getString("caCertValidationError", new String[] {
			    _i18N.getString("certificateExpired") });
		}
	    } else if (ex instanceof CertificateException) {
		String validatorMsg = getReasonForCertException((CertificateException) ex);
		return _i18N.getString("privateCertValidationError",
			new String[] { validatorMsg });
	    } else if (ex instanceof InvalidAlgorithmParameterException) {
		// LDAP failures arrive wrapped as a NoInitialContextException inside
		// InvalidAlgorithmParameterException. A CommunicationException cause means the server
		// could not be reached. A CertificateException under the root cause is reported with its
		// reason. Anything else becomes a generic LDAP message.
		if (ex.getCause() != null &&
		    ex.getCause() instanceof NoInitialContextException) {
		    NoInitialContextException ncEx = (NoInitialContextException) ex.getCause();
		    // see if we can expose the real reason for the failure
		    if (ncEx.getCause() instanceof CommunicationException) {
			return _i18N.getString("ldapCommunicationError");
		    } else if (ncEx.getRootCause() != null &&
			       ncEx.getRootCause().getCause() != null &&
			       ncEx.getRootCause().getCause() instanceof CertificateException) {
			String cause = getReasonForCertException((CertificateException) ncEx.getRootCause().getCause());
			return _i18N.getString("ldapCertError", new String[] { cause });
		    }

		    return _i18N.getString("invalidLDAPParams");
		}
	    }
	}
	return _i18N.getString("invalidParameters");
    }

    /**
     * Looks through the cause chain of a certificate exception for a localized
     * reason of the validation failure.
     * 
     * @param certEx
     * @return the localized reason, or a generic one if none is found
     */
    public static String getReasonForCertException(CertificateException certEx) {
	String localizedReason = null;
	Throwable cause = certEx;
	// Walks the cause chain and stops at the first path validator or builder exception. Example:
	// CertificateException → CertPathValidatorException → CertificateExpiredException yields the
	// certificateExpired text. A validator exception with another cause yields its own localized
	// message. With neither in the chain the loop ends at null and the unknown reason is used.
	while (cause != null) {
	    if (cause instanceof CertPathValidatorException) {
		CertPathValidatorException cpvX = (CertPathValidatorException) cause;
		localizedReason = cpvX.getLocalizedMessage();
		if (cause.getCause() instanceof CertificateExpiredException) {
		    localizedReason = _i18N.getString("certificateExpired");
		}
		break;
	    } else if (cause instanceof CertPathBuilderException) {
		localizedReason = _i18N.getString("invalidCertPath");
		break;
	    }
	    cause = cause.getCause();
	}
	if (localizedReason == null) {
	    localizedReason = _i18N.getString("unknownValidatorReason");
	}
	return localizedReason;
    }

    /**
     * A modal dialog that wraps any component above OK and Cancel buttons. showDlg blocks until
     * the dialog is hidden and then returns which button closed it. The password, URL-download and
     * request prompts all loop on it.
     */
    public static class OKCancelDialog extends SafeJDialog {
	public final static int OK_SELECTED = 1;
	public final static int CANCEL_SELECTED = 0;
	private int _selection = CANCEL_SELECTED;

	public OKCancelDialog(String title, Component component, Frame parent) {
	    super(parent);
	    // Modal, so setVisible(true) in showDlg does not return until a button hides the dialog.
	    setModal(true);
	    setTitle(title);

	    getContentPane().setLayout(new GridBagLayout());
	    GridBagConstraints gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 0;
	    JPanel okCancelPnl = new JPanel(new GridBagLayout());
	    JButton okBtn = new JButton(_i18N.getString("ok"));
	    okBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    _selection = OK_SELECTED;
		    setVisible(false);
		}
	    });
	    JButton cancelBtn = new JButton(_i18N.getString("cancel"));
	    cancelBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    _selection = CANCEL_SELECTED;
		    setVisible(false);
		}
	    });
	    okCancelPnl.add(okBtn, gridBagConstraints);
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.insets = new Insets(0, 10, 0, 0);
	    okCancelPnl.add(cancelBtn, gridBagConstraints);

	    GridBagConstraints containerConstraints = new GridBagConstraints();
	    containerConstraints.anchor = GridBagConstraints.NORTHWEST;
	    containerConstraints.gridx = 0;
	    containerConstraints.gridy = 0;
	    containerConstraints.fill = GridBagConstraints.BOTH;
	    containerConstraints.weightx = 1.0;
	    containerConstraints.weighty = 1.0;
	    containerConstraints.insets = new Insets(13, 13, 5, 13);
	    // The wrapped component takes all extra space; the button row stays at its preferred size
	    // in the lower right corner.
	    getContentPane().add(component, containerConstraints);

	    containerConstraints.anchor = GridBagConstraints.SOUTHEAST;
	    containerConstraints.gridy = 1;
	    containerConstraints.fill = GridBagConstraints.NONE;
	    containerConstraints.weightx = 0.0;
	    containerConstraints.weighty = 0.0;
	    containerConstraints.insets = new Insets(5, 13, 13, 13);
	    getContentPane().add(okCancelPnl, containerConstraints);

	    pack();
	}

	public int showDlg() {
	    // Reset before every show, so an OK from an earlier round cannot be returned again for
	    // this one.
	    _selection = CANCEL_SELECTED;
	    setVisible(true);
	    return _selection;
	}
    }

    /**
     * Non-static because it uses the panel's _parent as owner. OK is accepted only with a parsable
     * URL and a non-blank subject. Otherwise a warning appears and the dialog stays open, so
     * doCertRequest only ever gets valid input.
     */
    private class CertRequestDialog extends SafeJDialog {
	public final static int OK_SELECTED = 1;
	public final static int CANCEL_SELECTED = 0;
	private int _selection = CANCEL_SELECTED;
	private JTextField _urlFld;
	private JTextField _urlParamsFld;
	private JTextField _subjectFld;

	public CertRequestDialog(String defaultURL, String defaultParams, String defaultSubject) {
	    super(_parent);
	    setModal(true);
	    setTitle(_i18N.getString("certRequestDialogTitle"));

	    JLabel urlLbl = new JLabel(_i18N.getString("certRequestURL"));
	    _urlFld = new JTextField(defaultURL);
	    JLabel urlParamsLbl = new JLabel(_i18N.getString("certRequestURLParams"));
	    _urlParamsFld = new JTextField(defaultParams);
	    JLabel subjectLbl = new JLabel(_i18N.getString("certRequestSubject"));
	    _subjectFld = new JTextField(defaultSubject);

	    JLabel urlHelpLbl = new JLabel(_i18N.getString("certRequestURLInfo"));
	    JLabel urlParamsHelpLbl = new JLabel(_i18N.getString("certRequestURLParamsInfo"));
	    Font f = urlHelpLbl.getFont();
	    f = new Font(f.getName(), f.getStyle(), f.getSize() - 2);
	    urlHelpLbl.setFont(f);
	    urlParamsHelpLbl.setFont(f);
	    JLabel subjectHelpLbl = new JLabel(_i18N.getString("certRequestSubjectInfo"));
	    subjectHelpLbl.setFont(f);

	    GridBagConstraints gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridy = 0;
	    JPanel okCancelPnl = new JPanel(new GridBagLayout());
	    JButton okBtn = new JButton(_i18N.getString("ok"));
	    okBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Now, check if url is valid
		    String errMsg = null;

		    String urlStr = _urlFld.getText().trim();
		    if (urlStr.length() == 0) {
			errMsg = _i18N.getString("missingURL");
		    } else {
			if (urlStr.indexOf("://") < 0) {
			    urlStr = "http://" + urlStr;
			}

			try {
			    // Built only to check the text parses; doCertRequest builds its own URL from
			    // getUrl.
			    URL url = new URL(urlStr);
			    _urlFld.setText(urlStr); // saves the new url
			} catch (Exception ex) {
			    errMsg = _i18N.getString("badURL");
			}
		    }

		    if (errMsg == null && _subjectFld.getText().trim().length() == 0) {
			errMsg = _i18N.getString("missingSubject");
		    }

		    if (errMsg != null) {
			CoreOptionPane.showMessageDialog(CertRequestDialog.this, errMsg,
				_i18N.getString("invalidParamsTitle"), JOptionPane.WARNING_MESSAGE);
			return;
		    }
		    _selection = OK_SELECTED;
		    setVisible(false);
		}
	    });
	    JButton cancelBtn = new JButton(_i18N.getString("cancel"));
	    cancelBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    _selection = CANCEL_SELECTED;
		    setVisible(false);
		}
	    });
	    okCancelPnl.add(okBtn, gridBagConstraints);
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.insets = new Insets(0, 10, 0, 0);
	    okCancelPnl.add(cancelBtn, gridBagConstraints);

	    getContentPane().setLayout(new GridBagLayout());
	    GridBagConstraints c = new GridBagConstraints();
	    c.anchor = GridBagConstraints.EAST;
	    c.gridx = 0;
	    c.gridy = 0;

	    c.insets = new Insets(13, 13, 5, 5);
	    getContentPane().add(urlLbl, c);
	    c.insets = new Insets(5, 13, 5, 5);
	    c.gridy = 10;
	    getContentPane().add(urlParamsLbl, c);
	    c.gridy = 20;
	    getContentPane().add(subjectLbl, c);

	    c.anchor = GridBagConstraints.WEST;
	    c.gridx = 1;
	    c.gridy = 0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.weightx = 1.0;
	    c.insets = new Insets(13, 5, 0, 13);
	    getContentPane().add(_urlFld, c);
	    c.insets = new Insets(5, 5, 0, 13);
	    c.gridy = 10;
	    getContentPane().add(_urlParamsFld, c);
	    c.gridy = 20;
	    getContentPane().add(_subjectFld, c);

	    c.weightx = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.gridy = 1;
	    c.insets = new Insets(2, 5, 5, 13);
	    getContentPane().add(urlHelpLbl, c);
	    c.gridy = 11;
	    getContentPane().add(urlParamsHelpLbl, c);
	    c.gridy = 21;
	    getContentPane().add(subjectHelpLbl, c);

	    c.anchor = GridBagConstraints.SOUTHEAST;
	    c.gridwidth = 2;
	    c.gridy = 30;
	    c.gridx = 0;
	    c.insets = new Insets(5, 5, 13, 13);
	    getContentPane().add(okCancelPnl, c);

	    pack();
	}

	public int showDlg() {
	    _selection = CANCEL_SELECTED;
	    setVisible(true);
	    return _selection;
	}

	public String getUrl() {
	    return _urlFld.getText().trim();
	}

	public String getSubject() {
	    return _subjectFld.getText().trim();
	}

	public String getUrlParams() {
	    return _urlParamsFld.getText().trim();
	}
    }

    /**
     * A progress window with wrapping text above and below a progress bar and a Cancel button.
     * doCertRequest updates the lower text between steps. Cancel only hides the window; the worker
     * threads in this panel dispose it when they finish.
     */
    public static class JProgressDialog extends SafeJDialog {
	private CoreProgressDialog.ExtendedJWrappingLabel _aboveLbl;
	private CoreProgressDialog.ExtendedJWrappingLabel _belowLbl;
	private JProgressBar _progressBar;

	public JProgressDialog(String title, String line1, String line2, boolean indeterminate,
		boolean modal, JFrame owner) {

	    super(owner);
	    setModal(modal);
	    setTitle(title);
	    _aboveLbl = new CoreProgressDialog.ExtendedJWrappingLabel(0);
	    _belowLbl = new CoreProgressDialog.ExtendedJWrappingLabel(0);
	    final JButton cancelBtn = new JButton(_i18N.getString("cancel"));

	    // UIManager defaults are global and apply to progress bars created afterwards. They are
	    // set before the bar is built so it uses a 100 ms repaint and a 3000 ms animation cycle.
	    UIManager.put("ProgressBar.repaintInterval", new Integer(100));
	    UIManager.put("ProgressBar.cycleTime", new Integer(3000));
	    _progressBar = new JProgressBar();
	    JProgressBar progBar = _progressBar;
	    if (indeterminate) {
		progBar.setIndeterminate(true);
		progBar.setStringPainted(false);
	    } else {
		progBar.setStringPainted(true);
	    }
	    _aboveLbl.setText(line1);
	    _belowLbl.setText(line2);

	    GridBagLayout gridBagLayout = new GridBagLayout();
	    getContentPane().setLayout(gridBagLayout);

	    GridBagConstraints gridBagConstraints;
	    gridBagConstraints = new GridBagConstraints();
	    // Every component goes in column 0 with the default relative row, so they stack in the
	    // order added: upper text, bar, lower text, Cancel.
	    gridBagConstraints.weightx = 1.0;
	    gridBagConstraints.weighty = 1.0;
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.anchor = GridBagConstraints.WEST;
	    gridBagConstraints.insets = new Insets(13, 13, 11, 13);
	    getContentPane().add(_aboveLbl, gridBagConstraints);

	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.insets = new Insets(0, 13, 11, 13);
	    getContentPane().add(progBar, gridBagConstraints);

	    gridBagConstraints.fill = GridBagConstraints.NONE;
	    gridBagConstraints.insets = new Insets(0, 13, 11, 13);
	    getContentPane().add(_belowLbl, gridBagConstraints);

	    gridBagConstraints.anchor = GridBagConstraints.EAST;
	    gridBagConstraints.insets = new Insets(0, 13, 13, 13);
	    getContentPane().add(cancelBtn, gridBagConstraints);

	    cancelBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    setVisible(false);
		}
	    });
	    // The window's close button does nothing; only Cancel or the owner's dispose removes the
	    // dialog.
	    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	    pack();
	}

	public void updateUpperMessage(String message) {
	    _aboveLbl.setText(message);
	}

	public void updateLowerMessage(String message) {
	    _belowLbl.setText(message);
	}
    }

    /**
     * Accepts directories so the user can navigate, and files whose last four characters are .p12
     * or .pfx in any case. For example, "id.P12" is accepted. A name shorter than four characters
     * makes substring throw, and the file is rejected.
     */
    private class PrivateCertFilter extends FileFilter {
	public boolean accept(File f) {
	    if (f.isDirectory())
		return true;
	    try {
		String extension = f.getName().substring(f.getName().length() - 4, f.getName().length());
		if (extension.equalsIgnoreCase(".p12") || extension.equalsIgnoreCase(".pfx")) {
		    return true;
		}
	    } catch (IndexOutOfBoundsException ex) {
	    }
	    return false;
	}

	public String getDescription() {
	    return _i18N.getString("privateCertFilter");
	}
    }

    /**
     * Same rule as PrivateCertFilter, with .der, .pem, .cer or .crt as the accepted endings.
     */
    private class PublicCertFilter extends FileFilter {
	public boolean accept(File f) {
	    if (f.isDirectory())
		return true;
	    try {
		String extension = f.getName().substring(f.getName().length() - 4, f.getName().length());
		if (extension.equalsIgnoreCase(".der") || extension.equalsIgnoreCase(".pem")
			|| extension.equalsIgnoreCase(".cer") || extension.equalsIgnoreCase(".crt")) {
		    return true;
		}
	    } catch (IndexOutOfBoundsException ex) {
	    }
	    return false;
	}

	public String getDescription() {
	    return _i18N.getString("publicCertFilter");
	}
    }
}
