package nlk.cmap;

import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.JFileChooserPlus;
import nlk.util.SimpleCMapComp;
import nlk.util.resourceChoosers.EditLinkDialog;

/** This class provides a File Chooser Dialog for the CMap Exporters.  It also
  * manages the file chooser for the CMapExportMod module.
  */
public class CMapExportDlg extends JFileChooserPlus 
{
  /** Constructor
    * @param module is the CMapExportMod instance
    * @param cmc is the CMapComponent that we will export
    */
  public CMapExportDlg (CMapExportMod module, CMapComponent cmc)
  {
    // _cwnd is taken from cmc here, so a null cmc fails in the constructor rather than later when
    // the dialog is shown.
    _module = module;
    _cmc = cmc;
    _cwnd = cmc.getContainingCoreWnd();

    _i18N = new I18N ("nlk.cmap.encodings.CMapExportMod");
    // The working directory may be null. ImageSaverThread then falls back to the destination
    // file's own directory.
    _workingDir = CMapSettings.getCMapSettings().getWorkingDirectory();
    addPropertyChangeListener (this);
  }


  /** Overridden method from JFileChooser.  This is called when the user clicks
    * on the Select button.  It allows the file chooser to do some extra 
    * checking.  This is currently used to make sure that the selected file 
    * ends with the default extension of the filter in use (.jpg or .gif, e.g.)  
    */
  public void approveSelection ()
  {
    // This starts as YES, so a new file with a valid name is approved without any prompt.
    int showAgainAnswer = JOptionPane.YES_OPTION;
    I18N i18n_SaveCMapDlg = new I18N ("nlk.util.resourceChoosers.encodings.SaveCMapDialog");

    // If file specified doesn't end in correct file extension, add it.
    CustomFilter filterInUse = (CustomFilter) this.getFileFilter ();
    String correctExt = filterInUse.getDefaultExtension();
    // If the name lacks one of the handler's extensions, the default one is appended. For example,
    // "map" becomes "map.jpg" and "map." becomes "map.jpg". The overwrite check below then tests
    // the name that will actually be written.
    if (! filterInUse.accept (getSelectedFile()))
    {
      String sPath = getSelectedFile().getAbsolutePath().trim();
      // if name ends with a "." remove it so we don't get ".."
      if (sPath.endsWith ("."))
        sPath = sPath.substring (0, sPath.length()-1);
      setSelectedFile (new File (sPath + "." + correctExt));
    }
    // Declining the overwrite prompt returns without approving, which keeps the chooser open.
    if (getSelectedFile().exists())
    {
      showAgainAnswer = CoreOptionPane.showConfirmDialog (
        _cwnd.getDialogParentFrame(),
        i18n_SaveCMapDlg.getString ("OverWriteMsg"));
      // Anything but Yes takes the user back to the File Chooser Dialog
      if (showAgainAnswer != JOptionPane.YES_OPTION)
         return;
    }

    // Check for valid resource name.  First make sure dirs before last slash exist.
    if (!getSelectedFile().getParentFile().exists())
    { }
    // A missing parent directory gets the same invalid-character message as a bad file name.
    if (!getSelectedFile().getParentFile().exists() ||
        !EditLinkDialog.isResourceNameValid (getSelectedFile().getName()))
    {
      String invalidNameStr = EditLinkDialog.getInvalidCharacterStringForDisplay ();
      String params1[] = { invalidNameStr };
      String msg = i18n_SaveCMapDlg.getString ("ErrMsgNameContainsInvalidChar", params1);
      String title = i18n_SaveCMapDlg.getString ("ErrMsgInvalidName");
      CoreOptionPane.showMessageDialog (_cwnd.getDialogParentFrame(),
                                        msg, title, JOptionPane.ERROR_MESSAGE);
      // Anything other than YES skips super.approveSelection, so the chooser stays open for
      // another try.
      showAgainAnswer = JOptionPane.CANCEL_OPTION;
    }
    if (showAgainAnswer == JOptionPane.YES_OPTION)
      super.approveSelection ();
  }


