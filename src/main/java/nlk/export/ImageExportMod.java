/*
 * Exports a concept map as an image file in formats listed in a localized encodings file, and
 * registers itself with the core as an exporter. The constructor reads the filter count and each
 * filter's description and extensions from that file. It builds one handler per filter, choosing
 * the JPEG variant when a filter lists a jpg or jpeg extension. After initialize stores the Core,
 * initCompleted posts a registration event carrying this module and its menu item parameters. Each
 * handler keeps a scale percentage and a quality value that its option dialog edits and that
 * exportToFile passes to the image writer, so settings carry over between exports through the same
 * handler.
 */
package nlk.export;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import nlk.base.GraphicalConceptMap;
import nlk.cmap.CMapExporter;
import nlk.event.cmap.CMapRegisterExporterEvt;
import nlk.util.CMapComponent;
import nlk.util.SimpleCMapComp;
import nlk.util.WholeNumberField;

/**
 * This module handles the exporting of maps to image formats, such as PNG,
 * JPEG and BMP. It registers itself as an exporter and provides one
 * extension handler per filter listed in the encodings file.
 */
public class ImageExportMod implements Module, CMapExporter {

    /**
     * Creates the string lookup before init runs, since init reads every filter count, description
     * and extension through it.
     */
    public ImageExportMod() {
        _i18N = new I18N("nlk.export.encodings.ImageExportMod");
        init();
    }

    /**
     * Localized strings for this module.
     */
    private I18N _i18N;
    /**
     * Name of the module.
     */
    private String _name = "Image Export Module";
    /**
     * Description of the module.
     */
    private String _description = "This module exports a Cmap to JPEG, PNG " + "and BMP formats.";
    /**
     * Version of the module.
     */
    private String _version = "1.0";
    /**
     * Name, email address or other information about the author.
     */
    private String _authorEmailAddress = "dev-list@modules.example";
    /**
     * Reference to the main Core object.
     */
    private Core _core;
    /**
     * Stays null when the encodings file has no filter-count key. Otherwise it has one slot per
     * declared filter, with filter i at index i - 1. A slot stays null when that filter's
     * description or extension count is missing, or its count is not a number.
     */
    private ExtensionHandler[] _extensionHandlers = null;

    /**
     * Empty lifecycle callback, like the other bodiless Module methods here; this module's setup
     * happens in the constructor, initialize and initCompleted.
     */
    public void addDSInstances() throws Exception {
    } // END of addDSInstances method

    //////////////////////////////////////////////////////////////////////////////
    public void addEvtHandlers() throws Exception {
    }

    //////////////////////////////////////////////////////////////////////////////
    public void addMenus() throws Exception {
    }

    //////////////////////////////////////////////////////////////////////////////
    public void finalCleanup() {
    }

    //////////////////////////////////////////////////////////////////////////////
    public String getAuthorAddress() {
        return _authorEmailAddress;
    }

    //////////////////////////////////////////////////////////////////////////////
    public String getDescription() {
        return _description;
    }

    //////////////////////////////////////////////////////////////////////////////
    public void getFromCore() throws Exception {
    }

    //////////////////////////////////////////////////////////////////////////////
    public String getName() {
        return _name;
    }

    //////////////////////////////////////////////////////////////////////////////
    public String getVersion() {
        return _version;
    }

