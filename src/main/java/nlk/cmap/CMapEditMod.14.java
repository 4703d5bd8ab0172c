package nlk.cmap;

import core.base.BaseEvt;
import core.base.CoreWnd;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.event.WndCreatedEvt;
import core.event.WndOpenedEvt;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.StyleSheet;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.util.CMapComponent;
import nlk.util.nodeTextHandlers.TextDrawHandler;

public class CMapEditMod implements Module 
{
	
// IconToolBarButtons  ----------------------------------------
	
	protected static ImageIcon zoomIcon = null;
	
// Members -----------------------------------------------------
	
	protected Module 				    _thisMod 		  = this;
	
	protected CMapComponent     	    _currentCMC       = null;
	
	protected CMapComponent    		    _currentCMCInFocus= null;

	protected int					    _EditMode 	  	  = 0; // No Edit Mode
	
	protected GraphicalEntity    	    _currentGe 		  = null;

	protected I18N					    _i18N;

// Module Event Handlers ---------------------------------------
	
	public void hndlCMapWndCreated (WndCreatedEvt pEvt)
	{
		// The window must be a CMapWnd, or this cast throws.
		ZoomComboBox zoomcb = new ZoomComboBox((CMapWnd) pEvt._coreWnd);
		
		// The order values 999 to 1013 keep the spacer, separator, label and zoom box together and
		// in this sequence within the "ZOOM" group.
		pEvt._coreWnd.addToolBarItem(
			Box.createHorizontalStrut(13), 999, -1, 0, "ZOOM");

		pEvt._coreWnd.addToolBarItem(
			new JToolBar.Separator(), 1000, -1, 0, "ZOOM");

		pEvt._coreWnd.addToolBarItem(
			Box.createHorizontalStrut(13), 1010, -1, 0, "ZOOM");
		
		JComponent ztrCmp = null;
		if (zoomIcon == null)
			ztrCmp = new JLabel ("Zoom");
		else
		{
			ztrCmp = new JLabel (zoomIcon);
			// The icon label is held at the icon's own size so the toolbar does not stretch it.
			Dimension szDim = new Dimension (zoomIcon.getIconWidth(), zoomIcon.getIconHeight());
			ztrCmp.setMinimumSize(new Dimension (szDim));
			ztrCmp.setPreferredSize(new Dimension (szDim));
			ztrCmp.setMaximumSize(new Dimension (szDim));
		}
				
		pEvt._coreWnd.addToolBarItem (ztrCmp, 1011, -1, 
										0, "ZOOM");
		
		pEvt._coreWnd.addToolBarItem(
			Box.createHorizontalStrut(3), 1012, -1, 0, "ZOOM");

		pEvt._coreWnd.addToolBarItem (zoomcb, 1013, -1, 
										0, "ZOOM");
		
	}
	
	
//------------------------------------------------------------     ZOOM JCombo BOX
	
	protected String FitInWindow = null; 
	protected KeyStroke _ZoomFitInWndShortCut = null;
	protected Vector Scales = new Vector(7);
	protected String defaultScale = null;
	protected String ListFormat = null;
	
	public class ZoomComboBox extends JComponent implements ActionListener, WindowListener, ChangeListener, MouseListener
	{
	  
