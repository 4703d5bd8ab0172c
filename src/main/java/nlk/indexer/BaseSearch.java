package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.uwf.exception.GenericXcp;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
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

/**
 * This class gets search parameters from a panel and saves them in a SearchSpec object.  It also
 * gets rankings of results (via the Search class) and displays them.
 */
public abstract class BaseSearch extends JPanel {

	//Module currently active
	public Core _core;
	public Module _module;

	public I18N _i18n;

	//Table of search results
	public ResultTable _results;

	//Shows the results
	public CardPanel displayPane;
	public JTable workersTable;

	//The currently displayed search
	public Search _currentSearch; 

	//The table model for the results
	public ResultTableModel _rtm;

	//Task that polls the workers for updates
	private TimerTask doRequestUpdates =
		new DoRequestUpdates();

	//Runs the update task periodically
	private Timer heartbeatTimer = new Timer();

	//Query targets passed to generateQuery
	private static final int LOCAL = 0;
	private static final int SERVER = 1;
	private static final int WEB= 2;
	private long _elapsedTime;
	private int _totalFound;

	//For doing a web query of an entire encoded CMap
	public String _rootWebQuery;
	public String _encodedCm;

	//Hash table of the restrictable fields we search
	private Hashtable _fieldTransTable;

	//Implemented by subclasses to supply the query and its restrictions
	public abstract String  getQuery();
	public abstract boolean setLocal(boolean b);
	public abstract boolean setPlaces(boolean b);
	public abstract boolean setWeb(boolean b);
	public abstract boolean searchLocal();
	public abstract boolean searchPlaces();
	public abstract boolean searchWeb();
	public abstract boolean isSearchRestricted();
	public abstract Vector getRestrictedLocations();
	public abstract boolean isPlacesRestriction();
	public abstract boolean isMyCmapsRestriction();
	public abstract boolean isTypeRestricted();
	public abstract Vector getTypeRestrictions();
	public abstract boolean isFieldRestricted();
	public abstract Vector getFieldRestrictions();
	public String getExternalFieldLabel(String fieldName) { return (String) _fieldTransTable.get(fieldName); }
	public abstract void setSearchMsg(String s);
	public abstract void startProgress();
	public abstract void stopProgress();



	//Constructor. Creates a table for results, sets up restrictable fields, etc.
         public BaseSearch(Core core, Module module) {

	         //Init core and module variables
		_core = core;
		_module = module;
		_i18n = ((SearchMod)SearchMod.getModule()).getI18N();

		//Maps the localized field labels to the index field names
		_fieldTransTable = new Hashtable();
		// The "All" label maps to an empty field name. _fieldTransTable is keyed by localized
		// label, so two labels with the same translation would collapse into one entry.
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
		_fieldTransTable.put(_i18n.getString("sProp"), "cmProp");

		//Add a mouse listener to the workers table
		workersTable = new JTable();
		workersTable.addMouseListener(new MyMouseListener());

		//Create the card frame for holding the results and add the results table
		displayPane = new CardPanel();
		_results = new ResultTable();

		//Enable dragging of results
		SearchResultDragGestureListener srDragGestureListener = new SearchResultDragGestureListener(_results);
		_results.setUpDrag(srDragGestureListener);

		//Set the fonts
		_results.setShowGrid(false);
		_results.setFont(GeneralUtils.FONT_TAHOMA_11);

		//Add a mouse listener to the results table
		_results.addMouseListener(new MyMouseListener());

		//Set the row height
		_results.setRowHeight(80);

		//Render the result cells
		_results.setDefaultRenderer(CellTextArea.class, new CellAreaRenderer());

		//Create our result table model.
		_rtm = new ResultTableModel(_i18n);

		//Set the scroll pane header to null since we have no columns
		_jsp.setColumnHeaderView(null);
		_jsp.setColumnHeader(null);

		//Set the scroll pane to display the results and set the bounds
		_jsp.getViewport().setView(_results);
		_results.setBounds(0, 0, 449, 0);

		//Add the scroll panel with the results to the displayPane we're managing.
		displayPane.add(_jsp, "hitsTable");

		//Add a scroll panel holding the workers table
		displayPane.add(new JScrollPane(workersTable), "workersTable");

		//Add the pop up menu listener to the popup. Basically what actually happens when we choose
		//a different menu option.
		MenuActionListener mal = new MenuActionListener();

		//Creates a popup menu. If the user right clicks inside the results panel this pops up again
		_jpum = new JPopupMenu();

		//Add sort by place
		JMenuItem jmi = new JMenuItem("Sort by place");
		jmi.addActionListener(mal);
		_jpum.add(jmi);

		//Add sort by score
		jmi = new JMenuItem("Sort by score");
		jmi.addActionListener(mal);
		_jpum.add(jmi);

		//Add check for duplicates
		jmi = new JMenuItem("Check for duplicates");
		jmi.addActionListener(mal);
		_jpum.add(jmi);

		//Add show workers
		jmi = new JMenuItem("Show Workers");
		jmi.addActionListener(mal);
		_jpum.add(jmi);

	}