  /** Displays the File Chooser Dialog (this class in this case).
    * @return -1 if the user cancelled the operation; -2 if the user chose
    *  to overwrite an existing file that cannot be written.
    *  returns 0 if all seemed okay.
    */
  public int showDialog (String defaultExtension)
  {
    // Any Exception or OutOfMemoryError below is printed, and the method still returns 0.
    try {
      JButton optionsBtn = new JButton (_i18N.getString ("Export_Options_Button_Text"));
      optionsBtn.addActionListener (new ActionListener () {
        public void actionPerformed (ActionEvent ev) {
          // get custom file filter in use by dialog (we added to this obj earlier)
          // then get the extension handler to ask to show the options panel.
          ((CustomFilter) CMapExportDlg.this.getFileFilter()).getExtensionHandler().showOptionPanel ((Component) ev.getSource());
        }
      });
      JPanel optionsBtnPnl = new JPanel (new FlowLayout (FlowLayout.RIGHT));
      optionsBtnPnl.add (optionsBtn);

      // add accessory panel with button at the right
      JPanel accPnl = new JPanel (new BorderLayout ());
      accPnl.add (optionsBtnPnl, BorderLayout.SOUTH);
      // The accessory panel is rebuilt and replaced on every call.
      this.setAccessory (accPnl);

      // Set the dir of the file we are going to save to
      if (_lastSaveDirectory != null)
        setCurrentDirectory (_lastSaveDirectory);
      // Make it so user can only choose files
      setFileSelectionMode (JFileChooser.FILES_ONLY);
      // Disable the "All Files" filter
      setAcceptAllFileFilterUsed (false);
      // Disable multiple selections
      setMultiSelectionEnabled (false);
      // The suggested file name is the window title with invalid resource-name characters cleaned
      // out.
      String filename = EditLinkDialog.cleanupInvalidResourceName (_cwnd.getTitle());
      setSelectedFile (new File (filename));
      // Get the file filters of the registered exporters
      FileFilter filters[] = getImgFilters ();
      // filters[0] duplicates the first sorted filter, so the loop starts at 1 to avoid adding it
      // twice. It also serves as the default when no filter matches defaultExtension.
      FileFilter filterInUse = filters[0];
      for (int i=1; i<filters.length; i++)
      {
        // Add the exporter's file filter to the list of filters
        addChoosableFileFilter (filters[i]);
        // See if the file filter supports the file format we want, if so, set it
        String defaultExt = ((CustomFilter)filters[i]).getDefaultExtension();
        // The match ignores case. Callers pass the last menu-spec segment, lowercased.
        if (defaultExt != null && defaultExt.equalsIgnoreCase (defaultExtension))
          filterInUse = filters[i];
      }
      setFileFilter (filterInUse);
      setDialogTitle (_i18N.getString ("Export_To_Image_Dialog_Title",
        new String[] { ((CustomFilter) filterInUse).getShortDescription() }));
      // Show JFileChooser Dialog
      System.out.println ("CMED::showDialog calling showSaveDialog.");
      // This blocks until the chooser closes. approveSelection has already fixed the extension and
      // confirmed any overwrite.
      int rv = showSaveDialog (_cwnd.getContentPane());
      System.out.println ("CMED::showDialog showSaveDialog returned: " + rv);
      if (rv != JFileChooser.APPROVE_OPTION)
      {
        // The file save dialog was cancelled so return to take no action
        System.out.println ("  Export Canceled.");
        _cwnd.toFront();
        return -1;
      }

      // User chose file to save, see if file exists
      _lastSaveDirectory = getSelectedFile().getParentFile();
      _FileName = getSelectedFile().getAbsolutePath();
      CustomFilter filtersChosen = (CustomFilter) getFileFilter ();
      System.out.println ("***>>> Exporting: Chose to export to: " + _FileName);
      System.out.println ("***>>> Exporting:         FileFilter: " + getFileFilter().getDescription());
      // If no extension added to filename or if extension added to name, does it match filter.
      if ((getExtension (_FileName) == null) || (! filtersChosen.accept (getSelectedFile()))) 
      {
        // Add back default extension, for those formats (eps, jpeg, ..) 
        // where the user can leave off the extension.
        String defaultExt = filtersChosen.getDefaultExtension();
        if (defaultExt != null)   // Sometimes null
          _FileName += "." + defaultExt;
      }
      File file = new File (_FileName);
      if (file.exists())
      {
        // Only a false return from canWrite() produces -2. The user has already confirmed the
        // overwrite, which happens when the exported file replaces it.
        boolean deleted = true;
        // If cannot write the file, return error to indicate not saved
        try { deleted = file.canWrite(); }
        catch (SecurityException ex) { }
        if (!deleted)
        {
          System.out.println ("Unable to overwrite destination file: " + _FileName);
          return -2;
        }
      }

      // The export runs on its own thread so the Swing thread is not held during it. A return of 0
      // therefore means the export started, not that it succeeded.
      Thread t = new Thread (new ImageSaverThread (filtersChosen.getExtensionHandler()));
      t.setName ("CMapEditMod-ImageSaver");
      t.start();
    }
    catch (Exception e) { e.printStackTrace(); }
    catch (OutOfMemoryError e) { e.printStackTrace(); }

    return 0;
  }