	  public ZoomComboBox(CMapWnd zlwnd)
	  {
	  	setLayout(new BorderLayout());
	  	
	  	_cb = new JComboBox();
	  	_sldr = new JSlider(-100, 100, 0);
	  	
		// Add Combo box.
		add (_cb, BorderLayout.WEST);
		
		// These fields belong to the enclosing module, so the labels and scale list are built once
		// and shared by every zoom box; running this again would add the scales twice.
		if (FitInWindow == null)
		{
			FitInWindow = _i18N.getString ("Zoom_Fit_In_Window");
			_ZoomFitInWndShortCut = SysUtils.getKeyStroke(
						_i18N.getString("Zoom_Fit_In_Window_Shortcut"));
	
			if (_ZoomFitInWndShortCut != null)
			{
				// The shortcut is part of the label, for example "   Ctrl+F" after the localized
				// text. Typed input therefore has to match the whole label, ignoring case, to be
				// taken as fit-in-window.
				FitInWindow += "   " + KeyEvent.getKeyModifiersText(
						_ZoomFitInWndShortCut.getModifiers()) + "+";
				int iKey = _ZoomFitInWndShortCut.getKeyCode();
				// A keystroke given by its typed character has no key code, so the character
				// itself is shown.
				if (iKey != KeyEvent.VK_UNDEFINED)
					FitInWindow += KeyEvent.getKeyText (iKey);
				else
					FitInWindow += _ZoomFitInWndShortCut.getKeyChar();
			}
			
			ListFormat = _i18N.getString ("Zoom_List_Format");
			
			// Scales
			defaultScale = _i18N.getString("Zoom_Scale_Default");
			int iNumScales = 0;
			String sNumScales = _i18N.getString ("Zoom_Scale_Num_Scales");
			try {
				iNumScales = Integer.parseInt (sNumScales);
				for (int i = 1; i <= iNumScales; i++)
				{
					String sScale = _i18N.getString ("Zoom_Scale_" + i);
					// A lookup that comes back with the missing-key marker is skipped, so a gap in
					// the numbered keys only shortens the list.
					if (!sScale.startsWith("MISSING I18N KEY="))
						Scales.add (sScale);
				}
			}
			catch (Exception ex)
			{
				// Used when the scale count does not parse as a number.
				Scales.add ("250");
				Scales.add ("125");
				Scales.add ("100");
				Scales.add ("75");
				Scales.add ("50");
			}
		}
		
		_cb.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent pKE) {				
				// Matching the shortcut in the edit field selects the fit-in-window entry, and the
				// action event from that selection does the fit.
				if (_ZoomFitInWndShortCut != null)
				{
					// Compare pKE to the ZoomFitInWndShortCut.
					
					if (pKE.getKeyCode() == _ZoomFitInWndShortCut.getKeyCode()
							&& (pKE.getModifiers() + pKE.getModifiersEx()) ==
								_ZoomFitInWndShortCut.getModifiers())
						_cb.setSelectedItem (FitInWindow);
				}
			}
		});

		_cwnd = zlwnd;
		_cwnd.getDialogParentFrame().addWindowListener(this);
		_cb.setEditable(true);
				
		for (int i = 0; i < Scales.size(); i++)
			_cb.addItem(Scales.elementAt(i));			

		_cb.addItem(FitInWindow);
		
		// Maximum width for scale list.
		int iFontWidth = _cb.getFontMetrics(_cb.getFont()).stringWidth(FitInWindow);
		
	    _cb.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	    
		// sLastValue is set before the default is selected, and the action listener is only added
		// at the end, so building the box never triggers a zoom.
		sLastValue = defaultScale;
		// Set a default Value.
		_cb.setSelectedItem(defaultScale);
		// The width limit is the pixel width of the fit-in-window label, the longest entry.
		_cb.setMaximumSize(new java.awt.Dimension(iFontWidth, 100));
		_cb.setRenderer(new MyComboBoxRenderer());
		_cb.addActionListener(this);
		_sldr.addChangeListener(this);
		_sldr.addMouseListener(this);
		
	  }
	  
	public void setZoomPercent (Integer pZoomPer)
	{
		// sLastValue is set first so the action event fired by setSelectedItem finds the same text
		// and leaves the scale alone.
		sLastValue = pZoomPer.toString();
		_cb.setSelectedItem(pZoomPer.toString());
		invalidate();
		repaint();
	}
	  
	// Listeners
	protected boolean bRestart = true;
	protected int iStart = 100;
	protected Point pt = null;
	
	public void stateChanged (ChangeEvent pCE)
	{
		// Get Value of slider.
		int sldrValue = _sldr.getValue();
		
		// Do Nothing.
		if (sldrValue == 0 && bRestart)
			return;
			
		// The start value is captured once per drag, at the first non-zero slider move, so the
		// -100..100 slider is an offset from the zoom that was shown when the drag began.
		if (bRestart)
		{
			// Get Initial value for Scale Factor.
			bRestart = false;
		
			// Get Current value in Combo Box.
			iStart = Integer.parseInt((String) _cb.getSelectedItem());
	
	    	Rectangle rForInterator = _cwnd.getCMapComponentInFocus().getContainingScrollPane().
						getViewport().getViewRect();
						
			java.awt.Point vnPt = new java.awt.Point((int) rForInterator.getCenterX(),
					(int) rForInterator.getCenterY());
		
			_cwnd.getCMapComponentInFocus().ComponentToMap(vnPt);
		}
		
		// Set bar Value.
		int iFinal = iStart + sldrValue;

		// Zoom never drops below 10 percent; for example, a start of 50 with the slider at -60
		// gives -10, which is raised to 10, a scale of 0.10.
		if (iFinal < 10)
			iFinal = 10;
				
		// Get Slider Value and + to Iniitial Value.
		_cwnd.getCMapComponentInFocus().setScaleFactor((iFinal) / 100.0);
		_cwnd.getCMapComponentInFocus().repaint();

		if (pt != null)
			SwingUtilities.invokeLater(new RepositionView(_cwnd.getCMapComponentInFocus(), pt));
			
		// sLastValue is updated before the selection, so the action event from setSelectedItem
		// matches it and does not zoom a second time.
		sLastValue = new Integer (iFinal).toString();
		_cb.setSelectedItem(sLastValue);
	}

	public void mouseClicked (MouseEvent evt) { }
	
	public void mouseEntered (MouseEvent evt) { }

	public void mouseExited (MouseEvent evt) { }
	
	public void mousePressed (MouseEvent evt) { }
	
	public void mouseReleased(MouseEvent evt) 
	{ 
		// Reset Slider value 
		bRestart = true;
		// Resetting the slider fires stateChanged with 0 while bRestart is true, which returns at
		// once, so the release does not change the zoom.
		_sldr.setValue (0);
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		// Check for That ComboBox was selected or not.

		// Get the selected item from the combobox.
		String sSelected = (String) _cb.getSelectedItem();
		
		// Check the ComboBox also Contain the Edit field.
		// If it isn't fired as a Combox Event then get the
		// Value from the Edit Window.
		
		if (!(evt.getSource() instanceof JComboBox))
		{
			// Events that do not come from the combo box itself are read from the edit field's
			// text.
			sSelected = _cb.getEditor().getItem().toString();			
		}

		// The scale is the smaller of the width and height ratios, so the whole map fits. For
		// example, an 800x600 viewport and 1600x800 bounds give 0.5 and 0.75, so 0.5, shown as 50.
		if (sSelected.equalsIgnoreCase(FitInWindow))
		{
			// Any failure here, such as a window with no focused map, leaves the current zoom
			// unchanged without a message.
			try
			{
				Rectangle rForInterator = _cwnd.getCMapComponentInFocus().getContainingScrollPane().
										getViewport().getBounds();
	
				Rectangle rTarget = new Rectangle();
				rTarget.setFrame(_cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().
					getPrintBounds2D(_cwnd.getCMapComponentInFocus().getDrawingContext()));
				
				double ScaleWidth = rForInterator.width * 1.0 / rTarget.width;
				double ScaleHeight = rForInterator.height * 1.0 / rTarget.height;
				
				double ScaleFactor = ScaleWidth;
				
				if (ScaleWidth > ScaleHeight)
					ScaleFactor = ScaleHeight;
				
				// Set Scale Factor.
				_cwnd.getCMapComponentInFocus().setScaleFactor(ScaleFactor);
				
				// Set Center.
				Point pt = new Point ((int) rTarget.getCenterX(), (int) rTarget.getCenterY());
	
				Integer varFontPoint = new Integer ((int) (ScaleFactor * 100));
	
				SwingUtilities.invokeLater(new RepositionView(_cwnd.getCMapComponentInFocus(), pt));
	
				// Save Last Value.
				sLastValue = varFontPoint.toString();
	
				// Set Current Value into the Combo Box.
				_cb.setSelectedItem(sLastValue);	
			} catch(Exception ex){
			}		

		}
		else if (!sSelected.equalsIgnoreCase(sLastValue))
		{
			// The previous value is kept so that text which is not a number can be put back in
			// both the list and the editor.
			String sLstSave = sLastValue;
			sLastValue = sSelected;
			
			try {
				int iValue = Integer.parseInt(sSelected);
				// A negative entry is turned positive, so -75 zooms to 75, and anything above 5000
				// is capped at 5000.
				if (iValue < 0)
					iValue = (int) (iValue * -1.0);
				
				if (iValue > 5000)
				{
					System.out.println("***>>> Invalid Option using 5000.");
					iValue = 5000;
				}
				
				// A percent becomes a scale factor: 150 becomes 1.5.
				double dblValue = iValue / 100.0;
	
				// Get Current Position.
	    		Rectangle rForInterator = _cwnd.getCMapComponentInFocus().getContainingScrollPane().
						getViewport().getViewRect();
						
				java.awt.Point pt = new java.awt.Point((int) rForInterator.getCenterX(),
						(int) rForInterator.getCenterY());
			
				// The view centre is converted to map coordinates before scaling, so the same map
				// point can be centred again once the new scale is laid out.
				java.awt.Point vnPt = _cwnd.getCMapComponentInFocus().ComponentToMap(pt);
	
				_cwnd.getCMapComponentInFocus().setScaleFactor	(dblValue);

				SwingUtilities.invokeLater(new RepositionView(_cwnd.getCMapComponentInFocus(), vnPt));
		
				// Save Last Value.
				sLastValue = new Integer(iValue ).toString();

				// Set Current Value into the Combo Box.
				_cb.setSelectedItem(sLastValue);
			}
			catch (Exception ex) {
				System.out.println("***>>> Not a Number - Invalid setting. " + sSelected);
				sLastValue = sLstSave;
				_cb.setSelectedItem (sLastValue);
				_cb.getEditor().setItem(sLastValue);	
			}
		}
	}

	public void windowActivated(WindowEvent pEvent) {}
	/**
	 * The window reference is dropped when its frame closes.
	 */
	public void windowClosed(WindowEvent pEvent) 
	{ 
		_cwnd = null;
	}
	public void windowClosing(WindowEvent pEvent) {}
	public void windowDeactivated(WindowEvent pEvent) {}
	public void windowDeiconified(WindowEvent pEvent) {}
	public void windowIconified(WindowEvent pEvent) {}
	public void windowOpened(WindowEvent pEvent) {}
	
	protected String sLastValue = "";
	protected CMapWnd _cwnd = null;
	
	public JComboBox _cb = null;
	public JSlider _sldr = null;
	
  }
  