	/**
	 * Actions when we release the mouse button, typically when we click the right button.
	 */
	public class MyMouseListener extends MouseAdapter {
		public void mouseReleased (MouseEvent event) {
			// Right mouse button results in our providing a list of operations
			// The pop up menu listener will take care of them.
				Object eventSource = event.getSource();
				int modifiers = event.getModifiers ();
				SearchResult sr = null;
				System.out.println("Modifiers are " + modifiers);

				//If it's the right button we pop up the menu we previously defined
				if ((eventSource == _results || eventSource == _idmp || eventSource == workersTable || eventSource == _idmp.getTree()) &&
				    event.getButton() == MouseEvent.BUTTON3) {
					_jpum.show(event.getComponent(), event.getX(), event.getY());
				}
				//Listen for double clicks with left mouse button
				else if (event.getClickCount() == 2 && event.getButton() == MouseEvent.BUTTON1 ) {
					
					if ( eventSource == _results ) {
						int row = _results.getSelectedRow();
						_rtm = (ResultTableModel ) _results.getModel();
						sr = _rtm.getResult(row);
					}
				}
				if (sr != null) {

					//Server 0, place 0, collection 0 cannot be opened, so just beep
					if (sr instanceof ResourceSearchResult) {
						ResourceSearchResult iir = (ResourceSearchResult) sr;
						// Results whose server, place and collection ids are all "0" cannot be
						// opened. A double click on one only beeps.
						if (iir.getSid().equals("0") &&
							iir.getPid().equals("0") &&
							iir.getRid().equals("0")) {			
								Toolkit.getDefaultToolkit().beep();
						}
						else {
							// These values are InputEvent modifier masks: 18 is BUTTON1_MASK (16)
							// plus CTRL_MASK (2), and 24 is BUTTON1_MASK (16) plus ALT_MASK (8). A
							// Ctrl or Alt double click shows the indexing data; a plain double
							// click opens the resource.
							if (modifiers == 18 || modifiers == 24) {
								//Create a frame titled to show the indexing data
								IndexingDataFrame idf = new IndexingDataFrame();
								idf.titleLabel.setText("Indexing data for " + sr.getName());
								String id = ((ResourceSearchResult)sr)._indexData;

								//Stringbuffer seems to be the mutable version of a string
								StringBuffer sb = new StringBuffer(id);
								sb.append("Score: " + sr.getScore());

								//Adds a return before each "tokenized" in the buffered string
								int pos = 0;
								int len = 0;
								String str = "tokenized";
								// Finds each "tokenized" in id and inserts a newline before it in
								// sb. len counts the newlines already added, so pos + len is the
								// matching spot in sb. For example, if id has "tokenized" at 10
								// and 30, the newlines go in at sb positions 10 and 31. The loop
								// runs only while pos > 0, so an occurrence at index 0 gets no
								// newline and ends the scan.
								pos = id.indexOf(str);
								while(pos > 0) {
									sb.insert(pos + len, "\n");
									len++;
									pos = id.indexOf(str, pos + len + 1);
								}

								//This prints the concept resources. So we at least have that out there
								sb.append("\n\nConceptResources\n\n");
								Enumeration e = ((ResourceSearchResult)sr).getConceptResources().elements();
								while (e.hasMoreElements()) {
									sb.append(e.nextElement() + "\n");
								}
								//Set the text of the pane to the buffered string. Show the window
								idf.textPane.setText(sb.toString());
								idf.setVisible(true);
							}
							else {
								System.out.println("Opening the resource...");
								openResult(sr);
							}
						}
					}
					else {
						openResult(sr);
					}
				}

		}
	}

	//Creates a new instance of the mouse listener above
	public MyMouseListener generateMouseListener() { return new MyMouseListener(); };


