/*
 * Offers candidate replacements for a broken resource link and returns the user's pick in
 * _selection. The constructor builds a three-column table (icon, name, folder path) and fills a
 * summary of the broken link. Callers then add rows through either addToList overload: from index
 * hits or from a vector of search results. Each candidate is kept only when a folder path and a
 * resource reader can be fetched, and _resources holds one AllInfo per table row in the same
 * order. Selecting a row fills an HTML property pane and, with Show Preview checked, an image or
 * text preview. Accept, Browse, Cancel and window close set _selection and dispose the dialog.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import nlk.base.ConceptMap;
import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.indexer.ResourceSearchResult;
import nlk.resourceViewers.imageViewer.ImageViewerComponent;
import nlk.resourceViewers.textViewer.TextViewerComponent;
import nlk.util.FolderFetcher;
import nlk.util.GeneralUtils;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.OpenDialog;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Hits;

/**
 * After the dialog closes, _selection holds one of four things: the chosen row's index Document or
 * ResourceSearchResult, a ResourceInfo picked through Browse, or null after cancel or window
 * close.
 */
public class RLinkChooser extends CoreDialog {

	/** Creates new dialog */
	public RLinkChooser(CoreWnd parent, LinkValidatorMod mod, Core theNetwork, ResourceLink rLink, boolean modal) {
		// Reads the broken link's concept map through its resource group and node, so rLink must
		// have those references set.
		super(parent, modal);
		Toolkit.getDefaultToolkit().beep();
		_tableModel = new DefaultTableModel();
		_mod = mod;
		_core = theNetwork;
		_selection= null;
		_image = null;

		// The field has no initializer, so each new dialog loads the bundle here before anything
		// below asks it for strings.
		if(_i18n== null)
		    _i18n = new I18N("nlk.linkvalidator.encodings.RLinkChooser");


		// Information about all found resources
		_resources = new Vector();
		// Set table model
		String[] columnNames = {" ", _i18n.getString("Resource_Name"), _i18n.getString("Location")};
		// The icon column's header is a single space, which is the identifier getColumn(" ") uses
		// further down to attach the icon renderer; renaming this header breaks that lookup.
		_tableModel = new DefaultTableModel(columnNames, 0);

		// Must run before the code below, which uses _descPane, _tablePane, _viewJSPane and
		// _rlinkDesc, all created by initComponents.
		initComponents();

		setTitle(_i18n.getString("Try_to_Fix_Broken_Resource"));

		// Resource information area
		_descPane.setAutoscrolls(false);

		// Create resource table model and view
		_resourceTable = new JTable(_tableModel) {
			public boolean isCellEditable(int row, int col) {
				return false; // This table is not edittable
			}
		};


		// The three columns match columnNames. Column 0 is a fixed 30-pixel icon column, and
		// columns 1 and 2 hold name and location, resizable between 25 and 500 pixels.
		for (int i = 0; i < 3; i++) {
		    TableColumn tc = _resourceTable.getColumnModel().getColumn(i);

		    switch (i) {
		    case 0:
			    //Icon Column
			    tc.setPreferredWidth(30);
			    tc.setMaxWidth(30);
			    tc.setResizable(false);
			break;
		    case 1:
			    // Name column
			    tc.setPreferredWidth(100);
			    tc.setMaxWidth(500);
			    tc.setMinWidth(25);
			break;
		    case 2:
			    // Location column
			    tc.setPreferredWidth(100);
			    tc.setMaxWidth(500);
			    tc.setMinWidth(25);
			    
			 break;
		    default:
			break;
			}
		    }

		// Icon cell renderer


		DefaultTableCellRenderer iconRenderer = new DefaultTableCellRenderer() {
			// For ExtImageIcon values the label shows the icon with empty text, so the icon's
			// string form is not printed beside it; any other value gets default text rendering.
			// hasFocus is always passed as false, so no focus border is drawn.
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				if (value instanceof ExtImageIcon) {
					// Call base method, to set colors
					Component label = super.getTableCellRendererComponent(table, value, isSelected,false, row, column);

					setIcon((ExtImageIcon) value);
					
					setText("");
					return label;
				} else {
					
					return super.getTableCellRendererComponent(table, value, isSelected,false, row, column);
				}
			}
		};

		// Text cell renderer
		
