package nlk.util;

import core.base.CoreDialog;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import us.quadenia.util.ImageUtils;

/**
 *   ImageEditorComponent allows a user to edit an Image, by scalling, cropping, flipping or mirroring it.<br>
 *   The cropping, mirror or flipping, or scalling operation does not change the source image, only the result image.<br>
 */
public class ImageEditorComponent extends JPanel implements ActionListener, FocusListener, Runnable
{
	///////////////////////
	// Variables
	///////////////////////
	protected static I18N _i18n = null;

	protected Boolean BLock = new Boolean(true);
	protected BufferedImage _biSource = null;			// The original Input Image
	protected BufferedImage _biResult = null;			// Will hold the result of _biSource to be mirrored, flipped, 
														// ect.

	// The Controls
	protected ImageComponent _imageComp = new ImageComponent();
	protected JScrollPane _jsp = new JScrollPane(_imageComp);
	protected Box _bControls = Box.createVerticalBox();
	protected JButton _btnMirror = new JButton("Mirror");		// Can be replaced by an Icon
	protected JButton _btnFlip = new JButton("Flip");
	protected JButton _btnCrop = null;
	protected JButton _btnScaleBk = new JButton("Background");  // Scale to a resonable Map Background Size
	protected JButton _btnScaleCA = new JButton("Clip Art");	// Scale to Clip Art Size
	protected String[] jcValues = {"200", "100", "50", "25"};
	protected JComboBox _jcbScale = new JComboBox(jcValues);
	protected IntegerTextField _itfWidth = new IntegerTextField(100, 6);
	protected IntegerTextField _itfHeight = new IntegerTextField(100, 6);
	protected JButton _btnReset = new JButton(" Reset ");

	protected JCheckBox _jcbMemorySavings = null;

	// A few state variables 
	protected boolean _bMirror = false;
	protected boolean _bFlip = false;
	protected Dimension _dResult = new Dimension(100, 100);				// The current resulting image size	
	protected Rectangle _recCrop = new Rectangle(0, 0, 100, 100);			// Will start as the whole size of the image

	// Images
	static protected ImageIcon _iiMirror = null;
	static protected ImageIcon _iiFlip = null;
	static protected ImageIcon _iiCrop = null;
	static protected ImageIcon _iiScaleBk = null;
	static protected ImageIcon _iiScaleCA = null;

	// The Editing panel.
	protected JPanel _jPanel = new JPanel(new BorderLayout());		// Use the BorderLayout for the resize to look right.
	protected Box _bSuggestions = Box.createVerticalBox();
	protected Box _bSuggestedScaleBox = Box.createHorizontalBox();	// The Suggested scale button strip
	protected Box _bMemoryCheck = Box.createHorizontalBox();

	protected JButton _btnOk = null;
	protected JButton _btnCancel = null;
	protected CoreDialog _dlg = null;
	protected boolean _exitValueOK = false;

	// Some Variables used in the ToolTips, and elsewhere
	protected static String _sMirror = "Mirror";
	protected static String _sFlip = "Flip";
	protected static String _sBackground = "Background";
	protected static String _sClipArt = "Clip Art";
	protected static String _sReset = "Reset";
	protected static String _sCropEnabledText = "Crop";
	protected static String _sCropDisabledText = "To Crop, first select an area of the image.";

	protected static String _sScale = "Scale";
	protected static String _sWidth = "Width";
	protected static String _sHeight = "Height";
	protected static String _sPixels = "pixels";
	protected static String _sOk = "Ok";
	protected static String _sCancel = "Cancel";
	protected static String _sScaleToBackground = "Scale to a reasonable Map Background Size";
	protected static String _sScaleToClipArt = "Scale to Clip Art Size";
	
	protected static String _sCurrentMapSize = "Current Map Bounds";
	protected static String _sSaveMemory = "Scale Image To Save Memory";

	////////////////////////////
	// Constructor
	////////////////////////////
	