	/**
	 * Opens a search result in a background thread.
	 */
	protected void openResult(final SearchResult sr) {

		final Thread t = new Thread("Indexer-BaseSearch") {
			public void run() {
				//Progress dialog shown while the result is opened
				CoreProgressDialog progressReporter = new CoreProgressDialog("Opening Result", "Opening " + sr.getName() + " ...", "", 1,
																			false, 0, 0, "Cancel", true);
				progressReporter.showDialog(1, true);

				//cast the result to a ResourceSearchResult
        			if (sr instanceof ResourceSearchResult) {
					openRResult((ResourceSearchResult) sr, progressReporter);
				}
				//Cast the result to a WebSearchResult class instead
				else if (sr instanceof WebSearchResult) {
					openWResult((WebSearchResult) sr, progressReporter);
				}
				//Case based reasoning results
				else if (sr instanceof CBRSearchResult) {
					openCResult((CBRSearchResult) sr, progressReporter);
				}

				progressReporter.dispose();
			};
		};
		t.start();
	}      

	//For resource search results		
	protected void openRResult(ResourceSearchResult sr, CoreProgressDialog progressReporter) {
			openCMap(sr.getSid(), sr.getPid(), sr.getRid(), progressReporter);
	}

	//For web search results
	protected void openWResult(WebSearchResult sr, CoreProgressDialog progressReporter) {

		ExternalViewer exViewer = new ExternalViewer(_core);

		try {
					exViewer.getWindowWithDisplayedResource(new URL(sr.getUrl()),
							new ResourceInfo("web page",
							"web page",
							"you",
							"web search",
							new MIMEType("text", "html")),
							progressReporter,
							"Web Result",
							null);
		} catch (java.net.MalformedURLException mfe) {
			System.out.println("Caught a malformed url exeception displaying search result " + mfe);
		} catch (edu.uwf.exception.GenericXcp e) {
			System.out.println("Caught a generic exeception displaying search result " + e);
		}
	}

	//For Case based search results. Not supported yet
	protected void openCResult(CBRSearchResult sr, CoreProgressDialog progressReporter) {

	}

