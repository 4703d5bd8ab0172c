/*
 * Registers exporters and runs exports from the File/Export menu of CMapWnd windows. Each
 * CMapRegisterExporterEvt adds the exporter to _exporters (without duplicates) and adds a menu
 * item whose clicks go to handleExportMenuItemEvt. That handler ends text editing and clears the
 * selection on the focused component, then opens CMapExportDlg on the Swing thread. The dialog
 * builds its filters from the same exporter list through getCMapExporters. initialize must run
 * before addEvtHandlers, addMenus or any event handler, since all of them use _core.
 */
package nlk.cmap;

import core.base.Core;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.util.I18N;
import core.util.SysUtils;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapRegisterExporterEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

/** Provides CmapExporter registration and exporting through the File/Export
 *  menu of a CMapWnd, providing a file chooser and then running the export
 *  while a Progress Bar is shown. 
 */
public class CMapExportMod implements Module
{
  /** Constructor. */
  public CMapExportMod ()
  {
    _name = "Cmap Export Module";
    _description = "This module registers and manages Cmap exporters.";
    _version = "1.0";
    _authorEmailAddress = "author@cmap.example";

    _i18N = new I18N ("nlk.cmap.encodings.CMapExportMod");
  }

  // From Module interface
  public void addDSInstances() throws Exception {}
  public void addEvtHandlers() throws Exception
  {
    _core.registerForModuleEvt (this, new CMapRegisterExporterEvt (), this, "handleCMapRegisterExporter", 18);
  }

  /**
   * The menu order and separator order come from resource strings through Integer.parseInt, so a
   * non-numeric value makes this method throw NumberFormatException.
   */
  public void addMenus() throws Exception
  {
    // Add the Export CMap menu 
    MenuParams param = new MenuParams (_i18N.getString ("File_Export_Menu_Text"),
                                       Integer.parseInt(_i18N.getString ("File_Export_Menu_Order")),
                                       SysUtils.getKeyCode (_i18N.getString ("File_Export_Menu_Mnemonic")));
    _core.addWndMenu (this, "CMapWnd", "File/Export", param);
    // Append a separator to the File menu.
    MenuSeparatorParams msp = new MenuSeparatorParams (Integer.parseInt(_i18N.getString ("File_3_Separator_Order")));
    _core.addWndMenuItem (this, "CMapWnd", "File/--3--", msp);
  }

  public void finalCleanup() {}
  public String getAuthorAddress() { return _authorEmailAddress; }
  public String getDescription() { return _description; }
  public void getFromCore () throws Exception {}
  public String getName () { return _name; }
  public String getVersion () { return _version; }
  public void initCompleted() {}
  public void initialize (Core core) throws Exception { _core = core; }
  public boolean okToTerminate () { return true; }
  public void preliminaryCleanup () throws Exception {}
  public void registerDSTypes() throws Exception {}
  public void registerPopupTypes() throws Exception {}


  /** Handles a CMapRegisterExporterEvt which allows an instance of a CMapExporter
    * to register dynamically to this module.
    */
  public void handleCMapRegisterExporter (CMapRegisterExporterEvt evt)
  {
    MenuItemChosenEvt queryEvt = new MenuItemChosenEvt ();

    // An event with no exporter is ignored completely, so no menu item or handler is added for it.
    if (evt._ce != null)
    {
      try {
        String menuSpec = "File/Export/" + evt._menu;

        // contains compares with equals, so an exporter registered twice is listed once, but its
        // menu item is added and the handler registered again.
        if (!_exporters.contains (evt._ce))
          _exporters.add (evt._ce);

        _core.addWndMenuItem (this, "CMapWnd", menuSpec, evt._mip);
        _core.registerForWndMenuItemEvt (this, "CMapWnd", menuSpec, queryEvt, this, "handleExportMenuItemEvt", 17);
      }
      catch (Exception ex)
      {
        // If adding the menu or registering the handler fails, the exporter stays in _exporters
        // and its filters still appear in the dialog.
        ex.printStackTrace ();
      }
    }
  }


  /** Handles the export of a CMap to the selected format, which is done via
    * a menu click to this module.
    */
  public void handleExportMenuItemEvt (MenuItemEvt evt)
  {
    System.out.println ("CMEM::Handling Export Menu Item - " + evt.menuSpec);
    // The cast relies on the handler being registered only for CMapWnd menus, whose container
    // implements CMapComponentWndInterface.
    CMapComponent cmap = ((CMapComponentWndInterface) evt.menuContainer).getCMapComponentInFocus();
    System.out.println ("CMEM::Retrieved the currentCMap in Focus");

    // Stop text editing and deselect all entities before exporting
    CMapStopTextEditNodeEvt stopShapeTextEditEvt = new CMapStopTextEditNodeEvt (this);
    stopShapeTextEditEvt._cmapComp = cmap;
    try
    {
      System.out.println ("CMEM::Posting the CMapStopTextEditNodeEvt.");
      // Any failure here is only printed and the export still goes ahead; text editing is stopped
      // before the deselect event is posted.
      _core.postModuleEvt (stopShapeTextEditEvt);
    }
    catch (Exception e) { e.printStackTrace (); }

    CMapDeselectAllEntitiesEvt deselectAllEntitiesEvt = new CMapDeselectAllEntitiesEvt (this);
    deselectAllEntitiesEvt._cmapComp = cmap;
    try
    {
      System.out.println ("CMEM::Posting the CMapDeselectAllEntitiesEvt.");
      _core.postModuleEvt (deselectAllEntitiesEvt);
    }
    catch (Exception e) { e.printStackTrace (); }

    // Get the default extension from the menu spec
    int i = evt.menuSpec.lastIndexOf ('/');
    // The last path segment becomes the preferred extension; for example "File/Export/JPEG" gives
    // "jpeg". With no slash, lastIndexOf returns -1, so the whole spec is used. If no filter's
    // default extension matches, showDialog falls back to the first filter by short description.
    final String fDefaultExt = evt.menuSpec.substring (i+1).toLowerCase();
    System.out.println ("CMEM::Creating the CMapExportDlg");
    final CMapExportDlg exportDlg = new CMapExportDlg (this, cmap);
    System.out.println ("CMEM::Calling showDialog on Swing Thread");
    try {
      // invokeAndWait waits until showDialog returns, which happens when the chooser closes,
      // because the file is written on a separate thread. Calling invokeAndWait from the event
      // dispatch thread itself throws an Error, which is caught below.
      SwingUtilities.invokeAndWait (
        new Runnable () { 
          public void run () { 
            System.out.println ("CMEM::Calling HandlePossibleJFileChooserBug.");
            SysUtils.HandlePossibleJFileChooserBug ();
            System.out.println ("CMEM::Calling showDialog with default extension: " + fDefaultExt);
            exportDlg.showDialog (fDefaultExt);
          } 
        });
    } catch (Exception e) { 
      System.out.println ("CMEM::Error Invoking showDialog on the Swing Thread!!");
      e.printStackTrace (); 
    }

  }


  /** Returns the enumeration of CMapExporters
    */
  protected Enumeration getCMapExporters ()
  {
    // The enumeration runs over the live Vector, so exporters registered later show up in the next
    // dialog.
    return _exporters.elements();
  }

  // Data
  private I18N _i18N;
  private String _name;
  private String _description;
  private String _version;
  private String _authorEmailAddress;
  private Core _core;

  // Vector of CMapExporters
  private Vector _exporters = new Vector ();
}
