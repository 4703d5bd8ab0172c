/*
 * Registry of preference panels grouped by tab name, filled through AddProfilePanelEvt events.
 * Opening the preferences builds a modal dialog from the registry, one tab per name, in the order
 * the tabs first appeared. Each panel is stacked in its own grid row and asked to show its current
 * values. OK applies the panels in the same order and posts the events they return, and it stops
 * at the first failure. The registry is shared between event handlers and the dialog code, so
 * access to it is synchronized on this module.
 */
package nlk.profile;

import core.base.Core;
import core.base.CoreDialog;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;

/**
 * The preferences (profile) of the user. Modules add their ProfilePanels to
 * tabs of the preferences dialog (AddProfilePanelEvt); the menu item
 * Edit/Preferences opens the dialog, which shows the panels' current values;
 * OK applies every panel's values and posts the events they return.
 */
public class ProfileMod implements Module
{
    /** The tab of the general preferences. */
    public static String GENERAL_PROFILE_TAB = "General";

    /**
     * The same path is used for adding the menu item and for registering its handler, so the two
     * must match.
     */
    public static final String PREFERENCES_MENU_PATH = "Edit/Preferences";

    public void initialize(Core core) throws Exception
    {
        _core = core;
        _i18N = new I18N("nlk.profile.encodings.ProfileMod");
        // The field is replaced with the translated name. A tab name read before initialize runs
        // is the untranslated "General".
        GENERAL_PROFILE_TAB = _i18N.getString("generalTab");
    }

    public String getName() { return "Profile"; }
    public String getVersion() { return "1.0"; }
    public String getDescription() { return "Keeps the preferences of the user."; }

    public void registerDSTypes() throws Exception {}
    public void registerPopupTypes() throws Exception {}

    public void addMenus() throws Exception
    {
        _core.addApplicationMenuItem(this, PREFERENCES_MENU_PATH,
                                     new MenuItemParams(_i18N.getString("preferencesMenuItem"), 900));
    }

    public void addEvtHandlers() throws Exception
    {
        _core.registerForModuleEvt(this, new AddProfilePanelEvt(), this, "handleAddProfilePanelEvt", 17);
        _core.registerForApplicationMenuItemEvt(this, PREFERENCES_MENU_PATH, new MenuItemChosenEvt(),
                                                this, "handlePreferencesChosen", 17);
    }

    public void addDSInstances() throws Exception {}
    public void getFromCore() throws Exception {}
    public void initCompleted() {}
    public boolean okToTerminate() { return true; }
    public void preliminaryCleanup() throws Exception {}
    public void finalCleanup() {}

    /** Adds the panel of the event to its tab (made when new) and replies. */
    public void handleAddProfilePanelEvt(AddProfilePanelEvt evt) throws Exception
    {
        AddProfilePanelRepEvt rep;
        // A null panel is not added. The reply carries the error instead.
        if (evt._profilePanel == null) {
            rep = new AddProfilePanelRepEvt(this, new NullPointerException("profilePanel"));
        } else {
            // A null tab name puts the panel in the general tab.
            addPanel(evt._profilePanel, evt._tabName == null ? GENERAL_PROFILE_TAB : evt._tabName,
                     evt._constraints);
            rep = new AddProfilePanelRepEvt(this);
        }
        // A reply is sent in both cases.
        evt.reply(rep);
    }

    /** Adds the panel to the tab. */
    public synchronized void addPanel(ProfilePanel panel, String tabName, GridBagConstraints constraints)
    {
        // A tab's name enters _tabOrder only when its first panel arrives. Later panels for the
        // same tab only append to its Vector.
        Vector v = (Vector)_tabs.get(tabName);
        if (v == null) {
            v = new Vector();
            _tabs.put(tabName, v);
            _tabOrder.addElement(tabName);
        }
        // Constraints may be null here; showPreferences supplies defaults for them.
        v.addElement(new Object[] { panel, constraints });
    }

