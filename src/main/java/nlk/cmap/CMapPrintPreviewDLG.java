/*
 * A modal dialog lets the user set a concept map's print orientation, how many pages wide and tall
 * it is tiled across, a margin and a printer DPI, while an inner pane draws a scaled preview of
 * the tiled sheet with the map drawn on it. The dialog edits its own PageFormat, a clone of the
 * one passed in or a new default. Page Setup, the orientation buttons and margin edits change it,
 * and the caller reads it back with getPageFormat, along with the page counts and iRetVal, once
 * the dialog closes. Edits in the page and margin fields reach redrawVisuals through the
 * DocumentListener methods; it may rewrite the paper's imageable area and then repaint the
 * preview, whose paint copies the accepted field values into the page counts. Closing the window
 * frees the preview's map component and drops the references to the window and map.
 */
package nlk.cmap;

import core.base.CoreCnt;
import core.base.CoreDialog;
import core.util.I18N;
import core.util.graphics.CoreGraphicsUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.GeneralPath;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import nlk.base.GraphicalConceptMap;
import nlk.util.DecimalTextField;
import nlk.util.SimpleCMapComp;
import nlk.util.WholeNumberField;

/**
 * Acts as its own ActionListener for all four buttons and both radio buttons, and as its own
 * DocumentListener for the two page fields and the margin field; the DPI field has no listener and
 * is read only when Ok or Print is pressed.
 */
