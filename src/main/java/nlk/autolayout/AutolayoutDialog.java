/*
 * Runs a modal dialog where the user picks autolayout options, tries trial layouts and then keeps
 * or discards the result. Each subpanel owns part of the options: getParamsFromDialog collects
 * them into one AutolayoutParameters, and setDialogValuesFromParams pushes them back out. The
 * generate button passes the collected parameters to the caller's TryNewLayout and enables OK. OK
 * and Cancel close the dialog through the caller's okayed or RestoreOrigLayout. Closing the window
 * chooses between those two calls by whether OK is enabled.
 */
package nlk.autolayout;

import core.util.SysUtils;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import nlk.util.GeneralUtils;
import nlk.util.i18nWrapper;

import us.quadenia.swing.SafeJDialog;

public class AutolayoutDialog extends SafeJDialog
{
	// Instance fields
	private	ALDlgCaller	_caller;		       // Stores a pointer to the object that created us
	protected boolean		_Okayed = false;  // true once the dialog has been closed with the layout accepted

	// Panels
	protected LayoutSelOnlyPanel	_panelSelOnly;
	protected OkButtonPanel			_panelButtons;
	protected NavToolPanel			_panelNavTool;
	protected LineShapePanel		_panelLineShape;
	protected LayoutMethodPanel	_panelMethod;
	
	// Static fields
	protected static i18nWrapper _i18n = new i18nWrapper
		("nlk.autolayout.encodings.AutolayoutDialog");
	protected static final Border	NO_BORDER = BorderFactory.createEmptyBorder(0, 0, 0, 0);
	protected static final Insets	ZERO_INSETS = new Insets(0, 0, 0, 0);
	protected static final Font DLG_FONT = GeneralUtils.FONT_TAHOMA_11;	

	/**
	 * The caller must be non-null and supply the parent frame, because the super call and the
	 * centring step both read it.
	 */
	public AutolayoutDialog(ALDlgCaller caller)
	{
		super(caller.getParentFrame(), true);
		_caller = caller;
		msg("Constructing Autolayout Dialog");

		// A single constraints object is reused for every cell, so each add inherits the earlier
		// settings unless they are reset. For example, row 2 keeps row 1's bottom inset of 13 and
		// its horizontal fill.
		GridBagConstraints gbc = new GridBagConstraints();

		// Build subpanels
		_panelSelOnly = new LayoutSelOnlyPanel();
		_panelButtons = new OkButtonPanel();
		_panelNavTool = new NavToolPanel(_caller);
		_panelLineShape = new LineShapePanel(_caller);
		_panelMethod = new LayoutMethodPanel();

		setTitle(
			intl("Autolayout")
		);


		// Build main panel
		JPanel pmain = new JPanel();
		LayoutManager lm = new GridBagLayout();
		pmain.setLayout(lm);
		int yrow = 0;
		gbc.anchor = GridBagConstraints.WEST;
		// These weights are never reset, so every cell shares the spare space evenly.
		gbc.weightx = 0.5;		gbc.weighty = 0.5;

	  /* Row 1 */ yrow = 0;
		gbc.gridx = 0;	gbc.gridy = yrow;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(0, 0, 13, 0); 
		gbc.fill = GridBagConstraints.HORIZONTAL; 
		pmain.add(_panelSelOnly, gbc);

	  /* Row 2 */ yrow++;
		gbc.gridy = yrow;	
		gbc.gridwidth = 2;
		pmain.add(_panelMethod, gbc);

	  /* Row 3 */ yrow++;
		gbc.gridwidth = 1;
		gbc.gridy = yrow;
		gbc.insets = new Insets(0, 0, 18, 16);
		pmain.add(_panelLineShape, gbc);

		// The navigation tool panel shares row 3 with the line shape panel, sitting in column 1
		// and filling its cell in both directions.
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0,18, 0);
		pmain.add(_panelNavTool, gbc);

