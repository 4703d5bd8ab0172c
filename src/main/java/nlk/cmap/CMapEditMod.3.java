package nlk.cmap;
import core.base.Core;
import core.base.Module;
import core.util.I18N;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.util.HashSet;
import java.util.Vector;
import javax.swing.JFileChooser;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectReplyEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.ComponentToImageFile;

/**
 * Module that handles the editing of concept maps.
 */
public class CMapEditMod implements Module {

    public CMapEditPreferencesPanel _epp = null;

    /**
     * limit for number of undos (default of 100)
     */
    protected static Integer _iMaxUndos = 100;

    /**
     * PageFormat used by the PrintPreview code for printing.
     */
    protected static PageFormat _pageFormat = null;

    @Override
    public void addDSInstances() throws Exception {
    }

    /**
     * Called by core to get desired services. We don't request any from Core.
     */
    @Override
    public void getFromCore() throws Exception {
    }

    protected String _myCmapsServerId = "0";

    /**
     * Called by Core after all fields have their correct values.
     */
    @Override
    public void initCompleted() {
        // add preference panel access via Profile Manager
        _epp = new CMapEditPreferencesPanel(this);
        // When there are no settings, the working directory stays "." and none of the
        // settings-based values below are assigned.
        CMapSettings cms = (CMapSettings) _core.getAppSettings();
        _workingDir = ".";
        Object o = null;
        if (cms != null) {
            _workingDir = cms.getWorkingDirectory();
            Integer i = (Integer)
                    cms.get(CMapEditMod.PRINTER_DPI_VALUE);
            if (i != null) {
                int printerDPI = i;
                CMapPrintPreviewDLG.setPrinterDPI
                (printerDPI);
            }

            // now get PageFormat
            o = cms.get(PRINTER_PAGE_FORMAT);
            // With no stored page format, the default PageFormat is used. The border setting below
            // may still adjust it.
            if (o == null) {
                _pageFormat = new PageFormat();
            } else if (o instanceof Vector) {
                _pageFormat = getPageFormatFromVector((Vector) o);
            } else if (o instanceof String) {
                _pageFormat = getPageFormatFromString((String) o);
            }

            String sMyCMapsServerId = null;
            // The server id keeps "0" unless the setting is present.
            if ((sMyCMapsServerId = (String)
                    cms.get("server.id")) != null) {
                _myCmapsServerId = sMyCMapsServerId;
            }

            String sAutoResizeBackgroundImages = null;
            // Only the value "true", in any letter case, enables auto-resize. A missing key or any
            // other value disables it.
            if ((sAutoResizeBackgroundImages = (String)
                    cms.get("editor.background.image.autoresize")) != null &&
                    sAutoResizeBackgroundImages.equalsIgnoreCase("true")) {
                _bAutoResizeBackgroundImages = true;
            } else {
                _bAutoResizeBackgroundImages = false;
            }

            String sNodeBackgroundMaxSize = null;
            // The default is set before the lookup so that a missing key keeps 128.
            _iNodeBackgroundMaxSize = 128;
            if ((sNodeBackgroundMaxSize = (String)
                    cms.get("editor.background.image.node.maxwidth")) !=
                    null) {
                try {
                    _iNodeBackgroundMaxSize =
                            Integer.parseInt(sNodeBackgroundMaxSize);
                } catch (NumberFormatException nfe) {
                    // A malformed value also falls back to 128, so the field is never left null
                    // once settings exist.
                    _iNodeBackgroundMaxSize = 128;
                }
            }

            String sMapBackgroundMaxSize = null;
            // The same pattern applies here: both a missing and a malformed value give 800.
            _iMapBackgroundMaxSize = 800;
            if ((sMapBackgroundMaxSize = (String)
                    cms.get("editor.background.image.cmap.maxwidth")) != null) {
                try {
                    _iMapBackgroundMaxSize =
                            Integer.parseInt(sMapBackgroundMaxSize);
                } catch (NumberFormatException nfe) {
                    _iMapBackgroundMaxSize = 800;
                }
            }

            String sMaxUndos = null;
            // This field is static and shared by all instances, and it is reset on every
            // initCompleted before the setting is read.
            _iMaxUndos = 100;
            if ((sMaxUndos = (String)
                    cms.get("editor.undo.limit")) !=
                    null) {
                try {
                    _iMaxUndos =
                            Integer.parseInt(sMaxUndos);
                } catch (NumberFormatException nfe) {
                    _iMaxUndos = 100;
                }
            }

            // adjustments to PageFormat to conform to page border settings,
            // only if the PageFormat was not read from its String form
            if (!(o instanceof String)) {
                // The border setting is applied only when the page format came from defaults or
                // the Vector form. The String form already carries its own imageable area, so
                // applying the border again would override the saved margins.
                String sPageBorder = (String) cms.get
                        ("editor.print.pageformat.border");
                if (sPageBorder != null) {
                    // If the setting cannot be parsed, the trace is printed and the half-inch
                    // default is still applied.
                    double pageBorder = 36.0; // default is 1/2 inch on each side
                    try {
                        pageBorder = Double.parseDouble(sPageBorder.trim());
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    // A negative border is treated as its magnitude. Units are points (1/72 inch).
                    // For example, on a 612x792 page a border of 36 leaves a 540x720 imageable
                    // area starting at (36, 36).
                    if (pageBorder < 0.0) pageBorder *= -1.0;
                    Paper p = _pageFormat.getPaper();
                    p.setImageableArea(pageBorder,
                            pageBorder,
                            p.getWidth() - pageBorder * 2.0,
                            p.getHeight() - pageBorder * 2.0);
                    _pageFormat.setPaper(p);
                }
            }
        }

        // have to initialize VMM control for possibly large
        // background image files (in or out)
        ComponentToImageFile.setVMMControls(new File(_workingDir),
                1048576);

        // create our Profile Panel Event
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(13, 13, 0, 13);
        AddProfilePanelEvt pped = new AddProfilePanelEvt(this, _epp, _i18N.
                getString("EditPref_Panel_Title"), gridBagConstraints);
        try {
            // A failure to register the preferences panel is only printed, so initialization still
            // starts the drag thread.
            _core.postModuleEvt(pped);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        _dragThread = new MyDragThread();
        Thread t = new Thread(_dragThread, "CMapEditMod-DragThread");
        // As a daemon, the drag thread does not keep the application running after other threads
        // end.
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY);
        t.start();
    }

    /**
     * Stops any text editing in progress on the current CMapComponent and
     * saves the printer settings.
     *
     * @return Always <CODE>true</CODE>.
     */
    @Override
    public boolean okToTerminate() {
        // Text editing is ended by posting an event rather than by a direct call. This is done
        // before the settings are saved.
        if (_EditMode == CMapEditMod.EM_EDITING_TEXT
                && _currentCMC != null) {
            // cause the CMapComponent to stop its text edit sequence
            CMapStopTextEditNodeEvt csteevt = new CMapStopTextEditNodeEvt(
                    _thisMod);
            csteevt._ge = _currentGe;
            csteevt._cmapComp = _currentCMC;
            try {
                _core.postModuleEvt(csteevt);
            } catch (Exception ex) {
                System.out.println("stack trace in CMapEditMod::okToTerminate");
                ex.printStackTrace();
            }
        }

        CMapSettings cms = null;
        if ((cms = (CMapSettings) _core.getAppSettings()) != null) {
            try {
                // The page format is always written back in its String form. On the next start it
                // is read through getPageFormatFromString, which skips the border adjustment.
                cms.put(PRINTER_DPI_VALUE, new Integer
                        (CMapPrintPreviewDLG.getPrinterDPI()));
                cms.put(PRINTER_PAGE_FORMAT, getPageFormatAsString
                        (_pageFormat));
            } catch (Exception ex) {

                // A failure while saving is printed and does not block termination.
                ex.printStackTrace();
            }

        }

        return true;
    }

    @Override
    public void preliminaryCleanup() throws Exception {
    }

    @Override
    public void finalCleanup() {
    }

    /**
     * Describes the authorship of this Module.
     *
     * @return the email address of this Module's author.
     */
    @Override
    public String getAuthorAddress() {
        return "module.author@mail.example";
    }

    // Data flavor used to pass lists of resource info objects
    public final static DataFlavor RESOURCEINFO_LIST_FLAVOR =
            new DataFlavor(ResourceInfo.class, "resourceinfo_list_flavor");

    /**
     * Edit mode: idle, only responding to events.
     */
    public final static int EM_IDLE = 0;
    /**
     * Edit mode: editing the text of the current entity.
     */
    public final static int EM_EDITING_TEXT = 1;
    /**
     * Edit mode: a single click has started.
     */
    public final static int EM_START_SINGLE_CLICK = 2;
    /**
     * Edit mode: a multiple click has started.
     */
    public final static int EM_START_MULTI_CLICK = 3;
    /**
     * Edit mode: a drag of entities is about to start.
     */
    public final static int EM_START_DRAGGING_ENTITIES = 4;
    /**
     * Edit mode: entities are being dragged.
     */
    public final static int EM_DRAGGING_ENTITIES = 5;
    /**
     * Edit mode: a new connection is being started.
     */
    public final static int EM_STARTING_NEW_CONNECTION = 6;
    /**
     * Edit mode: a new connection is being updated.
     */
    public final static int EM_UPDATING_NEW_CONNECTION = 7;
    /**
     * Edit mode: a control point of a connection is being dragged.
     */
    public final static int EM_UPDATING_CONNECTION_CTRLPT = 8;
    /**
     * Edit mode: the first control point of a connection is being dragged.
     */
    public final static int EM_UPDATING_CONNECTION_FIRST_CTRLPT = 9;
    /**
     * Edit mode: the last control point of a connection is being dragged.
     */
    public final static int EM_UPDATING_CONNECTION_LAST_CTRLPT = 10;
    /**
     * Edit mode: dragging to select entities.
     */
    public final static int EM_DRAGGING_TO_SELECT = 11;
    /**
     * Edit mode: lassoing to select entities.
     */
    public final static int EM_LASSOING_TO_SELECT = 12;
    /**
     * Edit mode: repositioning the background.
     */
    public final static int EM_REPOSITIONING_BACKGROUND = 13;
    /**
     * Set while we are showing any popups.
     */
    public final static int EM_SHOWING_POPUP = 14;
    /**
     * Set while resource links are visible.
     */
    public final static int EM_SHOWING_RESOURCE_LINKS = 15;

    public final static int DRAG_SCROLL_BORDER = 20;

    /**
     * The Core by which this CMapEditor Module accesses Core services.
     */
    protected Core _core;
    /**
     * This module, passed as the source of the events it posts.
     */
    protected Module _thisMod = this;
    /**
     * The CMapComponent currently being edited, if any.
     */
    protected CMapComponent _currentCMC = null;
    /**
     * The CMapComponent currently in focus, if any.
     */
    protected CMapComponent _currentCMCInFocus = null;
    /**
     * The current edit mode, one of the EM_ constants.
     */
    protected int _EditMode = EM_IDLE;
    /**
     * For 2 mouse-mode, original position of First click.
     */
    protected Point _lastMousePosM1 = null;
    /**
     * copy of the most recent position of the mouse
     */
    protected Point _lastMousePos = null;
    /**
     * copy of the most recent position of the view
     */
    protected Point _lastViewPos = null;
    /**
     * the GraphicalEntity currently being worked on
     */
    protected GraphicalEntity _currentGe = null;
    /**
     * the control point being worked on
     */
    protected int _ctrlPt;
    /**
     * the end point being worked on
     */
    protected int _endPt;
    /**
     * holds the last cursor that was set, to avoid setting it again.
     */
    protected int _lastCursor = -1;
    /**
     * Id of the current action.
     */
    protected ObjectId _actionId = null;
    /**
     * Current offset in pixels.
     */
    protected Point _dXY = null;
    /**
     * Id of the last valid action.
     */
    protected ObjectId _LastValidActionId = null;
    /**
     * thread to make "drag timed" events happen while dragging inside edit
     * window
     */
    protected MyDragThread _dragThread = null;

    /**
     * Tracks whether Resource Links are visible.
     */
    protected boolean _bResourceLinksVisible = false;

    protected I18N _i18N;
    protected I18N _eldi18N;

    protected boolean bEnablePaste = false;

    private HashSet _excludedMIMETypeStrings = new HashSet();

    public String space = "";
    public JFileChooser fctmp;
    public int conCombos = 0;

    public String _workingDir = null;

    /**
     * Whether background images are resized automatically.
     */
    protected Boolean _bAutoResizeBackgroundImages = null;

    /**
     * Maximum width in pixels for node background images.
     */
    protected Integer _iNodeBackgroundMaxSize = null;

    /**
     * Maximum width in pixels for map background images.
     */
    protected Integer _iMapBackgroundMaxSize = null;

    /**
     * Print DPI property key for use with CMapSettings instances.
     */
    public static final String PRINTER_DPI_VALUE =
            "printer.dpi.value";

    /**
     * Page format property key for use with CMapSettings instances.
     */
    public static final String PRINTER_PAGE_FORMAT =
            "printer.page.format";

    protected Dimension _dIECBackgroundSize = null;

    /**
     * Builds a PageFormat from its String form as produced by
     * getPageFormatAsString.
     *
     * @param in - the String form of the PageFormat
     * @return the PageFormat, with default values if the String is not valid
     */
    public PageFormat getPageFormatFromString(String in) {
        // A null or malformed string yields this default format.
        PageFormat pf = new PageFormat();

        System.out.println("*************  Getting PageFormat from String: " +
                in);


        if (in != null) {
            String[] ins = in.split(":");
            // Any other field count returns a default PageFormat. A field that is not numeric
            // throws NumberFormatException to the caller. Field 0 is the "pfs" tag and is not
            // read.
            if (ins.length == 8) {
                pf.setOrientation(Integer.parseInt(ins[1]));
                Paper p = new Paper();
                p.setSize(Double.parseDouble(ins[2]),
                        Double.parseDouble(ins[3]));
                p.setImageableArea(Double.parseDouble(ins[4]),
                        Double.parseDouble(ins[5]),
                        Double.parseDouble(ins[6]),
                        Double.parseDouble(ins[7]));
                pf.setPaper(p);
            }
        }
        return pf;
    }

    /**
     * Returns a String which holds the contents of the given PageFormat.
     *
     * @param pfOrig - the PageFormat to store
     * @return the String representation of the PageFormat
     */
    public String getPageFormatAsString(PageFormat pfOrig) {
        // A null format is stored as the defaults of a new PageFormat.
        if (pfOrig == null) {
            pfOrig = new PageFormat();
        }
        // The layout is "pfs:orientation:width:height:x:y:w:h", which splits into exactly 8
        // fields. An example is "pfs:1:612.0:792.0:72.0:72.0:468.0:648.0". Changing the field
        // order or count breaks getPageFormatFromString.
        String pfs = "pfs:" + pfOrig.getOrientation() +
                ":" + pfOrig.getPaper().getWidth() +
                ":" + pfOrig.getPaper().getHeight() +
                ":" + pfOrig.getPaper().getImageableX() +
                ":" + pfOrig.getPaper().getImageableY() +
                ":" + pfOrig.getPaper().getImageableWidth() +
                ":" + pfOrig.getPaper().getImageableHeight();
        System.out.println("*****************  Returning PageFormatAsString: " +
                pfs);
        return pfs;
    }

    public PageFormat getPageFormatFromVector(Vector in) {
        System.out.println("****************  Getting PageFormat From Vector: " +
                in.toString());
        Paper p = new Paper();
        p.setSize((Double) in.elementAt(1), (Double) in.elementAt(2));
        p.setImageableArea((Double) in.elementAt(3), (Double) in.elementAt(4),
                (Double) in.elementAt(5), (Double) in.elementAt(6));
        PageFormat pF = new PageFormat();
        pF.setPaper(p);
        // Orientation is stored as a Double at index 0 and narrowed to int here. Every element
        // must be a Double, or the casts throw ClassCastException.
        pF.setOrientation((int) ((Double) in.elementAt(0)).doubleValue());
        return pF;
    }

    public Vector getVectorFromPageFormat(PageFormat in) {
        if (in == null) {
            in = new PageFormat();  // start with default values
        }
        // The element order must match getPageFormatFromVector: orientation, width, height,
        // imageable x, y, width, height.
        Vector out = new Vector(7);

        out.add(new Double(in.getOrientation()));
        out.add(new Double(in.getPaper().getWidth()));
        out.add(new Double(in.getPaper().getHeight()));
        out.add(new Double(in.getPaper().getImageableX()));
        out.add(new Double(in.getPaper().getImageableY()));
        out.add(new Double(in.getPaper().getImageableWidth()));
        out.add(new Double(in.getPaper().getImageableHeight()));

        return out;
    }


    /**
     * Adds the requested MIME type to the set of MIME types excluded for
     * dropped objects, and replies to the event.
     */
    public void hndlIngoreMTfCMapDropObjEvt(IgnoreMIMETypeForCMapDroppedObjectEvt igmtfcdoe) {
        IgnoreMIMETypeForCMapDroppedObjectReplyEvt igmtfcdore =
                new IgnoreMIMETypeForCMapDroppedObjectReplyEvt(this);
        // A null type is reported back through the reply instead of being thrown. A reply is sent
        // in both cases.
        if (igmtfcdoe._mimeType == null) {
            igmtfcdore._xcp = new NullPointerException("_mimeType");
        } else {
            // Types are stored lower-cased, and the set ignores repeated requests for the same
            // type.
            String mts = igmtfcdoe._mimeType.toString().
                    toLowerCase();
            _excludedMIMETypeStrings.add(mts);
        }
        igmtfcdoe.reply(igmtfcdore);
    }

    public void hndlReplaceVisibleMapRepEvt(CMapReplaceVisibleMapRepEvt cvmre) {
        // Only a replacement of the component being edited resets state. The drag thread is
        // stopped and the references are cleared so that later events do not act on the replaced
        // representation.
        if (cvmre._cmapComp == _currentCMC) {
            _dragThread.stop();
            _EditMode = EM_IDLE;
            _currentCMC = null;
            _currentGe = null;
        }
    }
}
