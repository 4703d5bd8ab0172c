/*
 * Builds and runs a Swing search panel: an editable query box backed by a query history, Go, Next,
 * Stop and Close buttons, a status line with a progress bar, and a results area that switches
 * between a hits table, a workers table and grouped trees. A Go click or the Enter key goes
 * through startSearch, which cleans the text with checkQuery, builds local, server and web query
 * strings with generateQuery from the RestrictPanel's restrictions, and runs a Search on its own
 * daemon thread. While that search runs, a TimerTask on one Timer polls the search workers every
 * second, refreshing the status line and finally resetting the buttons. A double click on a result
 * opens it on another daemon thread through blocking event round trips. The query history is a
 * static vector shared by all instances of this class and stored in queries.txt under
 * CMIndex._timeDir, oldest query first.
 */
package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.uwf.exception.GenericXcp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.findTool.FindToolMod;
import nlk.indexer.search.GenericSearchWorker;
import nlk.indexer.search.Search;
import nlk.resio.PrivServer;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.GeneralUtils;
import nlk.util.IconMapper;

/**
 * Also serves as a RestrictPanel listener through searchChanged; the RestrictPanel handed to the
 * constructor is read directly, for its checkboxes and restriction vectors, each time a search is
 * built.
 */
public class SearchPanelGUI extends JPanel implements RestrictPanelListener {
    /**
     * Loaded in init from the encodings resources next to this class; openClosedIcon swaps between
     * this icon and _hideIcon as _showStatus flips.
     */
    ImageIcon _showIcon;
    ImageIcon _hideIcon;
    JPanel SearchLayoutPanel = new JPanel();
    JLabel whatLabel = new JLabel();
    JButton _searchButton = new JButton();
    JButton _nextButton = new JButton();
    JButton _stopButton = new JButton();
    JLabel whereSearchingLabel = new JLabel();
    /**
     * Made indeterminate while a search runs; stopSearch and stopProgress switch it back to a
     * normal bar.
     */
    JProgressBar _progress = new JProgressBar();
    /**
     * Editable combo box listing the stored queries newest first, then a separator and the
     * clear-history entry; getQueryField reads the query from its selected item.
     */
    JComboBox _queryField = new JComboBox();
    JScrollPane _jsp = new JScrollPane();
    JPanel _expPanel = new JPanel();
    /**
     * Clickable show/hide toggle; SymMouse routes its mouse release to
     * openClosedIcon_mouseReleased.
     */
    JLabel openClosedIcon;
    JLabel refineSearchLabel = new JLabel();
    JButton _closeButton = new JButton();
    /**
     * SearchPanelListener objects, called in the order they were added; adding the same listener
     * twice makes it get each notification twice.
     */
    Vector _listeners = new Vector();
    /**
     * True while the refine area is shown; each notification passes the value after it has been
     * flipped.
     */
    boolean _showStatus = false;
    
    /**
     * Indicates whether or not the search was initiated by related work.
     */
    boolean _relatedQuery = false;
    
    /**
     * Reference points to parent objects..
     */
    Core _core;
    Module _module;
    I18N _i18n;
    
    /**
     * These three vectors are filled at the end of init with ready-made error rows, one for a
     * connection error, three for empty results and one for an empty query.
     */
    public Vector _connectionErrorVector = null;
    public Vector _noResultsVector = null;
    public Vector _emptyQueryVector = null;
    /**
     * Copied into SearchSpec.encodedCm whenever a new search is built.
     */
    protected String _encodedCm;
    public String _rootWebQuery = null;         /** Extracted out query to be used in subsequent web queries. */
    public String _query = null;                /** The query to use in the search. */
    public String _rootQuery = null;
    public String _rootRestrictQuery = null;
    /**
     * Per-source counters that checkQueryAndStart sets back to zero before each search it starts.
     */
    int _numLocal = 0;
    int _numServer = 0;
    int _numWeb = 0;
    public ResultTable _hitsTable; //               /** Used to hold text about each search result. */
    /**
     * Once generateQuery has run, this and the three vectors below are the RestrictPanel's own
     * vector objects, since generateQuery assigns its references here.
     */
    public Vector _serverRestriction = null;    /** Used to hold restrict values for server selection. */
    public Vector _folderRestriction = null;    /** Used to hold restrict values for folder selection. */
    public Vector _typeRestriction = null;      /** Hold the list of type restrcitions for doing the search. */
    public Vector _fieldRestriction = null;     /** Hold the field-based restriction for doing the searc. */
    /**
     * Keys are localized labels from I18N and values are index field names; if two labels
     * translate to the same text, the later put replaces the earlier one.
     */
    public Hashtable _fieldTransTable = null;   /** Translate the I18N text into field specific values. */
    
    /**
     * Created once with the panel and never replaced in the shown code.
     */
    public ResultQueue serverResults = new ResultQueue(); /** The results from the server and web searches */
    
    protected String _wsSearchType = "Selection Search"; /** Selection, Extension */
    
    public boolean _localFinished = true;
    public boolean _serverFinished = true;
    public boolean _webFinished = true;
    
    /**
     * RestrictPanel read for location checkboxes, restriction flags and restriction vectors.
     */
    RestrictPanel _rp;
    
    /**
     * Data for reporting back on resources
     */
    protected String _resName = "";
    /**
     * These resource fields are overwritten as a side effect of each successful getIcon call and
     * keep the last resource looked up.
     */
    protected String _resDesc = "";
    protected MIMEType _resMIMEType = null;
    
    /**
     * Folder browser window restriction information
     */
    public String _searchFolderId = null;
    /**
     * BOLD and PLAIN12 are derived from this font, so they share its family; PLAIN12 is one point
     * larger.
     */
    public Font PLAIN = GeneralUtils.FONT_TAHOMA_11;
    public Font BOLD = new Font(PLAIN.getName(), Font.BOLD, PLAIN.getSize());
    public Font PLAIN12 = new Font(PLAIN.getName(), PLAIN.getStyle(), PLAIN.getSize() + 1);
    /**
     * Popup with the sort, duplicate and worker items; aActionListener chooses the action from
     * each item's text.
     */
    JPopupMenu _jpum;
    /**
     * Grouped-tree panel made by the latest sort or duplicate check; null until the first one, and
     * sortByScore only swaps the table back when it is set.
     */
    private IdMapPanel _idmp = null;
    
    /**
     * Some search values
     */
    public static final int LOCAL = 0;
    /**
     * The three source codes are passed as iSearchType to generateQuery, which treats WEB apart
     * and uses SERVER and LOCAL for folder restrictions.
     */
    public static final int SERVER = 1;
    public static final int WEB = 2;
    
    /**
     * Store the history of queries
     */
    private static Vector _queryVec = new Vector();
    
    /**
     * Hit count and elapsed milliseconds from the last updateStatus call.
     */
    int _totalFound = 0;
    long _elapsedTime = 0;
    
    /**
     * One Timer serves every search of this panel; resumeUpdates schedules a fresh
     * DoRequestUpdates each time because a cancelled TimerTask cannot be scheduled again.
     */
    private Timer heartbeatTimer = new Timer();
    /**
     * Placeholder task, cancelled and replaced before each scheduling in resumeUpdates.
     */
    private TimerTask doRequestUpdates = new DoRequestUpdates();
    /**
     * Set on the search thread when a search starts and cleared by stopSearch; while it is
     * non-null, searchChanged leaves the status line alone.
     */
    private Search currentSearch = null;
    public JLabel foundAndTime = null;
    /**
     * Shown through the workers popup item; its model comes from Search.getWorkersTableModel.
     */
    private JTable workersTable;
    /**
     * Holds two cards, the hits scroll pane and the workers scroll pane, switched by name in
     * showHits and showWorkers.
     */
    private CardPanel displayPane;
    /**
     * The combo box's editor component; key events arrive from it and not from the combo box
     * itself.
     */
    public JTextField m_textField;
    private boolean _typedQuery = false; // Indicates whether or not this search was by typing - or 'next'
    /**
     * Thread running the most recent search; each start replaces the reference.
     */
    private Thread _currentSearchThread;
    /**
     * Handed to each new SearchSpec as cmc; a restart keeps the spec built earlier.
     */
    private CMapComponent _searchCMC = null;
    
    /**
     * The I18N object must be set first, since readStoredQueries and init both read localized
     * strings.
     */
    public SearchPanelGUI(Core core, Module module, RestrictPanel rp) {
        _core = core;
        _module = module;
        _rp = rp;
        _i18n = ((SearchMod)SearchMod.getModule()).getI18N();
        // Runs before init, so the combo box is filled before ClearQuery is attached and the
        // initial load cannot trigger a clear.
        readStoredQueries();
        init();
        // enableSearch only ever turns the button on; with no location selected it leaves the
        // button as it was.
        enableSearch();
        disableStop();
        disableNext();
    }
    