		DefaultTableCellRenderer textRenderer = new DefaultTableCellRenderer() {
			// Forwards with hasFocus false, so a focused text cell keeps the selection colors but
			// shows no focus border.
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

				return super.getTableCellRendererComponent(table, value, isSelected,false , row, column);

			}
		};
		
		// On Mouse Click
		_resourceTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Runs on every press, not only on full clicks; the handler reads the table's
				// selected row and ignores the event itself.
				_resourceTableMouseClicked(e);
			}
		});

		// The icon column is found by its header identifier, while the two text columns are found
		// by index.
		_resourceTable.getColumn(" ").setCellRenderer(iconRenderer);
		_resourceTable.getColumnModel().getColumn(1).setCellRenderer(textRenderer);
		_resourceTable.getColumnModel().getColumn(2).setCellRenderer(textRenderer);
		

		// Set other table properties
		
		_resourceTable.setRowHeight(20);
		// Reordering is off, so view columns keep the model order that the index-based renderer
		// setup above assumes.
		_resourceTable.getTableHeader().setReorderingAllowed(false);
		_resourceTable.setShowHorizontalLines (false);
		_resourceTable.setShowVerticalLines (false);
		_resourceTable.setAlignmentY(10.0F) ;
		_resourceTable.setIntercellSpacing(new Dimension(0,2));
		_resourceTable.setRowSelectionAllowed(true);
		_resourceTable.setBorder(new EmptyBorder(1,1,1,1));

		// With single selection, getSelectedRow names the only selected row, which accept, preview
		// and the click handler use as an index into _resources.
		_resourceTable.  setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Add table to ScrollPane
		_tablePane.getViewport().setView(_resourceTable);
		// Matching the viewport to the table background keeps the area below the last row the same
		// color as the rows.
		_tablePane.getViewport().setBackground(_resourceTable.getBackground());

		_viewJSPane.getViewport().setBackground(new Color(255,255,255));

		
		rLink.getResourceReferenceRef();
		
		// Walks from the link to its concept map so the description can name the map that holds
		// the broken link.
		ConceptMap cMap = rLink.getResourceGroupRef().getNodeRef().getConceptMapRef();
		
		
		// Description
		String desc= _i18n.getString("Concept_map") + cMap.getResourceInfoRef().getResourceName() + "\n"+
				_i18n.getString("Resource_Name:_") + rLink.getResourceName() + "\n"+
				_i18n.getString("Type:_") + IconMapper.getUserFriendlyName(rLink.getCachedResourceMIMEType().toString()) + "\n"+
				_i18n.getString("Expected_location") + format(rLink.getCachedPathToResource());
		// Each field goes on its own line. format prints the expected path with backslash
		// separators, or "--" when the cached path is null.
		_rlinkDesc.setText(desc);

		SysUtils.centerDialog(this);
		
		// Clamps any smaller size up to MIN_WIDTH by MIN_HEIGHT; for example 400x600 becomes
		// 550x600, and a size already within limits is set back unchanged.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				int width = getWidth();
				int height = getHeight();
				if (width < MIN_WIDTH)
					width = MIN_WIDTH;

				if (height < MIN_HEIGHT)
					height = MIN_HEIGHT;

				setSize(width, height);
			}
		});
	}
	
	
	/**
	 * Adds a row for each index hit whose MIME type is neither a project binary nor a stylesheet
	 * and whose folder path is non-empty; fuf and sid are not read. An exception on one hit is
	 * printed and only that hit is skipped, so rows added before it stay.
	 */
	public void addToList(Hits hits, String fuf, String sid) {
	    for (int i = 0; i < hits.length(); i++) {
	        ResourceReader rR= null;
    	    	try {
		    Document doc = hits.doc(i);
		    // The stored sid has every 'a' turned into ':' before parsing; the vector overload and
		    // the click handler turn '-' into ':' for search results.
		    ObjectId resourceSid = new ObjectId(doc.get("sid").replace('a', ':'));
		    ObjectId resourcePid = new ObjectId(doc.get("pid"));
		    ObjectId resourceRid = new ObjectId(doc.get("origrid"));
		    // The field name is looked up through the bundle key "title".
		    String resourceName = doc.get(_i18n.getString("title"));
		    MIMEType resourceMIMEType = new MIMEType(doc.get("mimeType"));
		    boolean valid = true;
		    
		    // Project binaries and stylesheets are never offered as replacements.
		    if(resourceMIMEType.toString().equals("x-nlk-project/x-binary"))
			valid = false;
		    
		    if(resourceMIMEType.toString().equals("x-cmapstylesheet/x-storable"))
			valid = false;
		    
		    if(valid){
			// getPath returns "" when the reply carries no folder path, so such hits are dropped.
			// On an exception it returns the translated Unknown string, which is non-empty, so the
			// hit is kept.
			String resourcePath = getPath(resourceSid, resourcePid, resourceRid);
			if(resourcePath.length()>0){
			    rR = getResourceReader(resourceSid, resourcePid, resourceRid);
			    AllInfo allInfo = new AllInfo();
			    Vector tableRow = new Vector();
				IconMapper iMapper = new IconMapper();
			    tableRow.add(iMapper.getAssociatedIcon(resourceMIMEType));
			    tableRow.add(resourceName);
			    tableRow.add(resourcePath);
			    // _aUrl is the location the image and text previews later load from.
			    allInfo._aUrl = rR.getURLToResource();
			    allInfo._info = doc;
			    allInfo._location = resourcePath;
			    
			    // The table row and the _resources entry are added together, after the reader is
			    // read, so that a row index in the table is also an index into _resources; a hit
			    // without a reader throws above and is skipped.
			    _tableModel.addRow(tableRow);
			    _resources.add(allInfo);
			    // Holds the reader of the last row added, for getlastRR.
			    _lastRR = rR;
			}
		    }
		    	} catch(Exception  e) {
			// Prints the Hits object itself, not the failing document.
			System.out.println("============Exception in addtoList(Hits,...)" + hits);
			e.printStackTrace();    
		}
	    }
	}
	    
    /**
     * Builds rows from ResourceSearchResult elements with the same filtering as the Hits overload;
     * a null vector adds nothing, and filterK and userSid are not read. Here getPath runs before
     * the MIME check, so filtered-out results still cost one synchronous path request each.
     */
    public void addToList(Vector rVec, String filterK, String userSid) {
	if (rVec != null) {
	    for (int i = 0; i < rVec.size(); i++) {
		try {
		    // Every element must be a ResourceSearchResult; any other type throws
		    // ClassCastException, which the catch prints before moving on to the next element.
		    ResourceSearchResult rInfo = (ResourceSearchResult) rVec.elementAt(i);
		    ObjectId resourceSid = new ObjectId(rInfo.getSid().replace('-', ':'));
		    ObjectId resourcePid = new ObjectId(rInfo.getPid());
		    ObjectId resourceRid = new ObjectId(rInfo.getRid());

		    String resourcePath = getPath(resourceSid, resourcePid, resourceRid);
		    String resourceName = rInfo.getName();
		    MIMEType resourceMIMEType = rInfo.getMIMEType();

		    boolean valid = true;

		    if (resourceMIMEType.toString().equals("x-nlk-project/x-binary"))
			valid = false;
		    
		    if (resourceMIMEType.toString().equals("x-cmapstylesheet/x-storable"))
			valid = false;

		    if (valid)
			if (resourcePath.length() > 0) {

			    // If no reader is returned, rR is null and getURLToResource throws before the row
			    // is added, so the result is left out of both the table and _resources.
			    ResourceReader rR = getResourceReader(resourceSid, resourcePid, resourceRid);
			    AllInfo allInfo = new AllInfo();
			    Vector tableRow = new Vector();
			    
			    IconMapper iMapper = new IconMapper();
			    tableRow.add(iMapper.getAssociatedIcon(resourceMIMEType));

			    tableRow.add(resourceName);
			    tableRow.add(resourcePath);
			    allInfo._aUrl = rR.getURLToResource();
			    // _info keeps the search result itself. preview and the click handler test it with
			    // instanceof to decide how to read its fields.
			    allInfo._info = rInfo;
			    allInfo._location = resourcePath;

			    _tableModel.addRow(tableRow);
			    _resources.add(allInfo);
			    _lastRR = rR;

			}

		} catch (Exception e) {
		    e.printStackTrace();
			}
	    }
	}
    }
    
   /**
    * Posts a folder-path request through an EventSynchronizer and blocks until its single reply
    * arrives. The folder vector is walked from last to first, each element followed by '/': [b, a]
    * gives "a/b/". A null folder vector gives "", and any exception gives the translated Unknown
    * string.
    */
   public String getPath(ObjectId sid, ObjectId pid, ObjectId rid) {
	try {
		GetFolderPathToResourceEvt gfpEvt = new GetFolderPathToResourceEvt(_mod, sid, pid, rid, "guest", "guest",false);
		EventSynchronizer fpSync = new EventSynchronizer(_core, _mod);
		fpSync.addEventToPost(gfpEvt);
		fpSync.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
		fpSync.setNrExpectedReplies(1);
		fpSync.setTimeout(-1);
		fpSync.go(0, 17);
		// The reply is cast without a null check; a missing reply throws here, and the catch turns
		// that into Unknown.
		GetFolderPathToResourceRepEvt gfp_r = (GetFolderPathToResourceRepEvt) fpSync.getReplyEvent();
 
		String path = new String();
			if (gfp_r._folderPath != null)
			for (int iterator = gfp_r._folderPath.size() - 1; iterator >= 0; iterator--)
			path += gfp_r._folderPath.elementAt(iterator) + "/";
 
		return path;
	} catch (Exception e3) {    
			e3.printStackTrace();
		}
		return _i18n.getString("Unknown");
	}
 
	/**
	 * Uses the same synchronous request pattern as getPath, but asks for a reader. Returns null if
	 * posting or waiting throws or no reply event comes back, and otherwise returns the reply's
	 * reader field as it stands.
	 */
	public ResourceReader getResourceReader(ObjectId sid, ObjectId pid, ObjectId rid) {
		GetResourceReaderRepEvt rrReplyEvt = null;

		GetResourceReaderEvt rrEvt = new GetResourceReaderEvt(_mod, sid, pid, rid, "guest", "guest",null);

		try {

			EventSynchronizer synch = new EventSynchronizer(_core, _mod);

			synch.reset();
			
			synch.addEventToPost(rrEvt);
			
			synch.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			
			synch.setNrExpectedReplies(1);
			
			synch.setTimeout( -1);
			
			synch.go(0, 17);
			
			rrReplyEvt = (GetResourceReaderRepEvt) synch.getReplyEvent();

		} catch (Exception e) {    

			e.printStackTrace();

		}
		try {

			// If reply event could not be obtained: terminate method with error
			if (rrReplyEvt == null) {

				return null;

			} else {

				return rrReplyEvt._resourceReader;

			}

		} catch (Exception e1) {    

			e1.printStackTrace();

			return null;

		}

	}
    
    /**
     * Chooses a viewer for the selected row by comparing its MIME major type, ignoring case, with
     * the translated words for image and text. For any other type the preview pane keeps its
     * current view. A row must be selected, since index -1 makes elementAt throw.
     */
    public void preview() {

	AllInfo ai = (AllInfo) _resources.elementAt(_resourceTable.getSelectedRow());
	String type = null;
	// Search results carry a MIMEType object, while index Documents store the type as a string in
	// the mimeType field.
	if (ai._info instanceof ResourceSearchResult)
	    type = ((ResourceSearchResult) ai._info).getMIMEType().getMajorType();
	else {
	    try {
		Document doc = (Document) ai._info;
		type = new MIMEType(doc.get("mimeType")).getMajorType();

	    } catch (Exception e2) {    
		e2.printStackTrace();
	    }
	}

	if (type.compareToIgnoreCase(_i18n.getString("image")) == 0) {
	    showImage(ai);
	} else if (type.compareToIgnoreCase(_i18n.getString("text")) == 0) {
	    showText(ai);
	}
    }

    /**
     * Loads the image from the row's URL and installs a canvas that paints it shrunk to the
     * preview pane's current size, without enlarging smaller images. The fit is recomputed on
     * every repaint, so resizing the pane rescales the image.
     */
    public void showImage(final AllInfo AI) {

	try {
	    final ImageIcon icon = new ImageIcon(AI._aUrl);
	    JPanel canvas = new JPanel() {
		public void paintComponent(Graphics g) {
		    g.setColor(Color.white);
		    int Theight = _viewJSPane.getHeight();
		    int Twidth = _viewJSPane.getWidth();
		    // Clears the whole visible pane to white before drawing, so no part of an earlier,
		    // larger image remains.
		    g.fillRect(0, 0, _viewJSPane.getWidth(), _viewJSPane.getHeight());
		    Graphics2D g2 = (Graphics2D) g;
		    
		    double initialZoom = 1.0;
		    g2.scale(initialZoom, initialZoom);
		    
		    double height = icon.getIconHeight();
		    double width = icon.getIconWidth();

		    // Shrink the image until it fits into the preview pane
		    while (height > Theight || width > Twidth) {
			if (height > Theight)
			    initialZoom = (double) Theight / height;

			else if (width > Twidth)
			    initialZoom = (double) Twidth / width;

			height *= initialZoom;
			width *= initialZoom;
		    }
		    // Draws at the top-left corner at the fitted size, with fractions cut off by the int
		    // casts.
		    g2.drawImage(icon.getImage(),0,0,(int) width,(int) height,this);
		    g2.scale(1/initialZoom, 1/initialZoom);
		}
	    };


	    // Setting the viewport view replaces any earlier preview.
	    _viewJSPane.getViewport().setView(canvas);
	} catch (Exception e2) {    
	    e2.printStackTrace();
	}
	}

    /**
     * Shows the resource in a TextViewerComponent built from its URL. If that throws, the
     * exception is printed and the pane keeps its current view.
     */
    public void showText(AllInfo AI) {
	try {
	    double factor =  0.03d;
	    TextViewerComponent tViewer = new TextViewerComponent(AI._aUrl);

	    _viewJSPane.getViewport().setView(tViewer);
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    /**
     * Selects the first row, enables Accept and runs the click handler with a null event, so the
     * property pane fills as if the user had clicked. With an empty table nothing changes.
     */
    public void setTableFocus() {
	if ( _resourceTable.getRowCount()>0){
	    _resourceTable.setRowSelectionInterval(0,0);
	    _acceptButton.setEnabled(true);
	    _resourceTableMouseClicked(null);
	    
	}
    }

    /**
     * Joins the cached path elements from last to first, each followed by a backslash: [b, a]
     * gives a\b\. A null vector gives "--" and an empty vector gives an empty string.
     */
    private String format(Vector p_loc) {
	if (p_loc==null) return "--";
	
	String  str = new String();
	for ( int i = p_loc.size()-1; i>=0; i--) {
		str += (p_loc.elementAt(i) + "\\");
	}
	return str;
	
    
}
    // GEN-BEGIN:initComponents
	private void initComponents() {

        // Builds the layout in three parts. The top holds the broken-link summary and the
        // replacements label. A vertical split holds the table above and the property and preview
        // panes below. The bottom row holds Browse on the left and Accept and Cancel on the right.
        // pack sizes the dialog last.
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jPanel5 = new JPanel();
        _rlinkDesc = new JTextArea();
        jLabel1 = new JLabel();
        jPanel6 = new JPanel();
        _downPanel = new JSplitPane();
        _tablePane = new JScrollPane();
        jPanel4 = new JPanel();
        jPanel12 = new JPanel();
        jSeparator1 = new JSeparator();
        jPanel7 = new JPanel();
        _descPane = new JScrollPane();
        _descArea = new JEditorPane() {
// This method has been overridden so that the description pane does not autoscroll when & if Images get loaded...
public void scrollRectToVisible(Rectangle r) {}
        };
        _viewJSPane = new JScrollPane();
        jPanel8 = new JPanel();
        jPanel3 = new JPanel();
        _viewCheckBox = new JCheckBox();
        jPanel10 = new JPanel();
        jPanel31 = new JPanel();
        jPanel9 = new JPanel();
        _browse = new JButton();
        jPanel11 = new JPanel();
        _acceptButton = new JButton();
        _cancellBtn = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        // Each widget's font is set twice, and only the later _font value takes effect. _font
        // comes from its field initializer, which runs before the constructor body calls this
        // method.
        setFont(new Font("Tahoma", 0, 10));
        setFont(_font);
        // Closing the window goes through closeDialog, which treats it like Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new GridBagLayout());

        jPanel1.setFont(new Font("Tahoma", 0, 13));
        jPanel1.setFont(_font);
        jPanel1.setMinimumSize(new Dimension(520, 310));
        jPanel1.setPreferredSize(new Dimension(520, 415));
        jPanel2.setLayout(new GridBagLayout());

        jPanel2.setFont(new Font("Andalus", 0, 12));
        jPanel2.setFont(_font);
        jPanel2.setMaximumSize(new Dimension(32767, 32000));
        jPanel2.setMinimumSize(new Dimension(400, 100));
        jPanel2.setPreferredSize(new Dimension(510, 150));
        jPanel5.setLayout(new GridBagLayout());

        jPanel5.setBorder(new TitledBorder(null, _i18n.getString("Info_on_broken_rlinks"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 12)));
        jPanel5.setAlignmentX(0.0F);
        jPanel5.setAlignmentY(0.0F);
        jPanel5.setFont(new Font("Dialog", 0, 11));
        jPanel5.setFont(_font);
        jPanel5.setMaximumSize(new Dimension(32000, 25000));
        jPanel5.setMinimumSize(new Dimension(506, 101));
        jPanel5.setPreferredSize(new Dimension(506, 133));
        // Giving the summary area the button background and making it read-only lets it read as a
        // label rather than an input.
        _rlinkDesc.setBackground(UIManager.getDefaults().getColor("Button.background"));
        _rlinkDesc.setEditable(false);
        _rlinkDesc.setFont(new Font("Tahoma", 0, 11));
        _rlinkDesc.setFont(_font);
        _rlinkDesc.setLineWrap(true);
        _rlinkDesc.setWrapStyleWord(true);
        _rlinkDesc.setAlignmentX(0.0F);
        _rlinkDesc.setAlignmentY(0.0F);
        _rlinkDesc.setMinimumSize(new Dimension(0, 0));
        _rlinkDesc.setPreferredSize(new Dimension(80, 16));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(0, 10, 5, 10);
        jPanel5.add(_rlinkDesc, gridBagConstraints1);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.weighty = 1.0;
        gridBagConstraints2.insets = new Insets(13, 0, 0, 0);
        jPanel2.add(jPanel5, gridBagConstraints2);

        jLabel1.setFont(new Font("Tahoma", 0, 11));
        jLabel1.setFont(_font);
        jLabel1.setText(_i18n.getString("Possible_replacements"));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.ipadx = 4;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.insets = new Insets(5, 0, 0, 0);
        jPanel2.add(jLabel1, gridBagConstraints3);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.fill = GridBagConstraints.BOTH;
        gridBagConstraints4.weighty = 1.0;
        jPanel1.add(jPanel2, gridBagConstraints4);

        jPanel6.setLayout(new GridBagLayout());

        jPanel6.setFont(_font);
        jPanel6.setMaximumSize(new Dimension(2147483647, 600));
        jPanel6.setMinimumSize(new Dimension(400, 202));
        jPanel6.setPreferredSize(new Dimension(510, 265));
        jPanel6.setOpaque(false);
        _downPanel.setBorder(new EtchedBorder());
        // Orientation 0 is JSplitPane.VERTICAL_SPLIT, so the table sits above the property and
        // preview panes, with the divider 100 pixels down.
        _downPanel.setDividerLocation(100);
        _downPanel.setOrientation(0);
        _downPanel.setContinuousLayout(true);
        _downPanel.setFont(_font);
        _downPanel.setMaximumSize(new Dimension(2147483647, 400));
        _downPanel.setPreferredSize(new Dimension(500, 300));
        _tablePane.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        _tablePane.setFont(new Font("Dialog", 0, 11));
        _tablePane.setFont(_font);
        _tablePane.setMinimumSize(new Dimension(21, 100));
        _tablePane.setPreferredSize(new Dimension(500, 100));
        _downPanel.setTopComponent(_tablePane);

        jPanel4.setLayout(new BoxLayout(jPanel4, BoxLayout.Y_AXIS));

        jPanel4.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        jPanel4.setFont(_font);
        jPanel4.setPreferredSize(new Dimension(502, 100));
        jPanel12.setFont(_font);
        jPanel4.add(jPanel12);

        jSeparator1.setFont(_font);
        jPanel4.add(jSeparator1);

        jPanel7.setLayout(new GridBagLayout());

        jPanel7.setBackground(new Color(255, 255, 255));
        jPanel7.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
        jPanel7.setFont(_font);
        jPanel7.setMaximumSize(new Dimension(32000, 32000));
        jPanel7.setMinimumSize(new Dimension(200, 100));
        jPanel7.setPreferredSize(new Dimension(500, 1000));
        _descPane.setBorder(null);
        _descPane.setFont(_font);
        _descPane.setPreferredSize(new Dimension(260, 170));
        _descArea.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        _descArea.setEditable(false);
        _descArea.setFont(_font);
        // HTML content lets the click handler's markup, including the warning image and bold
        // heading, render.
        _descArea.setContentType("text/html");
        _descPane.setViewportView(_descArea);
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.fill = GridBagConstraints.BOTH;
        gridBagConstraints5.weightx = 1.0;
        gridBagConstraints5.weighty = 1.0;
        jPanel7.add(_descPane, gridBagConstraints5);

        _viewJSPane.setBackground(new Color(255, 255, 255));
        _viewJSPane.setBorder(null);
        _viewJSPane.setFont(new Font("Dialog", 0, 11));
        _viewJSPane.setFont(_font);
        _viewJSPane.setPreferredSize(new Dimension(215, 150));
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.fill = GridBagConstraints.BOTH;
        gridBagConstraints6.weightx = 1.0;
        gridBagConstraints6.weighty = 1.0;
        jPanel7.add(_viewJSPane, gridBagConstraints6);

        jPanel4.add(jPanel7);

        jPanel8.setLayout(new GridBagLayout());

        jPanel8.setBackground(new Color(218, 219, 220));
        jPanel8.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
        jPanel8.setFont(_font);
        jPanel8.setMaximumSize(new Dimension(324566, 22));
        jPanel8.setMinimumSize(new Dimension(500, 22));
        jPanel8.setPreferredSize(new Dimension(500, 22));
        jPanel3.setLayout(new GridBagLayout());

        jPanel3.setBackground(new Color(218, 219, 220));
        jPanel3.setFont(_font);
        _viewCheckBox.setBackground(new Color(218, 219, 220));
        _viewCheckBox.setFont(new Font("Dialog", 0, 11));
        _viewCheckBox.setFont(_font);
        _viewCheckBox.setText(_i18n.getString("Show_Preview"));
        _viewCheckBox.setAlignmentX(0.5F);
        _viewCheckBox.setAlignmentY(5.0F);
        _viewCheckBox.setMargin(new Insets(0, 0, 0, 0));
        _viewCheckBox.setMaximumSize(new Dimension(150, 17));
        _viewCheckBox.setMinimumSize(new Dimension(150, 17));
        _viewCheckBox.setPreferredSize(new Dimension(150, 17));
        // Stays disabled until the click handler finds a selected row, so preview is never asked
        // for with no selection.
        _viewCheckBox.setEnabled(false);
        _viewCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _viewCheckBoxActionPerformed(evt);
            }
        });

        // The item listener drives showing and hiding the preview; the action listener's handler
        // is empty.
        _viewCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                _viewCheckBoxItemStateChanged(evt);
            }
        });

        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.anchor = GridBagConstraints.WEST;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.insets = new Insets(0, 2, 0, 0);
        jPanel3.add(_viewCheckBox, gridBagConstraints7);

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.fill = GridBagConstraints.BOTH;
        gridBagConstraints8.weightx = 1.3;
        jPanel8.add(jPanel3, gridBagConstraints8);

        jPanel10.setLayout(new GridBagLayout());

        jPanel10.setBackground(new Color(218, 219, 220));
        jPanel10.setFont(_font);
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.fill = GridBagConstraints.BOTH;
        gridBagConstraints9.weightx = 0.5;
        jPanel8.add(jPanel10, gridBagConstraints9);

        jPanel4.add(jPanel8);

        _downPanel.setBottomComponent(jPanel4);

        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.fill = GridBagConstraints.BOTH;
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.weighty = 1.0;
        jPanel6.add(_downPanel, gridBagConstraints10);

        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 1;
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        gridBagConstraints11.weightx = 1.0;
        gridBagConstraints11.weighty = 1.0;
        gridBagConstraints11.insets = new Insets(5, 0, 0, 0);
        jPanel1.add(jPanel6, gridBagConstraints11);

        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.fill = GridBagConstraints.BOTH;
        gridBagConstraints12.weightx = 1.0;
        gridBagConstraints12.weighty = 1.0;
        gridBagConstraints12.insets = new Insets(0, 13, 0, 13);
        getContentPane().add(jPanel1, gridBagConstraints12);

        jPanel31.setLayout(new GridBagLayout());

        jPanel31.setAlignmentX(0.0F);
        jPanel31.setAlignmentY(0.0F);
        jPanel31.setFont(_font);
        jPanel31.setMinimumSize(new Dimension(520, 35));
        jPanel31.setPreferredSize(new Dimension(520, 35));
        jPanel9.setLayout(new GridBagLayout());
        jPanel9.setFont(_font);
        _browse.setFont(new Font("Tahoma", 0, 11));
        _browse.setFont(_font);
        _browse.setText(_i18n.getString("Browse"));
        _browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _browseActionPerformed(evt);
            }
        });

        jPanel9.add(_browse, new GridBagConstraints());

        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.anchor = GridBagConstraints.WEST;
        gridBagConstraints13.insets = new Insets(10, 13, 0, 0);
        jPanel31.add(jPanel9, gridBagConstraints13);

        jPanel11.setLayout(new GridBagLayout());

        jPanel11.setFont(_font);
        _acceptButton.setFont(new Font("Tahoma", 0, 11));
        _acceptButton.setFont(_font);
        _acceptButton.setText(_i18n.getString("acceptBtn"));
        _acceptButton.setToolTipText("");
        // Enabled by the click handler or setTableFocus once a row is chosen.
        _acceptButton.setEnabled(false);
        _acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _acceptButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.insets = new Insets(0, 0, 0, 11);
        jPanel11.add(_acceptButton, gridBagConstraints14);

        _cancellBtn.setFont(new Font("Tahoma", 0, 11));
        _cancellBtn.setFont(_font);
        _cancellBtn.setText(_i18n.getString("_cancellButon"));
        _cancellBtn.setToolTipText("");
        _cancellBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _cancellBtnActionPerformed(evt);
            }
        });

        jPanel11.add(_cancellBtn, new GridBagConstraints());

        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 1;
        gridBagConstraints15.gridy = 0;
        gridBagConstraints15.anchor = GridBagConstraints.EAST;
        gridBagConstraints15.weightx = 1.0;
        gridBagConstraints15.weighty = 1.0;
        gridBagConstraints15.insets = new Insets(10, 13, 0, 13);
        jPanel31.add(jPanel11, gridBagConstraints15);

        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 1;
        gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.weightx = 1.0;
        gridBagConstraints16.insets = new Insets(0, 0, 13, 0);
        getContentPane().add(jPanel31, gridBagConstraints16);

        pack();
    }
	
	// GEN-END:initComponents
	

    private void _viewCheckBoxActionPerformed(ActionEvent ae) {
    }

    /**
     * Showing the pane builds the preview for the current row and repacks the dialog. Hiding only
     * hides the pane and leaves its view in place for the next time it is shown.
     */
    private void _viewCheckBoxItemStateChanged(ItemEvent ie) {
	if (_viewCheckBox.isSelected()) {
	    _viewJSPane.setVisible(true);
	    preview();
	    pack();
	    repaint();

	} else
	    _viewJSPane.setVisible(false);

    }

	/**
	 * Opens the resource browser. If showDlg returns 1 and an item is chosen, _selection becomes
	 * that ResourceInfo and this dialog closes. Otherwise this dialog stays open and _selection is
	 * unchanged.
	 */
	private void _browseActionPerformed(ActionEvent ae) {
		// Open resource browser
		FolderFetcher fetcher = new FolderFetcher(_core, _mod);

		OpenDialog myDialog = new OpenDialog(fetcher);
		myDialog.setTitle(_i18n.getString("Choose_Resource"));
		myDialog.setName(_i18n.getString("Resource_Chooser"));
		myDialog.centerOnCoreWnd();


		if (myDialog.showDlg() == 1) {
			ResourceInfo resourceInfo = myDialog.getSelectedItem();
			if (resourceInfo != null) {
				_selection = resourceInfo;
				setVisible(false);
				
				dispose();
			}

			
		}
		
	}                                        

	/**
	 * Clears the preview, then fills the property pane for the selected row. Fields come from the
	 * search result or from the index Document, where a missing origrid falls back to rid. A URL
	 * resource is checked once per rid, and the result is cached in _checkedUrls as ok or bad; bad
	 * prepends a warning image. Any exception is printed and ends the update.
	 */
	private void _resourceTableMouseClicked(MouseEvent evt) {
		try {
			_acceptButton.setEnabled(true);
			_viewJSPane.getViewport().setView(null);
			_image = null;
			AllInfo ai = (AllInfo) _resources.elementAt(_resourceTable.getSelectedRow());
			if (_resourceTable.getSelectedRow() >= 0) {
				_viewCheckBox.setEnabled(true);
			}

			String resourceName = null;
			String resourceType = null;
			String resourceDesc = null;

			ObjectId sid = null, pid = null, rid = null;

			if (ai._info instanceof ResourceSearchResult) {
				ResourceSearchResult rInfo = (ResourceSearchResult) ai._info;
				resourceName  = rInfo.getName();
				IconMapper iMapper = new IconMapper();
				
				resourceType  = iMapper.getUserFriendlyName(rInfo.getMIMEType().toString());
				resourceDesc  = rInfo.getDesc();
				sid = new ObjectId(rInfo.getSid().replace('-', ':') );
				pid = new ObjectId(rInfo.getPid() );
				rid = new ObjectId(rInfo.getRid() );
			}
			else {
				Document doc = (Document) ai._info;
				resourceName  = doc.get("title");
				resourceDesc  = doc.get("desc");
				IconMapper iMapper = new IconMapper();
				resourceType  = iMapper.getUserFriendlyName(new MIMEType(doc.get("mimeType")).toString());
				sid = new ObjectId(doc.get("sid").replace('a', ':'));
				pid = new ObjectId(doc.get("pid"));
				String origRid = doc.get("origrid");
				if (origRid == null) {
					origRid = doc.get("rid");
				}

				rid = new ObjectId(origRid);
			}

			String error = new String();
			// A rid already in _checkedUrls is not checked again: a cached ok leaves s null, and
			// any other cached value sets s so the warning still shows.
			if (resourceType.equalsIgnoreCase("URL")) {
				String s = null;
				String ss = (String)_checkedUrls.get(rid);
				if (ss == null) {
					// Only null versus non-null matters in checkURL's result: null is recorded as
					// ok, and anything else as bad.
					s = UrlValidator.checkURL(getResourceReader(sid, pid, rid).getURLToResource());
				} else {
					if (!ss.equals("ok")) {
						s = "bad page";
					}
				}
				
				if (s != null) {
					_checkedUrls.put(rid, "bad");
					// The warning icon is loaded from the classpath, and its path becomes the img
					// source in the HTML.
					URL icon = this.getClass().getClassLoader().getResource("nlk/util/images/icons/warningSmall.gif");
					error = "<img src='" + icon.getPath() + "'> The web page associated with this resource is not avalible<P><br>"; 
				} else { 
					_checkedUrls.put(rid, "ok");
				}
			}
		
			String txt = new String();
			txt = "<Font face='Arial' size='3'>" + error + "<B>Resource Properties</B><BR>" + _i18n.getString("Resource_Name:_") +
					resourceName + "<BR>"  +
					_i18n.getString("Resource_Type:_") +  resourceType + "<BR>"  +
					_i18n.getString("Location:_") +  ai._location + "<BR>" + _i18n.getString("Description:_") + 
					resourceDesc;

			_descArea.setText(txt);

			// The substring tests leave out the first letter, so they match both "Image" and
			// "image", and both "Text" and "text", in the friendly type name.
			if (((resourceType.indexOf("mage") >= 0) || (resourceType.indexOf("ext") >= 0)) && _viewCheckBox.isSelected()) {
				preview();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}      
            /**
             * Cancel clears _selection, so the caller sees no choice.
             */
            private void _cancellBtnActionPerformed(ActionEvent ae) {
                // Reset selection
                _selection = null;
                // Hide dialog
                setVisible(false);
                // Free dialog resources
                dispose();
            }

	/**
	 * _selection becomes the row's _info, either a Document or a ResourceSearchResult; with no row
	 * selected it is null.
	 */
	private void _acceptButtonActionPerformed(ActionEvent evt) {
		int rowIndex = _resourceTable.getSelectedRow();
		if (rowIndex > -1) {
			_selection = ((AllInfo) _resources.elementAt(rowIndex))._info;
		} else {
			_selection = null;
		}
		// Hide dialog
		setVisible(false);
		// Free dialog resources
		dispose();
	}                                        

	/**
	 * Closing the window clears _selection, just like Cancel.
	 */
	private void closeDialog(WindowEvent evt) {
		_selection = null;
		// Hide dialog
		setVisible(false);
		// Free dialog resources
		dispose();
	}

	/**
	 * Returns the field itself, holding one AllInfo per table row in row order.
	 */
	public Vector getResources() {
		return _resources;
	}
    
    /**
     * Also sets _selection to the row's _info as a side effect; an index outside _resources
     * throws.
     */
    public Object getRInfo(int i) {
		_selection = ((AllInfo) _resources.elementAt(i))._info;
		return _selection;    
    }

    /**
     * The reader of the row most recently added by either addToList overload, or null if none was
     * added.
     */
    public ResourceReader getlastRR() {
	return _lastRR;
    }
    /**
     * Returns the index of the first row whose name and location equal name and path exactly, case
     * included, or -1 if none does. To match, path must be in getPath's form, with '/' separators
     * and a trailing slash. Prints both pairs for each row it compares.
     */
    public int fixBest(String name, String path) {
	for (int i = 0; i < _tableModel.getRowCount(); i++) {
	    String rName = (String) _tableModel.getValueAt(i, 1);
 	    String location = (String) _tableModel.getValueAt(i, 2);

	    // test printing
	    System.out.println("theName: " + name);
	    System.out.println("thePath: " + path);
	    System.out.println("name: " + rName);
	    System.out.println("path: " + location);
	    System.out.println("-----------------");
	    if (rName.equals(name) && location.equals(path)) {
		System.out.println("Can be fixed automatly");
		return i;
	    }
	}
	return -1;
	
    }

    /**
     * One per table row: _info is the Document or ResourceSearchResult the row came from, _aUrl
     * the reader's URL used by previews, and _location the folder path shown in the table.
     */
    public class AllInfo {
	public Object _info;

	public java.net.URL _aUrl;

	public String _location;

    }

    // GEN-BEGIN:variables
    // Variables declaration - do not modify
    private JButton _acceptButton;
    private JButton _browse;
    private JButton _cancellBtn;
    private JEditorPane _descArea;
    private JScrollPane _descPane;
    private JSplitPane _downPanel;
    private JTextArea _rlinkDesc;
    private JScrollPane _tablePane;
    private JCheckBox _viewCheckBox;
    private JScrollPane _viewJSPane;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel31;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JSeparator jSeparator1;
    // End of variables declaration
    // GEN-END:variables
    
    protected Object 					_selection;
   
    private LinkValidatorMod _mod;

    private Core _core;
    private I18N _i18n;
    
    /**
     * Parallel to the table model: index i here describes table row i, since both are appended
     * together.
     */
    private Vector _resources;
    
   
    private DefaultTableModel _tableModel;

    protected JTable _resourceTable;

    protected Font _font = GeneralUtils.FONT_TAHOMA_11;

    private boolean _resising;

    private ImageViewerComponent _image;

    /**
     * Lower bounds enforced by the resize listener in the constructor.
     */
    private final static int MIN_WIDTH = 550;

    private final static int MIN_HEIGHT = 480;

    /**
     * Maps a resource's rid to "ok" or "bad" for this dialog's lifetime, so each URL is checked at
     * most once.
     */
    private Hashtable _checkedUrls=new Hashtable();
private ResourceReader _lastRR;

}