  /** Returns array of FileFilters for our module-handled extensions,
    * sorted by short description, with the first one duplicated at the front.
    * Called by showDialog. 
    * @return FileFilter File Filters for formats we handle.
    */
  protected FileFilter[] getImgFilters()
  {
    // Create a new ArrayList (like Vector, but not synchronized)
    ArrayList list = new ArrayList ();
    // Get the enumeration of CMapExporters from the CMapExportMod being invoked
    Enumeration en = _module.getCMapExporters();
    // For each CMapExporter
    while (en.hasMoreElements())
    {
      // One filter is made for each extension handler, across all registered exporters.
      CMapExporter cme = (CMapExporter) en.nextElement();
      // Get all of the ext handlers supported by the CMapExporter
      CMapExporter.ExtensionHandler ehArray[] = cme.getExtensionHandlers();
      // If there are ext handlers, go through the array and create
      // a custom file filter for each one.
      if (ehArray != null)
      {
        // For each ext handler, create and add a custom file filter
        for (int i=0; i<ehArray.length; i++)
        {
          list.add (new CustomFilter (ehArray[i]));
        }
      }
    }

    // Create a new comparator object - sorts the filters by short description.
    Comparator sorter = new Comparator ()
    {
      public int compare (Object o1, Object o2)
      {
        // Sorting uses String.compareTo, which is case-sensitive, so uppercase descriptions sort
        // before lowercase ones.
        return ((CustomFilter)o1).getShortDescription().compareTo (
                 ((CustomFilter)o2).getShortDescription());
      }
    };
    // Sort the list
    Collections.sort (list, sorter);
    // THIS LINE MUST HAPPEN AFTER SORT.
    // Add a duplicate of the first file filter to the beginning of the list 
    // to get this file filter to be the default in the file chooser.
    list.add (0, list.get(0));
    // Convert the list to an array of filters
    return (FileFilter[]) list.toArray (new FileFilter[0]);
  }

  
  /** Get the extension of a file. */
  public static String getExtension (File f) { return getExtension (f.getName()); }
  /**
   * This returns the lowercased text after the last dot, so "Map.JPG" gives "jpg". It returns null
   * when there is no dot, the dot is first (".map"), or the dot is last ("map.").
   */
  public static String getExtension (String fileName)
  {
    String ext = null;
    int i = fileName.lastIndexOf ('.');
    if (i > 0 &&  i < fileName.length() - 1)
         ext = fileName.substring(i + 1).toLowerCase();
    return ext;
  }


  /**
   * This is written by ImageSaverThread on first use, so later exports from the same dialog reuse
   * that directory.
   */
  private String _workingDir = null;


  /** FileFilter implementation for our handlers.
    */
  public class CustomFilter extends FileFilter
  {
    public CustomFilter (CMapExporter.ExtensionHandler eh) { _extHandler = eh; }

    /** Return true if this file should be shown in directory listing
      * @return true if file has one of the file extensions for this handler.
      */
    public boolean accept (File f)
    {
      // Directories are always accepted so the user can navigate into them.
      if (f.isDirectory())
        return true;

      String ext = getExtension (f);
      String extsForHandler[] = _extHandler.getExtensions();
      // Handler extensions must be listed without a dot to match, because getExtension strips it.
      // A file with no extension (null) never matches.
      if (extsForHandler != null)
        for (int i=0; i<extsForHandler.length; i++)
        {
          String dotExt = extsForHandler[i];
          if (dotExt != null && dotExt.equalsIgnoreCase (ext))
            return true;
        }
      return false;
    }

    // The description of this filter
    public String getDescription() { return _extHandler.getDescription(); }
    public String getShortDescription() { return _extHandler.getShortDescription(); }
    public String getDefaultExtension() { return _extHandler.getDefaultExtension(); }
    public CMapExporter.ExtensionHandler getExtensionHandler () { return _extHandler; }

    private CMapExporter.ExtensionHandler _extHandler;
  }


  /** This class shows a progress dialog and calls the ExtensionHandler 
    * to export the cmap on its own thread.
    */
  public class ImageSaverThread implements Runnable
  {
    /** Sets the extension handler that will be used to export the cmap.
      */
    public ImageSaverThread (CMapExporter.ExtensionHandler eh) { _extHandler = eh; }

