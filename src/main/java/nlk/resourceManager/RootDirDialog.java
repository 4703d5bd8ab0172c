/*
 * Lets the user pick a folder for the local store, check it, and record the choice in the
 * settings. The constructor builds a modal dialog whose text field starts with the current root
 * folder, and showDlg blocks until it closes. OK runs checkFolder and keeps the dialog open on a
 * problem; OK and Cancel both set _event, a ChangeRootDirectoryEvt, and dispose. A caller runs
 * showDlg first and then takes getEvent to post.
 */
package nlk.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.resio.LocalServer;
import nlk.util.CMapSettings;

/**
 * Asks the user for the folder of the local store ("My Cmaps") when the
 * current one can't be used. The folder chosen is put in the setting
 * "server.rootfolder"; cancelling goes back to the default folder. The event
 * to post afterwards (getEvent) asks for the local server to be started again
 * on the folder.
 */
public class RootDirDialog extends JDialog
{
    public RootDirDialog(Module module, CMapSettings settings, Object parent)
    {
        // Modal, so setVisible in showDlg blocks until the dialog is disposed.
        super(ownerOf(parent), true);
        _module = module;
        _settings = settings;
        _i18N = new I18N("nlk.resourceManager.encodings.ResourceManagerMod");
        setTitle(_i18N.getString("rootDirTitle"));

        JPanel p = new JPanel(new BorderLayout(6, 6));
        p.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        p.add(new JLabel(_i18N.getString("rootDirMessage")), BorderLayout.NORTH);
        // Prefilled with the folder LocalServer currently resolves from the settings, so OK
        // without edits keeps it.
        _field = new JTextField(LocalServer.getRootFolder(settings), 40);
        p.add(_field, BorderLayout.CENTER);
        JButton browse = new JButton(_i18N.getString("browse"));
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { browse(); }
        });
        p.add(browse, BorderLayout.EAST);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(_i18N.getString("ok"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { okSelected(); }
        });
        JButton cancel = new JButton(_i18N.getString("cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { cancelSelected(); }
        });
        buttons.add(ok);
        buttons.add(cancel);
        p.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(p);
        // Enter in the text field triggers OK.
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Returns the parent itself when it is a Frame, else its enclosing Frame; a non-Component
     * parent or one with no Frame ancestor gives null, an unowned dialog.
     */
    private static Frame ownerOf(Object parent)
    {
        if (parent instanceof Component) {
            Window w = SwingUtilities.getWindowAncestor((Component)parent);
            if (parent instanceof Frame)
                return (Frame)parent;
            if (w instanceof Frame)
                return (Frame)w;
        }
        return null;
    }

    private void browse()
    {
        // Starts browsing at whatever is typed; an invalid path makes the chooser fall back to its
        // default folder.
        JFileChooser fc = new JFileChooser(_field.getText());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            _field.setText(fc.getSelectedFile().getAbsolutePath());
    }

    /**
     * Checks the folder: it must exist (or be made) and be writable. Returns
     * null when it can be used, else the message to show.
     */
    public static String checkFolder(String path)
    {
        // Each result is a suffix of an I18N key: okSelected shows "rootDir_" + result, e.g.
        // "notWritable" gives "rootDir_notWritable".
        if (path == null || path.trim().length() == 0)
            return "empty";
        File f = new File(path.trim());
        // A missing folder, including its parents, is created here, so checking has a side effect
        // even when a later check fails.
        if (!f.exists() && !f.mkdirs())
            return "cannotCreate";
        if (!f.isDirectory())
            return "notAFolder";
        if (!f.canWrite())
            return "notWritable";
        return null;
    }

    private void okSelected()
    {
        String problem = checkFolder(_field.getText());
        if (problem != null) {
            JOptionPane.showMessageDialog(this, _i18N.getString("rootDir_" + problem),
                                          getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Stores the trimmed path made absolute, so a relative entry is resolved against the
        // working directory now.
        _settings.put(LocalServer.ROOT_FOLDER_KEY, new File(_field.getText().trim()).getAbsolutePath());
        _event = new ChangeRootDirectoryEvt(_module);
        dispose();
    }

    private void cancelSelected()
    {
        // Dropping the key lets LocalServer fall back to its default folder; the event is still
        // produced so the server restarts there.
        _settings.remove(LocalServer.ROOT_FOLDER_KEY);
        _event = new ChangeRootDirectoryEvt(_module);
        dispose();
    }

    public void centerOnScreen()
    {
        Dimension d = getSize();
        // Maximum window bounds leave out taskbars; with bounds 0,0,1920x1040 and a 600x200 dialog
        // the location is 660,420.
        Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        setLocation(r.x + (r.width - d.width) / 2, r.y + (r.height - d.height) / 2);
    }

    /** Shows the dialog and returns when the user closed it. */
    public void showDlg()
    {
        setVisible(true);
        // A close through the window frame leaves _event null and counts as Cancel, so getEvent is
        // non-null after showDlg.
        if (_event == null)
            cancelSelected();
    }

    /** The event to post after the dialog closed. */
    public ModuleEvt getEvent()
    {
        return _event;
    }

    private Module _module;
    private CMapSettings _settings;
    private I18N _i18N;
    private JTextField _field;
    /**
     * Null until OK or Cancel has run.
     */
    private ModuleEvt _event;
    static final private long serialVersionUID = 1L;
}