	/**
	 *   Create a new ImageEditor Object.
	 */
	public ImageEditorComponent()
	{
		// Overriding setEnabled keeps the tooltip in step with the state, showing the hint text
		// while cropping is not possible.
		_btnCrop = new JButton()
		{
			public void setEnabled(boolean b)
			{
				super.setEnabled(b);
				if (b)
					this.setToolTipText(_sCropEnabledText);
				else
					this.setToolTipText(_sCropDisabledText);
			}
		};

		// The translated strings are static and loaded once, by the first instance. Later
		// instances reuse them.
		if (_i18n == null)
		{
			_i18n = new I18N("nlk.util.encodings.ImageEditorComponent");
			
			_sMirror = _i18n.getString("Mirror");
			_sFlip = _i18n.getString("Flip");
			_sBackground = _i18n.getString("Background");
			_sClipArt = _i18n.getString("ClipArt");
			_sReset = _i18n.getString("Reset");
			_sCropEnabledText = _i18n.getString("CropEnabledToolTipText");
			_sCropDisabledText = _i18n.getString("CropDisabledToolTipText");
			
			_sScale = _i18n.getString("Scale");
			_sWidth = _i18n.getString("Width");
			_sHeight = _i18n.getString("Height");
			_sPixels = _i18n.getString("pixels");
			_sOk = _i18n.getString("Ok");
			_sCancel = _i18n.getString("Cancel");
			_sScaleToBackground = _i18n.getString("ScaleToBackground");
			_sScaleToClipArt = _i18n.getString("ScaleToClipArt");
			_sCurrentMapSize = _i18n.getString("Resize_Background_To_Fit_Map_Size");
			_sSaveMemory = _i18n.getString("Scale_Image_To_Save_Memory");
		}

		// Set the Button's Text.  The Tooltip will always remain there
		_btnCrop.setText(_sCropEnabledText);
		_btnMirror.setText(_sMirror);
		_btnFlip.setText(_sFlip);
		_btnCrop.setText(_sCropEnabledText);
		_btnReset.setToolTipText(_sReset);
		_btnScaleBk.setText(_sBackground);
		_btnScaleCA.setText(_sClipArt);

		// Now set the ToolTip Text too (that way if an Icon is present, there is still some Help)
		_btnCrop.setToolTipText(_sCropEnabledText);
		_btnMirror.setToolTipText(_sMirror);
		_btnFlip.setToolTipText(_sFlip);
		_btnCrop.setToolTipText(_sCropEnabledText);
		_btnReset.setToolTipText(_sReset);
		_btnScaleBk.setToolTipText(_sScaleToBackground);
		_btnScaleCA.setToolTipText(_sScaleToClipArt);

		try
		{
			if (_iiMirror == null)
			{
				_iiMirror = new ImageIcon(getClass().getResource("images/icons/mirror.gif"));
				_iiFlip = new ImageIcon(getClass().getResource("images/icons/flip.gif"));
				_iiCrop = new ImageIcon(getClass().getResource("images/icons/crop.gif"));
				_iiScaleBk = new ImageIcon(getClass().getResource("images/icons/scale_background.gif"));
				_iiScaleCA = new ImageIcon(getClass().getResource("images/icons/scale_clipart.gif"));
			}
		}
		catch (Exception e)
		{
			System.out.println("**********************************************************************");
			e.printStackTrace();
			_iiMirror = null;
		}

		// If any icon failed to load, _iiMirror is null and the buttons keep their text labels.
		if (_iiMirror != null)
		{
			_btnMirror.setIcon(_iiMirror);
			_btnFlip.setIcon(_iiFlip);
			_btnCrop.setIcon(_iiCrop);

			// And Because we now have tooltips, we can remove the text.
			_btnMirror.setToolTipText(_btnMirror.getText());
			_btnMirror.setText(null);

			_btnFlip.setToolTipText(_btnFlip.getText());
			_btnFlip.setText(null);

			_btnCrop.setToolTipText(_btnCrop.getText());
			_btnCrop.setText(null);

			_btnScaleBk.setIcon(_iiScaleBk);
			_btnScaleBk.setText(null);

			_btnScaleCA.setIcon(_iiScaleCA);
			_btnScaleCA.setText(null);
		}

		_btnCrop.setEnabled(false);			// Since nothing has been Selected

		// A few variables that will help us determine the best size of the current controls
		Dimension mirrorSize;
		Dimension flipSize;
		Dimension cropSize;
		Dimension bkSize;
		Dimension caSize;

		setLayout(new BorderLayout());
		add(_jPanel);
		_jPanel.add(_jsp);

		_bControls.setAlignmentX(0.5f);
		// Have a bit of a border around it all
		setBorder(BorderFactory.createEmptyBorder(13, 13, 13, 13));
		_bControls.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 13));				// Only a right border

		// Some dimensions we are going to re-use
		mirrorSize = new Dimension(_btnMirror.getPreferredSize());
		flipSize = new Dimension(_btnFlip.getPreferredSize());
		cropSize = new Dimension(_btnCrop.getPreferredSize());
		bkSize = new Dimension(_btnScaleBk.getPreferredSize());
		caSize = new Dimension(_btnScaleCA.getPreferredSize());
		Dimension maxSize = new Dimension(mirrorSize);
		if (maxSize.width < flipSize.width)
			maxSize.width = flipSize.width;
		if (maxSize.width < cropSize.width)
			maxSize.width = cropSize.width;
		if (maxSize.width < bkSize.width)
			maxSize.width = bkSize.width;
		if (maxSize.width < caSize.width)
			maxSize.width = caSize.width;

		if (maxSize.height < flipSize.height)
			maxSize.height = flipSize.height;
		if (maxSize.height < cropSize.height)
			maxSize.height = cropSize.height;
		if (maxSize.height < bkSize.height)
			maxSize.height = bkSize.height;
		if (maxSize.height < caSize.height)
			maxSize.height = caSize.height;

		_btnMirror.setPreferredSize(new Dimension(maxSize));
		_btnFlip.setPreferredSize(new Dimension(maxSize));
		_btnCrop.setPreferredSize(new Dimension(maxSize));
		_btnScaleBk.setPreferredSize(new Dimension(maxSize));
		_btnScaleCA.setPreferredSize(new Dimension(maxSize));

		_btnMirror.setMinimumSize(new Dimension(maxSize));
		_btnFlip.setMinimumSize(new Dimension(maxSize));
		_btnCrop.setMinimumSize(new Dimension(maxSize));
		_btnScaleBk.setMinimumSize(new Dimension(maxSize));
		_btnScaleCA.setMinimumSize(new Dimension(maxSize));

		// Only the width is widened, so the row boxes can stretch across the panel while keeping
		// the button height.
		maxSize.width = 1000;

		// Now place the buttons on this view
		Box box = Box.createHorizontalBox();
		box.setMaximumSize(new Dimension(maxSize));
		box.add(_btnMirror);
		box.add(Box.createHorizontalStrut(5));
		box.add(_btnFlip);
		box.add(Box.createHorizontalStrut(5));
		box.add(_btnCrop);
		_bControls.add(box);

		// Now setup our Suggested Scale Buttons
		_bSuggestedScaleBox.add(_btnScaleBk);
		_bSuggestedScaleBox.add(Box.createHorizontalStrut(5));
		_bSuggestedScaleBox.add(_btnScaleCA);
		_bSuggestedScaleBox.add(Box.createHorizontalGlue());
		_bSuggestedScaleBox.setMaximumSize(new Dimension(maxSize));

		_bSuggestions.add(_bSuggestedScaleBox);

		// Now place the Scale Buttons on the view
		_bControls.add(Box.createVerticalStrut(5));
		_bControls.add(_bSuggestions);
		_bControls.add(_bMemoryCheck);

		JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
		sep.setMaximumSize(new Dimension(1000, 5));
		_bControls.add(sep);

		_bControls.add(Box.createVerticalStrut(5));	// A space between the buttons, and the rest of the scale controls

		// Scale Box
		Component editor = _jcbScale.getEditor().getEditorComponent();
		if (editor instanceof JTextField)
		{
			JTextField tf = (JTextField) editor;
			tf.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		// Right align the items of the scale list too
		ListCellRenderer jcbCR = _jcbScale.getRenderer();
		if (jcbCR instanceof javax.swing.plaf.basic.BasicComboBoxRenderer)
		{
			javax.swing.plaf.basic.BasicComboBoxRenderer rend = (javax.swing.plaf.basic.BasicComboBoxRenderer) jcbCR;
			rend.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		// Give the scale box 40 extra pixels of width
		Dimension scaleSize = new Dimension(_jcbScale.getPreferredSize());
		scaleSize.width += 40;
		Dimension widthSize = _itfWidth.getPreferredSize();
		Dimension heightSize = _itfHeight.getPreferredSize();

		maxSize.width = (scaleSize.width > widthSize.width ? scaleSize.width : widthSize.width);
		if (maxSize.width < heightSize.width)
			maxSize.width = heightSize.width;
		maxSize.height = (scaleSize.height > widthSize.height ? scaleSize.height : widthSize.height);
		if (maxSize.height < heightSize.height)
			maxSize.height = heightSize.height;

		// Set the ComboBoxes and IntegerTextFields 
		_jcbScale.setMinimumSize(new Dimension(scaleSize));
		_jcbScale.setPreferredSize(new Dimension(scaleSize));
		_jcbScale.setMaximumSize(new Dimension(maxSize));
		_itfWidth.setMaximumSize(new Dimension(maxSize));
		_itfWidth.setHorizontalAlignment(SwingConstants.RIGHT);
		_itfHeight.setMaximumSize(new Dimension(maxSize));
		_itfHeight.setHorizontalAlignment(SwingConstants.RIGHT);

		// Now to make our whole box line up, we are going to add the appropiate number of spaces before the 
		// first part name
		JLabel jlScale = new JLabel(_sScale + " ");
		JLabel jlWidth = new JLabel(_sWidth + " ");
		JLabel jlHeight = new JLabel(_sHeight + " ");
		Dimension labelSize = new Dimension(jlHeight.getPreferredSize());
		labelSize.height = maxSize.height;
		jlScale.setMinimumSize(new Dimension(labelSize));
		jlWidth.setMinimumSize(new Dimension(labelSize));
		jlHeight.setMinimumSize(new Dimension(labelSize));

		jlScale.setHorizontalAlignment(SwingConstants.RIGHT);
		jlWidth.setHorizontalAlignment(SwingConstants.RIGHT);
		jlHeight.setHorizontalAlignment(SwingConstants.RIGHT);

		maxSize.width = 500;

		// Now make up the rest of the controls view
		Box b1 = Box.createHorizontalBox();
		// The strut pads each label to the width of the Height label, which lines the fields up in
		// a column.
		b1.add(Box.createHorizontalStrut(labelSize.width - jlScale.getPreferredSize().width));
		b1.add(jlScale);
		b1.add(_jcbScale);
		b1.add(new JLabel("%"));
		b1.add(Box.createHorizontalGlue());
		b1.setMaximumSize(new Dimension(maxSize));
		_bControls.add(Box.createVerticalStrut(5));	// A space between the buttons, and the rest of the scale controls
		_bControls.add(b1);
		Box b2 = Box.createHorizontalBox();
		b2.add(Box.createHorizontalStrut(labelSize.width - jlWidth.getPreferredSize().width));
		b2.add(jlWidth);
		b2.add(_itfWidth);
		b2.add(new JLabel(" " + _sPixels));
		b2.add(Box.createHorizontalGlue());
		b2.setMaximumSize(new Dimension(maxSize));
		_bControls.add(Box.createVerticalStrut(10));
		_bControls.add(b2);
		Box b3 = Box.createHorizontalBox();
		b3.add(Box.createHorizontalStrut(labelSize.width - jlHeight.getPreferredSize().width));
		b3.add(jlHeight);
		b3.add(_itfHeight);
		b3.add(new JLabel(" " + _sPixels));
		b3.add(Box.createHorizontalGlue());
		b3.setMaximumSize(new Dimension(maxSize));
		_bControls.add(Box.createVerticalStrut(10));
		_bControls.add(b3);

		Box b4 = Box.createHorizontalBox();
		b4.add(Box.createHorizontalGlue());
		Dimension btnReset = new Dimension(_btnReset.getPreferredSize());
		_btnReset.setMaximumSize(new Dimension(btnReset));
		b4.add(_btnReset);
		b4.add(Box.createHorizontalGlue());
		_bControls.add(Box.createVerticalStrut(10));
		_bControls.add(b4);

		_bControls.add(Box.createVerticalGlue());

		Dimension ce = new Dimension(_bControls.getPreferredSize());
		ce.width = 640;
		ce.height = 550;
		setPreferredSize(ce);
		_jPanel.add(_bControls, BorderLayout.WEST);

		// Now Add The Action Listener(s) 
		_btnMirror.addActionListener(this);
		_btnFlip.addActionListener(this);
		_btnCrop.addActionListener(this);
		_jcbScale.addActionListener(this);
		_itfWidth.addActionListener(this);
		_itfHeight.addActionListener(this);
		_btnReset.addActionListener(this);
		_btnScaleBk.addActionListener(this);
		_btnScaleCA.addActionListener(this);

		_jcbScale.addFocusListener(this);
		_itfWidth.addFocusListener(this);
		_itfHeight.addFocusListener(this);
		_jcbScale.setEditable(true);
	}

	///////////////////////
	// Public Methods
	///////////////////////

	public boolean exitedOK()
	{
		return _exitValueOK;
	}

	/**
	 *
	 *   Call this method if you want the view to display a Ok and Cancel button,
	 * and have the parent dialog closed.
	 *
	 */
	public void showOkayCancelBtns(CoreDialog dlg)
	{
		_dlg = dlg;  // If a Dialog was given, we will Ok it

		JPanel jp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jp.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		_btnOk = new JButton(_sOk);
		_btnCancel = new JButton(_sCancel);
		_btnOk.addActionListener(this);
		_btnCancel.addActionListener(this);

		jp.add(_btnOk);
		jp.add(_btnCancel);
		add(jp, BorderLayout.SOUTH);
	}

	/**
	 *
	 * Should the Editor show the... Scale to a reasonable Map Background Size, and Scale to Clip Art Size <br>
	 * buttons, or not?
	 */
	public void showBkgndAndClipartButtons(boolean bEnabled)
	{
		// First remove it, then add it again
		_bSuggestions.remove(_bSuggestedScaleBox);

		if (bEnabled)
			_bSuggestions.add(_bSuggestedScaleBox, 0);
	}

	protected Vector _vRadioButtons = new Vector(5);

	public void setDefault(int iRbNum)
	{
		if (_vRadioButtons == null)
			return;

		// Indexes outside the range are ignored. The index counts the map-size option first, if
		// present, then the suggestions in the order they were added.
		if (iRbNum < 0 || iRbNum >= _vRadioButtons.size())
			return;

		JRadioButton jrb = (JRadioButton) _vRadioButtons.get(iRbNum);

		jrb.setSelected(true);
		// Selecting a button in code fires no action, so the event is built by hand here to apply
		// that size.
		actionPerformed(new ActionEvent(jrb, ActionEvent.ACTION_PERFORMED, jrb.getActionCommand()));
	}

	/**
	 *
	 *   Show the list of suggestion Dimensions.  The list is a set of radio buttons.
	 * All the Dimensions must be put into a Vector.  sHeader is a String, representing
	 * the title of thie list.<br>
	 */
	public void showSuggestions(String sHeader, Vector vSuggestions)
	{
		if (vSuggestions == null || vSuggestions.isEmpty())
			return;

		JPanel box = new JPanel(new BorderLayout());
		JLabel jlHeader = new JLabel(sHeader);
		jlHeader.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

		box.add(jlHeader, BorderLayout.NORTH);
		JLabel jl = new JLabel("    ");				// Indent
		box.add(jl, BorderLayout.WEST);

		// Now add a list of Radio buttons
		Box bRadioButtons = Box.createVerticalBox();
		bRadioButtons.setAlignmentX(0.0f);

		// The map-size option joins only the first suggestion list shown after it was set, and it
		// goes at the top.
		if (_jrbMapSize != null)
		{
			_vRadioButtons.add(_jrbMapSize);
			bRadioButtons.add(_jrbMapSize);
			_jrbMapSize = null;
		}

		Enumeration eList = vSuggestions.elements();
		Dimension dItem = (Dimension) null;
		JRadioButton jrb = null;
		while (eList.hasMoreElements())
		{
			dItem = (Dimension) eList.nextElement();
			jrb = new JRadioButton("" + dItem.width + " x " + dItem.height, false);
			jrb.putClientProperty("dim", dItem);			// Associate the dimension with the button
			jrb.addActionListener(this);
			_vRadioButtons.add(jrb);
			bRadioButtons.add(jrb);
		}
		box.add(bRadioButtons);
		Dimension s = box.getPreferredSize();
		s.width = 1000;
		box.setMaximumSize(new Dimension(s));

		_bSuggestions.add(Box.createVerticalStrut(5));
		JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
		sep.setMaximumSize(new Dimension(1000, 5));
		_bSuggestions.add(sep);
		_bSuggestions.add(Box.createVerticalStrut(5));
		_bSuggestions.add(box);
		sep = new JSeparator(JSeparator.HORIZONTAL);
		sep.setMaximumSize(new Dimension(1000, 5));
		_bSuggestions.add(Box.createVerticalStrut(5));
	}

	JRadioButton _jrbMapSize = null;

	/**
	 *   Add an offering to resize to the current mapsize when creating as a background
	 */
	public void addMapSizeBackgroundOption(Rectangle2D.Double rdMapBounds)
	{
		if (rdMapBounds == null)
		{
			_jrbMapSize = null;
			return;
		}
		_jrbMapSize = new JRadioButton(_sCurrentMapSize);
		// The bounds are truncated to whole pixels for the fit calculation.
		_jrbMapSize.putClientProperty("dim", new Dimension((int) rdMapBounds.width, (int) rdMapBounds.height));
		_jrbMapSize.putClientProperty("mapBounds", rdMapBounds);
		_jrbMapSize.addActionListener(this);
	}

	public void showMemorySavingOption(boolean bMemorySavingOption)
	{
		_jcbMemorySavings = new JCheckBox(_sSaveMemory, bMemorySavingOption);
		_jcbMemorySavings.addActionListener(this);
		Dimension s = _jcbMemorySavings.getPreferredSize();
		_jcbMemorySavings.setMaximumSize(s);
		_bMemoryCheck.add(_jcbMemorySavings);
	}
	
	protected double _dtScale = 100.0;
	protected int _itWidth = 100;
	protected int _itHeight = 100;
	protected Rectangle _rtCrop = new Rectangle();
	protected boolean _bSaveMemory = true;

	public void actionPerformed(ActionEvent ae)
	{
		// Mirror, Flip, scale, enter a scale, enter a New Width and Hight
		Object obSource = ae.getSource();
		JRadioButton rb = null;
		// Deselecting a radio button fires an event too. Only the newly selected button is
		// handled.
		if (obSource instanceof JRadioButton)
		{
			rb = (JRadioButton) obSource;
			if (!rb.isSelected())
				return;  // They just clicked a previous Option.  So we don't care
		}
		else if ((obSource != _btnFlip) && (obSource != _btnMirror))
		{
			// Then Deselect all the Radio Button's
			JRadioButton jrbCurrent;
			Boolean bKeep;
			for (Enumeration e = _vRadioButtons.elements(); e.hasMoreElements();)
			{
				jrbCurrent = (JRadioButton) e.nextElement();
				bKeep = (Boolean) jrbCurrent.getClientProperty("KeepSelected");
				jrbCurrent.putClientProperty("KeepSelected", null);
				if (jrbCurrent.isSelected() && (bKeep == null || !bKeep.booleanValue()))
					jrbCurrent.setSelected(false);
			}
		}

		double currentVal = 0.0;
		int currentIntVal = 0, iResult = 0;
		Dimension ds = null;

		// A pending drag rectangle is applied on any button or radio-button event, not only Crop.
		// Its coordinates are in scaled view pixels and are converted back to source pixels here.
		if (_rCrop != null && (obSource instanceof JButton || obSource instanceof JRadioButton) )
		{
			// Then Actually do the crop now
			double scale = Double.parseDouble(_jcbScale.getSelectedItem().toString());
			
			// Some sub pixel error is going on here.
			_rCrop.x = (int) ((_rCrop.x * 100) / scale + 0.5);
			_rCrop.y = (int) ((_rCrop.y * 100) / scale + 0.5);
			_rCrop.width = (int) ((_rCrop.width * 100) / scale + 0.5);
			_rCrop.height = (int) ((_rCrop.height * 100) / scale + 0.5);
			
			// Rotate it to match the image orientation
			if (_bMirror)
				_rCrop.x = _recCrop.width - (_rCrop.x + _rCrop.width);
			if (_bFlip)
				_rCrop.y = _recCrop.height - (_rCrop.y + _rCrop.height);
			// The selection is relative to the current crop, so its offset is added to the
			// existing crop origin, making repeated crops nest.
			_recCrop.x += _rCrop.x;
			_recCrop.y += _rCrop.y;
			_recCrop.width = _rCrop.width;
			_recCrop.height = _rCrop.height;

			if (_biSource != null)
			{
				_dResult.width = _biSource.getWidth();
			}
			// Now set the width and height to correctly correlate to the current scale;
			_dResult.width = (int) ((_recCrop.width * scale) / 100 + 0.5);
			_dResult.height = (int) ((_recCrop.height * scale) / 100 + 0.5);

			// Now set the select crop size to the correct value.
			_itfWidth.setValue(_dResult.width);
			_itfHeight.setValue(_dResult.height);

			// And remove the crop rect
			_btnCrop.setEnabled(false);
			_rCrop = null;
		}

		if (obSource == _btnMirror)
		{
			_bMirror = (!_bMirror);
			iResult = updateResultImage();
		}
		else if (obSource == _btnFlip)
		{
			_bFlip = (!_bFlip);
			iResult = updateResultImage();
		}
		else if (obSource == _btnCrop)
		{
			// Now update the new Dimension sizes and Scales
			iResult = updateResultImage();
		}
		else if (obSource == _jcbMemorySavings)
		{
			_bSaveMemory = _jcbMemorySavings.isSelected();
			iResult = updateResultImage();
		}
		else if (obSource instanceof JRadioButton)
		{
			// They have selected this choice.
			// Resize to new size, Update _recCrop, update the image
			rb = (JRadioButton) obSource;
			Dimension dimitm = (Dimension) rb.getClientProperty("dim");

			rb.putClientProperty("KeepSelected", new Boolean("true"));

			// Now calculate a Scale that fits this image into the Size we have
			double tempScale = (double) dimitm.height / (double) _recCrop.height;
			if ((_recCrop.width * tempScale) > dimitm.width)		// Then it is too big, we have to try and fit the size
				tempScale = (double) dimitm.width / (double) _recCrop.width;

			// Now A bit of Rounding
			String sRet = "" + ((int) (tempScale * 10000.0)) / 100.0;
			// Setting the combo item fires an event from _jcbScale, and that event handler does
			// the real resize.
			_jcbScale.setSelectedItem(sRet);  // And it will Automagically update the image
		}
		else if (obSource == _jcbScale)
		{
			//  We need to update the image
			// Resize to new size, Update _recCrop, update the image
			String sRet = _jcbScale.getSelectedItem().toString();
			if (sRet.equals(_sClipArt))
			{
				// Then Automatically set it to the right size
				double tempScale;
				// Always try and fit it to 100 Pixels in the largest dimension
				if (_recCrop.width > _recCrop.height)
					tempScale = 100.0 / _recCrop.width;
				else
					tempScale = 100.0 / _recCrop.height;
				sRet = "" + ((int) (tempScale * 10000.0)) / 100.0;
				// Now set the selected item
				_jcbScale.setSelectedItem(sRet);  // And it will Automagically update the image
			}

			try
			{
				currentVal = Double.parseDouble(sRet);
				// An unchanged scale does no work, so the echo events from setSelectedItem do not
				// cause a second resize.
				if (currentVal != _dtScale)
				{
					// Zero or negative, or text that cannot be parsed, returns -2, which puts the
					// last good scale back in the box.
					if (currentVal <= 0)
						iResult = -2;
					else
					{
						// Now Adjust the Width Field
						_dResult.width = (int) ((_recCrop.width * currentVal) / 100.0 + 0.5);
						_dResult.height = (int) ((_recCrop.height * currentVal) / 100.0 + 0.5);
						_itfWidth.setValue(_dResult.width);
						_itfHeight.setValue(_dResult.height);
						iResult = updateResultImage();
					}
				}
			}
			catch (NumberFormatException nfe)
			{
				iResult = -2;
			}
		}
		else if (obSource == _btnScaleBk)
		{
			// Find the best size that will work as a background and fit within a 800 x 600 box, and 
			// won't be stretched too much
			double maxWidth = 800.0;
			double maxHeight = 600.0;

			double tempScale = maxHeight / _recCrop.height;
			if ((_recCrop.width * tempScale) > maxWidth)		// Then it is too big, we have to try and fit the size
				tempScale = (double) maxWidth / (double) _recCrop.width;

			// Now A bit of Rounding
			String sRet = "" + ((int) (tempScale * 10000.0)) / 100.0;
			_jcbScale.setSelectedItem(sRet);  // And it will Automagically update the image
		}
		else if (obSource == _btnScaleCA)
		{
			double tempScale;
			// Always try and fit it to 100 Pixels in the largest dimension
			if (_recCrop.width > _recCrop.height)
				tempScale = 100.0 / _recCrop.width;
			else
				tempScale = 100.0 / _recCrop.height;
			String sRet = "" + ((int) (tempScale * 10000.0)) / 100.0;
			// Now set the selected item
			_jcbScale.setSelectedItem(sRet);  // And it will Automagically update the image
		}
		else if (obSource == _itfWidth)
		{
			// Get the Width Value and change the Scale accordingly
			currentIntVal = _itfWidth.getValue();
			if (currentIntVal != _itWidth)
			{
				if (currentIntVal <= 0)
					iResult = -3;
				else
				{
					// Update the Scale Box (which will update the image as a whole)
					// Determine what the scale % should be
					double tempScale = (currentIntVal * 10000) / _recCrop.width;
					tempScale = tempScale / 100.0;
					_jcbScale.setSelectedItem("" + tempScale);
				}
			}
		}
		else if (obSource == _itfHeight)
		{
			// Get the Height Value and change the Scale accordingly
			currentIntVal = _itfHeight.getValue();
			if (currentIntVal != _itHeight)
			{
				if (currentIntVal <= 0)
					iResult = -4;
				else
				{
					// Update the Scale Box (which will update the image as a whole)
					// Determine what the scale % should be
					double tempScale = (currentIntVal * 10000) / _recCrop.height;
					tempScale = tempScale / 100.0;
					_jcbScale.setSelectedItem("" + tempScale);
				}
			}
		}
		else if (obSource == _btnReset)
		{
			// Just call main the setImage method
			setImage(_biSource);
		}
		else if (obSource == _btnOk)
		{
			_exitValueOK = true;
			if (_dlg != null)
			{
				_dlg.setVisible(false);
				_dlg.dispose();
			}
		}
		else if (obSource == _btnCancel)
		{
			_exitValueOK = false;
			if (_biResult != null)
			{
				_biResult.flush();
				_biResult = null;
			}
			if (_dlg != null)
			{
				_dlg.setVisible(false);
				_dlg.dispose();
			}
		}

		// Error codes -2, -3 and -4 restore the last accepted scale, width or height. Code 0 saves
		// the current values as the new accepted ones.
		if (iResult != 0)
		{
			if (iResult == -1)  // Not enought memory
			{
				// Then throw up a Warning to the user that they do not have enought memory
				if (_eh != null)
					_eh.handleError(-1);
				else
					System.out.println("Not Enought memory to handle the current image.  Reduce the size or increase the VM's memory.");
			}
			else
			{
				// Then we messed up somehere, so return the errant value to where ever
				if (iResult == -2)
					_jcbScale.setSelectedItem("" + _dtScale);
				else if (iResult == -3)
					_itfWidth.setValue(_itWidth);
				else if (iResult == -4)
					_itfHeight.setValue(_itHeight);
			}
		}
		else
		{
			// Updated to a correct handled value
			// Save the the New Dimensions and Scale, and repaint
			try
			{
				_dtScale = Double.parseDouble(_jcbScale.getSelectedItem().toString());
				// The saved scale is truncated to two decimals so it matches the strings built
				// above, and the equality test at the scale check stays stable.
				_dtScale = ((int) (_dtScale * 100.0)) / 100.0;
			}
			catch (NumberFormatException nfe)
			{
				// Keep the Old Value if we have one
			}

			_itWidth = _itfWidth.getValue();
			_itHeight = _itfHeight.getValue();
			_rtCrop.setFrame(_recCrop);
		}
	}

	/**
	 * @see java.awt.event.FocusListener#focusGained(FocusEvent)
	 *
	 *   Implemented to have the component automatically remove it's selection box area
	 */
	public void focusGained(FocusEvent fe)
	{
		// Focus moving into a size field throws away any pending drag selection, so it is not
		// applied by the next action.
		if (_rCrop != null)
		{
			_rCrop = null;  // Remove the current cropping rect
			_btnCrop.setEnabled(false);
			_jsp.repaint();
		}
	}

	public void focusLost(FocusEvent fe)
	{
		// The scale box is skipped on focus loss. Every other field commits its typed value as if
		// Enter had been pressed.
		if (fe.getSource() == _jcbScale)
			return;				// Do Nothing
		// Since we have to do all of the same functions, now pass off the action command
		actionPerformed(new ActionEvent(fe.getSource(), ActionEvent.ACTION_PERFORMED, "FocusLost"));
	}

	////////////////////////////
	// Interfaces
	////////////////////////////

	/**
	 *
	 *  Because this ImageEditorComp scans the result image for possible OOM, it needs to send an
	 * error state to handle this failure.  Set an ErrorHandler, so that you can known when
	 * the failure occured.
	 */
	public interface ImageEditorCompErrorHandler
	{
		public void handleError(int iErrorCode);
	}

	////////////////////////////
	// Helper Methods
	////////////////////////////
	protected ImageEditorCompErrorHandler _eh = null;
	public void setErrorHandler(ImageEditorCompErrorHandler eh)
	{
		_eh = eh;
	}

	//	THe members needed to do the runnable method
	protected Boolean _BLock = new Boolean(true);		// A quick cheap protecting blocking flag
	protected boolean _bResizing = false;				// Are we still resizing (Did we return in a timely fashion)
	protected BufferedImage _biResult2 = null;
	protected Rectangle _recCrop2 = new Rectangle(0, 0, 100, 100);			// Will start as the whole size of the image
	protected boolean _bMirror2 = false;
	protected boolean _bFlip2 = false;
	protected Dimension _dResult2 = new Dimension(100, 100);				// The current resulting image size	

	/**
	 *   This is part of the new runnable update system so that we can run in
	 * an independent thread and/or bring up a progress bar.<br>
	 *    WARNING.  Since this is a HelperMethod, you must Lock on the BLock object when accessing
	 * shared variables _recCrop, _dResult, _bMirror, and _bFlip !!!
	 */
	public synchronized void run()
	{
		System.out.println("***>>>>>> In the ImageUpdatThread: Start");
		_btnMirror.setEnabled(false);
		_btnFlip.setEnabled(false);
		_btnCrop.setEnabled(false);
		_btnScaleBk.setEnabled(false);
		_btnScaleCA.setEnabled(false);
		_jcbScale.setEnabled(false);
		_itfWidth.setEnabled(false);
		_itfHeight.setEnabled(false);
		_btnReset.setEnabled(false);
		if (_jcbMemorySavings != null)
			_jcbMemorySavings.setEnabled(false);
		if (_btnOk != null)
		{
			_btnOk.setEnabled(false);
			_btnCancel.setEnabled(false);
		}

		_rCrop = null;		// Remove the Crop.

		if(_biSource == null)		// Then don't allow any changes
		{
			_btnMirror.setEnabled(true);
			_btnFlip.setEnabled(true);
			_btnScaleBk.setEnabled(true);
			_btnScaleCA.setEnabled(true);
			_jcbScale.setEnabled(true);
			_itfWidth.setEnabled(true);
			_itfHeight.setEnabled(true);
			_btnReset.setEnabled(true);
			if (_jcbMemorySavings != null)
				_jcbMemorySavings.setEnabled(true);

			if (_btnOk != null)
			{
				_btnOk.setEnabled(true);
				_btnCancel.setEnabled(true);
			}

			return;   // Do not modify anything else
		}


		// The whole point of this is to actually allow the Progress Bar to be updated and thus updated the ImageEditor
		// But to also keep it responsive to all other updates
		// This thread is doing a resize.
		try
		{
			// The crop is clamped to the source bounds before it is copied, because getSubimage
			// throws if the rectangle runs past the image edge.
			synchronized (BLock)  // Copy the shared settings while holding the lock
			{
				if (_recCrop.x + _recCrop.width > _biSource.getWidth())
					_recCrop.width = _biSource.getWidth() - _recCrop.x;
				if (_recCrop.y + _recCrop.height > _biSource.getHeight())
					_recCrop.height = _biSource.getHeight() - _recCrop.y;
				_recCrop2.setFrame(_recCrop);
				_dResult2.setSize(_dResult);
				_bMirror2 = _bMirror;
				_bFlip2 = _bFlip;
			}

			_bResizing = true;
			Thread t = new Thread(
			new Runnable()
			{
				public void run()
				{
					int twidth = _dResult2.width;
					int theight = _dResult2.height;
					// When memory saving is off, the result keeps the full crop size and only the
					// display is scaled. For example, a 400x300 crop at 50% stays 400x300 pixels,
					// while the view shows it at 200x150.
					if (!_bSaveMemory)
					{
						twidth = _recCrop2.width;
						theight = _recCrop2.height;
					}

					// The worker only reads the copies taken under BLock (_recCrop2, _dResult2,
					// _bMirror2, _bFlip2), so edits made on the event thread while it runs cannot
					// change a resize already in progress.
					_biResult2 = null;
					try
					{
						_biResult2 = ImageUtils.resize(_biSource.getSubimage(_recCrop2.x, _recCrop2.y, _recCrop2.width, _recCrop2.height), 
								twidth, theight, true, true, _bMirror2, _bFlip2,
								(_biSource.getColorModel().getTransparency() == Transparency.OPAQUE ? Color.white : ImageUtils.TransparentColor));
					}
					finally
					{
						synchronized (_BLock)
						{
							_bResizing = false;
						}
					}
				}
			});
			t.setDaemon(true);
			t.start();

			// Okay for big images so this takes a while, we want to popup a Progress Bar if it hasn't returned within 1.5 seconds
			// And we want to do this within this "monetor cycle" so that the progress bar hopefully appears before the Window can do
			// a repaint storm

			// Thus All of this Progress Bar stuff has been added.
			CoreProgressDialog dlg = null;

			// So while the the thread is not done.  Check for how long it has been taking.
			// If it is greater than 1.5 seconds, bring up a dialog and set it to always display the ImageEditor in the background
			// This should make it so we can bring up a Dialog if we still need to.
			// The main drawback of this is if this Thread never stops resizing, then it will never return.
			boolean bHasNotReturned = true;
			long start = System.currentTimeMillis();
			// This loop polls _bResizing every 10 ms under _BLock. It only ends when the worker
			// clears the flag, so a resize that never finishes keeps this thread here forever.
			while (bHasNotReturned)
			{
				synchronized (_BLock)
				{
					bHasNotReturned = _bResizing;
				}
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException ie)
				{
				}  // Wait a little while

				// The progress dialog is created at most once, and only after 1500 ms have passed,
				// so quick resizes never show it.
				if (dlg == null && System.currentTimeMillis() - start > 1500)  // Large enought that we can have a progress bar for this
				{
					// We need to Popup a Progress Bar.
					Window w = SwingUtilities.getWindowAncestor(this);
					CoreDialog vwDlg = null;
					if (w instanceof CoreDialog)
						vwDlg = (CoreDialog) w;
					dlg = new CoreProgressDialog(
							_i18n.getString("ResizingProgressTitle"),
							_i18n.getString("ResizingProgressMessage"),
							null, 1, vwDlg);
					dlg.centerOnScreen();
					dlg.setVisible(true);
				}
			}

			if (dlg != null)
			{
				dlg.setVisible(false);
				dlg.dispose();
				dlg = null;
			}

		}
		catch (Throwable e)
		{
			// Any Throwable, including OutOfMemoryError, leaves _biResult2 null. The code below
			// treats that as error -1 and reloads the source image.
			_biResult2 = null; // Flush the returned Image
		}
		// The old result is flushed and replaced under BLock, the same lock paintComponent holds,
		// so a paint never draws a flushed image.
		synchronized (BLock)
		{
			if (_biResult != null)
			{
				_biResult.flush();
				_biResult = null;
			}
			// We can safely flush the old _biResult at this point, because we know that the image view is not using it
			// The best solution would be to have a "Update Image in main thread" message to put inside the 
			// event queue.
			_biResult = _biResult2;
		}

		// A null result means the resize failed. setImage resets every setting to the unscaled
		// source before the error is reported.
		if (_biResult == null)
		{
			setImage(_biSource);

			if (_eh != null)
				_eh.handleError(-1);
			else
				System.out.println("Not Enought memory to handle the current image.  Reduce the size or increase the VM's memory.");
			_btnMirror.setEnabled(true);
			_btnFlip.setEnabled(true);
			_btnScaleBk.setEnabled(true);
			_btnScaleCA.setEnabled(true);
			_jcbScale.setEnabled(true);
			_itfWidth.setEnabled(true);
			_itfHeight.setEnabled(true);
			_btnReset.setEnabled(true);
			if (_jcbMemorySavings != null)
				_jcbMemorySavings.setEnabled(true);

			if (_btnOk != null)
			{
				_btnOk.setEnabled(true);
				_btnCancel.setEnabled(true);
			}
			return;
		}
		
		_btnMirror.setEnabled(true);
		_btnFlip.setEnabled(true);
		_btnScaleBk.setEnabled(true);
		_btnScaleCA.setEnabled(true);
		_jcbScale.setEnabled(true);
		_itfWidth.setEnabled(true);
		_itfHeight.setEnabled(true);
		_btnReset.setEnabled(true);
		if (_jcbMemorySavings != null)
			_jcbMemorySavings.setEnabled(true);

		// Now the Image is fully resized and ready to be displayed
		if (_btnOk != null)
		{
			_btnOk.setEnabled(true);
			_btnCancel.setEnabled(true);
		}
		
		_jsp.revalidate();
		_jsp.repaint();
	}
	
	/**
	 *
	 *   This will update the ResultImage.  IT will cause an expressive amount of memory to be allocated.<br>
	 * This should only be used when the settings change.<br>
	 * It returns an int representing the success of the resize.  Zero is success.<br>
	 * -1 is out of memory,<br>
	 * -2 is Scale Error.<br>
	 * -3 is Width Error<br>
	 * -4 is Height Error<br><br>
	 * 
	 * <p>
	 *
	 * And Actually it updated in a seperate thread always.  The UI will freeze up on the Scale, Width, and Height box
	 * until the image has been updated.
	 */
	protected int updateResultImage()
	{
		// Each settings change starts a new thread. run() is synchronized, so an update started
		// while another runs (a quick second click, a suggestion) waits for it to finish.
		Thread updatethread = new Thread(this);
		updatethread.setName("ImageEditorComp::updateResultImage");
		updatethread.setDaemon(true);	// Do not keep us from closing
		updatethread.start();			// Let it run

		// Always 0 because the work is asynchronous. Out-of-memory failures are reported later
		// from run() through _eh, not through this return value.
		return 0;  // The only errors are AWT Thread driven, there will be no exceptions
	}

	/**
	 *
	 *   Set the source image.  The result image is dropped, and the crop, scale,
	 * mirror and flip settings are reset to the whole, unscaled source image.
	 */
	public void setImage(final BufferedImage biSource)
	{
		// Held while resetting because paintComponent and run() read these fields under the same
		// lock.
		synchronized (BLock)
		{
			_btnCrop.setEnabled(false);
			_rCrop = null;

			if (_biResult != null)
			{
				_biResult.flush();
				_biResult = null;
			}

			_biSource = biSource;

			if (_biSource != null)
			{
				_dResult.width = _biSource.getWidth();
				_dResult.height = _biSource.getHeight();

				_itfWidth.setValue(_dResult.width);
				_itfHeight.setValue(_dResult.height);

				_recCrop.x = 0;
				_recCrop.y = 0;
				_recCrop.width = _dResult.width;
				_recCrop.height = _dResult.height;

				_dtScale = 100.0;
				_itWidth = _dResult.width;
				_itHeight = _dResult.height;
				_rtCrop.setFrame(_recCrop);

				_bFlip = false;
				_bMirror = false;

				// Index 1 is the "100" entry of jcValues. Reordering that array changes which
				// scale a reset picks.
				_jcbScale.setSelectedIndex(1);	// The 100% scale factor
			}
		}

		_jsp.revalidate();
		_jsp.repaint();
		repaint();
	}

	public Dimension getImageViewSize()
	{
		return _dResult;
	}

	public BufferedImage getImage()
	{
		return _biResult;
	}

	protected Rectangle _rCrop = null;
	protected Point _pt1 = null;
	protected Point _pt2 = null;

	/**
	 *   This inner class will allow us to paint the current disply
	 * of the iamge.  It also lets the user drag out an area to crop.
	 */
	public class ImageComponent extends JPanel
	{
		// A few state variables
		protected boolean bDragged = false;			/// Was this the result of a drag

		/**
		 *   Construct the ImageComponent
		 */
		public ImageComponent()
		{

			if (_fillPattern == null)
			{
				_fillPattern = new BufferedImage(_rectPattern.width, _rectPattern.height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = _fillPattern.createGraphics();
				g.setColor(Color.white);
				g.fillRect(0, 0, _rectPattern.width, _rectPattern.height);
				g.setColor(Color.lightGray);
				int x, y;
				// Lines start one tile width to the left so the diagonals wrap without gaps when
				// the tile repeats.
				for (x = -_rectPattern.width; x < _rectPattern.width + _rectPattern.width; x += 10)
				{
					g.drawLine(x, 0, x + _rectPattern.width, _rectPattern.height);
					g.drawLine(x, _rectPattern.height, x + _rectPattern.width, 0);
				}
				g.dispose();

				_transPattern = new BufferedImage(_rectPattern.width, _rectPattern.height, BufferedImage.TYPE_INT_RGB);
				g = _transPattern.createGraphics();
				g.setColor(Color.white);
				g.fillRect(0, 0, _rectPattern.width, _rectPattern.height);
				g.setColor(Color.lightGray);
				for (x = 0; x < _rectPattern.width + 19; x += 30)
					for (y = 0; y < _rectPattern.height + 39; y += 30)
					{
						g.fillRect(x, y, 15, 15);
						g.fillRect(x + 15, y + 15, 15, 15);
					}
				g.dispose();

				_textPaint = new TexturePaint(_fillPattern, _rectPattern);
				_textTrans = new TexturePaint(_transPattern, _rectPattern);
			}

			addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent me)
				{
					// The Crop button is enabled as soon as a press starts a selection. A release
					// without any drag clears it again.
					if (_rCrop == null)
					{
						_rCrop = new Rectangle();
						_btnCrop.setEnabled(true);
					}
					_pt1 = me.getPoint();
					_rCrop.x = _pt1.x;
					_rCrop.y = _pt1.y;
					_rCrop.width = 1;
					_rCrop.height = 1;

					Dimension ps = ImageComponent.this.getPreferredSize();
					// A press outside the image is pulled in to its last pixel so the rectangle
					// starts inside the image.
					if (_rCrop.x > ps.width)
						_rCrop.x = ps.width - 1;
					if (_rCrop.y > ps.height)
						_rCrop.y = ps.height - 1;

					bDragged = false;  // And reset the Dragged flag
					ImageComponent.this.repaint();
				}

				public void mouseReleased(MouseEvent me)
				{
					if (!bDragged)
					{
						// Did not do a Drag
						_rCrop = null;
						ImageComponent.this.repaint();
						_btnCrop.setEnabled(false);
					}
				}
			});
			addMouseMotionListener(new MouseMotionAdapter()
			{
				public void mouseDragged(MouseEvent me)
				{
					_pt2 = me.getPoint();

					Dimension ps = ImageComponent.this.getPreferredSize();

					// setFrameFromDiagonal normalizes drags in any direction. The result is then
					// clipped to the image's preferred (scaled) size.
					_rCrop.setFrameFromDiagonal(_pt1, _pt2);
					// Now normalize it 
					if (_rCrop.x < 0)
						_rCrop.x = 0;
					if (_rCrop.y < 0)
						_rCrop.y = 0;
					if (_rCrop.x + _rCrop.width > ps.width)
						_rCrop.width = ps.width - _rCrop.x;
					if (_rCrop.y + _rCrop.height > ps.height)
						_rCrop.height = ps.height - _rCrop.y;

					bDragged = true;
					ImageComponent.this.repaint();
				}
			});
		}

		/**
		 * The view always paints at the result size, whatever the pixel size of _biResult, which
		 * is why saving memory only changes the stored pixels.
		 */
		public Dimension getPreferredSize()
		{
			return new Dimension(_dResult);
		}

		public void paintComponent(Graphics g)
		{
			synchronized (BLock)
			{
				super.paintComponent(g);
				// Fill with the background pattern and draw the image body
				Dimension iwView = getSize();
				Dimension ps = getPreferredSize();
				Graphics2D g2 = (Graphics2D) g;
	
				// Until a result exists, the source is drawn stretched to the result size.
				BufferedImage iImage = (_biResult == null ? _biSource : _biResult);
	
				g2.setPaint(_textPaint);
				g2.fillRect(0, 0, iwView.width, iwView.height);
					
	
				// The checker pattern appears only behind images with transparency, so see-through
				// areas show as a checker rather than the hatch.
				if (iImage != null && iImage.getColorModel().getTransparency() != Transparency.OPAQUE)
				{
					g2.setPaint(_textTrans);
					g2.fillRect(0, 0, ps.width, ps.height);
				}
	
				if (iImage != null)
					g2.drawImage(iImage, 0, 0, ps.width, ps.height, null);
	
				// Draw the current crop area
				if (_rCrop != null)
				{
					g2.setColor(Color.white);
					// XOR drawing keeps the dashed rectangle visible over both light and dark
					// pixels.
					g2.setXORMode(Color.black);
					Stroke os = g2.getStroke();
					g2.setStroke(DASHED_STROKE);
					g2.draw(_rCrop);
					g2.setStroke(os);
					g2.setPaintMode();
				}
			}
		}
	}

	// A few Variable Helpers
	protected static BufferedImage _transPattern = null;		// The TransPattern
	protected static BufferedImage _fillPattern = null;		// The FillPattern
	protected static Rectangle _rectPattern = new Rectangle(0, 0, 60, 60);
	protected static TexturePaint _textPaint = null;
	protected static TexturePaint _textTrans = null;

	protected static final Stroke DASHED_STROKE = new BasicStroke(1.0f,											/// Width
			BasicStroke.CAP_BUTT,   /// Cap Style
			BasicStroke.JOIN_MITER,    /// Join Style
			10.0f,										/// Miter Limit (Size)
			new float[]
	{
		5.0f, 2.0f
	},	/// Dash and Dash Spacing legnths
			0.0f										/// Dash Phase
	);

	static public void main(String[] args)
	{
		BufferedImage bi = null;
		String fn = "/Users/sampleuser/Desktop/images/Large Images/Experimento 6 A.jpg";
		if (args.length > 0)
			fn = args[0];

		try
		{
			bi = ImageUtils.loadImage(fn);
		}
		catch (FileNotFoundException fnfe)
		{
			System.out.println("Unable to find the file specfied: " + fn);
			System.exit(0);
		}

		if (bi == null)
		{
			System.out.println("Unable to load the Image File.  It is too large or an unknown format.");
			System.exit(0);
		}

		ImageEditorComponent iec = new ImageEditorComponent();
		iec.setErrorHandler(new ImageEditorCompErrorHandler()
		{
			public void handleError(int iErrCode)
			{
				System.out.println("Need to handle an OOM Error.");
			}
		});

		iec.setImage(bi);
		iec.showBkgndAndClipartButtons(false);

		Vector vsug = new Vector(4);
		vsug.add(new Dimension(1280, 1024));
		vsug.add(new Dimension(1024, 768));
		vsug.add(new Dimension(800, 600));
		vsug.add(new Dimension(640, 480));
		iec.showSuggestions("Scale to Background:", vsug);

		Vector vc = new Vector(3);
		vc.add(new Dimension(128, 128));
		vc.add(new Dimension(100, 100));
		vc.add(new Dimension(64, 64));
		iec.showSuggestions("Scale to Clipart:", vc);

		CoreDialog sf = new CoreDialog();
		sf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		sf.setTitle("Image Editor Test");

		iec.showOkayCancelBtns(sf);

		sf.getContentPane().add(iec, BorderLayout.CENTER);

		sf.pack();
		sf.setVisible(true);
	}

}