public class CMapPrintPreviewDLG extends CoreDialog 
	implements ActionListener, DocumentListener {

	/**
	 * Both are set in the constructor and set to null in windowClosed; _gcm is read when the
	 * preview pane is built in initComponents.
	 */
	protected CMapWnd _cwnd;
	protected GraphicalConceptMap _gcm;
	/**
	 * Codes stored in iRetVal; Cancel is also the result when the window is closed from its title
	 * bar.
	 */
	public static final int BTN_CANCEL = 0;
	public static final int BTN_OK = 1;
	public static final int BTN_PRINT = 2;
	
	// the actual page format
	protected PageFormat _pageFormat;
	
	// the number of pages to layout this map
	protected int iPgsWide = 1;
	/**
	 * Only values of 1 or more are stored here, by setPageLayout or by the preview's paint;
	 * redrawVisuals compares the fields against them to tell whether anything changed.
	 */
	protected int iPgsHigh = 1;
	
	// the return value for this dialog
	public int iRetVal = BTN_CANCEL;
	
	// printer resolution
	protected static int _iPrinterDPI = 600;
	/**
	 * The resolution is static, so every dialog shares it and it carries over between openings; Ok
	 * and Print overwrite it with the DPI field's value.
	 */
	public static void setPrinterDPI (int iDPI) { _iPrinterDPI = iDPI; }
	public static int getPrinterDPI ()          { return (_iPrinterDPI); }


	// GUI components
	protected JButton bOk = new JButton ("Ok");
	protected JRadioButton jrbPort = new JRadioButton ("Portrait");
	protected JRadioButton jrbLand = new JRadioButton ("LandScape");
	protected WholeNumberField jtfWide = new WholeNumberField (1, 3);
	protected WholeNumberField jtfHigh = new WholeNumberField (1, 3);
	protected WholeNumberField jtfDPI = new WholeNumberField (1, 3);
	protected DecimalTextField dtfMargin = new DecimalTextField (0.0, 3);
	
	// margin in points
	protected double _dMargin = 18.0;


	/**
	 * The map is taken at once from the window's focused map component, so one must exist; a null
	 * pgf gives a default PageFormat, and otherwise a clone of pgf is edited, not pgf itself.
	 */
	public CMapPrintPreviewDLG (CMapWnd cwnd, String sTitle, PageFormat pgf) {
	
		super (cwnd, sTitle, true);
		_cwnd = cwnd;
		_gcm = _cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef();
		if (pgf != null)
			_pageFormat = (PageFormat) pgf.clone();
		else
			_pageFormat = new PageFormat ();
		// Only the left imageable offset seeds the margin, so a format whose margins differ shows
		// its left one here.
		_dMargin = _pageFormat.getImageableX();
		// A small starting size; windowOpened calls pack, which sizes the dialog from its
		// components' preferred sizes, including the preview's 200 by 200.
		setSize (100, 100);
		initComponents();
		centerOnScreen();
		
		addWindowListener (new WindowAdapter() {
			public void windowClosing (WindowEvent evt) {
				// Closing from the title bar reports the same result as the Cancel button.
				iRetVal = BTN_CANCEL;
			}
			
			// Runs after dispose, which actionPerformed calls for Cancel, Ok and Print.
			public void windowClosed (WindowEvent evt) {

				// release local fields
				if (_preview != null)
					_preview.cleanUp();
				// Dropping these references lets the window and map be collected even if the
				// dialog object is still held for its return value.
				_cwnd = null;
				_gcm = null;
				_preview = null;
			}

			public void windowOpened (WindowEvent evt) {
				// Packing once the dialog is visible fits it to the components built in
				// initComponents, and Ok takes the focus.
				pack();
				if (bOk != null) bOk.requestFocus();
			}
		});

	}
	
	
	/* sets and gets */
	
	public void setPageLayout (int iWide, int iHigh) {
		// Each count is applied only if it is 1 or more, so passing 0 for one dimension keeps its
		// current count while the other changes.
		if (iWide >= 1) {
			iPgsWide = iWide;
			jtfWide.setValue (iPgsWide);
		}
		if (iHigh >= 1) {
			iPgsHigh = iHigh;
			jtfHigh.setValue (iPgsHigh);
		}
	}
	
	public int getPagesWide () { return (iPgsWide); }
	public int getPagesHigh () { return (iPgsHigh); }
	
	public PageFormat getPageFormat () { return (_pageFormat); }

	//
	// //////////////////////////////////////////////////////////////
	//

	protected static boolean bi18NDone = false;
	/**
	 * English defaults, replaced by the translated strings the first time i18NTextStrings runs;
	 * being static, all dialogs share them.
	 */
	protected static String sOrientation = "Orientation";
	protected static String sPortrait = "Portrait";
	protected static String sLandscape = "Landscape";
	protected static String sPageLayout = "Page Layout";
	protected static String sPgsWide = "Pages Wide";
	protected static String sPgsHigh = "Pages Tall";
	protected static String sPrinter = "Printer Info";
	protected static String sMargin = "Margin";
	protected static String sMarginUnits = "inches";
	protected static String sPrinterDPI = "Resolution (DPI)";
	protected static String sPgSetup = "Page Setup";
	protected static String sCancel = "Cancel";
	protected static String sOk = "Ok";
	protected static String sPrint = "Print";
	
	/**
	 * Loads the translations only once per JVM: bi18NDone makes later dialogs reuse the static
	 * strings already set.
	 */
	protected static void i18NTextStrings () {
		if (bi18NDone) return;
		I18N i18n = new I18N ("nlk.cmap.encodings.PrintPreview");
		sOrientation = i18n.getString ("Orientation_Grp_Text");
		sPortrait = i18n.getString ("Portrait_Btn_Text");
		sLandscape = i18n.getString ("Landscape_Btn_Text");
		sPageLayout = i18n.getString ("PageLayout_Grp_Text");
		sPgsWide = i18n.getString ("Pages_Wide_Text");
		sPgsHigh = i18n.getString ("Pages_High_Text");
		sPrinter = i18n.getString ("Printer_Info_Text");
		sMargin = i18n.getString ("Printer_Margin_Text");
		sMarginUnits = i18n.getString ("Printer_Margin_Units_text");
		sPrinterDPI = i18n.getString ("Printer_Info_DPI_Text");
		sPgSetup = i18n.getString ("Page_Setup_Btn_Text");
		sCancel = i18n.getString ("Cancel_Btn_Text");
		sOk = i18n.getString ("Ok_Btn_Text");
		sPrint = i18n.getString ("Print_Btn_Text");
		bi18NDone = true;
	}


	//
	// //////////////////////////////////////////////////////////////
	//


	CMapPrintPreviewPane _preview = null;
	protected void initComponents () {
	
		// Must run before any label or button is built, since they copy these strings when
		// created.
		i18NTextStrings ();
		
		Font font = new Font ("Dialog", Font.PLAIN, 12);
		EtchedBorder eb = new EtchedBorder ();
			
		// The pane's constructor reads _gcm, so it has to be built after the constructor has set
		// that field.
		_preview = new CMapPrintPreviewPane ();
		getContentPane().add (_preview);
		
		
		// here we'll build the bottom panel of the GUI...
		JPanel jpanelBottom = new JPanel (new BorderLayout());
		
		// set up the sections at the top of the dialog...
		Box jbox = new Box(BoxLayout.X_AXIS );
		
		// first add a strut (to create space)
		jbox.add(Box.createGlue());
		jbox.add(Box.createHorizontalStrut(5));

		// orientation...
		JPanel jpanelOrient = new JPanel(new BorderLayout());
		TitledBorder tb = BorderFactory.createTitledBorder (eb, sOrientation,
				TitledBorder.LEFT,
				TitledBorder.TOP, font);
		jpanelOrient.setBorder (tb);
		jrbPort.setText (sPortrait);
		jrbPort.setFont (font);
		jrbLand.setText (sLandscape);
		jrbLand.setFont (font);
		// The Landscape button's command is spelled "LandScape"; actionPerformed compares ignoring
		// case, so it still matches.
		jrbPort.setActionCommand ("Portrait");
		jrbPort.addActionListener (this);
		jrbLand.setActionCommand ("LandScape");
		jrbLand.addActionListener (this);
		ButtonGroup bgOrientation = new ButtonGroup ();
		bgOrientation.add (jrbPort);
		bgOrientation.add (jrbLand);
		// Selects the radio button that matches the format's orientation; REVERSE_LANDSCAPE
		// matches neither case and leaves both unselected.
		switch (_pageFormat.getOrientation()) {
		case PageFormat.PORTRAIT:
			jrbPort.setSelected (true);
			break;
		case PageFormat.LANDSCAPE:
			jrbLand.setSelected (true);
			break;
		}
		JPanel jpanel2 = new JPanel (new GridLayout (0, 1));
		jpanel2.setBorder (new EmptyBorder (0, 5, 0, 0));
		jpanel2.add (jrbPort);
		jpanel2.add (jrbLand);
		jpanelOrient.add (jpanel2, BorderLayout.CENTER);
		jbox.add (jpanelOrient);

		// next add a strut (to create space)
		jbox.add(Box.createHorizontalStrut(5));

		// and layout
		JPanel jpanelLayout = new JPanel (new BorderLayout());
		tb = BorderFactory.createTitledBorder (eb, sPageLayout,
											   TitledBorder.LEFT,
											   TitledBorder.TOP, font);
		jpanelLayout.setBorder (tb);
		
		// create a sub-panel
		JPanel jpanelLayout2 = new JPanel (new BorderLayout());
		jpanelLayout2.setBorder (new EmptyBorder (5, 5, 5, 5));

		// labels and fields for width and height (in # of pages)
		jtfWide.setValue (iPgsWide);
		jtfWide.setFont (font);
		// Every keystroke in either page field calls insertUpdate or removeUpdate, which is how
		// the preview follows the typed values.
		jtfWide.getDocument().addDocumentListener (this);
		jtfHigh.setValue (iPgsHigh);
		jtfHigh.setFont (font);
		jtfHigh.getDocument().addDocumentListener (this);

		JPanel jpanelLayout3 = new JPanel (new GridLayout (0, 1));
		jpanelLayout3.setBorder (new EmptyBorder (5, 5, 5, 5));
		JPanel jpaneltemp = new JPanel (new BorderLayout());
		jpaneltemp.setBorder (new EmptyBorder (0, 0, 2, 0));
		jpaneltemp.add (jtfWide);
		jpanelLayout3.add (jpaneltemp);
		jpaneltemp = new JPanel (new BorderLayout());
		jpaneltemp.setBorder (new EmptyBorder (2, 0, 0, 0));
		jpaneltemp.add (jtfHigh);
		jpanelLayout3.add (jpaneltemp);
		
		JPanel jpanelLayout4 = new JPanel (new GridLayout (0, 1));
		jpanelLayout4.setBorder (new EmptyBorder (5, 5, 5, 5));
		JLabel jlblWide = new JLabel (sPgsWide);
		jlblWide.setBorder (new EmptyBorder (0, 0, 3, 0));
		jlblWide.setFont (font);
		jpanelLayout4.add (jlblWide);
		
		JLabel jlblHigh = new JLabel (sPgsHigh);
		jlblHigh.setFont (font);
		jpanelLayout4.add (jlblHigh);

		jpanelLayout2.add (jpanelLayout3, BorderLayout.WEST);
		jpanelLayout2.add (jpanelLayout4, BorderLayout.CENTER);
		
		jpanelLayout.add (jpanelLayout2, BorderLayout.CENTER);
		jbox.add (jpanelLayout);

		// finally add another strut (to create space)
		jbox.add(Box.createGlue());
		jbox.add(Box.createHorizontalStrut(5));

		// now dump this top panel into the main bottom panel
		jpanelBottom.add (jbox, BorderLayout.NORTH);

		// printing resolution...
		JPanel jxjp = new JPanel (new BorderLayout());
		
		jxjp.setBorder (
				BorderFactory.createCompoundBorder (
					BorderFactory.createEmptyBorder (5, 5, 5, 5),
					BorderFactory.createTitledBorder (eb, sPrinter,
						TitledBorder.LEFT,
						TitledBorder.TOP, font)
				)
			);

		// create a box for the dpi...
		Box jxbox = Box.createHorizontalBox();
		jxbox.setBorder (BorderFactory.createEmptyBorder (5, 5, 5, 5));
		JLabel jlblDPI = new JLabel (sPrinterDPI);
		jlblDPI.setFont (font);
		jtfDPI.setValue (_iPrinterDPI);
		jtfDPI.setFont (font);
		// Capping the maximum size at the preferred size stops the horizontal box from stretching
		// the DPI field; the glue after it takes the spare width.
		Dimension dimDPI = jtfDPI.getPreferredSize();
		jtfDPI.setMaximumSize (dimDPI);
		jxbox.add (Box.createHorizontalStrut (5));
		jxbox.add (jlblDPI);
		jxbox.add (Box.createHorizontalStrut (5));
		jxbox.add (jtfDPI);
		jxbox.add (Box.createHorizontalGlue ());
		
		jxjp.add (jxbox);

		// ////////////////////////////////
		
		// create a horiz. box for the lower right of the main bottom panel
		Box jbox2 = Box.createHorizontalBox ();
		jbox2.add (jxjp);
		jbox2.add (Box.createHorizontalStrut (5));

		// margin field, shown in inches
		dtfMargin.setValue (_dMargin / 72.0);
		dtfMargin.getDocument().addDocumentListener (this);

		JPanel jmp = new JPanel (new BorderLayout());
		jmp.setBorder (
			BorderFactory.createCompoundBorder (
				BorderFactory.createEmptyBorder (5, 5, 5, 5),
				BorderFactory.createTitledBorder (eb, sMargin,
								TitledBorder.LEFT,
								TitledBorder.TOP, font)
			)
		);
		JPanel jmp2 = new JPanel (new FlowLayout(FlowLayout.LEFT));
		jmp2.setBorder (BorderFactory.createEmptyBorder (5, 5, 5, 5));
		
		JLabel jlblMarginUnits = new JLabel (sMarginUnits);
		jlblMarginUnits.setFont (font);
		jmp2.add (dtfMargin);
		jmp2.add (jlblMarginUnits);
		jmp.add (jmp2);
		jbox2.add (jmp);

		// and then add this to the bottom right of the main bottom panel
		jpanelBottom.add (jbox2, BorderLayout.CENTER);

		// add page setup button...
		JPanel jpanelButtons = new JPanel (new FlowLayout (FlowLayout.CENTER));
		JButton jbPageSetup = new JButton (sPgSetup);
		jbPageSetup.setFont (font);
		jbPageSetup.setActionCommand ("PgSetup");
		jbPageSetup.addActionListener (this);

		// create a button...
		JButton jbCancel = new JButton (sCancel);
		jbCancel.setFont (font);
		jbCancel.setActionCommand ("Cancel");
		jbCancel.addActionListener (this);

		// create a button...
		bOk.setText (sOk);
		bOk.setFont (font);
		bOk.setDefaultCapable(true);
		bOk.setActionCommand ("Ok");
		bOk.addActionListener (this);

		// create a button
		JButton jbPrint = new JButton (sPrint);
		jbPrint.setFont (font);
		jbPrint.setActionCommand ("Print");
		jbPrint.addActionListener (this);

		// add the buttons to the button panel
		jpanelButtons.add (jbPageSetup);
		jpanelButtons.add (jbCancel);
		jpanelButtons.add (bOk);
		jpanelButtons.add (jbPrint);

		jpanelBottom.add (jpanelButtons, BorderLayout.SOUTH);

		
		// finally - stick the bottom panel down in the bottom of the dlg
		getContentPane().add (jpanelBottom, BorderLayout.SOUTH);
	}
	
	///////////////////////////////////////////////////////////////////////////

	public void redrawVisuals () {
		// Runs on each edit: it first applies a changed margin, then repaints the preview only if
		// a page count differs from the last painted one or the margin was applied.
		int iW = jtfWide.getValue();
		int iH = jtfHigh.getValue();

		// fix margins?
		boolean bRepaint = false;
		// The field's inches are turned back into points, e.g. 0.5 gives 36.
		double dMeasure = dtfMargin.getValue() * 72.0;
		
		// A new margin is applied only if it is positive, below half of both the page height and
		// the page width so the imageable area keeps a positive size, and different from the
		// current one; on a page 612 wide and 792 tall it must stay below 306.
		if (	dMeasure > 0.0
			&& dMeasure < _pageFormat.getHeight() / 2.0
			&&	dMeasure < _pageFormat.getWidth() / 2.0
			&&	dMeasure != _dMargin) {

			Paper paper = _pageFormat.getPaper();
			_dMargin = dMeasure;
			// The same margin goes on every side; 36 points on 612 by 792 paper gives an area at
			// (36, 36) that is 540 by 720. The edited Paper only counts once it is passed back
			// through setPaper.
			paper.setImageableArea (
				_dMargin, _dMargin, 
				paper.getWidth() - _dMargin - _dMargin,
				paper.getHeight() - _dMargin - _dMargin);
			bRepaint = true;
			
			// now update the pageFormat
			_pageFormat.setPaper (paper);
			
			// Prints the updated format and paper to standard output after each margin that is
			// applied.
			System.out.printf ("PageFormat: \n");
			System.out.printf ("  num pages w/t  : %d x %d\n",
					iPgsWide, iPgsHigh);
			System.out.printf ("  width height   : %f x %f\n",
					_pageFormat.getHeight(), _pageFormat.getWidth());
			System.out.printf ("  imageable area : (%f, %f, %f, %f)\n",
				_pageFormat.getImageableX(), _pageFormat.getImageableY(),
				_pageFormat.getImageableWidth(), _pageFormat.getImageableHeight());
			System.out.printf ("  orientation    : %d\n",
				_pageFormat.getOrientation());
				
			paper = _pageFormat.getPaper();
			System.out.printf ("Paper: \n");
			System.out.printf ("  width height   : %f x %f\n",
					paper.getHeight(), paper.getWidth());
			System.out.printf ("  imageable area : (%f, %f, %f, %f)\n",
				paper.getImageableX(), paper.getImageableY(),
				paper.getImageableWidth(), paper.getImageableHeight());

		}

		// check
		if (	(iW == iPgsWide)
			&&	(iH == iPgsHigh)
			&&	bRepaint == false)
			return;

		// Counts such as 0 or 101 are corrected later on the event thread by fixBadValues, since
		// Swing forbids changing a Document while it is notifying its listeners.
		if (	(iW < 1)
			||	(iW > 100)
			||	(iH < 1)
			||	(iH > 100)) {
			SwingUtilities.invokeLater (new fixBadValues ());
		}
		// The preview reads the fields itself while painting and stores the accepted counts, so
		// the comparison above sees the last painted values.
		_preview.repaint();
	}
	
	
	/**
	 * Clamps to 1 through 100 only the first page field it finds out of range, checking width
	 * before height, then resets a DPI below 1 to 600.
	 */
	public class fixBadValues implements Runnable {
		public void run () {
			if (jtfWide.getValue() < 1) {
				jtfWide.setValue (1);
			} else if (jtfWide.getValue() > 100) {
				jtfWide.setValue (100);
			} else if (jtfHigh.getValue() < 1) {
				jtfHigh.setValue (1);
			} else if (jtfHigh.getValue() > 100) {
				jtfHigh.setValue (100);
			}
			
			if (jtfDPI.getValue() < 1)
				jtfDPI.setValue (600);
		}
	}

	/**
	 * Insertions, and deletions in the margin field, run the margin and range checks. Other
	 * deletions just repaint, so a page field emptied mid-edit is not clamped at once.
	 */
	public void insertUpdate (DocumentEvent de) { redrawVisuals(); }
	public void removeUpdate (DocumentEvent de) {
		if (de.getDocument() == dtfMargin.getDocument()) {
			redrawVisuals();
			return;
		}
		_preview.repaint(); }
	/**
	 * Attribute changes do not alter a field's text, so there is nothing to redraw.
	 */
	public void changedUpdate (DocumentEvent de) { }


	// handles the buttons: page setup and orientation change the
	// PageFormat, the rest close the dialog
	public void actionPerformed (ActionEvent ae) {
		// pageDialog returns the format it was given if the user cancels and a new one if they
		// accept, so _pageFormat is replaced either way; the job is created only to show that
		// dialog.
		if (ae.getActionCommand().equalsIgnoreCase ("PgSetup")) {
			PrinterJob pj = PrinterJob.getPrinterJob();
			_pageFormat = pj.pageDialog (_pageFormat);
			pj.cancel();
			
			// sync the orientation buttons with the new format
			switch (_pageFormat.getOrientation()) {
			case PageFormat.PORTRAIT:
				jrbPort.setSelected (true);
				break;
			case PageFormat.LANDSCAPE:
				jrbLand.setSelected (true);
				break;
			default:
				break;
			}
			// Repainting the whole content pane lets the preview pick up any new paper size or
			// margins.
			getContentPane().repaint();

			// print this out - for convenience
			System.out.printf ("PageFormat: \n");
			System.out.printf ("  num pages w/t  : %d x %d\n",
					iPgsWide, iPgsHigh);
			System.out.printf ("  width height   : %f x %f\n",
					_pageFormat.getHeight(), _pageFormat.getWidth());
			System.out.printf ("  imageable area : (%f, %f, %f, %f)\n",
				_pageFormat.getImageableX(), _pageFormat.getImageableY(),
				_pageFormat.getImageableWidth(), _pageFormat.getImageableHeight());
			System.out.printf ("  orientation    : %d\n",
				_pageFormat.getOrientation());
				
			Paper paper = _pageFormat.getPaper();
			System.out.printf ("Paper: \n");
			System.out.printf ("  width height   : %f x %f\n",
					paper.getHeight(), paper.getWidth());
			System.out.printf ("  imageable area : (%f, %f, %f, %f)\n",
				paper.getImageableX(), paper.getImageableY(),
				paper.getImageableWidth(), paper.getImageableHeight());
			return;
		}
		// The shared ButtonGroup has already moved the selection; changing the format's
		// orientation swaps the page width and height that the preview reads on repaint.
		if (ae.getActionCommand().equalsIgnoreCase ("Portrait")) {
			_pageFormat.setOrientation (PageFormat.PORTRAIT);
			repaint();
			return;
		}
		if (ae.getActionCommand().equalsIgnoreCase ("Landscape")) {
			_pageFormat.setOrientation (PageFormat.LANDSCAPE);
			repaint();
			return;
		}

		// Any other command closes the dialog; Ok and Print first store the DPI field in the
		// static resolution, and dispose then leads to windowClosed.
		if (ae.getActionCommand().equalsIgnoreCase ("Cancel")) {
			iRetVal = BTN_CANCEL;
		} else if (ae.getActionCommand().equalsIgnoreCase ("Ok")) {
			_iPrinterDPI = jtfDPI.getValue();
			iRetVal = BTN_OK;
		} else if (ae.getActionCommand().equalsIgnoreCase ("Print")) {
			_iPrinterDPI = jtfDPI.getValue();
			iRetVal = BTN_PRINT;
		}
		dispose();
	}

	//
	//

	public class CMapPrintPreviewPane extends CoreCnt
			implements ImageObserver {

		/**
		 * Added as a child under a null layout but kept out of Swing's child painting;
		 * paintComponent places, sizes and paints it itself on each pass.
		 */
		protected SimpleCMapComp _scmc = null;

		public CMapPrintPreviewPane () {
			super();

			// use an absolute layout
			setLayout (null);
			// paintComponent draws only the pages: the dialog's background shows around them
			setOpaque (false);

			// set up a cmapcomp
			_scmc = new SimpleCMapComp (_gcm);
			_scmc.drawHeadersAndFooters (true);
			add (_scmc);
			_scmc.setSize (_scmc.getPreferredSize());
			_scmc.setLocation (0, 0);			
		}
		
		// need to release _scmc's resources...
		public void cleanUp () {
			// Called from windowClosed; afterwards _scmc is null and paintComponent must not run
			// again, since it uses _scmc on every call.
			_scmc.cleanUpComputedData();
			_scmc = null;
		}

		/**
		 * A fixed preferred size, which pack gives the preview; when the dialog is larger the pane
		 * stretches and paintComponent rescales the sheet to fit.
		 */
		public Dimension getPreferredSize () {
			return (new Dimension (200, 200));
		}


		// children are painted by hand in paintComponent
		public void paintComponents (Graphics g) {
			return;
		}
		
		
		/**
		 * Overriding paintChildren is what keeps Swing from painting _scmc at its own location on
		 * top of the preview.
		 */
		protected void paintChildren (Graphics g) {
			return;
		}


		/**
		 * Fits the whole tiled sheet, meaning the margins around wide-by-tall imageable areas,
		 * into the pane less 10 pixels on each side. It then draws white paper, paints the map
		 * into the scaled imageable area, and draws the margin frame and page dividers over it.
		 */
		protected void paintComponent (Graphics g) {

			double dScale;
			double dX, dY;

			// read the current number of pages w/t
			int iW = jtfWide.getValue();
			// Only counts of 1 or more are taken from the fields, so a zero or negative value
			// keeps the last layout.
			if (iW >= 1) iPgsWide = iW;
			
			int iH = jtfHigh.getValue();
			if (iH >= 1) iPgsHigh = iH;

			// use graphics 2D to make everything pretty
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING,
							     RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING,
							     RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			// get the size of the panel canvas
			Dimension dimSurface = getSize();

			// pull the paper's width and height
			Dimension dimPaper = new Dimension (
				(int) _pageFormat.getWidth(),
				(int) _pageFormat.getHeight());

			// grab the actual imageable width and imageable height
			// (take into account the margins)
			Dimension dimImgWH = new Dimension (
				(int) _pageFormat.getImageableWidth(),
				(int) _pageFormat.getImageableHeight());
			// Keeps one page's imageable size before dimImgWH is multiplied up; the divider
			// spacing uses it.
			Dimension dimPage = new Dimension (dimImgWH);
			
			// snag margins
			// Insets: top, left, bottom, right
			Insets insMargins = new Insets (0, 0, 0, 0);
			insMargins.top = (int) _pageFormat.getImageableY();
			insMargins.left = (int) _pageFormat.getImageableX();
			// Bottom and right margins are what remains after the top or left offset and the
			// imageable size, e.g. 792 - 720 - 36 = 36.
			insMargins.bottom = (int) (	  _pageFormat.getHeight()
										- dimImgWH.height
										- insMargins.top);
			insMargins.right = (int)   (  _pageFormat.getWidth()
										- dimImgWH.width
										- insMargins.left);

			// update tiled printable area
			dimImgWH.width *= iPgsWide;
			dimImgWH.height *= iPgsHigh;

			// redefine usable paper size
			dimPaper.width =   insMargins.left
							 + insMargins.right
							 + dimImgWH.width;
			// The margins surround the whole tiled block once, not each page: 540 by 720 imageable
			// with 36-point margins, at 2 wide by 3 tall, tiles to 1080 by 2160 inside a 1152 by
			// 2232 sheet.
			dimPaper.height =   insMargins.top
							  + insMargins.bottom
							  + dimImgWH.height;

			// find out initial maximum available drawing area
			dimSurface.width -= 20;
			dimSurface.height -= 20;
			// The smaller ratio is used so the sheet fits both ways, and it is centred along the
			// other axis. A 400 by 400 pane leaves 380 by 380; 380/1152 ≈ 0.33 and 380/2232 ≈
			// 0.17, so 0.17 is used and dX ≈ 10 + (380 - 196) / 2 = 102.
			double dXScale = 1.0 * dimSurface.width / (1.0 * dimPaper.width);
			double dYScale = 1.0 * dimSurface.height / (1.0 * dimPaper.height);
			dScale = 1.0;
			dX = 10.0;
			dY = 10.0;
			if (dXScale < dYScale) {
				dScale = dXScale;
				dY += (	(double) dimSurface.height
							- (dScale * (double) dimPaper.height)) / 2.0;
			} else {
				dScale = dYScale;
				dX += (	(double) dimSurface.width
							- (dScale * (double) dimPaper.width)) / 2.0;
			}
			
			// dX, dY <-- upper left corner of paper
			// scale <-- scale for this zooming value

			g2.translate (dX, dY);
			g2.scale (dScale, dScale);
			
			// draw the paper
			g2.setColor (Color.white);
			// The paper is drawn in points under the scale; the transform is undone next so the
			// map is placed in pixel coordinates.
			g2.fillRect (0, 0, dimPaper.width, dimPaper.height);
			g2.setColor (Color.black);
			g2.drawRect (0, 0, dimPaper.width, dimPaper.height);
			
			// undo the paper transform so the map is drawn in device space
			g2.scale (1.0 / dScale, 1.0 / dScale);
			g2.translate (-dX, -dY);
			
			// draw the CMap into the tiled printable area
			Shape sActive = null;
			// Pixel position of the imageable area is the sheet's corner plus the scaled left and
			// top offsets; the sizes below round to the nearest pixel.
			double dMapX = dX + _pageFormat.getImageableX() * dScale;
			double dMapY = dY + _pageFormat.getImageableY() * dScale;
			int iWidth = (int) ((double) dimImgWH.width * dScale + 0.5);
			int iHeight = (int) ((double) dimImgWH.height * dScale + 0.5);
			// The old clip is saved so that the map can be clipped to the tiled area and the clip
			// put back afterwards.
			sActive = g2.getClip();
			g2.setClip ((int) (dMapX + 0.5), (int) (dMapY + 0.5),
				iWidth, iHeight);
			g2.translate (dMapX, dMapY);

			// Resizing the map component to the scaled tiled area on each paint lets it fit the
			// map to the preview; this pane becomes its image observer, and imageUpdate repaints
			// the preview.
			_scmc.setLocation ((int) dMapX, (int) dMapY);
			_scmc.setSize (iWidth, iHeight);
			_scmc.setImageObserver (this);
			// g and g2 are the same object, so the clip and translation just set apply to the
			// map's painting.
			_scmc.paint (g);
			
			// remove active clipping region
			g2.translate (-dMapX, -dMapY);
			g2.setClip (sActive);
			
			// draw margins
			g2.translate (dX, dY);
			// The paper transform is applied again so the margin frame and dividers are drawn in
			// points.
			g2.scale (dScale, dScale);
			g2.setColor (Color.black);
			g2.setStroke (CoreGraphicsUtils.getStroke (1.0, 4));
			g2.drawRect ((int) _pageFormat.getImageableX(),
						 (int) _pageFormat.getImageableY(),
						 dimImgWH.width, dimImgWH.height);
				
			// draw dividing lines between pages (w/t and w/r interior only)
			g2.setColor (Color.black);
			g2.setStroke (CoreGraphicsUtils.getStroke (1.0, 4));
			GeneralPath gpLines = new GeneralPath();
			int iXLine, iYLine, iXMax, iYMax;
			
			iXLine = insMargins.left; iYLine = 0;
			iYMax = dimPaper.height;
			// Vertical dividers start at the left margin and run the full sheet height; above 20
			// pages wide only every (wide/20)-th boundary is drawn, so 45 wide steps by 2 pages,
			// with lines after pages 2, 4 and so on up to 44.
			int i5Pg = 1; if (iPgsWide > 20) i5Pg = iPgsWide / 20;
			for (int i = 1; i < iPgsWide; i += i5Pg) {
				iXLine += dimPage.width * i5Pg;
				gpLines.moveTo ((float) iXLine, (float) iYLine);
				gpLines.lineTo ((float) iXLine, (float) iYMax);
			}

			iXLine = 0; iYLine = insMargins.top;
			iXMax = dimPaper.width;
			// Horizontal dividers start at the top margin and span the full sheet width, thinned
			// out in the same way when there are more than 20 pages tall.
			i5Pg = 1; if (iPgsHigh > 20) i5Pg = iPgsHigh / 20;
			for (int i = 1; i < iPgsHigh; i += i5Pg) {
				iYLine += dimPage.height * i5Pg;
				gpLines.moveTo ((float) iXLine, (float) iYLine);
				gpLines.lineTo ((float) iXMax, (float) iYLine);
			}
			
			// draw page division lines
			g2.draw (gpLines);
			
			// finally - restore the graphics state
			g2.scale (1.0 / dScale, 1.0 / dScale);
			// Undoes the last scale and translation so the transform is back to what it was on
			// entry.
			g2.translate (-dX, -dY);
			
		}


		// ImageObserver callback: repaints on some flags and
		// returns whether further updates are wanted
		public boolean imageUpdate (	Image img,
										int infoFlags,
										int onX, int onY,
										int width, int height) {
			// The result tells the image producer whether to keep sending updates: it is true when
			// any of HEIGHT, WIDTH, PROPERTIES or SOMEBITS is set; ALLBITS, FRAMEBITS and SOMEBITS
			// also repaint and invalidate the pane, and ABORT or ERROR add nothing.
			boolean bUpdateRet = false;
			if ((infoFlags & ImageObserver.ABORT) != 0) {
				bUpdateRet |= false;
			}
			if ((infoFlags & ImageObserver.ALLBITS) != 0) {
				repaint();
				invalidate();
				bUpdateRet |= false;
			}
			if ((infoFlags & ImageObserver.ERROR) != 0) {
				bUpdateRet |= false;
			}
			if ((infoFlags & ImageObserver.FRAMEBITS) != 0) {
				repaint();
				invalidate();
				bUpdateRet |= false;
			}
			if ((infoFlags & ImageObserver.HEIGHT) != 0) {
				bUpdateRet |= true;
			}
			if ((infoFlags & ImageObserver.WIDTH) != 0) {
				bUpdateRet |= true;
			}
			if ((infoFlags & ImageObserver.PROPERTIES) != 0) {
				bUpdateRet |= true;
			}
			if ((infoFlags & ImageObserver.SOMEBITS) != 0) {
				repaint();
				invalidate();
				bUpdateRet |= true;
			}
			return (bUpdateRet);
		}
	}
	

}	// end of class CMapPrintPreviewDLG