    /** The method that actually does the export inside a thread.
      */
    public void run ()
    {
      // Create and show the progress dialog
      CoreProgressDialog pBar = new CoreProgressDialog(
        _i18N.getString ("Export_To_Image_ProgressDlg_Title"), _FileName,
        null, 1,
        _cwnd, true);
      // run executes on the saver thread, so Cancel interrupts this export thread, not the Swing
      // thread.
      pBar.addCancelActionListener (new MyCancelActionListener (Thread.currentThread()));
      pBar.showDialog (1, true);
      boolean failedImage = false;
      boolean failedRenaming = false;

      // Export to temp file, then rename file after export.
      File destinationFile = new File (_FileName);
      // If working directory not yet set, default to directory of output file
      if (_workingDir == null)
        _workingDir = destinationFile.getParent();
      // The export goes to a temporary file so the destination name only appears once the export
      // has succeeded.
      File exportFile = null;
      int i = 0;
      // This picks the first unused name: tmp0_map.jpg, then tmp1_map.jpg, and so on.
      do { exportFile = new File (_workingDir, "tmp" + i++ + "_" +
            destinationFile.getName()); } while (exportFile.exists());
      // Above loop says: While exportFile already exists, make a new one (w/ new tmp #)
      failedImage = !_extHandler.exportToFile (exportFile, _cmc);
      // A cancelled export is dropped: its temporary file is removed and nothing is reported.
      if (pBar.checkAbort ())
        { exportFile.delete ();  pBar.dispose ();  return; }
      // If export succeeded, rename file.
      if (!failedImage)
      {
        // There are up to 4 rename attempts, each failure followed by a 250 ms sleep, so about 1 s
        // of waiting at most. Interruptions are ignored. The move can fail, for example while
        // another program holds the destination file open.
        int maxRetry = 4;
        for (int curTry=0; curTry<maxRetry; curTry++)
        {
          // Try to rename
          try { Files.move (exportFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING); failedRenaming = false; }
          catch (IOException e) { failedRenaming = true; }
          if (!failedRenaming)
            break;   // Success, don't try again
          // Else renaming failed
          System.out.println ("**>>> Exporting:   Error Renaming image file to: " + destinationFile + " (Trying Again)");
          try { Thread.sleep (250); }  // Wait 1/4 sec
          catch (InterruptedException e) { }
        }
      }

      // Clean up
      pBar.dispose ();
      // The title stays empty when there is no window.
      String title = "";
      if (_cwnd != null)
        title = _cwnd.getTitle ();
      String fileExtFormat = _FileName.substring (_FileName.lastIndexOf(".")+1);
      String params1[] = { title, _extHandler.getShortDescription() };

      // failedRenaming stays false when the export itself fails, because the rename loop is
      // skipped. So failedImage must be tested first.
      if (!failedImage && !failedRenaming)
        // Show "Export Done" message
        CoreOptionPane.showMessage (_cwnd,
          _i18N.getString ("Export_To_Image_Dialog_Title",
          new String[] { _extHandler.getShortDescription() }),
          _i18N.getString ("Export_Done", params1), 2);
      else if (failedImage)
        // Tell user export failed and format
        CoreOptionPane.showMessage (_cwnd, _i18N.getString ("Export_Error_Dialog_Title"),
          _i18N.getString ("Export_Error_Dialog_Msg", params1), 1);
      else if (failedRenaming)
      {
        // For the rename error, the first message parameter is the destination path instead of the
        // window title.
        params1[0] = _FileName;
        CoreOptionPane.showMessage (_cwnd, _i18N.getString ("Export_Error_Dialog_Title"),
          _i18N.getString ("Export_Error_Renaming_Dialog_Msg", params1), 1);
      }
    }

    // Own internal state
    private CMapExporter.ExtensionHandler _extHandler;
  }


  /** Adds a listener to handle canceling an export via a progressbar showing.
    */
  public class MyCancelActionListener implements ActionListener
  {
    public MyCancelActionListener (Thread t) { _t = t; }
    public void actionPerformed (ActionEvent ev)
    {
      // This interrupts the saver thread, which drops the export once exportToFile returns. It
      // then calls cleanUpComputedData on SimpleCMapComp._tempScmc and clears that static field.
      if (_t != null)
        _t.interrupt ();
      if (SimpleCMapComp._tempScmc != null)
        { SimpleCMapComp._tempScmc.cleanUpComputedData();  SimpleCMapComp._tempScmc = null; }
    }
    protected Thread _t = null;
  }


  // Component Data
  private I18N _i18N = null;
  /**
   * This is static, so it is shared by every export dialog in this JVM.
   */
  private static File _lastSaveDirectory = null;
  private CMapExportMod _module = null;
  private CMapComponent _cmc = null;
  private CoreWnd _cwnd = null;
  /**
   * It is set in showDialog before the saver thread starts. That thread reads it for the progress
   * dialog, the temporary name and the messages.
   */
  private String _FileName = null;

}   // End of CMapExportDlg