	//Get a resource reader for the result and open it in a window
	protected void openCMap(String sid_s, String pid_s, String rid_s, CoreProgressDialog progressReporter) {
		try {
			System.out.println("           Opening " + sid_s + ", " + pid_s+", "+rid_s);
			//Put the colon back after the leading letter of the server id
			if (sid_s.startsWith("S")) {
				// Index ids carry a letter in place of the colon, because generateQuery turns ':'
				// into 'a' for the sid field. The first two characters are rebuilt here, so "Sa12"
				// becomes "S:12". Any id starting with S or C must be at least two characters
				// long, or substring(2) throws.
				sid_s = "S:" + sid_s.substring(2);
			}
			else if (sid_s.startsWith("C")) {
				sid_s = "C:" + sid_s.substring(2);
			}
			System.out.println("Changed to Opening " + sid_s + ", " + pid_s+", "+rid_s);
			ObjectId sid = new ObjectId(sid_s);
			ObjectId pid = new ObjectId(pid_s);
			ObjectId rid = new ObjectId(rid_s);
			ObjectId server = PrivServer.getPrivServer().getServerId();

			//If the record thinks the id is one thing and the server is another
			//reset the ids and hope for the best.
			if(sid_s.startsWith("C") && !sid.equals(server)) {
				System.out.println("Server ID requested is " + sid.toString() + " and this id is " +
									server.toString() + " resetting it. Probably means index needs to be rebuilt.");
				sid = server;
			}
		
			GetResourceReaderEvt grrEvt = new GetResourceReaderEvt(_module, sid, pid, rid,
							 "guest", "guest", progressReporter);
			EventSynchronizer eSync_getRR = new EventSynchronizer(_core, _module);
			eSync_getRR.addEventToPost(grrEvt);
			eSync_getRR.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			eSync_getRR.setNrExpectedReplies(1);
			eSync_getRR.setTimeout(-1);
			eSync_getRR.go(0L, 17);
			GetResourceReaderRepEvt getRRRepEvt_SR = (GetResourceReaderRepEvt) eSync_getRR.getReplyEvent();

			// A null reader ends the open quietly unless an exception came back with it. In that
			// case the user sees a dialog and the code is logged.
			if (getRRRepEvt_SR._resourceReader == null) {
				if (getRRRepEvt_SR._exception != null) {
					JOptionPane.showMessageDialog(new JFrame(), "Error accessing resource");
					getRRRepEvt_SR._exception.printStackTrace();
					System.out.println("code: " + getRRRepEvt_SR._exception.getCode());
				}
				return;
			}

			ResourceReader resReader = getRRRepEvt_SR._resourceReader;
			// Resources whose MIME major type is "x-nlk-project" open in a folder browser window
			// and return early. Every other type is shown through the resource viewer with a find
			// on the query.
			if (resReader.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
    				try {
						NewFolderBrowserWndEvt evt = new NewFolderBrowserWndEvt(_module, sid, pid, rid);
						EventSynchronizer eSync_NPWnd = new EventSynchronizer(_core, _module);
						eSync_NPWnd.addEventToPost(evt);
						eSync_NPWnd.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
						eSync_NPWnd.setNrExpectedReplies(1);
						eSync_NPWnd.setTimeout(-1);

						eSync_NPWnd.go(0L, 17);
						NewFolderBrowserWndRepEvt npWndRepEvt_SR = (NewFolderBrowserWndRepEvt) eSync_NPWnd.getReplyEvent();
						if (npWndRepEvt_SR._xcp != null) throw npWndRepEvt_SR._xcp;
					} catch (Exception x) {
							System.out.println("stack trace #1 in CMIndexSearch::openCMap opening a folder");
							x.printStackTrace();
						}

				return;
			} else {
				try {
						ShowResourceInWnd_ResReaderEvt ae = new ShowResourceInWnd_ResReaderEvt(_module);
						ae.resReader = resReader;
						ae.viewHints = "FolderBrowser";
						ae.progressReporter = progressReporter;
						ae._bSetVisible = true;
						EventSynchronizer eSync_resWnd = new EventSynchronizer(_core, _module);
						eSync_resWnd.addEventToPost(ae);
						eSync_resWnd.addExpectedReplyEvent(new ResourceWndShownEvt());
						eSync_resWnd.setNrExpectedReplies(1);
						eSync_resWnd.setTimeout(-1);
						eSync_resWnd.go(0L, 17);
						ResourceWndShownEvt rwse = (ResourceWndShownEvt)eSync_resWnd.getReplyEvent();
						if (rwse.resWnd instanceof CMapComponentWndInterface) {
							// Waits three seconds before asking the shown window for its focused
							// CMap component. The query terms are then searched for in that map.
							// This runs on the opening thread, not the event thread.
							Thread.sleep(3000);
							CMapComponent cMapCompInFocus = ((CMapComponentWndInterface)rwse.resWnd).getCMapComponentInFocus();
							FindToolMod.getFindToolMod().findAll(cMapCompInFocus, getQuery());
						}
					} catch (Exception x) {
							System.out.println("stack trace #1 in CMIndexSearch::openCMap");
							x.printStackTrace();
					}
			}
		}
		catch (Exception ex) {
					System.out.println("stack trace #2 in CMIndexSearch::openResource");
					ex.printStackTrace();
		}
	}

	/* queryWeb is currently unused */
	public void startSearch(boolean queryWeb) {

				final String query = getQuery().trim();
				final boolean future = queryWeb;
				repaint();

				Runnable wt = new Runnable() {
					public void run() {
						//Collect the search parameters
						SearchSpec spec = new SearchSpec();
						spec.localQuery = generateQuery(query, LOCAL);
						spec.serverQuery = generateQuery(query, SERVER);
						spec.webQuery = generateQuery(query, WEB);
						spec.searchLocal = searchLocal();
						spec.searchServer = searchPlaces();
						spec.searchWeb = searchWeb();
						spec.rootWebQuery = _rootWebQuery;
						spec.encodedCm = _encodedCm;
						if (_encodedCm != null)
							spec.wsSearchType = "CMap Search";
						else 
							spec.wsSearchType = "Selection Search";
						//does the server have restrictions?
						spec.restrictSelected = isSearchRestricted();
						spec.restrictedLocations = getRestrictedLocations();
						//does the query have any type restrictions? audio, image, etc
						spec.typeRestrictSelected = isTypeRestricted();
						spec.typeRestrictions = getTypeRestrictions();

						//Create a new search
						_currentSearch = new Search(spec);

                                		//Search is a thread so start the thread
						_currentSearch.start();

						//Start polling the workers for updates
						resumeUpdates();

						//This piece handles the guts of what to display
						showHits(_currentSearch);

					}
				};

				// This small thread only queues wt with invokeLater. The search setup, the table
				// model swap and the timer start therefore all run on the event dispatch thread.
				Runnable t = new Runnable() {
					public void run() {
						EventQueue.invokeLater(wt);
					}
				};

				new Thread(t, "Start search").start();

                }


				
	//Escapes + and - unless they are the first char or follow a space
	public String escapeSpecialCharacters(String orig) {
		StringBuffer sb = new StringBuffer();
		char[] escapeChars = {'+', '-'};
		for (int i=0; i<orig.length(); i++) {
			for (int j=0; j<escapeChars.length; j++) {
				if (orig.charAt(i) == escapeChars[j]) {
					//don't need backslash if + or - is the first char
					if (i > 0 && orig.charAt(i-1) != ' ')
						sb.append("\\");
				}
			}
			sb.append(orig.charAt(i));
		}
		return sb.toString();
	}

