/*
 * Non-modal, resizable dialog, owned by a concept map window, that shows a CMapContextView of the
 * component in focus when it is built. The owning module creates it, sends it map changes through
 * updateMap, and is told through a window listener when the user closes it. The module then
 * removes its bookkeeping and disposes it.
 */
package nlk.navtool;

import core.base.CoreDialog;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

public class NavToolWnd extends CoreDialog {
    public NavToolWnd(CMapNavToolMod mod, CMapWnd cmapw) {
        super(cmapw);
        _mod = mod;
        _thisWnd = this;
        _cmapw = cmapw;

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                // Closing through the window controls goes back to the module, which hides the
                // dialog, disposes it and removes it from its tables.
                _mod.NavToolWndClosedEvtHandler(_thisWnd);
            }
        });

        JPanel contentPanel = new JPanel(new BorderLayout());
        CMapComponent cmc = _cmapw.getCMapComponentInFocus();

        // The view is bound to the component in focus at construction time.
        _contextView = new CMapContextView(cmc);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;

        contentPanel.setBorder(BorderFactory.createEtchedBorder());
        contentPanel.add(_contextView);

        setContentPane(contentPanel);

        setModal(false);
        pack();
        setResizable(true);
        // The title joins a localized label with the resource name of the map being viewed.
        setTitle(CMapNavToolMod.intl("Cmap_Navigation") + " - "
                + cmc.getGraphicalConceptMapRef().getConceptMapRef()
                        .getResourceInfoRef().getResourceName());
        
        SysUtils.centerDialog(this);
    }

    public void updateMap(Vector v) {
        if (_contextView != null)
            _contextView.updateMap(v);
    }

    private CMapNavToolMod _mod = null;

    private NavToolWnd _thisWnd = null;

    private CMapWnd _cmapw = null;

    private CMapContextView _contextView = null;
}