/*
 * Snippet to handle Repostioning the viewport. This must be
 * run on the event dispatching thread after everything is in valid
 * state, so it is queued with invokeLater.
 */
public class RepositionView implements Runnable
{
	protected CMapComponent _cmc;
	protected Point _pt;
	
	public RepositionView (CMapComponent vcmc, Point vpt)
	{
		_cmc = vcmc;
		_pt = vpt;
	}

	// Here to re-position the View.
	public void run()
	{
		_cmc.centerInViewableArea(_pt.x, _pt.y);
	}

}

  
  public class MyComboBoxRenderer extends JLabel implements ListCellRenderer
  {
    public MyComboBoxRenderer()
    {
      super();
    
      setOpaque(true);
    }
    
    public Component getListCellRendererComponent(
                                                  JList list, // The list
                          Object value, // Value to display
                          int index, // Cell index
                          boolean selected, // Is the cell selected
                          boolean hasFocus)// Does the cell have focus
    {
        if(selected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // Set the text.
		String sZoom = value.toString();
		// Numeric entries go through the localized list format; the fit-in-window label is shown
		// as it is.
		if (!sZoom.equals(FitInWindow)) {
			String[] args = new String[] { sZoom };
			sZoom = _i18N.formatString(ListFormat, args);
		}
		
		setText(" " + sZoom);
        
        return(this);
    }
  }

// -------------------------------------------------------------
	
	public void hndlCMapWndActivated (WndActivatedEvt pEvent)
	{
		CoreWnd cWnd = pEvent._coreWnd;

		// Nothing to do for a window that is already closed.
		
		if( ((CMapWnd)cWnd).isClosed() )
			return;
		
		try
		{
			boolean bPasteEnabled = true;
           
            if( ((CMapWnd)cWnd).isClosed() )
               return;
          
            // Paste is always voted enabled for an open map window.
            cWnd.setMenuItemEnableVote (this,"Edit/Paste", bPasteEnabled);
		}
		catch (Exception ex) {
			System.out.println("***>>> CoreWnd type = " + cWnd.getClass().getName());
			ex.printStackTrace();
		}

		return;
	}
	
	public void hndlCMapWndClosed (WndClosedEvt pEvent)
	{
		if (pEvent._coreWnd == null)
			return;
		
		if (!(pEvent._coreWnd instanceof CMapWnd))
			return;
		
		// This edit state belongs to the module, so closing any map window clears it.
		_EditMode = 0;
		_currentGe = null;
		_currentCMC = null;
		_currentCMCInFocus = null;
	}
		
	public void hndlCMapWndOpened (WndOpenedEvt pEvent)
	{
		if (pEvent._coreWnd == null)
			return;
		
		if (!(pEvent._coreWnd instanceof CMapWnd))
			return;
			
		CMapComponent cmc = ((CMapWnd) pEvent._coreWnd).getCMapComponentInFocus();
		if (cmc == null)
			return;
		
		StyleSheet styleSheet = cmc.getGraphicalConceptMapRef().getStyleSheet();
		if (styleSheet == null)
			return;
		
		Object bitMap = styleSheet.get("nlk.base.graphicalconceptmap.background.bitmap");
		Integer drawMode = (Integer) styleSheet.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
		// Add is offered when there is no background bitmap or its draw mode is 1; in every other
		// case Change, Reposition and Remove are offered.
		if (bitMap == null || (drawMode != null && drawMode.intValue() == 1)) 
		{
			try {
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Add", true);
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Change", false);
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", false);
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", false);
			}
			catch (Exception ex) { }
		} 
		else
		{			
			try {
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
			}
			catch (Exception ex ) { }
		}
    }
 
	
	public void handleViewNodeSelected (BaseEvt pEvent) throws Exception
	{
		((ViewNodeSelectedEvt) pEvent)._folderBrowserWnd.setMenuItemEnableVote
			(this, "File/NewMap", true);
	}
	
	public void handleViewNodeDeselected (BaseEvt pEvent) throws Exception
	{
		((ViewNodeDeselectedEvt) pEvent)._folderBrowserWnd.setMenuItemEnableVote(this, "File/NewMap", false);
	}
	
	public void changeCaseMenuEnableCheck (CoreWnd pCoreWnd)
	{
		if (pCoreWnd == null || !(pCoreWnd instanceof CMapWnd))
			return;
			
		CMapComponent zCMC = ((CMapWnd) pCoreWnd).getCMapComponentInFocus();

		// With no focused map, or while text is being edited, undo and redo are always enabled and
		// change case is always disabled; the undo lists are not checked.
		if (zCMC == null || zCMC.isInTextEditMode())
		{
			try 
			{
				
				// Enable Undo and Redo.
				
				pCoreWnd.setMenuItemEnableVote(this, "Edit/Undo", true);
				pCoreWnd.setMenuItemEnableVote(this, "Edit/Redo", true);
				
				// Change Case Submenu
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/lowercase", false);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/UPPERCASE", false);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/Sentance_case", false);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/Title_Case", false);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			return;
		}
		
		// Get First Selected GE in the SelectedGE enumerator.
		Enumeration eu = zCMC.getSelectedGraphicalEntitys();
		GraphicalEntity zGE = null;
		
		// After the loop, zGE is either null or the first selected node drawn by a
		// TextDrawHandler.
		while (eu.hasMoreElements())
		{
			zGE = (GraphicalEntity) eu.nextElement();
			if (zGE != null)
			{
				// Get first GraphicalNode that has a TextDrawHandler.
				if (!(zGE instanceof GraphicalNode && (((GraphicalNode) zGE).getDrawHandler()) instanceof TextDrawHandler))
					zGE = null;
				else
					break;
			}
		}
		
		try 
		{
		
			if (zGE instanceof GraphicalNode)
			{
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/lowercase", true);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/UPPERCASE", true);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/Sentance_case", true);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/Title_Case", true);
			}
			else
			{
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/lowercase", false);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/UPPERCASE", false);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/Sentance_case", false);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/Title_Case", false);
			}
			
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		
		Vector v = (Vector) zCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
		Vector vRdo = (Vector) zCMC.getGraphicalConceptMapRef().getTrans("REDO_ENTRIES");
		
		try 
		{
			// A missing undo or redo list counts as empty.
			pCoreWnd.setMenuItemEnableVote(this, "Edit/Undo", !(v == null || v.isEmpty()));
			pCoreWnd.setMenuItemEnableVote(this, "Edit/Redo", !(vRdo == null || vRdo.isEmpty()));
		} catch (InvalidModuleXcp ex) { 
			ex.printStackTrace(); 
		} 
		catch (InvalidMenuItemXcp mex)
		{
			mex.printStackTrace();
		}
		
	}
}