	  /* Row 4 */	yrow++;
		gbc.gridx = 0;
		gbc.gridy = yrow;
		gbc.gridwidth = 2;
		gbc.insets = ZERO_INSETS;
		gbc.fill = GridBagConstraints.NONE;
		pmain.add(_panelButtons, gbc);
	  /* Set border for parent */
    pmain.setBorder(BorderFactory.createEmptyBorder(13,13,13,13));

		// Pressing Enter triggers Generate, not OK.
		getRootPane().setDefaultButton(_panelButtons._bgenNewL);

		// Layout on selection only
		_panelSelOnly._selOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				LayoutOnSelectionOnly_Toggled();
			}
		});

		// All component maps option
		_panelSelOnly._allCmap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				LayoutOnSelectionOnly_Toggled();
			}
		});

		// Generate Autolayout button
		_panelButtons._bgenNewL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// OK is enabled before the layout is tried. The close handler below treats this
				// enabled state as proof that a layout was generated.
				_panelButtons._bok.setEnabled(true);
				_caller.TryNewLayout(
					getParamsFromDialog()
				);
			}
		});

		// Okay Button
		_panelButtons._bok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				_Okayed = true;
				_caller.okayed();
				setVisible(false);
			}
		});

		// Cancel Button
		_panelButtons._bcancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				_Okayed = false;
				_caller.RestoreOrigLayout();
				setVisible(false);
			}
		});

		// If user closes us without pressing "OK" or "Cancel", accept a generated layout, otherwise restore the original
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				if (! _panelButtons._bok.isEnabled()) {	 // Nothing generated -- restore and close
					_caller.RestoreOrigLayout();
					setVisible(false);
				} else 
				{  //Apply changes
					_Okayed = true;
					_caller.okayed();
					setVisible(false);
				}
			}
		});

		setContentPane(pmain);
		setModal(true);
		// The dialog is sized from the subpanels' preferred sizes and then fixed at that size.
		pack(); 

		setResizable(false);
		setParentFrame();
		msg("Autolayout Dialog constructed successfully");
	}

/**
 * The select-on-top option is disabled whenever the selection-only box is checked, and enabled
 * otherwise.
 */
protected void LayoutOnSelectionOnly_Toggled()
{
	msg("LayoutOnSelectionOnly toggled");
	if (_panelSelOnly._selOnly.isSelected())
		_panelMethod._hmethodPanel._selOnTop.setEnabled(false);
	else 
		_panelMethod._hmethodPanel._selOnTop.setEnabled(true);
}



protected void setDialogValuesFromParams(AutolayoutParameters iparams)
{
	if (iparams == null)			// Reject attempt to set from null
		return;
	// The parameters are validated before any panel reads them. The navigation tool panel is not
	// refreshed here.
	iparams.validateParams();

	_panelSelOnly.setPanelFromParams(iparams);
	_panelMethod.setPanelFromParams(iparams);
	_panelLineShape.setPanelFromParams(iparams);
}


public AutolayoutParameters getParamsFromDialog() 
{
	// Initialize "results" params, then let each panel fill in its part
	AutolayoutParameters results = _panelSelOnly.updateParamsFromPanel(null);
	results = _panelLineShape.updateParamsFromPanel(results);
	results = _panelMethod.updateParamsFromPanel(results);

	results.validateParams();
	return results;
}	// End getParamsFromDialog()  

public void setParentFrame()
{
	// Centres the dialog over the caller's frame. The constructor calls this after pack, once the
	// dialog has its final size.
	SysUtils.centerDialog(this, _caller.getParentFrame());
}


protected static String intl(String itext)  {
	// Looks up a display string by its key in the dialog's i18n bundle.
	return _i18n.getstr(itext);}

protected static	void	msg(String imsg)  {
	// Writes trace messages to standard output, tagged with the class name.
	System.out.println("   (AutolayoutDialog): " + imsg);}

}	// End class AutolayoutDialog