	//Currently only trims the query
	public String addExplicitAnd(String query) {
		StringBuffer tempQuery = new StringBuffer(query.trim());

		String explicitAndQuery =  tempQuery.toString();
		return explicitAndQuery;
	}


	//Puts explicit ANDs between the keywords, using a tokenizer and putting the tokens in a string
	//Currently disabled...
	public String addExplicitAnd2(String query) {
		String explicitAndQuery = "";
		String pending = null;
		query = query.trim();
		StringTokenizer st = new StringTokenizer(query, " \"", true);
		// Keeps looping after the tokenizer runs dry while a look-ahead token is still pending.
		while (st.hasMoreTokens() || !st.hasMoreTokens() && pending != null) {
			String token;
			if (pending == null) {
				token = st.nextToken();
			}
			else {
				token = pending;
				pending = null;
			}
			if (token.equals("\"")) {
				explicitAndQuery = explicitAndQuery + token;
				String nextToken;
				// Copies a quoted phrase through unchanged up to its closing quote. An unclosed
				// quote makes nextToken throw.
				while (!(nextToken = st.nextToken()).equals("\"")) {
					explicitAndQuery = explicitAndQuery + nextToken;
				}
				explicitAndQuery = explicitAndQuery + nextToken;
			}
			else if (token.equals(" ")) {
				//if the token is a space and the following token is "and" then don't add ANDs
				pending = st.nextToken();
				while (pending.equals(" ")) {
					pending = st.nextToken();
				}
				// An explicit AND or OR typed by the user is upper-cased and kept, with no AND
				// added beside it.
				if (pending.equalsIgnoreCase("AND") || pending.equalsIgnoreCase("OR")) {
					explicitAndQuery = explicitAndQuery + " " + pending.toUpperCase() + " ";
					pending = st.nextToken();
					while (pending != null && pending.equals(" "))
						pending = st.nextToken();
				}
				else {
					explicitAndQuery = explicitAndQuery + " AND ";
				}
			}
			else {
				explicitAndQuery = explicitAndQuery + token;
			}
		}
		System.out.println("Explict ANDED querystring is " + explicitAndQuery);
		return explicitAndQuery;
	}

	private Vector getFolders(Vector restrictedLocations) {
		Vector v = restrictedLocations;
		return v;
	}

	private Vector getServers(Vector restrictedLocations) {
		return restrictedLocations;
	}