    //////////////////////////////////////////////////////////////////////////////
    public void initCompleted() {
        // Menu item text, order and mnemonic all come from the encodings file; the order string is
        // parsed as an int and the mnemonic is converted to a key code before the event is built.
        MenuItemParams mip = new MenuItemParams(_i18N.getString("File_Export_MenuItem_Text"), Integer.parseInt(_i18N.getString("File_Export_MenuItem_Order")), SysUtils.getKeyCode(_i18N.getString("File_Export_MenuItem_Mnemonic")));
        try {
            // Registers this module with the core under the "JPG" tag, passing itself as both
            // event source and exporter. _core must already be set by initialize, and a failure
            // while posting is only printed.
            CMapRegisterExporterEvt me = new CMapRegisterExporterEvt(this, "JPG", this, mip);
            _core.postModuleEvt(me);
        } // END of try block
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    public void initialize(Core core) throws Exception {
        // Kept for initCompleted, which posts the exporter registration through it, so initialize
        // has to run first.
        _core = core;
    }

    //////////////////////////////////////////////////////////////////////////////
    public boolean okToTerminate() {
        // The module holds nothing that must be saved or confirmed, so it never blocks shutdown.
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////
    public void preliminaryCleanup() throws Exception {
    }

    //////////////////////////////////////////////////////////////////////////////
    public void registerDSTypes() throws Exception {
    }

    //////////////////////////////////////////////////////////////////////////////
    public void registerPopupTypes() throws Exception {
    }

    /**
     * Returns the array built by init itself, not a copy; it may be null or hold null slots, as
     * described for the field.
     */
    public ExtensionHandler[] getExtensionHandlers() {
        return _extensionHandlers;
    }

    private void init() {
        // Prefix for console messages so they can be traced to this method.
        String methodLabel = "ImageExportMod::init: ";
        String sNumFilters = _i18N.getString(NUM_FILTERS_TAG);
        // A missing key comes back as text starting with the missing-key prefix rather than as
        // null, so each lookup here is tested with startsWith. With no filter count, the handler
        // array is left null.
        if (!sNumFilters.startsWith(MISSING_I18N_KEY)) {
            int numFilters = 0;
            try {
                // If the count is not a number, numFilters stays 0 and an empty array is built
                // below, so no handlers exist.
                numFilters = Integer.parseInt(sNumFilters);
            } // END of try block
            catch (Exception e) {
                System.out.println(methodLabel + "Invalid value for number of Filters in encodings file.");
            } // END of catch block
            _extensionHandlers = new ExtensionHandler[numFilters];
            // Filter numbers in the keys are 1-based. With a count of 2, the loop reads
            // Export_Image_Filter_1_Description and Export_Image_Filter_2_Description and fills
            // indexes 0 and 1.
            for (int i = 1; i <= _extensionHandlers.length; ++i) {
                String sDescription = _i18N.getString(FILTER_PREFIX + i + FILTER_DESCRIPTION_TAG);
                if (!sDescription.startsWith(MISSING_I18N_KEY)) {
                    int numExts = 0;
                    String sNumExts = _i18N.getString(FILTER_PREFIX + i + FILTER_NUM_EXTS_TAG);
                    if (!sNumExts.startsWith(MISSING_I18N_KEY)) {
                        try {
                            numExts = Integer.parseInt(sNumExts);
                        } // END of try block
                        catch (Exception e) {
                            System.out.println(methodLabel

                                    + "Invalid value for number of Exts for filter '" + i + "' in encodings file.");
                            // A bad extension count skips this filter entirely, leaving its slot
                            // null rather than building a handler.
                            continue;
                        } // END of catch block

                        boolean bFoundJPEG = false;
                        // Sized by the declared count; a missing extension key leaves its entry
                        // null while the other entries are still filled.
                        String[] exts = new String[numExts];
                        for (int j = 1; j <= exts.length; ++j) {
                            String ext = null;
                            try {
                                // The key is built like Export_Image_Filter_1_ext_2 for the second
                                // extension of filter 1.
                                ext = _i18N.getString(FILTER_PREFIX + i + FILTER_EXT_TAG + j);
                            } // END of try block
                            catch (Exception e) {
                            } // END of catch block

                            if (!ext.startsWith(MISSING_I18N_KEY)) {
                                exts[j - 1] = ext;
                                // Case is ignored, so JPG, Jpeg and jpeg all count; one such
                                // extension anywhere in the filter's list is enough to pick the
                                // JPEG handler.
                                if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
                                    bFoundJPEG = true;
                                }
                            } // END of if statement

                        } // END of for j

                        if (bFoundJPEG) {
                            // The JPEG handler's dialog also edits quality; other filters only get
                            // the scale setting.
                            _extensionHandlers[i - 1] = new JPEGImageExtensionHandler(sDescription, exts);
                        } // END of if statements
                        else {
                            _extensionHandlers[i - 1] = new DefaultImageExtensionHandler(sDescription, exts);
                        } // END of else statement

                    } // END of if statement

                } // END of if statement

            } // END of for loop

        } // END of if statement

    } // END of init method

    /**
     * Uses the parent's export path, but its dialog adds a quality row that sets _iQuality, which
     * the writer receives on export.
     */
    private class JPEGImageExtensionHandler extends DefaultImageExtensionHandler {

        public JPEGImageExtensionHandler(String description, String[] extensions) {
            super(description, extensions);
            // Sets the same 300 percent starting scale the parent field already holds, a factor of
            // 3.0 at export.
            _iScale = 300;
        } // END of constructor

        /**
         * Sets quality without the dialog; exportToFile passes it unchanged to the image writer.
         */
        public void setQuality(int iQuality) {
            _iQuality = iQuality;
        } // END of setQuality method

        /**
         * The fields are rebuilt on every call and seeded from the handler's current _iScale and
         * _iQuality, so reopening the dialog shows the values it last held.
         */
        public void showOptionPanel(Component parent) {
            _jtScale = new WholeNumberField(300, 4);
            _jtScale.setHorizontalAlignment(SwingConstants.RIGHT);
            // Set before the listener below is attached, so this initial value does not fire it
            // before the new DPI field is built.
            _jtScale.setValue(_iScale);

            _jtScale.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void changedUpdate(DocumentEvent de) {
                    // bIgnoreChange blocks the echo. Setting the DPI field fires that field's own
                    // listener, which would otherwise write a recomputed scale back into this
                    // field while it is being edited.
                    if (!bIgnoreChange) {
                        bIgnoreChange = true;

                        _iScale = _jtScale.getValue();
                        System.out.println("Changed DPI to - " + (int) ((_iScale / 100.0) * 72 + 0.5));
                        // DPI is the scale applied to a 72 DPI base, rounded to nearest. For
                        // example, 300% gives 3.0 * 72 = 216, and 110% gives 79.2 + 0.5 = 79.7,
                        // truncated to 79.
                        _jtDPI.setValue((int) ((_iScale / 100.0) * 72 + 0.5));
                        bIgnoreChange = false;
                    }

                }

                // Text edits arrive as insert and remove events; all three callbacks run the same
                // recomputation, so any kind of document change keeps the two fields in step.
                @Override
                public void insertUpdate(DocumentEvent de) {
                    if (!bIgnoreChange) {
                        bIgnoreChange = true;

                        _iScale = _jtScale.getValue();
                        System.out.println("Changed DPI to - " + (int) ((_iScale / 100.0) * 72 + 0.5));
                        _jtDPI.setValue((int) ((_iScale / 100.0) * 72 + 0.5));
                        bIgnoreChange = false;
                    }

                }

                @Override
                public void removeUpdate(DocumentEvent de) {
                    if (!bIgnoreChange) {
                        bIgnoreChange = true;

                        _iScale = _jtScale.getValue();
                        System.out.println("Changed DPI to - " + (int) ((_iScale / 100.0) * 72 + 0.5));
                        _jtDPI.setValue((int) ((_iScale / 100.0) * 72 + 0.5));
                        bIgnoreChange = false;
                    }
                }
            });

            // LATEX_DEFAULT_DPI is only the constructor's starting value; the next line replaces
            // it with the DPI derived from the current scale.
            _jtDPI = new WholeNumberField(LATEX_DEFAULT_DPI, 4);
            _jtDPI.setHorizontalAlignment(SwingConstants.RIGHT);
            // Also set before this field's listener is added, so it does not push a value back
            // into the scale field.
            _jtDPI.setValue((int) ((_iScale / 100.0) * 72 + 0.5));

            _jtDPI.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void changedUpdate(DocumentEvent de) {
                    if (!bIgnoreChange) {
                        bIgnoreChange = true;
                        int dpi = _jtDPI.getValue();
                        // The inverse of the scale listener: 150 DPI gives 150 / 72 * 100 =
                        // 208.33, and adding 0.5 then truncating gives 208 percent, which maps
                        // back to 150 DPI.
                        _iScale = (int) (((dpi / 72.0) * 100) + 0.5);
                        _jtScale.setValue(_iScale);
                        bIgnoreChange = false;
                    }
                }

                @Override
                public void insertUpdate(DocumentEvent de) {
                    if (!bIgnoreChange) {
                        bIgnoreChange = true;
                        int dpi = _jtDPI.getValue();
                        _iScale = (int) (((dpi / 72.0) * 100) + 0.5);
                        _jtScale.setValue(_iScale);
                        bIgnoreChange = false;
                    }
                }

                @Override
                public void removeUpdate(DocumentEvent de) {
                    if (!bIgnoreChange) {
                        bIgnoreChange = true;
                        int dpi = _jtDPI.getValue();
                        _iScale = (int) (((dpi / 72.0) * 100) + 0.5);
                        _jtScale.setValue(_iScale);
                        bIgnoreChange = false;
                    }
                }
            });

            // The scale percent and its DPI equivalent sit side by side in one right-aligned row.
            JPanel jpScale = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            jpScale.add(_jtScale);
            jpScale.add(new JLabel("%  "));
            jpScale.add(_jtDPI);
            jpScale.add(new JLabel("DPI"));

            JLabel jLabelScale = new JLabel(_i18N.getString(EXPORT_IMAGE_SCALE_TEXT));
            jLabelScale.setHorizontalAlignment(SwingConstants.RIGHT);
            JPanel jpLine = new JPanel(new FlowLayout(FlowLayout.CENTER));
            jpLine.add(jLabelScale);
            jpLine.add(jpScale);

            // Quality is local to this dialog, limited to 0 to 100 by the range set on it, and
            // copied into _iQuality only when the user confirms.
            WholeNumberField jtQuality = new WholeNumberField(100, 4);
            jtQuality.setHorizontalAlignment(SwingConstants.RIGHT);
            jtQuality.setValue(_iQuality);
            jtQuality.setRange(0, 100);
            JPanel jpQuality = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            jpQuality.add(jtQuality);
            jpQuality.add(new JLabel("%"));

            JLabel jLabelQuality = new JLabel(_i18N.getString(EXPORT_IMAGE_QUALITY_TEXT));
            jLabelQuality.setHorizontalAlignment(SwingConstants.RIGHT);
            JPanel jpQualityLine = new JPanel(new FlowLayout(FlowLayout.CENTER));
            jpQualityLine.add(jLabelQuality);
            jpQualityLine.add(jpQuality);

            // Give both labels the width of the wider one so the rows line up
            Dimension dScale = jLabelScale.getPreferredSize();
            Dimension dQuality = jLabelQuality.getPreferredSize();
            if (dScale.width > dQuality.width) {
                dQuality.width = dScale.width;
                jLabelQuality.setPreferredSize(dQuality);
                // A separate copy is used for the minimum size, so the preferred and minimum sizes
                // do not share one Dimension object.
                jLabelQuality.setMinimumSize(new Dimension(dQuality));
            } // END of if statement
            else {
                dScale.width = dQuality.width;
                jLabelScale.setPreferredSize(dScale);
                jLabelScale.setMinimumSize(new Dimension(dScale));
            } // END of else statement

            // Stacks the scale row above the quality row as the dialog's message component.
            Box box = Box.createVerticalBox();
            box.add(jpLine);
            box.add(jpQualityLine);

            // The title is the localized options title followed by _description; the call blocks
            // until the user closes the dialog.
            int rc = JOptionPane.showConfirmDialog(parent, box, _i18N.getString(EXPORT_IMAGE_OPTIONS_TITLE_TEXT)
                    + " " + _description, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            // OK_OPTION and YES_OPTION have the same value, so this branch runs on OK. Cancel or
            // closing the window leaves _iQuality unchanged.
            if (rc == JOptionPane.YES_OPTION) {
                _iScale = _jtScale.getValue();
                _iQuality = jtQuality.getValue();
            } // END of if statement
        } // END of showOptionPanel method

    } // END of JPEGImageExtensionHandler class

    /**
     * Base handler for image filters; it keeps its export settings between dialog openings and
     * writes the map through SimpleCMapComp.
     */
    private class DefaultImageExtensionHandler extends AbstractExtensionHandler {

        /**
         * Quality passed to the writer. This class's dialog never edits it, so plain instances
         * export with 90; only the JPEG subclass changes it.
         */
        protected int _iQuality = 90;
        /**
         * Scale in percent of the map's size; 300 becomes a factor of 3.0 at export.
         */
        protected int _iScale = 300;
        protected WholeNumberField _jtScale = null;
        /**
         * Built in showOptionPanel and kept as fields, because each field's listener reads its own
         * value and writes the other field.
         */
        protected WholeNumberField _jtDPI = null;
        /**
         * True while one field's listener is updating the other, so the other field's listener
         * ignores that programmatic change.
         */
        protected boolean bIgnoreChange = false;

        public DefaultImageExtensionHandler(String description, String[] extensions) {
            super(description, extensions);
        } // END of constructor

        /**
         * Returns true to indicate that right after the action attached to the
         * menu item is triggered, an option panel should be shown to get some
         * formatting options from the user.
         */
        public boolean hasOptionPanel() {
            return true;
        }

        public void showOptionPanel(Component parent) {
            // Same linked scale and DPI fields as the JPEG dialog, without the quality row; the
            // initial setValue calls again come before each listener is attached.
            _jtScale = new WholeNumberField(300, 4);
            _jtScale.setHorizontalAlignment(SwingConstants.RIGHT);
            _jtScale.setValue(_iScale);

            _jtScale.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void changedUpdate(DocumentEvent de) {
                    if (!bIgnoreChange) {
                        bIgnoreChange = true;

                        // Same echo guard and DPI formula as the JPEG handler's scale listener.
                        _iScale = _jtScale.getValue();
                        System.out.println("Changed DPI to - " + (int) ((_iScale / 100.0) * 72 + 0.5));
                        _jtDPI.setValue((int) ((_iScale / 100.0) * 72 + 0.5));
                        bIgnoreChange = false;
                    }

                }

                @Override
                public void insertUpdate(DocumentEvent de) {
                    if (!bIgnoreChange) {
                        bIgnoreChange = true;

                        _iScale = _jtScale.getValue();
                        System.out.println("Changed DPI to - " + (int) ((_iScale / 100.0) * 72 + 0.5));
                        _jtDPI.setValue((int) ((_iScale / 100.0) * 72 + 0.5));
                        bIgnoreChange = false;
                    }

                }

                @Override
                public void removeUpdate(DocumentEvent de) {
                    if (!bIgnoreChange) {
                        bIgnoreChange = true;

                        _iScale = _jtScale.getValue();
                        System.out.println("Changed DPI to - " + (int) ((_iScale / 100.0) * 72 + 0.5));
                        _jtDPI.setValue((int) ((_iScale / 100.0) * 72 + 0.5));
                        bIgnoreChange = false;
                    }
                }
            });

            _jtDPI = new WholeNumberField(LATEX_DEFAULT_DPI, 4);
            _jtDPI.setHorizontalAlignment(SwingConstants.RIGHT);
            _jtDPI.setValue((int) ((_iScale / 100.0) * 72 + 0.5));

            _jtDPI.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void changedUpdate(DocumentEvent de) {
                    if (!bIgnoreChange) {
                        bIgnoreChange = true;
                        int dpi = _jtDPI.getValue();
                        // Converts DPI back to a scale percent, rounded to nearest, as in the JPEG
                        // handler.
                        _iScale = (int) (((dpi / 72.0) * 100) + 0.5);
                        _jtScale.setValue(_iScale);
                        bIgnoreChange = false;
                    }
                }

                @Override
                public void insertUpdate(DocumentEvent de) {
                    if (!bIgnoreChange) {
                        bIgnoreChange = true;
                        int dpi = _jtDPI.getValue();
                        _iScale = (int) (((dpi / 72.0) * 100) + 0.5);
                        _jtScale.setValue(_iScale);
                        bIgnoreChange = false;
                    }
                }

                @Override
                public void removeUpdate(DocumentEvent de) {
                    if (!bIgnoreChange) {
                        bIgnoreChange = true;
                        int dpi = _jtDPI.getValue();
                        _iScale = (int) (((dpi / 72.0) * 100) + 0.5);
                        _jtScale.setValue(_iScale);
                        bIgnoreChange = false;
                    }
                }
            });

            JPanel jpScale = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            jpScale.add(_jtScale);
            jpScale.add(new JLabel("%  "));
            jpScale.add(_jtDPI);
            jpScale.add(new JLabel("DPI"));

            // This single row is the entire message component of the dialog.
            final JPanel jpLine = new JPanel(new FlowLayout(FlowLayout.CENTER));
            JLabel jLabelScale = new JLabel(_i18N.getString(EXPORT_IMAGE_SCALE_TEXT));
            jpLine.add(jLabelScale);
            jpLine.add(jpScale);

            int rc = JOptionPane.showConfirmDialog(parent, jpLine, _i18N.getString(EXPORT_IMAGE_OPTIONS_TITLE_TEXT)
                    + " " + _description, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            // Only the scale is read back on OK; quality keeps its current value.
            if (rc == JOptionPane.YES_OPTION) {
                _iScale = _jtScale.getValue();
            } // END of if statement
        } // END of showOptionPanel method

        public boolean exportToFile(File selectedFile, CMapComponent jcmc) {
            // The image is rendered from the graphical map held by the component.
            GraphicalConceptMap gcm = jcmc.getGraphicalConceptMapRef();
            try {
                // Scale is converted from percent to a factor, so 300 becomes 3.0; quality is
                // passed as is, along with the fixed true flag.
                SimpleCMapComp.exportMapToImageFile(gcm, selectedFile.getPath(), _iQuality, (_iScale / 100.0),
                        true);
                // True means the writer returned without throwing; any exception is printed and
                // reported as false.
                return true;
            } // END of try block
            catch (Exception e) {
                e.printStackTrace();
            } // END of catch block
            return false;
        } // END of exportToFile method
    } // END of DefaultImageExtensionHandler class

    // Default value of the DPI field.
    protected static final int LATEX_DEFAULT_DPI = 72;

    // Prefix returned by I18N for keys that are not in the encodings file.
    private static final String MISSING_I18N_KEY = "MISSING I18N KEY=";

    // Strings used to look up values in the encodings file.
    private static final String NUM_FILTERS_TAG = "Export_To_Image_Num_Filters";
    /**
     * Filter keys are built as this prefix, then the 1-based filter number, then a tag, for
     * example Export_Image_Filter_3_Num_exts.
     */
    private static final String FILTER_PREFIX = "Export_Image_Filter_";
    private static final String FILTER_DESCRIPTION_TAG = "_Description";
    private static final String FILTER_NUM_EXTS_TAG = "_Num_exts";
    private static final String FILTER_EXT_TAG = "_ext_";
    /**
     * Keys for the option dialog's title and its scale and quality labels.
     */
    protected static final String EXPORT_IMAGE_OPTIONS_TITLE_TEXT = "Export_Image_Options_Title_Text";
    protected static final String EXPORT_IMAGE_SCALE_TEXT = "Export_Image_Scale_Text";
    protected static final String EXPORT_IMAGE_QUALITY_TEXT = "Export_Image_Quality_Text";
}
