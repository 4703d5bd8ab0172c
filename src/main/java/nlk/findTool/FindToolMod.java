package nlk.findTool;

import core.base.Core;
import core.base.CoreCnt;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.EventSynchronizer;
import core.util.SysUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.LinkingPhrase;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapCenteredViewPortEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.stopwords.StopWords;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;
import nlk.util.i18nWrapper;

/**
 * The FindTool provides a tool that allows the user to FIND a
 * text in a ConceptMap.  In other words, this tool will search for a
 * text in Concept Maps.
 *
 * 'Find' option is in 'Edit' menu on the top of Cmap Window.
 *
 */
public class FindToolMod
extends CoreCnt 
implements Module {

    public static final boolean FIND_NEXT = true;
    public static final boolean FIND_ALL = false;

    /** A reference to the Core engine. */
    protected Core      _core;

    /** The FindToolMod singleton. */
    private static FindToolMod _mod;

    /** Name of this module */
    private String _modName;

    /** Informational string for this module */
    private String _modInfo;

    /** Version of this module */
    private String _version;

    /** Description about this module */
    private String _description;

    /** Author's Address of this module */
    private String _authorEmailAddress;

    protected CMapComponent         _cmapComp;
    protected GraphicalConceptMap   _gcmap;
    protected ObjectId              _gcmapid;
    protected CMapWnd               _cmapWindow;
    protected ConceptMap            _cmap;
    protected FindToolDlg           _findDialog;
    protected String                _textToFind = "";


    /** This FindTool Module's i18n wrapper */
    protected static i18nWrapper _i18n =
        new i18nWrapper ("nlk.findTool.encodings.FindToolMod");

    /** Parsed search terms; null for a plain search */
    private Vector _textToFindVector;

    /** Index of the found node currently visited */
    private int _visitingFoundNode = 0;

    /** Nodes found by the last search */
    private Vector _foundNodes = null;

    /** Returns an internationalized string, given key. */
    protected static String intl (final String key) {
        return _i18n.getstr (key);
    }

    /** The 'Edit' menu label. */
    protected static String EDIT = intl ("Edit");

    /** The 'Find...' menu item label. */
    protected static String FIND = intl ("Find");

    /** The 'NEXT Find' menu item label. */
    protected static String FIND_NXT_MITEM = intl ("Find_Next");


    /** The FindToolMod Constructor. */
    public FindToolMod () {

        // Store our self in the singleton holder
        _mod  =  this;

        _modInfo         =   "Find Tool Module";
        _modName         =   "FindToolMod: ";
        _version         =   "$Revision: 1.35 $";
        _description     =   "Provides a 'Find' tool for CMaps";
        _authorEmailAddress =   "findtool-dev@mail.example";
    }

    /**
     * Initializes the module with the given Core and creates the
     * Find dialog.
     *
     * @exception Exception a general exception (in case a good exception
     * hasn't been invented yet).
     *
     * @see FindToolDlg
     */
    public void initialize(Core core) 
	throws Exception {

        // A Core is required, since every menu and event call goes through it.
        if ( core == null ) {
	    throw new NullPointerException("core");
	}

	_core = core;

	// The first dialog has no parent. It gets one when a CMap window is activated.
	_findDialog =  new FindToolDlg(null, this);
	
    }

    /** Returns informational string for the module */
    public String getName() {
        return _modInfo;
    }

    public String getVersion() {
	return _version;
    }

    public String getDescription() {
        return _modInfo;
    }


    /**
     * Registers the DSTypes implemented by this module (none).
     *
     * @exception Exception a general exception (in case a good exception
     * hasn't been invented yet).
     */
    public void registerDSTypes() throws Exception { }


    /**
     * Registers the popup menu types implemented by this module (none).
     *
     * @exception Exception a general exception (in case a good 
     * exception hasn't been invented yet).
     */
    public void registerPopupTypes() throws Exception {}

    /** Returns our FindToolMod */
    public static FindToolMod getFindToolMod () {
        return _mod;
    }

    /**  Add GUI menus to other windows. */
    public void addMenus () throws Exception {


        // The Edit menu may already have been added by another module. In that case the failure is
        // logged and the existing menu is used.
        try {
            MenuParams mp =  new MenuParams (EDIT, 1000, KeyEvent.VK_E);

            _core.addWndMenu (this, "CMapWnd", "Edit", mp);

        }
        catch (Exception x) {
            msg ("Edit menu already created in CMapWnd");
        }

        // The order values place the separator (29999) just before Find (30000), with Find Next
        // (30050) after it.
        MenuSeparatorParams sp = new MenuSeparatorParams 
            (29999);

        _core.addWndMenuItem (this, "CMapWnd", "Edit/-preFind-", sp);

        //------ <Add a 'Find...'  menu item> ------//
        KeyStroke ksargs = 
            KeyStroke.getKeyStroke (KeyEvent.VK_F, SysUtils.metaMask());

        MenuItemParams mip =  new MenuItemParams 
            (FIND + "...", 30000, ksargs);

        // The path must match the one used in addEvtHandlers, or the handler will not be bound.
        _core.addWndMenuItem (this, "CMapWnd", "Edit/" + FIND + "...", mip);


        //------ <Add a 'Find next'  menu item> ------//
        KeyStroke ksargs1 = 
            KeyStroke.getKeyStroke (KeyEvent.VK_G, SysUtils.metaMask());

        MenuItemParams mip1 =  new MenuItemParams 
            (FIND_NXT_MITEM, 30050, ksargs1);

        _core.addWndMenuItem (this, "CMapWnd", "Edit/" + FIND_NXT_MITEM, mip1);

    }
    
    /**
     * Registers the handlers for the Find menu items and for
     * CMap window closing and activation.
     *
     * @exception Exception a general exception (in case a good exception
     * hasn't been invented yet).
     */
    public void addEvtHandlers () throws Exception {

        int exmode = 17;

        //------ <FIND menu item selected> ------//
        _core.registerForWndMenuItemEvt 
            (this, "CMapWnd", "Edit/" + FIND + "...", 
            new MenuItemChosenEvt(), this, "FindMenuItemHandler", exmode);

        //------ <NEXT FIND menu item selected> ------//
        _core.registerForWndMenuItemEvt 
            (this, "CMapWnd", "Edit/" + FIND_NXT_MITEM, 
            new MenuItemChosenEvt(), this, "FindNextMenuItemHandler", exmode);

        //------ <CMAP WND CLOSED> ------//
        _core.registerForWndEvt (this, "CMapWnd", new WndClosedEvt (), 
                this, "CMapWndClosedEvtHandler", exmode);

        //------ <CMAP WND ACTIVATED> ------//
        _core.registerForWndEvt (this, "CMapWnd", new WndActivatedEvt (), 
                this, "CMapWndActivatedEvtHandler", exmode);

    } // end of addEvtHandlers()
    
    /**
     * Adds DSInstances to already peered objects (none).
     *
     * @exception Exception a general exception (in case a good exception
     * hasn't been invented yet).
     */
    public void addDSInstances() throws Exception {}

    /**
     * Retrieves items needed from the Core (none).
     * 
     * @exception Exception a general exception (in case a good exception
     * hasn't been invented yet).
     */
    public void getFromCore() throws Exception {}

    /**
     * This is another one of last calls that a module will get. Intended
     * to be called once all other modules have been initialized.
     */
    public void initCompleted () {}
    
    /** Is it ok to terminate? */
    public boolean okToTerminate () {
        return true;
    }
    
    /**
     * Notifies the module that it will shortly receive a
     * finalCleanup() call.
     *
     * @exception Exception a general exception (in case a good exception
     * hasn't been invented yet).
     */
    public void preliminaryCleanup () throws Exception {}
    
    /** Final cleanup and then shutdown and terminate. */
    public void finalCleanup() {}

    /** Author's Address */
    public String getAuthorAddress () {
        return _authorEmailAddress;
    }


    //----------------------//
    //
    //  START OF Event Handlers
    //
    //----------------------//


    //FindMenuItemHandler ()
    /**
     * FIND Menu item selected.
     * Show the 'FIND' dialog, so the user can type in a text to search for.
     */
    public synchronized void FindMenuItemHandler (MenuItemChosenEvt evt) {

        msg ("Find menu item was selected on cmap window");

        // The window the menu was chosen in becomes the search target.
        _cmapWindow = (CMapWnd) evt.menuContainer;

        _findDialog._findWhat.selectAll();
        _findDialog._findWhat.requestFocus();
        
        // The dialog is centered only when it first appears, so a dialog that is already open
        // keeps its position.
        if (!_findDialog.isVisible()) {
            SysUtils.centerDialog (_findDialog, 
                    _cmapWindow.getDialogParentFrame());
        }

        // Opening the Find dialog discards the previous term results, so the next Find Next starts
        // a new search.
        _textToFindVector = null;   //reset to new search
        _foundNodes = null;         //reset to new search
        _visitingFoundNode = 0;

        _findDialog.setVisible (true);
    }

    //FindNextMenuItemHandler ()
    /**
     * 'Find NEXT' Menu item selected.
     * Find next 
     */
    public synchronized void FindNextMenuItemHandler (MenuItemChosenEvt evt) {

        msg ("Find NEXT menu item was selected on cmap window");

        _cmapWindow = (CMapWnd) evt.menuContainer;
        doFind (FIND_NEXT);
    }

    //CMapWndClosedEvtHandler ()
    /** A CMapWindow just closed. */
    public void CMapWndClosedEvtHandler (WndClosedEvt evt) {
        msg ("Running CMapWindowClosedEvtHandler ()");
        // Only the window the dialog is tied to hides it on close.
        if (((CMapWnd) evt._coreWnd).equals (_cmapWindow)) {
            msg ("Closing Find dialogue");
            _findDialog.setVisible (false);
        }
    }

    //CMapWndActivatedEvtHandler ()
    /** A CMapWindow just activated. */
    public void CMapWndActivatedEvtHandler (WndActivatedEvt evt) {

        CMapWnd cmapWnd = (CMapWnd) evt._coreWnd;

        // If the same window is activated again, the current dialog is kept.
        if (cmapWnd.equals (_cmapWindow)) {
            return;
        }

        if (_findDialog.isShowing()) {
                
            msg ("Running CMapWindowActivatedEvtHandler ()");

            Point dlgLocPoint   = _findDialog.getLocation ();
            String searchText   = _findDialog.getSearchText();

            FindToolDlg nFindDialog;

            // The dialog is recreated with the newly active window as its parent. Its position,
            // text and visibility are carried over, and the old dialog is disposed.
            nFindDialog = 
                new FindToolDlg (cmapWnd.getDialogParentFrame(), this);

            nFindDialog.setLocation     (dlgLocPoint);
            nFindDialog.setSearchText   (searchText);
            nFindDialog.setVisible      (_findDialog.isVisible());

            _findDialog.setVisible (false);
            _findDialog.dispose ();
        
            _findDialog     = nFindDialog;
            // Later searches run against the window that the dialog now belongs to.
            _cmapWindow     = cmapWnd;
        }
    }

    // end of CMapWndActivatedEvtHandler ()
    //----------------------//
    //
    //  END OF Event Handlers
    //
    //----------------------//


    protected EventSynchronizer synchronize 
        (ModuleEvt postedEventPtr, ModuleEvt receivedEventPtr) throws Exception 
    {
        
        EventSynchronizer evtsync;
    
        evtsync = new EventSynchronizer (_core, _mod);
        evtsync.reset();
        evtsync.addEventToPost (postedEventPtr);
        evtsync.addExpectedReplyEvent (receivedEventPtr);
        evtsync.setNrExpectedReplies (1);
        evtsync.setTimeout (-1);
    
        // The call waits for the single expected reply with no timeout, since the timeout was set
        // to -1.
        evtsync.go (0L, 1 | 0x10);
    
        return evtsync;
    }    

    public void findAll (String text) {
        doFind (FIND_ALL, text);
    }

    public boolean allSpaces (String textToFind) {
        // Bytes are compared against the space character, so tabs and other characters count as
        // non-space. An empty string returns true.
        byte[] data = textToFind.getBytes ();
        boolean allSpaces = true;
        for (int i=0; i<data.length; i++) {
            if (data [i] != ' ') {
                allSpaces = false;
            }
        }
        return allSpaces;
    }

    /** Searches for words and phrases in a search string, making sure
     *  not to include stopwords unless they are part of a quoted phrase
     */
    public Vector parseSearchString (String searchText) {

        // The delimiters are returned as tokens so that quotes and spaces can be told apart from
        // words. For example, red "big dog" yields red, a space, a quote, big, a space, dog and a
        // quote.
        StringTokenizer st = new StringTokenizer (searchText, " \"", true);
        String token = "";
        boolean validTokenFound = false;
        boolean endQuoteFound = false;
        Vector results = new Vector ();

        while (st.hasMoreTokens()) {
            String nextToken = st.nextToken ();
            // Inside a quoted phrase, every token, including the quotes and spaces, is appended to
            // the same token. The opening quote starts the phrase and the closing quote marks it
            // complete.
            if (nextToken.equals ("\"") || (endQuoteFound == true)) {
                if (nextToken.equals ("\"")) {
                    if (endQuoteFound == true) {
                        endQuoteFound = false;
                        validTokenFound = true;
                    } else {
                        endQuoteFound = true;
                        validTokenFound = false;
                    }
                }
                //still in phrase: append the token, quotes and spaces
                //included
                token = token + nextToken;
            } else {
                //not in phrase: a space separates words
                if (nextToken.equals (" ")) {
                    validTokenFound = false;
                } else {
                    token = nextToken;
                    validTokenFound = true;
                }
            }

            if (validTokenFound == true) {
                // A phrase is only emitted once its closing quote is seen, so an unterminated
                // quote adds nothing. The token is reset only after it has been considered for
                // output.
                if (!token.equals ("") && (endQuoteFound == false)) {
                    // The stopword check sees a quoted phrase with its quotes still attached. The
                    // quote is stripped later in nodeFinder, by taking the substring from index 1
                    // to length - 1.
                    if (StopWords.isStopWord (token) == false) {
                        // The characters *, + and - become spaces, and the result is trimmed. For
                        // example, "+cat*" becomes "cat".
                        results.add (token.replace ('*', ' ').replace ('+', ' ').replace ('-', ' ').trim ());
                    }
                    token = "";
                }
            }
            
        }
        return results;
    }

    public void findAll (CMapComponent cmapComp, String textToFind) {
        // Parsed terms switch nodeFinder to term matching. doFind(boolean) then cycles over these
        // results.
        _textToFindVector = null;

        _textToFindVector = parseSearchString (textToFind);

        doFind (cmapComp, FIND_ALL, textToFind, true);
    }

    public void doFind (boolean flag) {
        // Find Next cycles through the results of the last term search instead of searching again,
        // wrapping from the last node back to the first. For example, with 3 found nodes and index
        // 2, the next index is (2 + 1) % 3 = 0.
        if ((_textToFindVector != null) && (_foundNodes != null) && (_foundNodes.size() != 0)) {
            //clear to visit the next node after having found a previous node
            //last node, then go to first
            _visitingFoundNode = (_visitingFoundNode + 1) % _foundNodes.size();
            try {
                visitFoundNode();
            } catch (Exception e) {
                msg ("Xcp trying to find [" + _textToFind + "] in " + e);
            }
        } else {
            //remove any vector of regexps and search plainly
            _textToFindVector = null;

            // Text is read from the dialog when it is visible or when there is no previous text.
            // Otherwise the last search text is reused, which is what lets Find Next run with the
            // dialog closed.
            if (this._textToFind == null || (this._findDialog != null && this._findDialog.isVisible() == true)) {
                // Dialog text is lowercased to match the lowercased labels in nodeFinder.
                _textToFind = _findDialog.getSearchText().toLowerCase();
                
                //Do nothing if 'searchText' is an empty string
                if (_textToFind.equals ("")) {
                    msg ("Text to find is empty");
                    // An empty search brings the dialog up rather than searching for everything.
                    if (_findDialog.isVisible() == false) {
                        msg ("Showing Find dialog for the user to enter a text to find");
                        _findDialog._findWhat.selectAll();
                        _findDialog._findWhat.requestFocus();
                        _findDialog.setVisible (true);
                    }
                    return;
                }
            }
            doFind (flag, _textToFind);
        }
    }
    public void doFind (boolean flag, String textToFind) {
        // A direct search clears any parsed terms so nodeFinder uses the plain text.
        _textToFindVector = null;
        doFind (_cmapWindow.getCMapComponentInFocus(), flag, textToFind, false);
    }

    public void doFind (CMapComponent cmapComp, boolean flag, 
                        String textToFind, boolean isRegExp) {
        _textToFind = textToFind;
        
        //Update FindTool dialog
        if (_findDialog != null) {
            _findDialog.setSearchText (textToFind);
        }

        _cmapComp = cmapComp;
        
        if (_cmapComp != null) {
            _gcmap    = _cmapComp.getGraphicalConceptMapRef();
            _gcmapid  = _gcmap.getId ();
            _cmap     = _gcmap.getConceptMapRef ();
            
            String resourceName = _cmap.getResourceInfoRef().getResourceName ();

            msg ("Trying to find  \"" + _textToFind + "\"  in " + 
                resourceName);

            try {
                // The visiting index is reset so that a fresh result set starts at its first node.
                _visitingFoundNode = 0;
                _foundNodes = nodeFinder (flag);
    
                // nodeFinder never returns null, because on an exception it returns whatever was
                // collected so far.
                if (_foundNodes.size() > 0) {
                    //post the CMapCenterViewPortEvt

                    msg ("Graphical entities with that text found!!!");
                    msg ("Now posting event to center viewport on first one");
       
                    visitFoundNode();

                } else  {
                    // Term searches from findAll do not show the "could not find" dialog. Only
                    // plain searches do.
                    if (isRegExp == false)
                        couldNotFind (_cmapWindow.getDialogParentFrame(), 
                                    _textToFind, resourceName);
                }
            } catch (Exception e) {
                msg ("Xcp trying to find [" + _textToFind + "] in " + 
                                resourceName);
                e.printStackTrace();
                couldNotFind (_cmapWindow.getDialogParentFrame(), 
                            _textToFind, resourceName);
            }
        }
    }

    private void visitFoundNode () throws Exception {
            GraphicalEntity node = (GraphicalEntity) _foundNodes.elementAt (
                    _visitingFoundNode);
            System.out.println ("visiting node " + _visitingFoundNode);
            Rectangle bounds = node.getBounds (_cmapComp.getDrawingContext ());
            // The viewport is centered on the middle of the node. For example, x = 100 with width
            // = 50 gives xcenter = 125.
            int xcenter = bounds.x + (bounds.width / 2);
            int ycenter = bounds.y + (bounds.height / 2);

            // This blocks until the viewport reports that it is centered, so selection happens
            // after scrolling. The reply event itself is not used further.
            CMapCenteredViewPortEvt evtCentered = 
                (CMapCenteredViewPortEvt) synchronize
                    (
                        new CMapCenterViewPortEvt (_mod, _cmapComp, xcenter, ycenter),
                        new CMapCenteredViewPortEvt ()
                    ).getReplyEvent();

            msg ("Centering event posted, and reply received");
            msg ("Now posting event to select all those entities");

            // Deselect is posted before select, so only the found nodes end up selected.
            CMapDeselectAllEntitiesEvt evt1 = new CMapDeselectAllEntitiesEvt (_mod);
            CMapSelectVectorOfEntitiesEvt evt = 
                new CMapSelectVectorOfEntitiesEvt (_mod);
            evt1._cmapComp  = evt._cmapComp = _cmapComp;
            evt._ge         = node;
            // The whole result vector is selected. The visited node is passed separately as the
            // focus entity.
            evt._vEntities  = _foundNodes;
            _core.postModuleEvt (evt1);
            _core.postModuleEvt (evt);

            msg ("Select event posted");
    }

    protected Vector nodeFinder (boolean flag) {
    	Vector searchResults = new Vector ();
        try {

            Enumeration conceptRefs = _cmap.getConceptRefs ();
            Enumeration lphraseRefs = _cmap.getLinkingPhraseRefs ();
    
            // The capacity is only an initial size hint. Vector grows as needed.
            Vector nodes = new Vector (_cmap.getNumConcepts() + 
                                        _cmap.getNumLinkingPhrases() + 13);
    
    
            Concept          conceptRef;
            LinkingPhrase    lpRef;
    
            while (conceptRefs.hasMoreElements ()) {
                conceptRef =
                ((Concept) conceptRefs.nextElement ());
                nodes.addElement (conceptRef.getGraphicalRepRef (_gcmapid));
            }
            while (lphraseRefs.hasMoreElements ()) {
                lpRef =
                ((LinkingPhrase) lphraseRefs.nextElement());
                nodes.addElement (lpRef.getGraphicalRepRef (_gcmapid));
            }
    
    
            //--- Sort the nodes by their visual coordinates
            Vector sortedNodes =
            GeneralUtils.sortNodesByCoords (nodes, true, 1,
                            _cmapComp.getDrawingContext ());
    
    
            Enumeration selFocus = _cmapComp.getSelectedGraphicalEntitys ();
                                                        // selFocus == "Selected FOCUS"
            GraphicalEntity currNode;
    
            Entity currEntity;
    
            currNode = null;
            int i;
            
            while (selFocus.hasMoreElements() == true) {
                // Get the currently selected (highlighted), graphical entity ...
                currEntity = 
                ((GraphicalEntity) selFocus.nextElement()).getEntityRef();

                if ((currEntity instanceof Concept) || 
                (currEntity instanceof LinkingPhrase)) {
    
                    // Only the first selected Concept or LinkingPhrase sets the starting point.
                    // Other selected entity types are skipped.
                    currNode    = currEntity.getGraphicalRepRef (_gcmapid);
                    break;
                }
            }                                               // end of WHILE loop

            int size = sortedNodes.size();
            GraphicalEntity firstSortedEntity = null;


            // If any node is selected, then move/sort the Vector of
            // reachable nodes so the elements are sorted in a "ring"
            // starting with one after the selected node
            //
            if (currNode != null) {

                firstSortedEntity =
                (GraphicalEntity) sortedNodes.elementAt(0);
                
                
                // The selected node's position is found by identity, not by equals.
                for (i=0; i<size; i++) {
                    if (sortedNodes.elementAt(i) == currNode) {
                        break;
                    }
                }                                           // end of FOR loop

                // The sorted nodes are rotated into a ring that starts just after the selected
                // node and ends with the selected node itself. For example, with size 5 and the
                // selection at index 2, the order becomes 3, 4, 0, 1, 2. If the selection is not
                // among the sorted nodes, the order is left unchanged.
                if (i<size) {
                    // The nodes vector is reused as the buffer for the rotated order, since its
                    // contents are already copied into sortedNodes.
                    nodes.removeAllElements();
                    for (int j=i+1; j<size; j++) {
                        nodes.addElement(sortedNodes.elementAt(j));
                    }

                    for (int j=0; j<=i; j++) {
                        nodes.addElement(sortedNodes.elementAt(j));
                    }
                    sortedNodes = nodes;
                }
            }                                               // end of  IF (currNode != null)





    
            String text = "";
            // The rotation keeps the same number of elements, so size still bounds this loop.
            for (i=0; i<size; i++) {
                Entity e = ((GraphicalEntity) 
                            sortedNodes.elementAt (i)).getEntityRef();
                if (e instanceof Concept) {
                    Concept c = (Concept) e;
                    text = c.getLabel ();
                } else {
                    if (e instanceof LinkingPhrase) {
                        LinkingPhrase lp = (LinkingPhrase) e;
                        text = lp.getLabel ();
                    }
                }

                if (_textToFindVector == null) {
                    // The label is lowercased before the substring test. When the exact test
                    // fails, a fuzzy containment test is tried.
                    if ((text.toLowerCase()).indexOf (_textToFind) >= 0) {
                        searchResults.addElement (e.getGraphicalRepRef(_gcmapid));
                        // With FIND_NEXT, only the first match after the selection is returned.
                        // Because that match is then selected, repeating Find Next walks around
                        // the ring.
                        if (flag == FIND_NEXT)
                            return searchResults;
                    } else {
                        if (GeneralUtils.fuzzyStringContains (text, _textToFind)) {
                            searchResults.addElement (e.getGraphicalRepRef(_gcmapid));
                            if (flag == FIND_NEXT)
                                return searchResults;
                        }
                    }
                } else {
                    String regexp;
                    // A node is added once for each term it matches, so it can appear more than
                    // once in the results.
                    for (int j=0; j<_textToFindVector.size(); j++) {
                        regexp = (String) _textToFindVector.elementAt (j);
                        if (regexp.startsWith ("\"") == true) {
                            regexp = regexp.substring (1, (regexp.length() - 1));
                        }
                        // The term is lowercased here to match the lowercased label.
                        if ((text.toLowerCase()).indexOf (regexp.toLowerCase()) >= 0) {
                            searchResults.addElement (e.getGraphicalRepRef(_gcmapid));
                        } else {
                            if (GeneralUtils.fuzzyStringContains (text, regexp)) {
                                searchResults.addElement (e.getGraphicalRepRef(_gcmapid));
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            msg ("XCP trying to find node:");
            e.printStackTrace ();
        }
        return searchResults;
    }

    private void couldNotFind (JFrame parentFrame, String textToFind,
                                String resourceName) {
        JOptionPane.showMessageDialog (parentFrame, 
                intl ("Could_not_find") + "  \"" +
                textToFind + "\"" + "  " + 
                FindToolMod.intl ("in") + "  [" + 
                resourceName + "]",
                FindToolMod.intl (
                "Find_Tool_Message"),
                JOptionPane.INFORMATION_MESSAGE);
    }
 
    protected static void msg (final String msg) {
        System.out.println ("FindToolMod: " + msg);
    }
    
    
}