	/**
	 * Builds the index query for one target. For WEB the trimmed text is returned as is; an empty
	 * query gives "" for every target. Example: "cat dog" with no restrictions gives "+((cat
	 * dog))". With a Title field restriction it gives "+(title:(cat dog))". Adding an Image type
	 * restriction appends " AND +(image:x)".
	 */
	public String generateQuery(String orig, int query) {
		boolean allSelected = false;
		if (orig.equals("")) { return ""; }
		else if (orig.equals("*")) { allSelected = true; }
		if (query == WEB) {
			System.out.println("Generated Query for Web is " + orig.trim());
			return orig.trim();
		}
		else {
			String query_s = addExplicitAnd(orig.trim());
			//if query isn't in quotes, add an extra pair of parenthesis
			if (!allSelected) {
				// A fully quoted query is kept as a phrase without extra parentheses. orig is
				// never empty here, so charAt(0) has a character to read.
				if (!(query_s.charAt(0) == '"' && query_s.charAt(query_s.length()-1) == '"'))
					query_s = "(" + query_s + ")";
			}
			query_s = escapeSpecialCharacters(query_s);
			Vector typeRestrictions = getTypeRestrictions();
			Vector fieldRestrictions = getFieldRestrictions();
			Vector folders = getFolders(getRestrictedLocations());
			Vector servers = getServers(getRestrictedLocations());
			StringBuffer sb = new StringBuffer("");
			if (!allSelected) { sb.append("+("); }
			if (fieldRestrictions.size() > 0) {
				// Field restrictions cannot apply to "*", so that combination yields an empty
				// query.
				if (allSelected) {
					return "";
				}
				System.out.println("There are " + fieldRestrictions.size() + " field restrictions.");
				for (int i=0; i<fieldRestrictions.size(); i++) {
					// Restrictions hold the localized labels, which _fieldTransTable maps back to
					// index field names. A label missing from the table appends "null".
					String query_ss = getExternalFieldLabel((String) fieldRestrictions.get(i));
					if (i == 0) {
						sb.append(query_ss + ":" + query_s);
					}
					//if more than one restriction selected, add ORs
					else {						
						sb.append(" OR " + query_ss + ":" + query_s);
					}
				}
			}
			//if no field restrictions, just do regular query
			else {
				System.out.println("There are no field restrictions.");
				if (!allSelected) { sb.append(query_s); }
			}
			if (!allSelected) { sb.append(")"); }	
			if (typeRestrictions.size() > 0) {
				// Any type restriction also turns web searching off, as a side effect of building
				// the query.
				setWeb(false);
				if (!allSelected) { sb.append(" AND "); }
				sb.append("+(");
				System.out.println("There are " + typeRestrictions.size() + " type restrictions.");
				for (int i=0; i<typeRestrictions.size(); i++) {
					String query_ss = getExternalFieldLabel((String) typeRestrictions.get(i));
					if (i == 0) {
						// The restriction is expressed as a field search for the term "x" in the
						// type field, e.g. "audio:x".
						sb.append(query_ss + ":x");
					}
					else {						
						sb.append(" OR " + query_ss + ":x");
					}
				}
				sb.append(")");
			}
			else {
				System.out.println("There are no type restrictions.");
			}
			// Folder clauses are added only when the search is restricted. A SERVER query without
			// a places restriction, or a LOCAL query without a My Cmaps restriction, stops before
			// them.
			if (folders.size() > 0 && isSearchRestricted()) {
				//if restricted search in server  and sid query
				//only make servers with returns
				if (!isPlacesRestriction() && query==SERVER) {
					System.out.println("Server query is " + sb.toString());
					return sb.toString();
				}
				//if restricted search in local and collection query
				//only make collections with returns
				else if (!isMyCmapsRestriction() && query==LOCAL) {
					System.out.println("Server query is " + sb.toString());
					return sb.toString();
				}
				else {
					sb.append(" AND +(");
					System.out.println("There are " + folders.size() + " folder restrictions.");
					for (int i=0; i<folders.size(); i++) {
						String query_ss = (String) folders.get(i);
						//change ":" to "a" (for "at")
						String server = ((String) servers.get(i)).replace(':', 'a');
						if (i == 0) {
							sb.append("(parents:" + query_ss + " AND " + "sid:" + server + " )");
						}
						else {						
							sb.append(" OR (parents:" + query_ss + " AND " + "sid:" + server + " )");
						}
					}
					sb.append(")");
				}
			}
			else {
				System.out.println("There are no folder restrictions.");
			}
			return sb.toString();
		}
	}

	/**
	 * Stops polling before stopping the search, so no update request reaches a stopped search.
	 */
	public void stopSearch(Search currentSearch) {
		if (currentSearch != null) {
			System.out.println("Stopping Search");
			suspendUpdates();
			currentSearch.stop();
		}
	}

	public void showHits(Search search) {
		// Waits half a second once if the results table is not yet built. A search that is still
		// null just leaves the view unchanged.
		if (_results == null) {
			try {Thread.sleep(500);}
			catch (InterruptedException ie) {}
		}
		if (search != null) {
			_results.setModel(search.getHitsTableModel());

			displayPane.showCard("hitsTable");
		}
	}

	private void suspendUpdates() {
		if (_currentSearch != null) {
			doRequestUpdates.cancel();
			java.util.ListIterator li = _currentSearch.getWorkers().listIterator();
			while (li.hasNext()) {
				GenericSearchWorker worker = (GenericSearchWorker) li.next();
                                worker.setUpdateNeeded(false);
                        }
		}
	}