    /** The panels added to the tab. */
    public synchronized Vector getPanels(String tabName)
    {
        Vector v = (Vector)_tabs.get(tabName);
        Vector panels = new Vector();
        // Returns a new Vector of the panels without their constraints. An unknown tab gives an
        // empty Vector.
        if (v != null)
            for (int i = 0; i < v.size(); i++)
                panels.addElement(((Object[])v.elementAt(i))[0]);
        return panels;
    }

    public void handlePreferencesChosen(MenuItemChosenEvt evt)
    {
        showPreferences();
    }

    /** Opens the preferences dialog. */
    public void showPreferences()
    {
        final CoreDialog dlg = new CoreDialog((java.awt.Frame)null, _i18N.getString("preferencesTitle"), true);
        JTabbedPane tabs = new JTabbedPane();
        final Vector panels = new Vector();
        // The lock holds while the tabs are built and each initializeValues runs, so no panel can
        // be added halfway through.
        synchronized (this) {
            for (int t = 0; t < _tabOrder.size(); t++) {
                String tabName = (String)_tabOrder.elementAt(t);
                JPanel tab = new JPanel(new GridBagLayout());
                Vector v = (Vector)_tabs.get(tabName);
                int row = 0;
                // Every name in _tabOrder was put into _tabs at the same time, so v is never null
                // here.
                for (int i = 0; i < v.size(); i++) {
                    Object[] entry = (Object[])v.elementAt(i);
                    ProfilePanel panel = (ProfilePanel)entry[0];
                    // Cloning keeps the stored constraints unchanged when gridx, gridy, fill and
                    // weightx are overridden below. Null constraints get the defaults.
                    GridBagConstraints c = (entry[1] != null) ? (GridBagConstraints)((GridBagConstraints)entry[1]).clone()
                                                              : new GridBagConstraints();
                    c.gridx = 0;
                    c.gridy = row++;
                    // Only a fill of NONE is widened. BOTH or VERTICAL from the caller stay as
                    // given.
                    if (c.fill == GridBagConstraints.NONE)
                        c.fill = GridBagConstraints.HORIZONTAL;
                    c.weightx = 1.0;
                    tab.add(panel, c);
                    panel.initializeValues(dlg);
                    panels.addElement(panel);
                }
                // The filler row takes all the spare height, so the panels sit at the top of a
                // tall tab.
                GridBagConstraints filler = new GridBagConstraints();
                filler.gridy = row;
                filler.weighty = 1.0;
                tab.add(new JPanel(), filler);
                tabs.addTab(tabName, new JScrollPane(tab));
            }
        }
        JButton ok = new JButton(_i18N.getString("ok"));
        JButton cancel = new JButton(_i18N.getString("cancel"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A failed apply leaves the dialog open so the user can correct the values.
                if (applyPanels(panels, dlg))
                    dlg.dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dlg.dispose(); }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(tabs, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dlg.getContentPane().add(content);
        dlg.pack();
        dlg.centerOnScreen();
        dlg.setVisible(true);
    }

    /**
     * Applies the values of every panel and posts the events they return.
     * Returns false (the dialog stays open) when a panel failed.
     */
    boolean applyPanels(Vector panels, CoreDialog dlg)
    {
        // Panels are applied in dialog order. When panel i throws, panels before it have already
        // been applied and their events posted, and panels after it are not applied.
        for (int i = 0; i < panels.size(); i++) {
            ProfilePanel panel = (ProfilePanel)panels.elementAt(i);
            try {
                ModuleEvt evt = panel.okSelected(dlg);
                if (evt != null)
                    _core.postModuleEvt(evt);
            } catch (Exception e) {
                e.printStackTrace();
                // The exception's message is shown, or the exception itself when the message is
                // null.
                JOptionPane.showMessageDialog(dlg, e.getMessage() == null ? e.toString() : e.getMessage(),
                                              _i18N.getString("preferencesTitle"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    private Core _core;
    private I18N _i18N;
    // tab name -> Vector of { ProfilePanel, GridBagConstraints }
    private Hashtable _tabs = new Hashtable();
    /**
     * Tab names in the order their first panel was added. This sets the order of the dialog's
     * tabs.
     */
    private Vector _tabOrder = new Vector();
}