    /**
     * Lays the panel out in GridBagLayout rows: the label, the query row with Next, the location
     * line, progress with Stop, the results area, and the show toggle with Close; then wires
     * listeners, fills the field translation table, builds the popup menu and prepares the error
     * rows.
     */
    public void init() {
        this.setSize(478, 410);
        this.setLayout(new java.awt.GridBagLayout());
        this.setBorder(new javax.swing.border.EmptyBorder(new Insets(13, 13, 13, 13)));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        whatLabel.setText(_i18n.getString("What"));
        whatLabel.setFont(BOLD);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        this.add(whatLabel, gridBagConstraints);
        
        JPanel jPanel5 = new JPanel();
        jPanel5.setLayout(new java.awt.GridBagLayout());
        GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.anchor = java.awt.GridBagConstraints.CENTER;
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 0;
        _queryField.setFont(PLAIN);
        _queryField.setEditable(true);
        // Key listening goes on the editor's text field because typed keys reach that field, not
        // the combo box.
        m_textField = (JTextField) _queryField.getEditor().getEditorComponent();
        m_textField.addKeyListener(new SymKey());
        // ClearQuery clears the history when the clear entry is chosen from the list.
        _queryField.addItemListener(new ClearQuery());
        // Wraps the default renderer so separator items draw as lines and the clear entry stands
        // out.
        _queryField.setRenderer(new MyComboBoxRenderer(_queryField.getRenderer()));
        gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.insets = new java.awt.Insets(0, 0, 0, 0);
        gridBagConstraints8.weightx = 1;
        jPanel5.add(_queryField, gridBagConstraints8);
        _searchButton.setText(_i18n.getString("Go"));
        _searchButton.setFont(PLAIN);
        _searchButton.setActionCommand("Search");
        _searchButton.setMargin(new Insets(_searchButton.getMargin().top, 12, _searchButton.getMargin().bottom, 12));
        gridBagConstraints8.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints8.insets = new java.awt.Insets(0, 11, 0, 0);
        gridBagConstraints8.weightx = 0;
        gridBagConstraints8.gridx = 1;
        jPanel5.add(_searchButton, gridBagConstraints8);
        _nextButton.setText(_i18n.getString("next"));
        _nextButton.setFont(PLAIN);
        _nextButton.setActionCommand("Next");
        _nextButton.setMargin(new Insets(_nextButton.getMargin().top, 12, _nextButton.getMargin().bottom, 12));
        
        // The same constraints object is reused for every row, so values such as anchor and insets
        // carry over unless they are reset.
        gridBagConstraints.gridy++;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = new java.awt.Insets(11, 0, 0, 0);
        
        this.add(jPanel5, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.insets = new java.awt.Insets(11, 11, 0, 0);
        gridBagConstraints.weightx = 0;
        this.add(_nextButton, gridBagConstraints);
        
        whereSearchingLabel.setFont(PLAIN);
        whereSearchingLabel.setText(_i18n.getString("SearchingIn") + " " + _i18n.getString("MyCMaps") + ", " +
            _i18n.getString("Places") + ", " + _i18n.getString("and") + " " + _i18n.getString("theWeb"));
        gridBagConstraints.gridy++;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(13, 0, 0, 0);
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0;
        this.add(whereSearchingLabel, gridBagConstraints);
        
        _progress.setString("");
        gridBagConstraints.gridy++;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        gridBagConstraints.weightx = 1;
        this.add(_progress, gridBagConstraints);
        
        _stopButton.setText(_i18n.getString("Stop"));
        _stopButton.setFont(PLAIN);
        _stopButton.setActionCommand("Stop");
        _stopButton.setMargin(new Insets(_stopButton.getMargin().top, 12, _stopButton.getMargin().bottom, 12));
        gridBagConstraints.gridx = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 11, 0, 0);
        gridBagConstraints.weightx = 0;
        this.add(_stopButton, gridBagConstraints);
        
        _expPanel.setLayout(new BorderLayout());
        _expPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(170, 170, 170)));
        gridBagConstraints.gridy++;
        gridBagConstraints.gridx = 0;
        // The results area spans both columns and takes all extra height through weighty 1; the
        // next row sets weighty back to 0.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
        gridBagConstraints.insets = new java.awt.Insets(9, 0, 0, 0);
        this.add(_expPanel, gridBagConstraints);
        
        // Same MyMouseListener class as the hits table, so double clicks on worker rows go through
        // the same handler.
        workersTable = new JTable();
        workersTable.addMouseListener(new MyMouseListener());
        
        // CardPanel that switches between the hits and workers views by name.
        displayPane = new CardPanel();
        
        _jsp.setOpaque(false);
        _jsp.getViewport().setBackground(Color.white);
        _jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // A Swing component has a single parent, so adding _jsp to displayPane below moves it out
        // of _expPanel; displayPane then fills the center.
        _expPanel.add(_jsp, BorderLayout.CENTER);
        _hitsTable = new ResultTable();
        // The drag listener is bound to _hitsTable, so rows can be dragged out of the results.
        SearchResultDragGestureListener listener = new SearchResultDragGestureListener(_hitsTable);
        _hitsTable.setUpDrag(listener);
        _hitsTable.setShowGrid(false);
        _hitsTable.setFont(PLAIN);
        _hitsTable.addMouseListener(new MyMouseListener());
        // Cells whose class is CellTextArea are drawn by CellAreaRenderer.
        _hitsTable.setDefaultRenderer(CellTextArea.class, new CellAreaRenderer());
        
        _jsp.setColumnHeaderView(null);
        _jsp.setColumnHeader(null);
        _jsp.getViewport().setView(_hitsTable);
        _hitsTable.setBounds(0, 0, 449, 0);
        
        // The card names given here must match the ones passed to showCard.
        displayPane.add(_jsp, "hitsTable");
        displayPane.add(new JScrollPane(workersTable), "workersTable");
        _expPanel.add(displayPane, BorderLayout.CENTER);
        
        JLabel jlabel3 = new JLabel("  " + _i18n.getString("tableBorder"));
        jlabel3.setFont(PLAIN);
        _expPanel.add(jlabel3, BorderLayout.SOUTH);
        
        try {
            // Resources are looked up relative to this class's package, so both gif files must sit
            // in its encodings folder.
            Class cls = Class.forName("nlk.indexer.SearchPanelGUI");
            _showIcon = new ImageIcon(cls.getResource("encodings/show_icon.gif"));
            _hideIcon = new ImageIcon(cls.getResource("encodings/hide_icon.gif"));
        } catch (ClassNotFoundException cnfXcp) {
            System.out.println("Couldn't find the searchpanel class");
        }
        
        JPanel jPanel6 = new JPanel();
        jPanel6.setLayout(new java.awt.GridBagLayout());
        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        // Starts with the show icon to match _showStatus being false.
        openClosedIcon = new javax.swing.JLabel(_showIcon);
        jPanel6.add(openClosedIcon, gridBagConstraints9);
        openClosedIcon.setVisible(true);
        refineSearchLabel.setText(_i18n.getString("Show"));
        refineSearchLabel.setFont(PLAIN);
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.insets = new java.awt.Insets(0, 5, 0, 0);
        jPanel6.add(refineSearchLabel, gridBagConstraints9);
        
        gridBagConstraints.gridy++;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.weightx = 1;
        // Resets the height weight set for the results row so the bottom row keeps its natural
        // height.
        gridBagConstraints.weighty = 0;
        gridBagConstraints.insets = new java.awt.Insets(11, 0, 0, 0);
        gridBagConstraints.gridwidth = 1;
        this.add(jPanel6, gridBagConstraints);
        
        _closeButton.setText(_i18n.getString("Close"));
        _closeButton.setFont(PLAIN);
        // SymAction tells buttons apart by their source, so these action command strings do not
        // steer which handler runs.
        _closeButton.setActionCommand("jbutton");
        _closeButton.setMargin(new Insets(_closeButton.getMargin().top, 12, _closeButton.getMargin().bottom, 12));
        gridBagConstraints.gridx = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(11, 11, 0, 0);
        this.add(_closeButton, gridBagConstraints);
        
        // One SymAction instance serves all four buttons, choosing the handler by comparing the
        // event source with each button.
        SymAction lSymAction4 = new SymAction();
        _searchButton.addActionListener(lSymAction4);
        _nextButton.addActionListener(lSymAction4);
        _closeButton.addActionListener(lSymAction4);
        _stopButton.addActionListener(lSymAction4);
        
        SymMouse aSymMouse5 = new SymMouse();
        openClosedIcon.addMouseListener(aSymMouse5);
        
        // Initialize the restrict vectors and hashtables
        _serverRestriction = new Vector();
        // Starting vectors only; generateQuery later replaces these references with the
        // RestrictPanel's vectors.
        _folderRestriction = new Vector();
        _typeRestriction = new Vector();
        _fieldRestriction = new Vector();
        _fieldTransTable = new Hashtable();
        // The all label maps to an empty field name; every other label maps to the index field
        // name used in generateQuery.
        _fieldTransTable.put(_i18n.getString("sAll"), "");
        _fieldTransTable.put(_i18n.getString("sCMap"), "cmap");
        _fieldTransTable.put(_i18n.getString("sImage"), "image");
        _fieldTransTable.put(_i18n.getString("sSound"), "audio");
        _fieldTransTable.put(_i18n.getString("sMovie"), "movie");
        _fieldTransTable.put(_i18n.getString("sText"), "text");
        _fieldTransTable.put(_i18n.getString("sMOM"), "mom");
        _fieldTransTable.put(_i18n.getString("sDT"), "discussionThread");
        _fieldTransTable.put(_i18n.getString("sProject"), "project");
        _fieldTransTable.put(_i18n.getString("sKnowledgeModel"), "knowledgeModel");
        _fieldTransTable.put(_i18n.getString("sKnowledgeSoup"), "soup");
        _fieldTransTable.put(_i18n.getString("sConcept"), "concepts");
        _fieldTransTable.put(_i18n.getString("sLinkingPhrase"), "links");
        _fieldTransTable.put(_i18n.getString("sTitle"), "title");
        _fieldTransTable.put(_i18n.getString("sDescription"), "desc");
        _fieldTransTable.put(_i18n.getString("sKeyword"), "keyword");
        _fieldTransTable.put(_i18n.getString("sDisplayedComment"), "dispComment");
        _fieldTransTable.put(_i18n.getString("sHiddenComment"), "hidComment");
        _fieldTransTable.put(_i18n.getString("sCreator"), "creator");
        
        // Item texts matter: aActionListener matches on their endings, so a renamed item must keep
        // the ending it is checked for.
        aActionListener actionListener = new aActionListener();
        _jpum = new JPopupMenu();
        JMenuItem placeItem = new JMenuItem("Sort by place");
        placeItem.addActionListener(actionListener);
        _jpum.add(placeItem);
        
        JMenuItem typeItem = new JMenuItem("Sort by type");
        typeItem.addActionListener(actionListener);
        _jpum.add(typeItem);
        
        JMenuItem scoreItem = new JMenuItem("Sort by score");
        scoreItem.addActionListener(actionListener);
        _jpum.add(scoreItem);
        
        JMenuItem dupItem = new JMenuItem("Check for duplicates");
        dupItem.addActionListener(actionListener);
        _jpum.add(dupItem);
        
        JMenuItem workersItem = new JMenuItem("Show Workers");
        workersItem.addActionListener(actionListener);
        _jpum.add(workersItem);
        
        // Each error row is made by ResourceSearchResult.createErrorResult from a title and a
        // second message.
        _connectionErrorVector = new Vector();
        _connectionErrorVector.add(ResourceSearchResult.createErrorResult(_i18n.getString("conerror"),
            _i18n.getString("conerror2")));
        _noResultsVector = new Vector();
        // Three rows in a fixed order: local maps, places and the web.
        _noResultsVector.add(ResourceSearchResult.createErrorResult(_i18n.getString("noLocalResults"), ""));
        _noResultsVector.add(ResourceSearchResult.createErrorResult(_i18n.getString("noPlacesResults"), ""));
        _noResultsVector.add(ResourceSearchResult.createErrorResult(_i18n.getString("noWebResults"), ""));
        _emptyQueryVector = new Vector();
        _emptyQueryVector.add(ResourceSearchResult.createErrorResult(_i18n.getString("empQuery"),
            _i18n.getString("empQuery2")));
    }

    /**
     * Clears the stored history when the clear entry is selected in the combo box.
     */
    public class ClearQuery implements ItemListener
	{
		public void itemStateChanged(ItemEvent ie)
		{
			Object selected = ie.getItem();
			// Separator items are JSeparator objects, not strings, so they return before the text
			// comparison.
			if ( selected instanceof JSeparator) {
				return;
			}
			
			// Only SELECTED events count; the DESELECTED event for the item being replaced is
			// ignored.
			if ( selected.equals(_i18n.getString("clearQueries")) && ie.getStateChange() == ItemEvent.SELECTED )
			{
				clearQueries();
			}
		}
	}
    
    /**
     * Rebuilds the combo box from the history: newest query first, then a separator and the clear
     * entry. For a history a, b, c the list reads c, b, a, separator, clear. An empty history
     * gives one empty item.
     */
    public void updateQueryField(String selected)
	{
		_queryField.removeAllItems();
		int numItems = _queryVec.size();
		// Walks the vector from the end because the history is stored oldest first.
		for ( int i = numItems; i > 0; i-- ) {
			String item = (String)_queryVec.elementAt(i -1);
			_queryField.addItem(item);
		}
		
		if ( numItems == 0 ) {
			_queryField.addItem("");
		} else {
			_queryField.addItem(new JSeparator());
			_queryField.addItem(_i18n.getString("clearQueries"));
		}
		
		// A null or blank selection picks index 0, which is the newest query or the lone empty
		// item.
		if ( null == selected || selected.trim().length() == 0 ) {
			_queryField.setSelectedIndex(0);
		} else {
			// On an editable combo box this selects the text even when it is not in the list.
			_queryField.setSelectedItem(selected);
		}
	}
    
	/**
	 * Empties the shared history, overwrites the file with nothing and leaves the combo box
	 * holding only the empty item.
	 */
	public void clearQueries()
	{
	    System.out.println("Clearing stored queries");
		_queryVec.removeAllElements();
		writeStoredQueries();
	    updateQueryField(null);
	}

	/**
	 * Strips the localized related-query wrapper from a query string. With a prefix "[" and a
	 * suffix "]", "[cats] more" gives start 1 and end 5, so the result is "cats". Strings without
	 * the prefix come back unchanged.
	 */
	public String getOrigQuery(String s)
	{
	    String wrPrefix = _i18n.getString("wrPrefix");
		String wrSuffix = _i18n.getString("wrSuffix");
		if ( s.startsWith(wrPrefix) ) {
			int start = wrPrefix.length();
			int end =  s.indexOf(wrSuffix);
			
			// Expects the suffix after the prefix; if it is missing, indexOf gives -1 and
			// substring throws StringIndexOutOfBoundsException.
			return s.substring(start, end);
		} else {
			return s;
		}
	}

	/**
	 * Adds a query to the shared history and selects it in the combo box; blank text and the clear
	 * label are ignored.
	 */
	public void addToStoredQueries(String query)
	{
		if ( query.trim().equals("") || query.trim().equals(_i18n.getString("clearQueries")) ) {
			return;
		}
		
	    // A repeated query is not added again and the file is not rewritten, but the combo box is
	    // still rebuilt with it selected.
	    if ( !_queryVec.contains(query) ) {
	        if ( _queryVec.size() > 15 ) {
	            for ( int i = 1; i < 15; i++ ) {
	                _queryVec.setElementAt(_queryVec.elementAt(i), i - 1);
	            }
	        }
	        // New queries go at the end, so the last element is always the newest.
	        _queryVec.add(query);
			writeStoredQueries();
	    }
		updateQueryField(query);
	}
	
	/**
	 * Loads queries.txt, one query per line, into the shared history, replacing what was there.
	 */
	public void readStoredQueries()
	{
		// The path depends on CMIndex._timeDir being set before this panel is created.
		String filename = CMIndex._timeDir + File.separator + "queries.txt";
		BufferedReader br = null;
		String line = "";
		if ( null != _queryVec ) {
			_queryVec.removeAllElements();
		}
		// A missing or unreadable file is only printed; the history then holds whatever lines were
		// read before the failure.
		try {
			br = new BufferedReader(new FileReader(filename));
			line = br.readLine();

			while ( line != null ) {
				_queryVec.add(line);
				line = br.readLine();
			}
		} catch (Exception e) {
			System.out.println("Exception reading in stored queries file " + e);
		} finally {
			// The combo box is rebuilt only when the reader was opened, so after a missing file it
			// keeps its current items.
			if ( br != null ) {
				try {
					br.close();
				} catch (Exception f) {
				}
				// Selects the last line read, which is the newest query.
				if ( _queryVec.size() > 0 ) {
					updateQueryField((String)_queryVec.elementAt(_queryVec.size() - 1));
				} else {
					updateQueryField(null);
				}
			}
		}
	}

	/**
	 * Overwrites queries.txt with the history in vector order, oldest first, ending each query
	 * with a newline character; failures are only printed.
	 */
	public void writeStoredQueries()
	{
		String filename = CMIndex._timeDir + File.separator + "queries.txt";
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(filename));
			for ( Enumeration e = _queryVec.elements(); e.hasMoreElements(); ) {
				String query = (String)e.nextElement();
				bw.write(query + "\n");
			}
		} catch (Exception e) {
			System.out.println("Exception writing out stored queries file");
		} finally {
			if ( null != bw ) {
				try {
					bw.close();
				} catch (Exception c) {}
			}
		}		
	}
	
	/**
	 * The panel serves as its own content pane and has no splash pane, which returns null.
	 */
	public JComponent getContentPane()
	{
		return this;
	}
	
	public JComponent getSplashPane()
	{
		return null;
	}
	
    /**
     * Routes popup menu clicks by the end of the item text: place, type, score, duplicates or
     * Workers.
     */
    class aActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            Object source = e.getSource();
            if ( source instanceof JMenuItem) {
                String menuItem = ((JMenuItem)source).getText();
                if ( menuItem.endsWith("place") ) {
                    sortByPlace();
                } else if ( menuItem.endsWith("type") ) {
                    sortByType();
                } else if ( menuItem.endsWith("score") ) {
                    sortByScore();
                } else if ( menuItem.endsWith("duplicates") ) {
                    checkForDuplicates();
                } else if ( menuItem.endsWith("Workers") ) {
                    showWorkers(currentSearch);
                }
            }
        }
    }
    
    /**
     * Groups the current result rows by friendly type name and shows them as a tree in place of
     * the table.
     */
    public void sortByType()
    {
        System.out.println("Sorting by type");
        ResultTableModel rtm = (ResultTableModel)_hitsTable.getModel();
        Hashtable ht = new Hashtable();
        for ( int i = 0; i < rtm.getRowCount(); i++ ) {
            SearchResult sr = rtm.getResult(i);
            MIMEType mimeType = sr.getMIMEType();
            // IconMapper.getUserFriendlyName gives the group label; a null name puts the row under
            // Unknown.
            String description = IconMapper.getUserFriendlyName(mimeType.toString());
            if ( description == null ) {
                description = "Unknown";
            }
            System.out.println("Type is " + description + " : " + mimeType.toString());
            // The first row of a type creates its vector; later rows append to it, and putting it
            // back under the same key changes nothing.
            Object checkObject = ht.get(description);
            Vector vec;
            if ( checkObject != null ) {
                vec = (Vector)checkObject;
                vec.add(sr);
            } else {
                vec = new Vector();
                vec.add(sr);
            }
            ht.put(description, vec);
        }
        // showIdMap puts the grouped tree into the scroll pane's viewport.
        this.showIdMap(ht, "Sorting results by Type");
        IdMap idMap = new IdMap(ht, "Sorting results by Type");
        _idmp = new IdMapPanel(idMap);
        _idmp.getTree().addMouseListener(new MyMouseListener());
        _idmp.addMouseListener(new MyMouseListener());
        _jsp.getViewport().add(_idmp);
        _idmp.setVisible(true);
        _idmp.invalidate();
        _jsp.getViewport().setViewPosition(new Point(0,0));
    }
    
    /**
     * Groups result rows by place: resource results by the leading part of their server string,
     * web results by their full server, and other result types not at all.
     */
    public void sortByPlace()
    {
        System.out.println("Sorting by place");
        ResultTableModel rtm = (ResultTableModel)_hitsTable.getModel();
        Hashtable ht = new Hashtable();
        for ( int i = 0; i < rtm.getRowCount(); i++ ) {
            SearchResult sr = rtm.getResult(i);
            if ( sr instanceof ResourceSearchResult ) {
                ResourceSearchResult rsr = (ResourceSearchResult)sr;
                // Rows whose sid, pid and rid all equal "0" are left out of every group.
                if ( rsr.getSid().equals("0") && rsr.getPid().equals("0") && rsr.getRid().equals("0") ) {
                    System.out.println("Resource ID is 0 for row " + i);
                } else {
                    String restrictString = rsr.getServer();
                    // Cuts at the first backslash and then at the first slash, so "host/a/b"
                    // groups under "host"; a separator at index 0 is not cut because the test is
                    // greater than 0.
                    if ( restrictString.indexOf("\\") > 0 ) {
                        restrictString = restrictString.substring(0, restrictString.indexOf("\\"));
                    }
                    if ( restrictString.indexOf("/") > 0 ) {
                        restrictString = restrictString.substring(0, restrictString.indexOf("/"));
                    }
                    Object checkObject = ht.get(restrictString);
                    Vector vec;
                    if ( checkObject != null ) {
                        vec = (Vector)checkObject;
                        vec.add(rsr);
                    } else {
                        vec = new Vector();
                        vec.add(rsr);
                    }
                    ht.put(restrictString, vec);
                }
            } else if ( sr instanceof WebSearchResult ) {
                // Web results are grouped by their getServer value without cutting.
                WebSearchResult wsr = (WebSearchResult)sr;

                Object checkObject = ht.get(wsr.getServer());
                Vector vec;
                if ( checkObject != null ) {
                    vec = (Vector)checkObject;
                    vec.add(wsr);
                } else {
                    vec = new Vector();
                    vec.add(wsr);
                }
                ht.put(wsr.getServer(), vec);
            } else {
                // Results that are neither resource nor web results are only logged and left out.
                System.out.println("Not checking duplicates on non-resource results");
            }
        }
        // The tree's root is titled with the text passed in here.
        this.showIdMap(ht, "Sorting results by Server");
        IdMap idMap = new IdMap(ht, "Sorting results by Server");
        _idmp = new IdMapPanel(idMap);
        _idmp.getTree().addMouseListener(new MyMouseListener());
        _idmp.addMouseListener(new MyMouseListener());
        _jsp.getViewport().add(_idmp);
        _idmp.setBounds(0, 0, 449, 0);
        _idmp.setVisible(true);
        _idmp.invalidate();
        _jsp.getViewport().setViewPosition(new Point(0,0));
    }

    /**
     * Builds an IdMap tree from the groups and shows it in the scroll pane, scrolled to the top.
     */
    public void showIdMap(Hashtable ht, String topName)
    {
        IdMap idMap = new IdMap(ht, topName);
        _idmp = new IdMapPanel(idMap);
        // Listeners go on both the tree and the panel so MyMouseListener can resolve a double
        // click whichever one reports it.
        _idmp.getTree().addMouseListener(new MyMouseListener());
        _idmp.addMouseListener(new MyMouseListener());
        
        _jsp.remove(_hitsTable);
        // A viewport holds a single view, so adding the tree panel replaces the hits table on
        // screen.
        _jsp.getViewport().add(_idmp);
        _idmp.setBounds(0, 0, 449, 0);
        _idmp.setVisible(true);
        _idmp.invalidate();
        // Scrolls to the top so the new tree starts at its root.
        _jsp.getViewport().setViewPosition(new Point(0,0));
    }
    
    /**
     * Goes back to the score-ordered hits table of the current search.
     */
    public void sortByScore()
    {
        // Does nothing once stopSearch has cleared currentSearch, for example after a Stop click.
        if ( currentSearch != null ) {
            System.out.println("Sorting by score");
            // Installs the current search's hits model again, which is what restores score order.
            this.showHits(currentSearch);
            if ( _idmp != null ) {
                _jsp.remove(_idmp);
                // Puts the hits table back as the viewport's view in place of the tree panel.
                _jsp.getViewport().add(_hitsTable);
            }
            _hitsTable.setBounds(0, 0, 449, 0);
            _hitsTable.invalidate();
            _jsp.getViewport().setViewPosition(new Point(0,0));
        }
    }
    
    /**
     * Show the results whose resource id occurs more than once.
     */
    public void checkForDuplicates()
    {
        // Groups row indices by rid. If rid "5" appears on rows 2, 7 and 9, its vector becomes
        // "2", "7", "9" and numDupes grows by two, counting each row after the first.
        System.out.println("Checking for duplicates in result set");
        ResultTableModel rtm = (ResultTableModel)_hitsTable.getModel();
        Hashtable ht = new Hashtable();
        int numDupes = 0;
        for ( int i = 0; i < rtm.getRowCount(); i++ ) {
            SearchResult sr = rtm.getResult(i);
            if ( sr instanceof ResourceSearchResult ) {
                ResourceSearchResult rsr = (ResourceSearchResult)sr;
                // Rows whose ids are all "0" are skipped.
                if ( rsr.getSid().equals("0") && rsr.getPid().equals("0") && rsr.getRid().equals("0") ) {
                    System.out.println("Resource ID is 0 for row " + i);
                } else {
                    // Only rid is the key, so equal rids on different servers or projects count as
                    // duplicates.
                    Object checkObject = ht.get(rsr.getRid());
                    Vector vec;
                    if ( checkObject != null ) {
                        System.out.println("Found a duplicate");
                        numDupes++;
                        vec = (Vector)checkObject;
                        // Row numbers are stored as strings, so the tree shows row positions
                        // rather than the results.
                        vec.add(Integer.toString(i));
                    } else {
                        vec = new Vector();
                        vec.add(Integer.toString(i));
                    }
                    ht.put(rsr.getRid(), vec);
                }
            } else {
                System.out.println("Not checking duplicates on non-resource results");
            }
        }
        // Drops every id seen only once, leaving only duplicated ids in the tree.
        for ( Enumeration e = ht.keys(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            Vector vec = (Vector)ht.get(key);
            System.out.println("Size of vec is " + vec.size());
            if ( vec.size() <= 1 ) {
                ht.remove(key);
            }
        }
        this.showIdMap(ht, "Duplicate Resoruces");
        System.out.println("There were " + numDupes + " duplicate records.");
    }
    
    /**
     * Add a searchpanellistener
     * @param spl
     */
    public void addListener(SearchPanelListener spl)
    {
        _listeners.add(spl);
    }
    
    /**
     * Notify all the listeners the Show button has been clicked.
     *
     */
    public void notifyShowClicked()
    {
        // Passes the current _showStatus, so callers flip the flag before notifying.
        Enumeration e = _listeners.elements();
        while ( e.hasMoreElements() ) {
            ((SearchPanelListener)e.nextElement()).showClicked(_showStatus);
        }
    }
    
    /**
     * Notify all the listeners that the close button has been clicked
     *
     */
    public void notifyCloseClicked() 
    {
        Enumeration e = _listeners.elements();
        while ( e.hasMoreElements() ) {
            ((SearchPanelListener)e.nextElement()).closeClicked();
        }
    }
    
    /**
     * Forwards each button click to its handler by comparing the source with each button.
     */
    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if ( object == _searchButton ) {
                searchButton_actionPerformed(event);
            } else if ( object == _closeButton ) {
                closeButton_actionPerformed(event);
            } else if ( object == _stopButton ) {
                stopButton_actionPerformed(event);
            } else if ( object == _nextButton ) {
                nextButton_actionPerformed(event);
            }
        }
    }
    
    /**
     * setWsType also sets this flag, and startSearch switches to an extension search when it and
     * _typedQuery are both true.
     */
    public void setRelatedQuery(boolean b)
    {
        _relatedQuery = b;
    }
    
    public boolean getRelatedQuery()
    {
        return _relatedQuery;
    }
    
    void disableNext()
    {
        _nextButton.setEnabled(false);
    }
    
    void enableNext()
    {
        _nextButton.setEnabled(true);
    }
    
    void disableSearch()
    {
        _searchButton.setEnabled(false);
    }
    
    /**
     * Only enables; when no location is selected it returns and leaves the button as it is.
     */
    void enableSearch()
    {
        if ( !anyLocationSelected() ) {
            return;
        } else {
            _searchButton.setEnabled(true);
        }
    }
    
    void enableStop()
    {
        _stopButton.setEnabled(true);
    }
    
    void disableStop()
    {
        _stopButton.setEnabled(false);
    }
    
    /**
     * Next continues the current search, as restart true makes startSearch call showNextStatus and
     * restart on it instead of building a new spec.
     */
    void nextButton_actionPerformed(ActionEvent event)
    {
        // The query is saved to history only if keys were typed since the last start.
        startSearch(_typedQuery, true);
        _typedQuery = false;
    }
    
    /**
     * Return whether any location checkbox is selected, or a folder
     * restriction is in effect.
     * @return
     */
    boolean anyLocationSelected()
    {
        boolean anySelected = _rp._cmapCheckBox.isSelected() || _rp._webCheckBox.isSelected() ||
        	_rp._placesCheckBox.isSelected();
        // A folder restriction counts only while the restrict button is pressed and the
        // RestrictPanel's folder list is not empty.
        boolean restrictSelected = _rp.restrictSearchButton.isSelected() && !_rp._folderRestriction.isEmpty();
        return anySelected || restrictSelected;
    }
    
    /**
     * Starts a search from the Go button after checking the query and the selected locations.
     */
    void searchButton_actionPerformed(ActionEvent event)
    {
        // An empty query just clears the editor and stops here.
        if ( getQueryField().equals("") ) {
            _queryField.setSelectedItem("");
            return;
        }

        // An enabled Stop button marks a running search, which is stopped before a new one begins.
        if ( _stopButton.isEnabled() ) {
            stopSearch();
        }
        if ( anyLocationSelected() ) {
            resetStatus();
            // Passes _typedQuery as addQuery, so only a query typed since the last start is added
            // to history.
            startSearch(_typedQuery);
        } else {
            whereSearchingLabel.setText(_i18n.getString("PleaseSelect"));
        }
        // Cleared after every click so the next Go or Next counts as typed only after new
        // keystrokes.
        _typedQuery = false;
    }

    /**
     * Stops any search before hiding, then tells the listeners the panel was closed.
     */
    void closeButton_actionPerformed(ActionEvent event)
    {
        stopSearch();
        this.setVisible(false);
        notifyCloseClicked();
    }

    void stopButton_actionPerformed(ActionEvent event)
    {
        stopSearch();
    }
    
    class SymMouse extends java.awt.event.MouseAdapter
    {
        public void mouseReleased(MouseEvent event)
        {
            Object object = event.getSource();
            if ( object == openClosedIcon ) {
                openClosedIcon_mouseReleased(event);
            }
        }
    }
    
    /**
     * Flips the refine area between shown and hidden, updating icon and label text before
     * notifying the listeners.
     */
    void openClosedIcon_mouseReleased(MouseEvent event)
    {
        if ( _showStatus ) {
            _showStatus = false;
            openClosedIcon.setIcon(_showIcon);
            refineSearchLabel.setText(_i18n.getString("Show"));
            notifyShowClicked();
        } else {
            _showStatus = true;
            openClosedIcon.setIcon(_hideIcon);
            // When the area opens, the RestrictPanel's boxes are set from the field and type
            // restrictions saved by the last generateQuery call.
            _rp._sf.setBoxes(_fieldRestriction, _typeRestriction);
            refineSearchLabel.setText(_i18n.getString("Hide"));
            notifyShowClicked();
        }
    }

    /**
     * Update the search description to reflect the selected locations,
     * unless a search is running.
     */
    public void searchChanged(boolean _searchLocal, boolean _searchServer, boolean _searchWeb, boolean _wholeMap, boolean _restrictChecked) 
    {
        // While a search runs, the status line shows hits and time, so location changes do not
        // overwrite it.
        if ( currentSearch != null ) {
            return;
        } else {
            whereSearchingLabel.setFont(PLAIN);
            if ( _searchLocal || _searchServer || _searchWeb ) {
                // enableSearch reads the RestrictPanel's checkboxes itself rather than these
                // parameters.
                this.enableSearch();
                StringBuffer searchStr = new StringBuffer(_i18n.getString("SearchingIn") + " ");
                boolean written = false;
                // Starts at -1 so that after counting it equals the number of selected places
                // minus one, which is the position where "and" goes.
                int totalSelected = -1;
                int amountWritten = 0;
                
                boolean showRestrictFields = false;
                
                if ( _searchLocal ) {
                    totalSelected++;
                }
                if ( _searchServer ) {
                    totalSelected++;
                }
                if ( _searchWeb) {
                    totalSelected++;
                }
                
                // A single selected place takes the other SearchingIn2 prefix.
                if ( totalSelected <= 0 ) {
                    searchStr = new StringBuffer(_i18n.getString("SearchingIn2") + " ");
                }
                
                // With one place selected, -1 keeps amountWritten from ever matching, so no "and"
                // is written.
                if ( totalSelected == 0 ) {
                    totalSelected = -1;
                }
                if ( _restrictChecked ) {
                    showRestrictFields = true;
                }
                
                if ( _searchLocal ) {
                    if ( _rp._myCmapsRestriction ) {
                        searchStr.append(_i18n.getString("some") + " ");
                    }
                    searchStr.append(_i18n.getString("MyCMaps"));
                    written = true;
                    amountWritten++;
                }
                if ( _searchServer ) {
                    if ( written ) {
                        searchStr.append(", ");
                        written = false;
                    }
                    // "and" goes before the last place. With all three selected, totalSelected is
                    // 2, so after two places are written the web part becomes ", and theWeb".
                    if ( totalSelected == amountWritten ) {
                        searchStr.append(_i18n.getString("and") + " ");
                        // The localized "in" word is added only together with "and" and only when
                        // places are restricted.
                        if ( _rp._placesRestriction ) {
                            searchStr.append(_i18n.getString("in") + " ");
                        }
                    }
                    if ( _rp._placesRestriction ) {
                        searchStr.append(_i18n.getString("some") + " ");
                    }
                    searchStr.append(_i18n.getString("Places"));
                    written = true;
                    amountWritten++;
                }
                if ( _searchWeb ) {
                    if ( written ) {
                        searchStr.append(", ");
                        written = false;
                    }
                    if ( totalSelected == amountWritten ) {
                        searchStr.append(_i18n.getString("and") + " ");
                    }
                    searchStr.append(_i18n.getString("theWeb"));
                    written = true;
                    amountWritten++;
                }
                // Adds the restrictions note at the end whenever the restrict flag was passed as
                // checked.
                if ( showRestrictFields ) {
                    searchStr.append(" " + _i18n.getString("withRestrictions"));
                }
                whereSearchingLabel.setText(searchStr.toString());
            } else {
                StringBuffer searchStr = new StringBuffer(_i18n.getString("PleaseSelect"));
                whereSearchingLabel.setText(searchStr.toString());
            }
        }
    }
    
    public String escapeSpecialCharacters(String s)
    {
//      This routine escapes special characters for Lucene
        StringBuffer sb = new StringBuffer();
        // Only + and - are escaped, and only inside a word: "e-mail" becomes "e\-mail", while
        // "-cat" and "a +b" keep their operators because the sign is first or follows a space.
        char[] specials = {'+', '-'};

        for (int i = 0; i < s.length(); ++i) {
            for (int j = 0; j < specials.length; ++j) {
                // Adds one backslash per match before copying the character itself.
                if (s.charAt(i) == specials[j] && i > 0 && s.charAt(i-1) != ' ') {
                    sb.append("\\");
                }
            }
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }
    
    /**
     * Only trims; generateQuery calls this method, not addExplicitAnd2.
     */
    public String addExplicitAnd(String s)
    {
        return s.trim();
    }
    
    /**
     * Puts an explicit AND between words: "cat dog" becomes "cat AND dog", and "cat or \"big
     * dog\"" becomes "cat OR \"big dog\"", keeping quoted phrases whole and upper-casing AND and
     * OR typed in any case.
     */
    public String addExplicitAnd2(String s)
    {
        /*
         * This addExplicitAnd handles quotations appropriately
         */
        String query = "";
        String token = null;
        s.trim();
        // Spaces and quotes come back as tokens of their own, so phrase bounds and word gaps can
        // be seen.
        StringTokenizer st = new StringTokenizer(s, " \"", true);
        // Keeps looping while a peeked token waits in token, even when the tokenizer is empty.
        while ( st.hasMoreTokens() || (!st.hasMoreTokens() && token != null) ) {
            String current;
            if ( token == null ) {
                current = st.nextToken();
            } else {
                current = token;
                token = null;
            }
            // Copies everything through the closing quote unchanged; an unclosed quote makes
            // nextToken throw NoSuchElementException.
            if ( current.equals("\"") ) {
                query += current;
                String smaller;
                do {
                    smaller = st.nextToken();
                    query += smaller;
                } while ( !smaller.equals("\"") );
            } else if ( current.equals(" ") ) {
                // Skips a run of spaces and peeks at the next word, which is held in token for the
                // next pass; text ending in a space makes nextToken throw.
                token = st.nextToken();
                while ( token.equals(" ") ) {
                    token = st.nextToken();
                }
                // A plain next word gets " AND " before it; an AND or OR word is written in upper
                // case instead.
                if ( !token.equalsIgnoreCase("AND") && !token.equalsIgnoreCase("OR")) {
                    query += " AND ";
                } else {
                    // After a written AND or OR, skips the following spaces and holds the word
                    // after them.
                    query += " " + token.toUpperCase() + " ";
                    token = st.nextToken();
                    while ( token != null && token.equals(" ") ) {
                        token = st.nextToken();
                    }
                }
            } else {
                query += current;
            }
        }
        System.out.println("Explict ANDED querystring is " + query);
        return query;
    }
    
    
    
    /**
     * Builds the query string for one source. With no restrictions, "cat dog" gives "+((cat
     * dog))"; with title and keyword field restrictions it gives "+(title:(cat dog) OR
     * keyword:(cat dog))". Type and folder clauses are appended after that.
     */
    public String generateQuery(String sSearchString, int iSearchType)
    {
        boolean _wholeMap = false;
        // An empty query gives an empty string for every source.
        if ( sSearchString.equals("") ) {
            return "";
        }
        // A lone "*" takes the whole-map path: no wrapping, no "+(" group, and no field
        // restrictions allowed.
        if ( sSearchString.equals("*") ) {
            _wholeMap = true;
        }
        // The web query is the trimmed text with none of the restriction syntax.
        if (iSearchType == WEB) {
            System.out.println("Generated Query for Web is " + sSearchString.trim());
            return sSearchString.trim();
        }
        
        // addExplicitAnd only trims here, so the words keep their default joining.
        String searchString = this.addExplicitAnd(sSearchString.trim());
        
        if ( !_wholeMap ) {
            // Text already quoted at both ends stays as a phrase; anything else is wrapped in
            // parentheses so field prefixes apply to all of it.
            if ( searchString.charAt(0) != '\"' || searchString.charAt(searchString.length() - 1) != '\"') {
                searchString = "(" + searchString + ")";
            }
        }
        
        // Escaping runs after wrapping, and only + and - are touched, so the added parentheses
        // stay as they are.
        searchString = this.escapeSpecialCharacters(searchString);
        
        // The RestrictPanel's current vectors replace this panel's fields here, which is why later
        // code such as the refine toggle sees the last restrictions used.
        _typeRestriction = _rp._typeRestriction;
        _fieldRestriction = _rp._fieldRestriction;
        _folderRestriction = _rp._folderRestriction;
        _serverRestriction = _rp._serverRestriction;

        StringBuffer sb = new StringBuffer();
        if ( !_wholeMap ) {
            sb.append("+(");
        }
        if ( _fieldRestriction.size() > 0 ) {
            // A whole-map query with field restrictions gives an empty query for this source.
            if ( _wholeMap ) {
                return "";
            }
            System.out.println("There are " + _fieldRestriction.size() + " field restrictions.");
            for ( int i = 0; i < _fieldRestriction.size(); i++ ) {
                String restriction = (String)_fieldRestriction.get(i);
                
                // Each label is turned into an index field name through _fieldTransTable.
                String translatedField = (String)_fieldTransTable.get(restriction);
                if ( i == 0 ) {
                    sb.append(translatedField + ":" + searchString);
                } else {
                    sb.append(" OR " + translatedField + ":" + searchString);
                }
            }
        } else {
            System.out.println("There are no field restrictions.");
            if ( !_wholeMap ) {
                sb.append(searchString);
            }
        }
        if ( !_wholeMap ) {
            sb.append(")");
        }
        
        // Type restrictions are ANDed as a second group. For "*" with one concept type the result
        // is "+(concepts:x)", since no AND is written before it.
        if ( _typeRestriction.size() > 0 ) {
            // This unticks web in the RestrictPanel; startSearch reads that checkbox only after
            // calling generateQuery, so any type restriction also leaves the web out of the
            // search.
            _rp._webCheckBox.setSelected(false);
            if ( !_wholeMap ) {
                sb.append(" AND ");
            }
            sb.append("+(");
            System.out.println("There are " + _typeRestriction.size() + " type restrictions.");
            
            /**
             * Generate the type query
             */
            
            for ( int i = 0; i < _typeRestriction.size(); i++ ) {
                String restriction = (String)_typeRestriction.get(i);
                
                String translatedField = (String)_fieldTransTable.get(restriction);
                if ( i == 0 ) {
                    sb.append(translatedField + ":x");
                } else {
                    sb.append(" OR " + translatedField + ":x");
                }
            }
            sb.append(")");
        } else {
            System.out.println("There are no type restrictions.");
        }
        
        // Folder clauses apply only while the restrict button is pressed.
        if ( _folderRestriction.size() > 0 && _rp.restrictSearchButton.isSelected() ) {
            
            // A server query without a places restriction, or a local query without a my-maps
            // restriction, returns before the folder clause.
            if ( !_rp._placesRestriction && iSearchType == SERVER ) {
                System.out.println("Server query is " + sb.toString());
                return sb.toString();
            } else if ( !_rp._myCmapsRestriction && iSearchType == LOCAL ) {
                System.out.println("Server query is " + sb.toString());
                return sb.toString();
            }
            sb.append(" AND +(");
            System.out.println("There are " + _folderRestriction.size() + " folder restrictions.");

            /**
             * Generate query to hold all the folder resrictions
             */
            for ( int i = 0; i < _folderRestriction.size(); i++ ) {
                String restriction = (String)_folderRestriction.get(i);
                
                // _serverRestriction is read at the same index as _folderRestriction, so both
                // lists must be the same length and in the same order.
                String ressid = (String)_serverRestriction.get(i);
                // Colons become 'a' in the server id, so "S:12" is written as "Sa12"; openCMap and
                // getIcon turn it back.
                ressid = ressid.replace(':', 'a');

                String restrict_rid = "";
                String tempString = "";
                // A folder gives "(parents:F AND  sid:X )", while a null folder gives "( sid:X )",
                // which covers the whole server; clauses are joined with OR inside " AND +( ...
                // )".
                if ( restriction != null ) {
                    tempString = "(parents:" + restriction + " AND ";
                } else {
                    tempString = "(";
                }
                if ( i == 0 ) {
                    sb.append(tempString + " sid:" + ressid + " )");
                } else {
                    sb.append(" OR " + tempString + " sid:" + ressid + " )");
                }
            }
            sb.append(")");
        } else {
            System.out.println("There are no folder restrictions.");
        }
        return sb.toString();
    }
    
    /**
     * Forwards typed keys from the combo box or its editor field to queryField_keyTyped.
     */
    class SymKey extends java.awt.event.KeyAdapter
    {
        public void keyTyped(KeyEvent event)
        {
            Object object = event.getSource();
            if (object == _queryField || object == m_textField ) {
                queryField_keyTyped(event);
            }
        }
    }

    void queryField_keyReleased(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        if ( keyCode != KeyEvent.VK_ENTER ) {
//        This code prevents hitting enter from setting the search button to reenabled
            if ( m_textField.getText().trim().equals("") ) {
                this.disableSearch();
            } else {
                this.enableSearch();
            }
        }
    }

    /**
     * Enter starts a search from the box; every typed key marks the query as typed.
     */
    void queryField_keyTyped(KeyEvent event)
    {
        // Enter with an empty query clears the editor; otherwise any running search is stopped
        // first and a new one started.
        if ( event.getKeyChar() == '\n' ) {
            if ( getQueryField().equals("") ) {
                _queryField.setSelectedItem("");
            } else {
                stopSearch();
                checkQueryAndStart();
            }
        }
        // Set after Enter too, so a Go or Next that follows also stores the query.
        _typedQuery = true;
    }

    
    /**
     * Resets the web root query and the source counters, then starts a new search that always
     * stores its query.
     */
    private void checkQueryAndStart()
    {
        // Cleared so the next SearchSpec carries no web root query from the search before.
        _rootWebQuery = null;
        _numLocal = 0;
        _numServer = 0;
        _numWeb = 0;
        if ( _relatedQuery ) {
            String query = this.getQueryField();
            int wrPrefixLength = _i18n.getString("wrPrefix").length();
            int wrSuffixLength = _i18n.getString("wrSuffix").length();
            if ( query.startsWith(_i18n.getString("wrPrefix")) && query.endsWith(_i18n.getString("wrSuffix")) ) {
                query = query.substring(wrPrefixLength, query.length() - wrSuffixLength);
            }
        }
        
        startSearch(true);
    }
    
    /**
     * Handles double clicks on results in the hits table, the grouped tree panel or its tree,
     * either opening the result or showing its index data.
     */
    private class MyMouseListener extends MouseAdapter
    {
        public void mouseReleased(MouseEvent event)
        {
            Object source = event.getSource();
            int modifiers = event.getModifiers();
            SearchResult sr = null;
            System.out.println("Modifiers are " + modifiers);
            // Only a double click with the first mouse button is handled.
            if ( event.getClickCount() == 2 && event.getButton() == MouseEvent.BUTTON1 ) {
                // Reads the selected row, which the first click of the double click has already
                // set.
                if ( source == _hitsTable ) {
                    int selectedRow = _hitsTable.getSelectedRow();
                    ResultTableModel rtm = (ResultTableModel)_hitsTable.getModel();
                    sr = rtm.getResult(selectedRow);
                } else if ( source == _idmp ) {
                    int selRow = _idmp.getTree().getRowForLocation(event.getX(), 
                            event.getY());
                    TreePath selPath = _idmp.getTree().getPathForLocation(event.getX(), event.getY());
                    // -1 means the click was not on a row, so no result is chosen.
                    if( selRow != -1 ) {
                        DefaultMutableTreeNode tn = (DefaultMutableTreeNode)selPath.getPathComponent(selPath.getPathCount() - 1);
                        IdMapCellRenderer imcr = (IdMapCellRenderer)tn.getUserObject();
                        sr = imcr.getSearchResult();
                    }
                } else if ( source instanceof JTree ) {
                    JTree tree = (JTree)source;
                    int selRow = tree.getRowForLocation(event.getX(), 
                            event.getY());
                    TreePath selPath = tree.getPathForLocation(event.getX(), event.getY());
                    if( selRow != -1 ) {
                        DefaultMutableTreeNode tn = (DefaultMutableTreeNode)selPath.getPathComponent(selPath.getPathCount() - 1);
                        IdMapCellRenderer imcr = (IdMapCellRenderer)tn.getUserObject();
                        sr = imcr.getSearchResult();
                    }
                }
                if ( sr != null ) {
                    if ( sr instanceof ResourceSearchResult ) {
                        ResourceSearchResult rsr = (ResourceSearchResult)sr;
                        // Rows whose ids are all "0" only beep.
                        if ( rsr.getSid().equals("0") && rsr.getPid().equals("0") && rsr.getRid().equals("0") ) {
                            Toolkit.getDefaultToolkit().beep();
                        } else {
                            // One of these two modifier values shows the index data window; any
                            // other value opens the result.
                            if ( modifiers == 18 || modifiers == 24 ) {
                                IndexingDataFrame idf = new IndexingDataFrame();
                                idf.titleLabel.setText(_i18n.getString("Idf") + sr.getName());
                                String indexData = ((ResourceSearchResult)sr)._indexData;
                                StringBuffer formattedString = new StringBuffer(indexData);
                                // The score is appended before the newlines are added; insertions
                                // happen only at positions inside the index data, so the appended
                                // text is not touched.
                                formattedString.append("Score: " + sr.getScore());
                                int found = 0;
                                int numInserts = 0;
                                // Adds a newline before each '<'. Each insertion shifts the buffer
                                // by one, which numInserts makes up for: "a<b<c" turns into
                                // "a\n<b\n<c". A '<' at index 0 ends the loop at once because the
                                // test is found > 0.
                                for ( found = indexData.indexOf("<"); found > 0;
                                        found = indexData.indexOf("<", found + numInserts + 1) ) {
                                    formattedString.insert(found + numInserts, "\n");
                                    numInserts++;
                                }
                                // Lists the result's concept resources, one per line, after the
                                // index data.
                                formattedString.append("\n\nConceptResources\n\n");
                                for ( Enumeration e = 
                                    ((ResourceSearchResult)sr).getConceptResources().elements(); e.hasMoreElements(); ) {
                                    formattedString.append(e.nextElement() + "\n");
                                }
                                idf.textPane.setText(formattedString.toString());
                                idf.setVisible(true);
                            } else {
                                System.out.println("Opening the resource...");
                                // Results other than resource results open without the ids check.
                                openResult(sr);
                            }
                        }
                    } else {
                        openResult(sr);
                    }
                }
            }
        }
    }
    
    /**
     * Open up a specific search result.. it determines what type of search
     * result it is and then calls the appropriate method.
     * 
     * @param sr
     */
    protected void openResult(final SearchResult sr)
    {
        // Runs on a daemon thread so the blocking event round trips of opening do not hold the
        // calling thread; the progress dialog is shown first and disposed once the open call
        // returns.
        Thread t = new Thread("SearchPanelGUI-Progress") {
            public void run() {
                CoreProgressDialog pr = new CoreProgressDialog(_i18n.getString("openingResult"), 
                        _i18n.getString("opening") + " " + sr.getName() + " ...", "", 1, false, 0, 0,
                        _i18n.getString("Cancel"), true);
                pr.showDialog(1, true);
                
                // Picks the opener by the result's class; the progress dialog is handed through to
                // it.
                if ( sr instanceof ResourceSearchResult ) {
                    openRResult((ResourceSearchResult)sr, pr);
                } else if ( sr instanceof WebSearchResult ) {
                    openWResult((WebSearchResult)sr, pr);
                } else if ( sr instanceof CBRSearchResult ) {
                    openCResult((CBRSearchResult)sr, pr);
                }
                pr.dispose();
            }
        };
        // A daemon thread does not keep the application running while a result opens.
        t.setDaemon(true);
        t.start();
    }
    
    /**
     * Open a ResourceSearchResult
     * @param rsr
     */
    protected void openRResult(ResourceSearchResult rsr, CoreProgressDialog pr)
    {
        // Only the three ids are passed on; openCMap finds the resource type itself.
        openCMap(rsr.getSid(), rsr.getPid(), rsr.getRid(), pr);
    }
    
    /**
     * Open a WebSearchResult
     * @param wsr
     */
    protected void openWResult(WebSearchResult wsr, CoreProgressDialog pr)
    {
        // Wraps the result's URL in a text/html ResourceInfo and shows it with ExternalViewer; a
        // bad URL or a viewer error is only printed.
        ExternalViewer cv = new ExternalViewer(_core);
        try {
            URL url = new URL(wsr.getUrl());
            ResourceInfo ri = new ResourceInfo("web page", "web page", "you", "web search", new MIMEType("text", "html"));
            cv.getWindowWithDisplayedResource(url, ri, pr, "Web Result", null);
        } catch (MalformedURLException mue) {
            System.out.println("Caught a malformed url exeception displaying search result " + mue);
        } catch (GenericXcp gx) {
            System.out.println("Caught a generic exeception displaying search result " + gx);
        }
    }
    
    /**
     * Open up an case based reasoner result
     * @param csr
     */
    protected void openCResult(CBRSearchResult csr, CoreProgressDialog pr)
    {
    }
    
    /**
     * Open a specific result (given in the form sid, pid, rid).
     * @param sid
     * @param pid
     * @param rid
     */
    protected void openCMap(String sid, String pid, String rid, CoreProgressDialog progressReporter)
    {
        // Opens a resource by its ids: a project, or an alias to one, opens in a folder browser,
        // and anything else opens in a resource window where concept maps are then searched for
        // the query text.
        try {
            System.out.println("           Opening " + sid +", " + pid + ", " + rid);
            
            // Turns an indexed server id back into ObjectId form: "sa12" becomes "S:12", since the
            // letter is upper-cased and the two leading characters are replaced by "S:".
            if ( sid.startsWith("S") || sid.startsWith("s") ) {
                sid = "S:" + sid.substring(2);
            } else if ( sid.startsWith("C") || sid.startsWith("c") ) {
                sid = "C:" + sid.substring(2);
            }
            
            System.out.println("Changed to Opening " + sid +", " + pid + ", " + rid);
            ObjectId sidOb = new ObjectId(sid);
            ObjectId pidOb = new ObjectId(pid);
            ObjectId ridOb = new ObjectId(rid);
            
            // The id of this machine's own PrivServer, compared with C ids below.
            ObjectId machId = PrivServer.getPrivServer().getServerId();

            // A C id that does not match this machine is replaced with this machine's id.
            if ( sid.startsWith("C") && !sidOb.equals(machId) ) {
                System.out.println("Server ID requested is " + sidOb.toString() + 
                        " and this id is " + machId.toString() + " resetting it." +
                " Probably means index needs to be rebuilt.");

                sidOb = machId;
            }
            
            // Asks for a resource reader as guest and waits for exactly one reply before going on.
            GetResourceReaderEvt grre = 
                new GetResourceReaderEvt(_module,sidOb, pidOb, ridOb, "guest", "guest", progressReporter);
            EventSynchronizer es = new EventSynchronizer(_core, _module);
            es.addEventToPost(grre);
            es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
            es.setNrExpectedReplies(1);
            es.setTimeout(-1);
            es.go(0, 17);
            GetResourceReaderRepEvt grrre = 
                (GetResourceReaderRepEvt) es.getReplyEvent();

            // With no reader, a dialog is shown only when the reply carries an exception; either
            // way nothing is opened.
            if (grrre._resourceReader == null) {
                if ( grrre._exception != null ) {
                    JOptionPane.showMessageDialog(new JFrame(), _i18n.getString("accessError"));
                    grrre._exception.printStackTrace();
                    System.out.println("code: " + grrre._exception.getCode() );
                }
                return;
            }


            ResourceReader resReader = grrre._resourceReader;
            ResourceInfo resourceInfo = resReader.getResourceInfo();
            String topLevelType =  resourceInfo.getResourceMIMETypeRef().getMajorType();
            String actualLeafMajorType = null;			
            // The alias target's MIME type is present only for aliases; it tells an alias to a
            // project from other aliases.
            MIMEType mTypeObj = (MIMEType)resourceInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
            if (mTypeObj != null)
            	actualLeafMajorType = mTypeObj.getMajorType();
            
            boolean isLeafRes = false;
            // An alias to a project is read to get the target's ids, which then open like a
            // project.
            if (topLevelType.equals("x-nlk-alias") &&
            	actualLeafMajorType.equals("x-nlk-project")) {
            	AliasResource ar = (AliasResource)  resReader.readResource();

            	sidOb = ar.getTargetServerId();
            	pidOb = ar.getTargetProjectId();
            	ridOb = ar.getTargetResourceIdRef();
            	isLeafRes = true;
            }
            
            // Projects open through a NewFolderBrowserWndEvt round trip; errors in that reply are
            // rethrown to the local catch, printed, and the method returns.
            if ( topLevelType.equals("x-nlk-project") || isLeafRes ) {
                try {
                    /**
                     * Show the resource in a folder browser window
                     */
                    NewFolderBrowserWndEvt nfbwe = new NewFolderBrowserWndEvt(_module,sidOb, pidOb, ridOb);
                    EventSynchronizer es1 = new EventSynchronizer(_core, _module);
                    es1.addEventToPost(nfbwe);
                    es1.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
                    es1.setNrExpectedReplies(1);
                    es1.setTimeout(-1);
                    es1.go(0, 17);
                    NewFolderBrowserWndRepEvt nfbwre =  
                        (NewFolderBrowserWndRepEvt) es1.getReplyEvent();

                    if ( nfbwre._xcp != null) {
                        throw nfbwre._xcp;
                    }
                } catch (Exception e) {
                    System.out.println("stack trace #1 in CMIndexSearch::openCMap opening a folder");
                    e.printStackTrace();
                    return;
                }

            } else {
                try {
                    // Other resources go to a resource window through the already opened reader,
                    // with folder browser view hints and the same progress dialog.
                    ShowResourceInWnd_ResReaderEvt srwrre = new ShowResourceInWnd_ResReaderEvt(_module);
                    srwrre.resReader = resReader;
                    srwrre.viewHints = "FolderBrowser";
                    srwrre.progressReporter = progressReporter;

                    EventSynchronizer es1 = new EventSynchronizer(_core, _module);
                    es1.addEventToPost(srwrre);
                    es1.addExpectedReplyEvent(new ResourceWndShownEvt());
                    es1.setNrExpectedReplies(1);
                    es1.setTimeout(-1);
                    es1.go(0, 17);
                    ResourceWndShownEvt rwe = (ResourceWndShownEvt) es1.getReplyEvent();

                    // Only windows that show concept maps get the follow-up search.
                    if ( rwe.resWnd instanceof CMapComponentWndInterface ) {
                        // Waits five seconds on this background thread before asking the window
                        // for its focused map component.
                        Thread.sleep(5000);
                        CMapComponent cmc = ((CMapComponentWndInterface) rwe.resWnd).getCMapComponentInFocus();
                        // The query is read from the box after the wait, so edits made meanwhile
                        // are used.
                        FindToolMod.getFindToolMod().findAll(cmc, this.getQueryField());
                    }
                } catch (Exception f) {
                    System.out.println("stack trace #1 in CMIndexSearch::openCMap");
                    f.printStackTrace();
                    return;
                }
            }
        } catch ( Exception e ) {
            // Any other failure during opening is printed and the method simply returns.
            System.out.println("stack trace #2 in CMIndexSearch::openResource");
            e.printStackTrace();
        }
    }
    
    /**
     * Fetches a resource's info and returns its icon, saving name, description and MIME type in
     * fields along the way; returns null when the info is missing or any step fails.
     */
    protected ImageIcon getIcon(String sid, String pid, String rid)
    {
        try {
            String nsid;
            // Every 'a' in the indexed server id becomes ':' before the ObjectId is built.
            nsid = sid.replace('a', ':');
            ObjectId sidOb = new ObjectId(nsid);
            ObjectId pidOb = new ObjectId(pid);
            ObjectId ridOb = new ObjectId(rid);

            // Asks as guest with no progress reporter and blocks until the reply arrives.
            GetResourceInfoEvt gre = new GetResourceInfoEvt(_module, sidOb, pidOb, ridOb, "guest", "guest", null);
            EventSynchronizer stateTabsES = new EventSynchronizer(_core, _module);
            stateTabsES.addEventToPost(gre);
            stateTabsES.addExpectedReplyEvent(new GetResourceInfoRepEvt());
            stateTabsES.setNrExpectedReplies(1);
            stateTabsES.setTimeout(-1);
            stateTabsES.go(0, 17);          

            GetResourceInfoRepEvt grie =
            (GetResourceInfoRepEvt) stateTabsES.getReplyEvent();
  
            if( grie._resourceInfo == null) {
                return null;
            } else {
                // These fields keep the values of the last resource looked up.
                _resName = grie._resourceInfo.getResourceName();
                _resDesc = grie._resourceInfo.getResourceDescription();
                _resMIMEType = grie._resourceInfo.getResourceMIMETypeRef();
                javax.swing.ImageIcon icon =  
                    IconMapper.getResourceIcon(grie._resourceInfo);
                return icon;
            }
        } catch ( Exception f ) {
            System.out.println("stack trace #2 in FBHelper::openResource");
            f.printStackTrace();
            return null;
        }
    }
    
    
    /**
     * Any type other than the exact text "Selection Search" marks the query as related.
     */
    public void setWsType(String s) 
    {
        _wsSearchType = s;
        if ( s.equals("Selection Search") ) {
            _relatedQuery = false;
        } else {
            _relatedQuery = true; 
        }
    }
    
    public String getEncodedCm()
    {
        return _encodedCm;
    }
    
    public void setEncodedCm(String s)
    {
        _encodedCm = s;
    }
    
    /**
     * Gives the selected text trimmed and unwrapped from the related-query form, or "" when
     * nothing is selected.
     */
    public String getQueryField()
    {
        String query = (String)_queryField.getSelectedItem();
        if ( query != null ) {
            return getOrigQuery(query.trim());
        } else {
            return "";
        }
    }
    
    public void setQueryField(String s)
    {
        // Goes through the history, so the text is saved, written to the file and selected.
        addToStoredQueries(s.trim());
    }
    
    public String getRootWebQuery()
    {
        return _rootWebQuery;
    }
    
    public void setRootWebQuery(String s)
    {
        _rootWebQuery = s;
    }
    
    /**
     * This routine does the following:
     * Checks for starting quotations around Lucene queries.
     * Checks for wildcards
     * Checks for missing ending quotation marks 
     * 
     */
    public String checkQuery(String query)
    {
        // Empty quote pairs are removed first, so "\"\"" alone becomes an empty query.
        String initStr = query.replaceAll("\"\"", "");
        // A query that starts with * or ?, or has " *" or " ?" past its start, is rejected with
        // the sentinel string that startSearch checks for.
        if ( !initStr.startsWith("?") && !initStr.startsWith("*") && initStr.indexOf(" *") <= 0 && initStr.indexOf(" ?") <= 0 ) {
            // An odd number of quotes gets a closing quote and is checked again: "\"cat dog"
            // becomes "\"cat dog\"".
            if ( oddNumberOfQuotationMarks(initStr) ) {
                // This indicates a missing quotation mark
                initStr += "\"";
                return this.checkQuery(initStr);
            } else if ( !initStr.equals("") && 
                    initStr.charAt(0) == '\"' && initStr.charAt(initStr.length() - 1) == '\"' ) {
                // A fully quoted query is checked again without its outer quotes and then quoted
                // again, unless the inside turns out empty, which gives "".
                initStr = this.checkQuery(initStr.substring(1, initStr.length() - 1).trim());
                if ( !initStr.equals("") && !initStr.equals("\"\"") ) {
                    return "\"" + initStr + "\"";
                } else {
                    return "";
                }
            } else {
                return initStr;
            }
        } else {
            // Sentinel value; startSearch compares against this exact string.
            return "!@#$PrefixWildcard!@#$";
        }
    }
    
    /**
     * Counts double quote characters and reports whether the count is odd.
     */
    private boolean oddNumberOfQuotationMarks(String s)
    {
        int totalQuote = 0;
        for ( int i = 0; i < s.length(); i++ ) {
            if ( s.charAt(i) == '\"' ) {
                totalQuote++;
            }
        }
        if ( (totalQuote % 2) != 0 ) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean startSearch(boolean addQuery)
    {
        // A fresh search, not a continuation of the current one.
        return startSearch(addQuery, false);
    }
    
    /**
     * The startSearch method kicks off a search thread, which starts the search
     * (local, server, and web). A timer updates the progress as the search runs,
     * and the table listener updates the status as results come in.
     * 
     * StartSearch does the following:
     *      Stores the query if requested
     *      Clears out the previous results
     *      
     * @return whether a search was started
     */
    public boolean startSearch(final boolean addQuery, final boolean restart)
    {
        // Runs on the caller's thread: the query is read and the results cleared before any check,
        // so a rejected query still empties the table.
        final String s = getQueryField().trim();
        _hitsTable.clear();

        final String query = checkQuery(s);
        
        // A leading wildcard shows the localized warning in bold and starts nothing.
        if ( query.equals("!@#$PrefixWildcard!@#$") ) {
            whereSearchingLabel.setFont(BOLD);
            whereSearchingLabel.setText(_i18n.getString("NoWildcard"));
            repaint();
            return false; 
        } else {
            // Non-short-circuit & on two booleans gives the same result as && here.
            if ( _relatedQuery & _typedQuery ) {
                setWsType("Extension Search");
            }
            // The clear-history label is never searched for and gives false.
            if ( !query.equals(_i18n.getString("clearQueries")) ) {
                // A search starts when the query is not empty or any source is selected, so an
                // empty query with a source checked still runs.
                if ( !query.equals("") || _rp._cmapCheckBox.isSelected() 
                    || (_rp._myCmapsRestriction && _rp.restrictSearchButton.isSelected())
                    || _rp._placesCheckBox.isSelected() 
                    || (_rp._placesRestriction && _rp.restrictSearchButton.isSelected())
                    || _rp._webCheckBox.isSelected() ) {
                        
                    // Buttons and progress change on the caller's thread; everything else runs in
                    // the Runnable on the search thread.
                    disableNext();
                    enableStop();
                    
                    // Made indeterminate because the length of the search is unknown.
                    _progress.setIndeterminate(true);
                    repaint();
                    Runnable search = new Runnable() 
                    {
                        public void run() {
                            // The history is updated inside the search thread, before the spec is
                            // built.
                            if ( addQuery ) {
                                addToStoredQueries(query);
                            }
                            // A fresh search builds a new SearchSpec; a restart reuses
                            // currentSearch and needs it to be set.
                            if ( !restart ) {
                                /**
                                 * Generate the search spec
                                 */
                                SearchSpec spec = new SearchSpec();
                                // The three generateQuery calls come first; they refresh the
                                // restriction fields and may untick web before searchWeb is read.
                                spec.localQuery = generateQuery(query, LOCAL);
                                spec.serverQuery = generateQuery(query, SERVER);
                                spec.webQuery = generateQuery(query, WEB);
                                // A source is searched when its checkbox is on or when its
                                // restriction applies with the restrict button pressed.
                                spec.searchLocal = (_rp._cmapCheckBox.isSelected() || 
                                    (_rp._myCmapsRestriction && _rp.restrictSearchButton.isSelected()));
                                spec.searchServer = (_rp._placesCheckBox.isSelected() || 
                                    (_rp._placesRestriction && _rp.restrictSearchButton.isSelected()));
                                spec.searchWeb = _rp._webCheckBox.isSelected();
                                spec.rootWebQuery = _rootWebQuery;
                                spec.encodedCm = _encodedCm;
                                spec.wsSearchType = _wsSearchType;
                                spec.restrictSelected = _rp.restrictSearchButton.isSelected();
                                // The spec gets the RestrictPanel's own vector objects, as plain
                                // reference assignments.
                                spec.restrictedLocations = _rp._serverRestriction;
                                spec.typeRestrictions = _rp._typeRestriction;
                                spec.typeRestrictSelected = (_rp._typeRestriction != null && _rp._typeRestriction.size() > 0);
                                spec.cmc = _searchCMC;
                                
                                currentSearch = new Search(spec);
                            } else {
                                // showNextStatus and restart are called on the same Search object,
                                // which keeps its workers.
                                currentSearch.showNextStatus();
                                currentSearch.restart();
                            }
                            // Start, then polling, then the hits model: if resumeUpdates finds no
                            // running worker it calls stopSearch, which clears currentSearch, and
                            // showHits then gets null and shows no model.
                            currentSearch.start();
                            resumeUpdates();
                            showHits(currentSearch);
                        }
                    };
                    /**
                     * Kick off search thread
                     */
                    _currentSearchThread = new Thread(search, "SearchThread_" + SearchPanelGUI._searchThreadId++);
                    // A daemon search thread does not keep the application alive.
                    _currentSearchThread.setDaemon(true);
                    _currentSearchThread.start();
                    return true;
                } else {
                    // Nothing to search: no thread starts and the buttons keep their state.
                    return false;
                }
            }
            return false;
        }
    }
    
    /**
     * Numbers search thread names across all panels; each start takes the current value and adds
     * one.
     */
    private static int _searchThreadId = 0;
    
    /**
     * Stops polling and the search, writes the final status, resets the buttons and forgets the
     * search.
     */
    private void stopSearch()
    {
        if ( currentSearch != null ) {
            System.out.println("Stopping Search");
            // Polling is cancelled before the workers are told to stop, so the timer does not
            // update them meanwhile.
            this.suspendUpdates();
            currentSearch.stop();
        }
        _progress.setIndeterminate(false);
        // Runs while currentSearch is still set, so the final hit count and time are shown.
        updateStatus();
        disableStop();
        disableNext();
        this.enableSearch();
        // Cleared last, after updateStatus has read it.
        currentSearch = null;
    }
    
    /**
     * Installs the search's hits model in the table with a status listener and brings the hits
     * card forward.
     */
    private void showHits(Search s)
    {
        // If the table does not exist yet, waits half a second once before going on.
        if ( _hitsTable == null ) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        
        if ( s != null ) {
            TableModel tm = s.getHitsTableModel();
            // Each call adds a new listener to the model it is given.
            tm.addTableModelListener(new MyTableModelListener());
            _hitsTable.setModel(tm);
            displayPane.showCard("hitsTable");
        }
    }
    
    /**
     * Shows the search's workers table in place of the hits; nothing happens without a search.
     */
    private void showWorkers(Search s)
    {
        if ( s != null ) {
            TableModel tm = s.getWorkersTableModel();
            workersTable.setModel(tm);
            displayPane.showCard("workersTable");
        }
    }
    
    /**
     * Cancels the polling task and tells every worker of the current search that no updates are
     * needed.
     */
    private void suspendUpdates()
    {
        if ( currentSearch != null ) {
            // A cancelled TimerTask stays cancelled; resumeUpdates makes a new one.
            doRequestUpdates.cancel();
            
            ListIterator li = currentSearch.getWorkers().listIterator();
            while (li.hasNext()) {
                ((GenericSearchWorker) li.next()).setUpdateNeeded(false);
            }
        }
    }
    
    /**
     * Schedules polling if any worker is still running, else stops the search at once.
     */
    private void resumeUpdates()
    {
        if ( currentSearch != null ) {
            boolean searchFinished = true;
            ListIterator li = currentSearch.getWorkers().listIterator();
            while (li.hasNext()) {
                // Statuses 0 and 1 mean the worker still needs updates
                switch ( (((GenericSearchWorker) li.next()).getStatus()) ) {
                    case 0:
                    case 1:
                        // The first running worker found is enough: the old task is cancelled and
                        // a new one runs after 500 ms and then every 1000 ms on the shared timer.
                        doRequestUpdates.cancel();
                        searchFinished = false;
                        // A new task is needed because Timer rejects a TimerTask that was
                        // cancelled or already scheduled.
                        doRequestUpdates = new DoRequestUpdates();
                        // Returns right after scheduling, so the repaint at the end is skipped on
                        // this path.
                        heartbeatTimer.schedule(doRequestUpdates, 500, 1000);
                        return;
                }
            }
            // Reached only when no worker is running; searchFinished cannot be false here.
            if ( searchFinished ) {
                System.out.println("Canceling Search because there are no searchers");
                stopSearch();
            }
        }
        repaint();
    }
    
    /**
     * Shows zero hits and zero seconds before a new search starts.
     */
    private void resetStatus()
    {
        // The count and time are joined straight to the localized labels, so spacing depends on
        // those strings.
        String status = _i18n.getString("searchTotalFound") + " " + "0" + 
        	_i18n.getString("searchElapsedTime") + " " + 0.0f + " " + _i18n.getString("secs");
        whereSearchingLabel.setFont(PLAIN);
        whereSearchingLabel.setText(status);
        repaint();
    }
    
    /**
     * Writes hits found and elapsed time to the status line. 125400 ms gives 125 whole seconds, 2
     * minutes and 5 seconds left, shown as " 2 mins and 5 secs"; 750 ms shows as " 0.75 secs".
     */
    private void updateStatus()
    {
        if ( currentSearch != null ) {
            _elapsedTime = currentSearch.getElapsedTime();
            _totalFound = currentSearch.getHitsTableModel().getRowCount();
            String elapsedMsg = " ";
            String elapsedMessage = " ";
            // From one second up, time is shown in whole seconds, with minutes split off once
            // there are 60 or more.
            if ( _elapsedTime >= 1000 ) {
                // Division by 1000.0 and the cast drop the fraction, so 1999 ms counts as 1
                // second.
                int fixedTime = (int)(_elapsedTime / 1000.0);
                int minute = (fixedTime / 60);
                if ( minute > 0 ) {
                    if ( minute > 1 ) {
                        elapsedMessage = " " + minute + " " + _i18n.getString("mins") + 
                        " "+ _i18n.getString("and") + " ";
                    } else {
                        elapsedMessage = " " + minute + " " + _i18n.getString("min") + 
                        " "+ _i18n.getString("and") + " ";
                    }
                    // Removes the minutes so only the leftover seconds are shown.
                    fixedTime -= (60 * minute);
                }
                // Exactly one second uses the singular label; 0 and 2 or more use the plural.
                if ( fixedTime > 1 ) {
                    elapsedMsg = elapsedMessage + fixedTime + " " + _i18n.getString("secs");
                } else {
                    elapsedMsg = elapsedMessage + fixedTime + " " + _i18n.getString("sec");
                }
            } else {
                // Under one second the raw fraction is shown, always with the plural label.
                elapsedMsg = elapsedMessage + (_elapsedTime / 1000.0) + " " + _i18n.getString("secs");
            }
            // The shown total is the table's row count minus
            // GenericSearchWorker.getResultTotalCorrection.
            String status = _i18n.getString("searchTotalFound") + " " + (_totalFound - GenericSearchWorker.getResultTotalCorrection()) + 
            _i18n.getString("searchElapsedTime") + elapsedMsg;
            whereSearchingLabel.setFont(PLAIN);
            whereSearchingLabel.setText(status);
            repaint();
        }
    }
    
    /**
     * Timer task run about once a second during a search: asks running workers for updates and,
     * once none is running, resets the panel's buttons.
     */
    private class DoRequestUpdates extends TimerTask 
    {
        public void run()
        {
            // Stays true when there is no current search, so a task left without a search ends on
            // its next run.
            boolean searchFinished = true;
            if ( currentSearch != null ) {
                ListIterator li = currentSearch.getWorkers().listIterator();
                while (li.hasNext()) {
                    GenericSearchWorker worker = (GenericSearchWorker) li.next();
                    switch (worker.getStatus()) {
                        case 0:
                        case 1:
                            worker.setUpdateNeeded(true);
                            searchFinished = false;
                    }
                    // Runs for each worker, so the status line is rewritten once per worker on
                    // each tick.
                    updateStatus();
                }
            }
            // Unlike stopSearch, this leaves currentSearch set, so Next can continue it and the
            // sort and workers views still find it.
            if ( searchFinished ) {
                System.out.println("Canceling Search");
                stopProgress();
                // Cancels this task so the timer stops running it.
                this.cancel();
                // Next is enabled only if some worker reports more results.
                setNextButtonStatus();
                enableSearch();
                disableStop();
            }
        }
    }
    
    /**
     * Update the status of the next button, depending
     * on if any of the workers have more results to get.
     */
    public void setNextButtonStatus()
    {
        // Next is enabled when any worker of the current search has more results for its site;
        // with no search it is disabled.
        boolean moreResults = false;
        if ( currentSearch != null ) {
            ListIterator li = currentSearch.getWorkers().listIterator();
            while ( li.hasNext() ) {
                GenericSearchWorker worker = (GenericSearchWorker)li.next();
                // Each worker is asked about its own site name.
                if ( worker.moreResultsToGet(worker.getSiteName()) ) {
                    moreResults = true;
                }
            }
        }
        if ( moreResults ) {
            this.enableNext();
        } else {
            this.disableNext();
        }
    }
    
    /**
     * Stop a progress meter.
     *
     */
    public void stopProgress()
    {
        // Called from the timer thread, so the change is posted to the event dispatch thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                _progress.setIndeterminate(false);
            }
        });
    }

    /**
	 * Renderer class for the combo box to show separator bar
	 */
    private class MyComboBoxRenderer implements ListCellRenderer {
        JSeparator _separator;
        ListCellRenderer _renderer;
        
        public MyComboBoxRenderer(ListCellRenderer renderer) {
            _renderer = renderer;
        }
        
        public Component getListCellRendererComponent(
	        JList list, Object value, int index, boolean isSelected,
	        boolean cellHasFocus) {
            // A separator item is returned as the cell component itself.
            if ( value != null && (value instanceof JSeparator) ) {
                return (JSeparator)value;
            }
            
            // The wrapped renderer must return a JLabel, as the default combo box renderer does.
            JLabel comp = (JLabel)(_renderer.getListCellRendererComponent(
            list, value, index, isSelected, cellHasFocus));
            
            if ( value != null ) {
				// Compared with the localized label, so the styling follows the current language.
				if ( value.equals(_i18n.getString("clearQueries")) ) {
					comp.setFont(comp.getFont().deriveFont(Font.BOLD | Font.ITALIC));
				}
            }
            return comp;
        }
    }
    
    /**
     * Updates the status line as results are inserted while a search runs.
     */
    private class MyTableModelListener implements TableModelListener
    {
        /**
         * Updates the status line when rows are inserted into a ResultTableModel while a search
         * runs.
         */
        public void tableChanged(TableModelEvent evt)
        {
            if ( _hitsTable.getModel() instanceof ResultTableModel && evt.getType() == TableModelEvent.INSERT ) {
                // An enabled Stop button marks a running search; inserts after it stops change
                // nothing.
                if ( _stopButton.isEnabled() ) {
                    updateStatus();
                }
            }
        }
        
    }

    /**
     * Read only when a new SearchSpec is built, so a change takes effect on the next fresh search.
     */
    public void setCMC(CMapComponent cmc)
    {
        _searchCMC = cmc;
    }
    
    public CMapComponent getCMC()
    {
        return _searchCMC;
    }
}