	private void resumeUpdates() {
		if (_currentSearch != null) {
			java.util.ListIterator li = _currentSearch.getWorkers().listIterator();
			while (li.hasNext()) {
				GenericSearchWorker worker = (GenericSearchWorker) li.next();
	        		// Status 0 or 1 marks a worker as still active. One active worker is enough to
	        		// start polling. If none is active, nothing is scheduled and the panel just
	        		// repaints.
	        		switch (worker.getStatus()) {
					case 0 :
					case 1 :
                        			// A cancelled TimerTask cannot be scheduled again, so a new
                        			// DoRequestUpdates is made each time. The old one is cancelled
                        			// first, so only one poller runs. Polling starts after 500 ms
                        			// and repeats every second.
                        			doRequestUpdates.cancel();
       				                doRequestUpdates = new DoRequestUpdates();
       			         	        heartbeatTimer.schedule(doRequestUpdates, 500, 1*1000);
						return;
				}
			}
		}
		repaint();
	}

	private void updateStatus() {
		_elapsedTime = _currentSearch.getElapsedTime();
		_totalFound  = _currentSearch.getHitsTableModel().getRowCount();
		// The message shows elapsed milliseconds as seconds; for example, 2500 ms shows as "2.5s".
		// It is also set as column 0's name of _rtm, the results header.
		String msg = _i18n.getString("searchTotalFound") + " " +
			_totalFound +
			_i18n.getString("searchElapsedTime")+
			_elapsedTime/1000.0 +
			"s";
		_rtm.setColumnName(0, msg);
		setSearchMsg(msg);
		repaint();
		if (_currentSearch.isFinished()) {
			System.out.println(msg);
			stopProgress();
		}
		else {
			System.out.println("Current search is not finished");
		}
	}

	public void quit() {
		System.exit(0);
	}

        private class DoRequestUpdates extends java.util.TimerTask {
                public void run() {
                        // This runs on the Timer thread. Every active worker (status 0 or 1) is
                        // flagged to send an update. The status line is refreshed once per worker.
                        // When no worker is active, or there is no search, the progress display
                        // stops and this task cancels itself.
                        boolean allIdle = true;
                        if (_currentSearch != null) {

				java.util.ListIterator li = _currentSearch.getWorkers().listIterator();
                	        while (li.hasNext()) {
					GenericSearchWorker worker = (GenericSearchWorker) li.next();
					switch (worker.getStatus()) {
						case 0 :
						case 1 :
							worker.setUpdateNeeded(true);
							allIdle=false;
							break;
					}
					updateStatus();
				}
			}
			if (allIdle == true) {
				System.out.println("Canceling Search");
				stopProgress();
				cancel();
			}
		}
	}


