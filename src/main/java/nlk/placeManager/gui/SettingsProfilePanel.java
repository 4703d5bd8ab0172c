/*
 * Builds the place manager's settings page: a scope field, two refresh periods in minutes, a
 * security button and a defaults button. initializeValues loads the module's current values into
 * the widgets and remembers the old periods. applyChanges writes them back, installs new socket
 * factories when the security settings changed, and refreshes the module when the scope or a
 * period moved. The nested SecuritySettingsDialog is a modal editor for the SSL-only flag and the
 * PKI parameters; the security button copies its results into this panel's fields only when the
 * user chose OK.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfilePanel;
import nlk.resio.RequestHandler;
import nlk.util.CMapSettings;
import nlk.util.GeneralUtils;
import nlk.util.IntegerTextField;

import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.CustomSSLSocketFactory;
import us.quadenia.net.ssl.PKIParams;
import us.quadenia.swing.SafeJDialog;

/**
 * The widgets are built once in the constructor, but they hold no values until initializeValues
 * runs, and that call must come before the security button is used because it supplies the
 * dialog's parent window.
 */
public class SettingsProfilePanel extends ProfilePanel {
    private IntegerTextField _locationPeriodFld;
    private IntegerTextField _statusPeriodFld;
    private JLabel _newMin;
    private JLabel _statusMin;

    /**
     * Shows either an editable text field or a read-only label, depending on whether this is a
     * public release.
     */
    private MyTextField _scopeFld;
    private JButton _defaultBtn;
    private CoreDialog _parentDlg;
    private PlaceManagerMod _pmm;

    /**
     * Constructor
     *
     */
    public SettingsProfilePanel(Module module, CMapSettings settings) {
        // Rejects any other module type, since every later call goes through the PlaceManagerMod
        // API.
        if (!(module instanceof PlaceManagerMod))
            throw new IllegalArgumentException("module must be an " +
                "instance of PlaceManagerMod");

        _pmm = (PlaceManagerMod) module;
        _cmapSettings = settings;
        // Must be set before initComponents, which uses it to pick the scope widget and its
        // layout.
        _isPublicRelease = _pmm.isPublicVersion();

        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(new Insets(0, 13, 0, 13)));

