package nlk.soup.editor.gui;

import core.base.Core;
import core.util.I18N;

import nlk.resourceViewers.ResourceWnd;

/**
 *  This class is the Soup Editor tool's main frame (for creating and editing set SOUPs)
 *
 *
 */
public class SoupPropertiesWnd extends ResourceWnd
{
    // Member fields
    ///////////////

    // the Soup properties component contained in this frame
    private SoupPropertiesPanel _propertiesComponent;

    // Local instance of an I18N object
    private I18N _i18n = new I18N( "nlk.soup.editor.gui.encodings.SoupPropertiesWnd" );

    // The mode of this properties window
    private int _wndMode;

    // Wnd mode codes
    public static final int CREATE_SOUP_WND = 0;
    public static final int EDIT_SOUP_WND = 1;
    
    /**
     * The contents of the WndType field for windows of this type.
     */
    public static final String WND_TYPE = "SoupPropertiesWnd";

    // The default window size
    private static final int DEFAULT_WND_WIDTH = 592;
    private static final int DEFAULT_WND_HEIGHT = 600;


   /**
    * Standard constructor
    * 
    * @param core The core object
    */
    public SoupPropertiesWnd( Core core )
   {
      // The size is set after the superclass constructor, so it overrides any size the base window
      // chose.
      super( core );
      
      this.setSize( DEFAULT_WND_WIDTH, DEFAULT_WND_HEIGHT );
   }

    /**
     * @param mode A mode describing what functions this window will perform
     * @param soupName the name of the soup being used
     */
    public void setWndMode( int mode, String soupName )
    {
        // An invalid mode is reported to standard output and ignored, leaving the previous mode
        // and title in place.
        if( mode != CREATE_SOUP_WND && mode != EDIT_SOUP_WND )
        {
            System.out.println(
                "SoupPropertiesWnd::SoupPropertiesWnd:  ERROR - invalid wnd mode" );
            return;
        }
        _wndMode = mode;

        // Set the title - and decide on proper caption depending on whether
        // soup is being created or edited
        if( _wndMode == CREATE_SOUP_WND )
            setTitle( _i18n.getString( "createWndTitle" ) );
        else // _wndMode == EDIT_SOUP_WND 
        {
            // Edit mode appends the soup name after a space; a null name shows as the text "null".
            setTitle( _i18n.getString( "editWndTitle" ) + " " + soupName );
        }
    }

    /**
     * Set the soup properties JComponent to be associated with this frame.
     * 
     * @param propertiesComponent a SoupPropertiesPanel object
     */
    public void setSoupPropertiesComponent(
        SoupPropertiesPanel propertiesComponent )
    {
        if( propertiesComponent == null )
            throw new NullPointerException( "propertiesComponent" );
        _propertiesComponent = propertiesComponent;
        // Each call adds another component to the content pane; earlier panels are not removed,
        // only the field is replaced.
        getContentPane().add( propertiesComponent );
    }


   /** 
    * This method is the getter for the frame's container type.
    *
    *  @return the String SoupPropertiesWnd
    */
   public String getContainerType()
   {
      return SoupPropertiesWnd.WND_TYPE;
   }


   /** 
    * @return the static field WND_TYPE from this wnd.
    */
   public static String getStaticWndType()
   {
      return SoupPropertiesWnd.WND_TYPE;
   }



   /**
    * @return The component that this frame uses to display Soup properties information.
    */
   public SoupPropertiesPanel getSoupPropertiesPanel()
   {
      return _propertiesComponent;
   }

}