	// Renderer for the CellTextArea result cells
	public class CellAreaRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			if (isSelected || hasFocus) {
				((CellTextArea) value).setForeground(table.getSelectionForeground());
				((CellTextArea) value).setBackground(table.getSelectionBackground());
			} else {
				((CellTextArea) value).setForeground(table.getForeground());
				((CellTextArea) value).setBackground(table.getBackground());
			}
			return ((CellTextArea) value);
		}

	}

        /* actionListener for menu items */

        class MenuActionListener implements ActionListener {
                public void actionPerformed(ActionEvent e) {
                        Object o = e.getSource();
                        if (o instanceof JMenuItem) {
				String menu_item_label = ((JMenuItem) o).getText();
				// Menu actions are chosen by the ending of each item's label. Renaming an item
				// changes which action, if any, it triggers.
				if (menu_item_label.endsWith("place")) {
					sortByPlace();
				}
				else if (menu_item_label.endsWith("score")) {
					sortByScore();
				}
				else if (menu_item_label.endsWith("duplicates")) {
					checkForDuplicates();
				}
				else if (menu_item_label.endsWith("Workers")) {
					showWorkers(_currentSearch);
				}
			}
		}
	}

	private void showWorkers(Search search) {
		if (search != null) {
			workersTable.setModel(search.getWorkersTableModel());

			displayPane.showCard("workersTable");
		}
	}

	public void sortByPlace() {
		System.out.println("Sorting by place");
		_rtm = (ResultTableModel ) _results.getModel();
		Hashtable h = new Hashtable();
		for (int i=0; i<_rtm.getRowCount(); i++) {
			SearchResult sr = _rtm.getResult(i);
			if (sr instanceof ResourceSearchResult ) {
				ResourceSearchResult iir = (ResourceSearchResult ) sr;
				if (iir.getSid().equals("0") &&
					iir.getPid().equals("0") &&
					iir.getRid().equals("0")) {			
						System.out.println("Resource ID is 0 for row " + i);	
				}
				else {
					// Groups results by getServer(). Each key holds a Vector of the results for
					// that server.
					Object val = h.get(iir.getServer());
					Vector v = null;
					if (val != null) {
						v = (Vector) val;
						v.add(iir);
					}
					else {
						v = new Vector();
						v.add(iir);
					}
					h.put(iir.getServer(), v);
				}
			}
			else if (sr instanceof WebSearchResult) {
				WebSearchResult wsr = (WebSearchResult ) sr;
				Object val = h.get(wsr.getServer());
				Vector v = null;
				if (val != null) {
					v = (Vector) val;
					v.add(wsr);
				}
				else {
					v = new Vector();
					v.add(wsr);
				}
				h.put(wsr.getServer(), v);
			}
			else {
				System.out.println("Not checking duplicates on non-resource results");
				continue;
			}
		}
		// showIdMap already builds and installs a panel, and the lines below build and install a
		// second one. _idmp ends up as the second panel.
		showIdMap(h, "Sorting results by Server");
		IdMap idm = new IdMap(h, "Sorting results by Server");
		_idmp = new IdMapPanel(idm);
		_idmp.getTree().addMouseListener(new MyMouseListener());
		_idmp.addMouseListener(new MyMouseListener());
		_jsp.getViewport().add(_idmp);
		_idmp.setBounds(0, 0, 449, 0);
		_idmp.setVisible(true);
		_idmp.invalidate();
		_jsp.getViewport().setViewPosition(new Point(0, 0));
	}
		
	public void showIdMap(Hashtable h, String mapName) {
		IdMap idm = new IdMap(h, mapName);
		_idmp = new IdMapPanel(idm);
		_idmp.getTree().addMouseListener(new MyMouseListener());
		_idmp.addMouseListener(new MyMouseListener());
		// The results table is taken out of the scroll pane so the id map takes its place.
		// sortByScore puts the table back.
		_jsp.remove(_results);
		_jsp.getViewport().add(_idmp);
		_idmp.setBounds(0, 0, 449, 0);
		_idmp.setVisible(true);
		_idmp.invalidate();
		_jsp.getViewport().setViewPosition(new Point(0, 0));
	}

	public void sortByScore() {
		System.out.println("Sorting by score");
		showHits(_currentSearch);
		// The table is swapped back only if an id map was shown at some point.
		if (_idmp != null) {
			_jsp.remove(_idmp);
			_jsp.getViewport().add(_results);
		}
		_results.setBounds(0, 0, 449, 0);
		_results.invalidate();
		_jsp.getViewport().setViewPosition(new Point(0, 0));
	}

			
	public void checkForDuplicates() {
                System.out.println("Checking for duplicates in result set");
		_rtm = (ResultTableModel ) _results.getModel();
		Hashtable h = new Hashtable();
		int dupCounter = 0;
		for (int i=0; i<_rtm.getRowCount(); i++) {
			SearchResult sr = _rtm.getResult(i);
			if (sr instanceof ResourceSearchResult ) {
				ResourceSearchResult iir = (ResourceSearchResult ) sr;
				if (iir.getSid().equals("0") &&
					iir.getPid().equals("0") &&
					iir.getRid().equals("0")) {			
						System.out.println("Resource ID is 0 for row " + i);	
				}
				else {
					// Groups row indexes by resource id only. Two results with the same rid on
					// different servers therefore count as duplicates.
					Object val = h.get(iir.getRid());
					Vector v = null;
					if (val != null) {
						System.out.println("Found a duplicate");
						dupCounter++;
						v = (Vector) val;
						v.add(Integer.toString(i));
					}
					else {
						v = new Vector();
						v.add(Integer.toString(i));
					}
					h.put(iir.getRid(), v);
				}
			}
			else {
				System.out.println("Not checking duplicates on non-resource results");
				continue;
			}
		}
		// Drops ids seen only once, so the map shown lists only ids that appear on more than one
		// row.
		for (Enumeration e = h.keys(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			Vector v = (Vector) h.get(key);
			System.out.println("Size of vec is " + v.size());
			if (v.size() <= 1)
				h.remove(key);
		}
		showIdMap(h, "Duplicate Resoruces");
		System.out.println("There were " + dupCounter + " duplicate records.");
	}

	JPopupMenu _jpum;

	IdMapPanel _idmp = null;

	private JScrollPane _jsp = new JScrollPane();
}
