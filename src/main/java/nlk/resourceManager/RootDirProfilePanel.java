package nlk.resourceManager;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.profile.ProfilePanel;
import nlk.resio.LocalServer;
import nlk.util.CMapSettings;

/**
 * The panel of the preferences that shows (and lets the user change) the
 * folder of the local store ("My Cmaps"). A change is put in the setting
 * "server.rootfolder" and the local server is started again on the new
 * folder (ChangeRootDirectoryEvt).
 */
public class RootDirProfilePanel extends ProfilePanel
{
    public RootDirProfilePanel(Module module, CMapSettings settings)
    {
        _module = module;
        _settings = settings;
        _i18N = new I18N("nlk.resourceManager.encodings.ResourceManagerMod");
        setBorder(BorderFactory.createTitledBorder(_i18N.getString("rootDirTitle")));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        add(new JLabel(_i18N.getString("rootDirLabel")), c);
        c.gridx = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        _field = new JTextField(30);
        add(_field, c);
        c.gridx = 2;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        JButton browse = new JButton(_i18N.getString("browse"));
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser(_field.getText());
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (fc.showOpenDialog(RootDirProfilePanel.this) == JFileChooser.APPROVE_OPTION)
                    _field.setText(fc.getSelectedFile().getAbsolutePath());
            }
        });
        add(browse, c);
    }

    public void initializeValues(CoreDialog dialog)
    {
        // The folder shown when the panel opened is kept, so okSelected can tell whether it was
        // changed.
        _initial = LocalServer.getRootFolder(_settings);
        _field.setText(_initial);
    }

    /**
     * Applies a changed folder: returns the event that starts the local
     * server on it, or null when nothing changed or the folder can't be used.
     */
    public ModuleEvt okSelected(CoreDialog dialog) throws Exception
    {
        String path = _field.getText().trim();
        // Both paths are compared in absolute form, so "maps" and "<working dir>/maps" count as
        // the same. An unchanged folder returns null without being checked or written. With no
        // initial value, the folder is always checked.
        if (_initial != null && new File(path).getAbsolutePath().equals(new File(_initial).getAbsolutePath()))
            return null;
        // Uses the same rules and message keys ("rootDir_" + code) as RootDirDialog.
        String problem = RootDirDialog.checkFolder(path);
        if (problem != null) {
            JOptionPane.showMessageDialog(this, _i18N.getString("rootDir_" + problem),
                                          _i18N.getString("rootDirTitle"), JOptionPane.ERROR_MESSAGE);
            // On failure the setting stays as it was and no restart is asked for.
            return null;
        }
        _settings.put(LocalServer.ROOT_FOLDER_KEY, new File(path).getAbsolutePath());
        // The trimmed path is remembered as typed (it may be relative). The absolute comparison
        // above still sees it as unchanged on the next OK.
        _initial = path;
        return new ChangeRootDirectoryEvt(_module);
    }

    private Module _module;
    private CMapSettings _settings;
    private I18N _i18N;
    private JTextField _field;
    private String _initial;
    static final private long serialVersionUID = 1L;
}