        initComponents();
    }

    public void initializeValues(CoreDialog parentDlg) {
        _parentDlg = parentDlg;
        setScope(_pmm.getScope());
        // The old periods are kept in milliseconds so applyChanges can tell whether a refresh is
        // needed.
        _oldLocationPeriod = _pmm.getLocationPeriod();
        _oldStatusPeriod = _pmm.getStatusPeriod();
        setLocationPeriod(PlaceManagerMod.millisToMinutes(_oldLocationPeriod));
        setStatusPeriod(PlaceManagerMod.millisToMinutes(_oldStatusPeriod));

        _sslOnly = _pmm.getSecureMode();
        if (_sslOnlyBox != null)
            _sslOnlyBox.setSelected(_sslOnly);

        // Reloads the stored PKI settings and clears the change flag, so an earlier dialog session
        // that was not applied does not carry over.
        _pkiParams = PKIParams.getPKIParams(_cmapSettings);
        _pkiParamsChanged = false;
    }

    public void applyChanges() {
        boolean refresh = false;

        // The panel's scope is trimmed but the module's is not, so a stored scope with surrounding
        // spaces counts as changed and is saved in trimmed form.
        if (!_pmm.getScope().equals(this.getScope())) {
            String _scope = this.getScope();
            _pmm.setScope(_scope);
            refresh = true;
        }

        long locationPeriod = PlaceManagerMod.minutesToMillis(
            this.getLocationPeriod());
        long statusPeriod = PlaceManagerMod.minutesToMillis(
            this.getStatusPeriod());
        // Periods are always pushed to the module, even when unchanged; only the refresh decision
        // below depends on whether they differ.
        _pmm.setTimerPeriods(locationPeriod, statusPeriod);

        _pmm.setSecureMode(_sslOnly);
        // Socket factories are replaced only after the security dialog was confirmed with OK;
        // otherwise the installed ones stay as they are.
        if (_pkiParamsChanged) {
            PKIParams.putPKIParams(_pkiParams, _cmapSettings);

            if (_pkiParams == null) {
                // Null PKI parameters mean PKI is off, so HTTPS falls back to the plain custom SSL
                // factory.
                RequestHandler.setDefaultSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(
                    new CustomSSLSocketFactory());
            }
            else {
                RequestHandler.setDefaultSocketFactory();
                // If the authenticated factory cannot be built, the stack trace is printed and the
                // previous HTTPS default factory stays installed, while the new parameters have
                // already been saved.
                try {
                    HttpsURLConnection.setDefaultSSLSocketFactory(
                        new AuthenticatedSocketFactory(_pkiParams));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The long-to-int comparison widens the old value; e.g. an old period of 1800000 ms shown
        // as 30 minutes and left alone yields no refresh, provided the two unit conversions undo
        // each other.
        if ((locationPeriod != _oldLocationPeriod) ||
            (statusPeriod != _oldStatusPeriod))
            refresh = true;

        if (refresh)
            _pmm.refresh();
    }

    /**
     * Applies the edits and returns no event to the dialog.
     */
    public ModuleEvt okSelected(CoreDialog parentDlg) throws Exception {
        applyChanges();
        return null;
    }

    public int getLocationPeriod() {
        // Reads the number from the integer field; the unit is minutes.
        return _locationPeriodFld.getValue();
    }

    public void setLocationPeriod(int value) {
        // Setting the text does not raise the key event, so the unit label is updated directly.
        _locationPeriodFld.setText("" + value);
        updateLocationPeriodChanged();
    }

    public int getStatusPeriod() {
        return _statusPeriodFld.getValue();
    }

    public void setStatusPeriod(int value) {
        _statusPeriodFld.setText("" + value);
        updateStatusPeriodChanged();
    }

    public String getScope() {
        // Trimmed so that stray whitespace typed around the scope is not stored.
        return _scopeFld.getText().trim();
    }

    public void setScope(String scope) {
        _scopeFld.setText(scope);
    }

    public boolean getSSLOnly() {
        return _sslOnly;
    }

    /**
     * 1,800,000 ms is 30 minutes and 900,000 ms is 15 minutes. The security values change only in
     * this panel's fields, so they take effect only through a later applyChanges.
     */
    private void setDefaults() {
        setLocationPeriod(PlaceManagerMod.millisToMinutes(1800000));
        setStatusPeriod(PlaceManagerMod.millisToMinutes(900000));
        setScope(_pmm.getDefaultScope());
        _sslOnly = false;
        _pkiParams = null;
    }

    /**
     * Initialize all of the components.
     *
     */
    private void initComponents() {
        JPanel updatePanel = new JPanel();
        updatePanel.setLayout(new GridBagLayout());

        JLabel locationLabel = new JLabel(_i18n.getString("newPlacesLbl"));
        // Three columns fit periods of up to three digits; the value shown before initializeValues
        // runs is 0.
        _locationPeriodFld = new IntegerTextField(
            _i18n, /* default value */ 0, /* num columns */ 3);
        // Updating on key release keeps the "minute"/"minutes" label in step with each keystroke.
        _locationPeriodFld.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent evt) {
                    updateLocationPeriodChanged();
                }
            });
        _locationPeriodFld.setHorizontalAlignment(SwingConstants.RIGHT);
        _newMin = new JLabel(" " + _i18n.getString("minutes"));

        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new GridBagLayout());

        JLabel statusLabel = new JLabel(_i18n.getString("statusLbl"));
        _statusPeriodFld = new IntegerTextField(
            _i18n, /* default value */ 0, /* num columns */ 3);
        _statusPeriodFld.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent evt) {
                    updateStatusPeriodChanged();
                }
            });
        _statusPeriodFld.setHorizontalAlignment(SwingConstants.RIGHT);
        _statusMin = new JLabel(" " + _i18n.getString("minutes"));

        JPanel scopePanel = new JPanel();
        scopePanel.setLayout(new GridBagLayout());

        // Create scoping components
        JLabel scopeLbl = new JLabel(_i18n.getString("scopeLbl"));
        // Public releases get a read-only label showing the scope in quotes; other builds get an
        // editable field.
        _scopeFld = new MyTextField(!_isPublicRelease);
        if (!_isPublicRelease) {
            _scopeFld.getComponent().setSize(_scopeFld.getComponent().getWidth(),
                21); // give the editable field a fixed height
        }
        
        JLabel scopeAfterLbl = new JLabel(_i18n.getString("scopeAfterLbl"));

        JLabel scopeUnderLbl = new JLabel(_i18n.getString("scopeUnderLbl"));
        scopeUnderLbl.setFont(GeneralUtils.FONT_TAHOMA_9);

        // security settings panel
        JButton securityBtn = new JButton(_i18n.getString("securityBtn"));
        securityBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The dialog starts from this panel's current, possibly unapplied, values, and
                // _parentDlg is set only by initializeValues.
                SecuritySettingsDialog dlg = new SecuritySettingsDialog(
                    _sslOnly, _pkiParams, _cmapSettings, _parentDlg.getParentWnd());

                SysUtils.centerDialog(dlg);
                // showDlg blocks until the modal dialog is hidden, then returns which button
                // closed it.
                int selection = dlg.showDlg();

                // On cancel, or when the window is closed, nothing is copied back and the change
                // flag stays as it was.
                if (selection == SecuritySettingsDialog.OK_SELECTED) {
                    _sslOnly = dlg.getSSLOnly();
                    _pkiParams = dlg.getPKIParams();
                    _pkiParamsChanged = true;
                }
            }
        });

        _defaultBtn = new JButton(_i18n.getString("defaultBtn"));
        // Keeps the button's default top and bottom margins and widens the sides to 14 pixels.
        _defaultBtn.setMargin(new Insets(_defaultBtn.getMargin().top, 14,
            _defaultBtn.getMargin().bottom, 14));
        _defaultBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setDefaults();
            }
        });

        // put all of the scope components together
        GridBagConstraints gridBag = new GridBagConstraints();
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        gridBag.anchor = GridBagConstraints.NORTHWEST;
        gridBag.insets = new Insets(0, 0, 0, 5);
        scopePanel.add(scopeLbl, gridBag);

        // The public layout places label, quoted value and trailing text on one row, and the
        // trailing label takes the spare width.
        if (_isPublicRelease) {
            gridBag.insets = new Insets(0, 0, 0, 0);
            scopePanel.add(_scopeFld.getComponent(), gridBag);

            gridBag.weightx = 1.0;
            gridBag.anchor = GridBagConstraints.WEST;
            gridBag.insets = new Insets(0, 5, 0, 0);
            scopePanel.add(scopeAfterLbl, gridBag);
        }
        else {
            // Non-public builds let the editable field take the extra space and add a hint line in
            // row 1, column 1, directly under the field.
            gridBag.weighty = 1.0;
            gridBag.weightx = 1.0;
            gridBag.insets = new Insets(0, 0, 0, 0);
            scopePanel.add(_scopeFld.getComponent(), gridBag);

            gridBag.insets = new Insets(0, 5, 0, 0);
            scopePanel.add(scopeAfterLbl, gridBag);

            gridBag.gridy = 1;
            gridBag.gridx = 1;
            gridBag.insets = new Insets(5, 0, 0, 0);
            scopePanel.add(scopeUnderLbl, gridBag);
        }

        // put the location components together
        GridBagConstraints gridBag2 = new GridBagConstraints();
        gridBag2.anchor = GridBagConstraints.NORTHWEST;
        gridBag2.weighty = 1.0;
        gridBag2.insets = new Insets(0, 0, 0, 5);
        updatePanel.add(locationLabel, gridBag2);
        updatePanel.add(_locationPeriodFld, gridBag2);
        // REMAINDER with a weight of 1 makes the unit label absorb spare width, so the caption and
        // number stay pinned to the left.
        gridBag2.gridheight = GridBagConstraints.REMAINDER;
        gridBag2.gridwidth = GridBagConstraints.REMAINDER;
        gridBag2.weightx = 1.0;
        gridBag2.weighty = 1.0;
        gridBag2.insets = new Insets(0, 0, 0, 0);
        updatePanel.add(_newMin, gridBag2);

        // put the status components together
        GridBagConstraints gridBag3 = new GridBagConstraints();
        gridBag3.anchor = GridBagConstraints.NORTHWEST;
        gridBag3.weighty = 1.0;
        gridBag3.insets = new Insets(0, 0, 0, 5);
        statusPanel.add(statusLabel, gridBag3);
        statusPanel.add(_statusPeriodFld, gridBag3);
        gridBag3.gridheight = GridBagConstraints.REMAINDER;
        gridBag3.gridwidth = GridBagConstraints.REMAINDER;
        gridBag3.weightx = 1.0;
        gridBag3.weighty = 1.0;
        gridBag3.insets = new Insets(0, 0, 0, 0);
        statusPanel.add(_statusMin, gridBag3);

        // put the notify panels together
        JPanel checkPanel = new JPanel();
        checkPanel.setLayout(new GridBagLayout());
        checkPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(" " + _i18n.getString("checkTitle")),
            BorderFactory.createEmptyBorder(13, 13, 13, 13)));

        GridBagConstraints gridBag4 = new GridBagConstraints();

        // Stacks the scope, new-places and status rows vertically inside the titled border, 10
        // pixels apart after the first.
        gridBag4.gridy = 0;
        gridBag4.anchor = GridBagConstraints.NORTHWEST;
        gridBag4.fill = GridBagConstraints.HORIZONTAL;
        gridBag4.weightx = 1.0;
        checkPanel.add(scopePanel, gridBag4);

        gridBag4.gridy++;
        gridBag4.insets = new Insets(10, 0, 0, 0);
        checkPanel.add(updatePanel, gridBag4);

        gridBag4.gridy++;
        checkPanel.add(statusPanel, gridBag4);

        GridBagConstraints gridBag8 = new GridBagConstraints();
        gridBag8.gridy = 0;
        gridBag8.gridx = 0;
        // The settings box spans both columns of the outer grid so that the two buttons below can
        // sit at opposite edges.
        gridBag8.gridwidth = 2;
        gridBag8.anchor = GridBagConstraints.CENTER;
        gridBag8.fill = GridBagConstraints.BOTH;
        gridBag8.weightx = 1.0;
        gridBag8.weighty = 1.0;
        add(checkPanel, gridBag8);

        // init the security button and defaults button
        gridBag8.anchor = GridBagConstraints.WEST;
        gridBag8.fill = GridBagConstraints.NONE;
        gridBag8.weighty = 0;
        gridBag8.weightx = 0;
        // Row 1 puts the security button in column 0 at the west edge and the defaults button in
        // column 1 at the east edge.
        gridBag8.gridy++;
        gridBag8.insets = new Insets(7, 0, 0, 0);
        gridBag8.gridwidth = 1;
        add(securityBtn, gridBag8);

        gridBag8.gridx = 1;
        gridBag8.anchor = GridBagConstraints.EAST;
        add(_defaultBtn, gridBag8);
    }

    private void updateLocationPeriodChanged() {
        // Only a value of exactly 1 takes the singular; 0 and larger numbers use "minutes".
        if (_locationPeriodFld.getValue() == 1)
            _newMin.setText(" " + _i18n.getString("minute"));
        else
            _newMin.setText(" " + _i18n.getString("minutes"));
    }

    private void updateStatusPeriodChanged() {
        if (_statusPeriodFld.getValue() == 1)
            _statusMin.setText(" " + _i18n.getString("minute"));
        else
            _statusMin.setText(" " + _i18n.getString("minutes"));
    }

    /**
     * One shared resource bundle for this panel and its nested dialog, which is static and can
     * only reach static members.
     */
    private static I18N _i18n = new I18N(
        "nlk.placeManager.encodings.PlacesProfilePanel");
    private boolean _isPublicRelease;

    private boolean _sslOnly;
    private PKIParams _pkiParams;
    private int _oldLocationPeriod;
    private int _oldStatusPeriod;
    /**
     * Source and destination of the persisted PKI parameters.
     */
    private CMapSettings _cmapSettings;
    private JCheckBox _sslOnlyBox;
    /**
     * Set only when the security dialog returns OK; it tells applyChanges to persist the PKI
     * parameters and rebuild socket factories.
     */
    private boolean _pkiParamsChanged = false;

    /**
     * Wraps either a JTextField or a JLabel behind one text API, so the panel code does not depend
     * on which one exists.
     */
    private class MyTextField {
        public MyTextField(boolean isEditable) {
            _editable = isEditable;

            if (_editable)
                _editableFld = new JTextField();
            else
                _nonEditableFld = new JLabel();

            // Starts empty so that getText in label mode never returns null before setText is
            // called.
            _text = "";
        }

        public JComponent getComponent() {
            if (_editable)
                return _editableFld;
            else
                return _nonEditableFld;
        }

        public void setText(String text) {
            _text = text;
            if (_editable)
                _editableFld.setText(_text);
            else
                _nonEditableFld.setText("\"" + _text + "\"");
        }

        public String getText() {
            if (_editable)
                return _editableFld.getText();
            else
                return _text;
        }

        private JTextField _editableFld;
        private JLabel _nonEditableFld;
        private boolean _editable;
        private String _text;
    }

    /**
     * <code>SecuritySettingsDialog</code> provides a dialog in which
     * the user chooses whether to run in SSL-only mode and whether to
     * enable PKI, along with the PKI configuration.
     */
    public static class SecuritySettingsDialog extends SafeJDialog {
        /**
         * Prompt options for which button the user selected
         * @see #showDlg
         **/
        public static final int OK_SELECTED = 1;
        public static final int CANCEL_SELECTED = 0;

        public SecuritySettingsDialog(boolean sslOnly, PKIParams pkiParams,
                                      CMapSettings cmapSettings,
                                      CoreWnd mainWnd) {
            // Dialogs are parented to the main window's dialog frame so they stay on top of it.
            this(sslOnly, pkiParams, cmapSettings, mainWnd.getDialogParentFrame());
        }
        
        public SecuritySettingsDialog(boolean sslOnly, PKIParams pkiParams,
                                      CMapSettings cmapSettings,
                                      JFrame mainFrame) {
            super(mainFrame);
            // Modal, so setVisible(true) in showDlg does not return until OK or Cancel hides the
            // dialog.
            setModal(true);

            getContentPane().setLayout(new GridBagLayout());
            setTitle(_i18n.getString("securitySettingsTitle"));

            
            _sslOnlyBox = new JCheckBox(_i18n.getString("sslOnly"));
            _enablePKIBox = new JCheckBox(_i18n.getString("enablePKI"));

            // The PKI panel is enabled only while the checkbox is ticked; _pkiConfig is assigned
            // before any event can reach this listener.
            _enablePKIBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    _pkiConfig.setEnabled(_enablePKIBox.isSelected());
                }
            });

            // setup the PKI config panel
            _pkiConfig = new PKIConfigPanel(cmapSettings, mainFrame);
            // Disabled to match the initially unticked checkbox; setPKIParams below ticks it,
            // which enables the panel, when parameters exist.
            _pkiConfig.setEnabled(false);

            GridBagConstraints gridBag = new GridBagConstraints();
            gridBag.anchor = GridBagConstraints.NORTHWEST;
            gridBag.gridx = 0;
            gridBag.gridy = 0;

            JPanel okCancelPanel = new JPanel(new GridBagLayout());
            JButton okBtn = new JButton(_i18n.getString("ok"));
            okBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    doOKSelected();
                }
            });

            JButton cancelBtn = new JButton(_i18n.getString("cancel"));
            cancelBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    _selection = CANCEL_SELECTED;
                    setVisible(false);
                }
            });

            okCancelPanel.add(okBtn, gridBag);
            gridBag.gridx = 1;
            gridBag.insets = new Insets(0, 10, 0, 0);
            okCancelPanel.add(cancelBtn, gridBag);

            // put the panels together
            gridBag.gridx = 0;
            gridBag.insets = new Insets(13, 13, 5, 13);
            getContentPane().add(_sslOnlyBox, gridBag);

            gridBag.gridy++;
            gridBag.insets = new Insets(5, 13, 5, 13);
            getContentPane().add(_enablePKIBox, gridBag);

            gridBag.gridy++;
            gridBag.fill = GridBagConstraints.BOTH;
            gridBag.weightx = 1.0;
            gridBag.weighty = 1.0;
            // The 35-pixel left inset indents the PKI panel under its checkbox to show that it
            // belongs to it.
            gridBag.insets = new Insets(5, 35, 5, 13);
            getContentPane().add(_pkiConfig, gridBag);

            gridBag.fill = GridBagConstraints.NONE;
            gridBag.weightx = 0.0;
            gridBag.weighty = 0.0;
            gridBag.gridy++;
            gridBag.anchor = GridBagConstraints.SOUTHEAST;
            gridBag.insets = new Insets(5, 13, 13, 13);
            getContentPane().add(okCancelPanel, gridBag);

            // Initial values are set after the layout is complete so that the checkbox listener
            // can find the PKI panel.
            setSSLOnly(sslOnly);
            setPKIParams(pkiParams);
            this.pack();
        }

        /**
         * Display the dialog and allow the user to make a selection.
         *
         * @return CANCEL_SELECTED or OK_SELECTED
         **/
        public int showDlg() {
            setVisible(true);
            // Still CANCEL_SELECTED when the dialog was closed without either button.
            return _selection;
        }

        public boolean getSSLOnly() {
            return _sslOnlyBox.isSelected();
        }

        /**
         * Set whether or not to run in secure (SSL) mode only.
         */
        public void setSSLOnly(boolean isSSLOnly) {
            _sslOnlyBox.setSelected(isSSLOnly);
        }

        public PKIParams getPKIParams() {
            // Filled only by doOKSelected, so the result is meaningful only after showDlg returned
            // OK_SELECTED.
            return _pkiParams;
        }

        public void setPKIParams(PKIParams pkiParams) {
            // Non-null parameters tick the PKI box; the panel is then filled with them either way.
            if (pkiParams != null)
                _enablePKIBox.setSelected(true);
            else
                _enablePKIBox.setSelected(false);

            _pkiConfig.setPKIParams(pkiParams);
        }
        
        private int _selection = CANCEL_SELECTED;
        private JCheckBox _sslOnlyBox;
        private JCheckBox _enablePKIBox;
        private PKIConfigPanel _pkiConfig;

        private PKIParams _pkiParams = null; // null means PKI disabled

        public void doOKSelected() {
            // If PKI is enabled, the config panel must produce valid parameters; when it throws,
            // its message is shown as a warning and the dialog stays open for correction.
            if (_enablePKIBox.isSelected()) {
                try {
                    _pkiParams = _pkiConfig.getPKIParams();
                }
                catch (Exception e) {
                    CoreOptionPane.showMessageDialog(this, e.getMessage(),
                        _i18n.getString("securitySettingsErrorTitle"),
                        JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            else
                _pkiParams = null;

            // Recorded before hiding so that the blocked showDlg call returns OK.
            _selection = OK_SELECTED;
            setVisible(false);
        }
    }
}
