/*
 * Keeps a tabbed side panel of concept, linking-phrase, proposition and outline views in step with
 * a ConceptMap, and turns user actions in those views into ListViewPanelEvt objects for registered
 * listeners. initialize fills every view from the map once and then opens the gate that lets the
 * add, remove and modify methods pass later map changes on to the sub-panels; before that, those
 * calls are dropped. Selection changes and typed-in concepts or propositions come back through the
 * implemented listener interfaces and leave through notifyListeners. The export button writes the
 * selected tab's content to a user-chosen .txt file.
 */
package nlk.listView.gui;

import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.event.listView.ConceptCreatedEvt;
import nlk.event.listView.ConceptListSelectionChangedEvt;
import nlk.event.listView.LinkingPhraseListSelectionChangedEvt;
import nlk.event.listView.ListViewPanelEvt;
import nlk.event.listView.ListViewPanelListener;
import nlk.event.listView.OutlineSelectionChangedEvt;
import nlk.event.listView.PropositionListSelectionChangedEvt;
import nlk.event.listView.TextPropositionCreatedEvt;
import nlk.util.CMapOutlineHelper;

public class ListViewPanel extends JPanel
	implements ListSelectionListener, TreeSelectionListener,
			   InsertPropositionPanel.InsertPropositionListener,
			   InsertConceptPanel.InsertConceptListener {

	/**
	 * Listeners can only be registered once the sub-panels exist, so initComponents runs first.
	 * The two insert panels are read from fields of the concept and proposition panels, so they
	 * are only reachable after initComponents.
	 */
	public ListViewPanel() {
		initI18N();
		initComponents();

		_conceptListPanel.addSelectionListener(this);
		_lphraseListPanel.addSelectionListener(this);
		_propositionPanel.addSelectionListener(this);
		_outlinePanel.addSelectionListener(this);

		_insertConcPanel.addListener(this);
		_insertPropPanel.addListener(this);
	}

	/**
	 * The preferred size is the minimum, 330 pixels wide and 0 tall, so the height comes from
	 * whatever the enclosing layout gives.
	 */
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public Dimension getMinimumSize() {
		return new Dimension(330, 0);
	}

	/**
	 * A fixed 10-pixel margin on every side, returned whatever border is set.
	 */
	public Insets getInsets() {
		return new Insets(10, 10, 10, 10);
	}

	/**
	 * Only the first call has any effect; later calls return at once and do not replace the stored
	 * map. _forwardEvents is set only after all views are loaded, so incremental updates arriving
	 * earlier are ignored rather than applied to half-filled views.
	 */
	public synchronized void initialize(ConceptMap cmap) {
		System.out.println("\n[ListViewPanel] calling initialize(cmap)...\n");
		if (_initialized) {
			System.out.println("[ListViewPanel] already initialized. Do nothing. (this is normal).");
			return;
		}else{
			_conceptMap = cmap;
		}

		Enumeration e;
		Concept concept;
		LinkingPhrase linkingPhrase;
		Proposition proposition;

		// add the concepts
		for (e = cmap.getConceptRefs(); e.hasMoreElements();) {
			concept = (Concept) e.nextElement();
			this._conceptListPanel.addNode(concept);
			this._insertPropPanel.addConceptSuggestion(concept.getLabel());	
			this._insertConcPanel.addConceptSuggestion(concept.getLabel());
		}

		// add the linking phrases
		for (e = cmap.getLinkingPhraseRefs(); e.hasMoreElements();) {
			linkingPhrase = (LinkingPhrase) e.nextElement();
			_lphraseListPanel.addNode(linkingPhrase);
			this._insertPropPanel.addLinkingPhraseSuggestion(linkingPhrase.getLabel());	
		}

		// add propositions
		for (e = cmap.getPropositionRefs(); e.hasMoreElements();) {
			proposition = (Proposition) e.nextElement();
			_propositionPanel.addProposition(proposition);
		}

		// create the tree
		_outlinePanel.initializeTree(cmap);

		_forwardEvents = true;

		_initialized = true;
	}

	/**
	 * Like every incremental update method here, this returns without effect until initialize has
	 * finished. A new concept reaches the concept list, both suggestion lists and the outline.
	 */
	public synchronized void addConcept(Concept concept) {
		if (!_forwardEvents) {
			return;
		}

		this._conceptListPanel.addNode(concept);
		this._insertPropPanel.addConceptSuggestion(concept.getLabel());	
		this._insertConcPanel.addConceptSuggestion(concept.getLabel());	
		this._outlinePanel.addNode(concept);
	}

	public synchronized void addLinkingPhrase(LinkingPhrase linkingPhrase) {
		if (!_forwardEvents) {
			return;
		}

		this._lphraseListPanel.addNode(linkingPhrase);
		this._insertPropPanel.addLinkingPhraseSuggestion(linkingPhrase.getLabel());	
		this._outlinePanel.addNode(linkingPhrase);
	}

	/**
	 * Suggestions are removed by label, so the concept's label must still match the one that was
	 * added.
	 */
	public synchronized void removeConcept(Concept concept) {
		if (!_forwardEvents) {
			return;
		}

		this._conceptListPanel.removeNode(concept);
		this._insertPropPanel.removeConceptSuggestion(concept.getLabel());
		this._insertConcPanel.removeConceptSuggestion(concept.getLabel());

		this._outlinePanel.removeNode(concept);
	}

	public synchronized void removeLinkingPhrase(LinkingPhrase linkingPhrase) {
		if (!_forwardEvents) {
			return;
		}

		this._lphraseListPanel.removeNode(linkingPhrase);
		this._insertPropPanel.removeLinkingPhraseSuggestion(linkingPhrase.getLabel());
		this._outlinePanel.removeNode(linkingPhrase);
	}

	/**
	 * The list panel receives oldLabel so it can find the entry it stored under that text, and the
	 * proposition insert panel's suggestion is swapped from oldLabel to the current label.
	 */
	public synchronized void modifyConceptText(Concept concept, String oldLabel) {
		if (!_forwardEvents) {
			return;
		}

		this._conceptListPanel.updateNode(concept, oldLabel);
		this._insertPropPanel.removeConceptSuggestion(oldLabel);
		this._insertPropPanel.addConceptSuggestion(concept.getLabel());
		this._outlinePanel.nodeTextChanged(concept, oldLabel);
	}

	public synchronized void modifyLinkingPhraseText(LinkingPhrase lphrase, String oldLabel) {
		if (!_forwardEvents) {
			return;
		}

		this._lphraseListPanel.updateNode(lphrase, oldLabel);
		this._insertPropPanel.removeLinkingPhraseSuggestion(oldLabel);
		this._insertPropPanel.addLinkingPhraseSuggestion(lphrase.getLabel());
		this._outlinePanel.nodeTextChanged(lphrase, oldLabel);
	}

	/**
	 * A proposition goes to the proposition list and the outline. Its concepts and linking phrase
	 * are not added here and arrive through their own calls.
	 */
	public synchronized void addProposition(Proposition prop) {
		if (!_forwardEvents) {
			return;
		}

		this._propositionPanel.addProposition(prop);
		this._outlinePanel.addProposition(prop);
	}

	public synchronized void removeProposition(Proposition prop) {
		if (!_forwardEvents) {
			return;
		}

		this._propositionPanel.removeProposition(prop);
		this._outlinePanel.removeProposition(prop);
	}

	public synchronized void updateProposition(Proposition prop) {
		if (!_forwardEvents) {
			return;
		}

		this._propositionPanel.updateProposition(prop);
	}

	/**
	 * Null is ignored and an already registered listener is not added again, so each listener
	 * receives each event once, in registration order.
	 */
	public synchronized void addListViewPanelListener(ListViewPanelListener ls) {
		if (ls == null) {
			return;
		}

		if (!_listeners.contains(ls)) {
			_listeners.add(ls);
		}
	}

	/**
	 * Selection models are told apart by class. The concept and linking-phrase table models are
	 * tested first, and any other DefaultListSelectionModel is taken to be the proposition list.
	 * Each event carries the panel's full current selection, not only the change.
	 */
	public void valueChanged(ListSelectionEvent e) {
		Object source = e.getSource();

		if ( source instanceof ConceptTable.ConceptTableSelectionModel ) {
			ConceptListSelectionChangedEvt evt = new ConceptListSelectionChangedEvt(this);
			evt.setList(_conceptListPanel.getSelectedNodes());

			notifyListeners(evt);

		}else if (source instanceof LinkingPhraseTable.LinkingPhraseTableSelectionModel) {
			LinkingPhraseListSelectionChangedEvt evt = new LinkingPhraseListSelectionChangedEvt(this);

			evt.setList(_lphraseListPanel.getSelectedNodes());
			notifyListeners(evt);

		}else if (source instanceof DefaultListSelectionModel) {
			PropositionListSelectionChangedEvt evt = new PropositionListSelectionChangedEvt(this);

			evt.setList(_propositionPanel.getSelectedPropositions());
			notifyListeners(evt);
		}
	}

	/**
	 * The source is cast to PropositionTree. The last element of each selected path is the tree
	 * node, and its model Node is collected once even when several selected paths end at the same
	 * node. With nothing selected getSelectionPaths returns null, and an event with an empty list
	 * is still sent.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		PropositionTree tree = (PropositionTree) e.getSource();
		java.util.Vector list = new java.util.Vector();

		TreePath[] selPaths = tree.getSelectionPaths();
		if (selPaths != null) {
			for (int i = 0; i < selPaths.length; i++) {
				Object[] treePath = selPaths[i].getPath();
				PropositionTreeNode treeNode = (PropositionTreeNode) treePath[treePath.length-1];
				if (!list.contains(treeNode.getNode())) {
					list.add(treeNode.getNode());
				}
			}
		}

		OutlineSelectionChangedEvt evt = new OutlineSelectionChangedEvt(this);

		evt.setList(list);
		notifyListeners(evt);
	}

	// InsertPropositionPanel.InsertPropositionListener
	//
	public void propositionAdded(String originConceptStr, String linkingPhraseStr, String targetConceptStr) {
		// The three typed strings are forwarded as they are; nothing in this method changes the
		// map.
		TextPropositionCreatedEvt evt = new TextPropositionCreatedEvt(this);
		evt._originConceptText  = originConceptStr;
		evt._linkingPhraseText  = linkingPhraseStr;
		evt._targetConceptText  = targetConceptStr;

		notifyListeners(evt);
	}

	// InsertConceptPanel.InsertConceptListener
	//
	public void conceptAdded(String conceptStr) {
		System.out.println("ListViewPanel ::: conceptAdded ["+conceptStr+"]");
		// Only the typed text is forwarded; the map is not changed here.
		ConceptCreatedEvt evt = new ConceptCreatedEvt(this);
		evt._conceptText = conceptStr;

		notifyListeners(evt);
	}

	/**
	 * Creates the bundle shared by all instances on first use. The method is static and
	 * synchronized, so concurrent first constructions create a single I18N.
	 */
	protected static synchronized void initI18N() {
		if (_i18n == null) {
			_i18n = new I18N("nlk.listView.encodings.ListViewMod");
		}
	}

	protected void initComponents() {
		_conceptListPanel    = new ConceptListPanel();
		_lphraseListPanel    = new NodeListPanel(new LinkingPhraseTable()); 
		_propositionPanel    = new PropositionPanel();
		_outlinePanel        = new OutlinePanel();

		// These two are owned by the sub-panels and only referenced here, to register as their
		// listener and to push suggestions.
		_insertPropPanel     = _propositionPanel._insertPropPanel;
		_insertConcPanel     = _conceptListPanel._insertConceptPanel;

		setBorder( new LineBorder(Color.white, 1) );
		setLayout(new GridBagLayout());
		setBackground(BG_COLOR);

		_tabbedPane = new JTabbedPane();
		_tabbedPane.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
		_tabbedPane.setBackground(BG_COLOR);

		_tabbedPane.add(_i18n.getString("ListViewPanel_Tab_ConceptList"), _conceptListPanel);
		_tabbedPane.add(_i18n.getString("ListViewPanel_Tab_LPhraseList"), _lphraseListPanel);
		_tabbedPane.add(_i18n.getString("ListViewPanel_Tab_Propositions"), _propositionPanel);
		_tabbedPane.add(_i18n.getString("ListViewPanel_Tab_Outline")     , _outlinePanel);

		// Tab indices follow the add order above: concepts 0, linking phrases 1, propositions 2,
		// outline 3.
		_tabbedPane.setSelectedIndex(2); // show propositions

		GridBagConstraints gridBagConstraints;

		// The tabbed pane fills cell (0,0) and takes all spare space.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor  = GridBagConstraints.NORTH;
		gridBagConstraints.fill    = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;

		gridBagConstraints.gridx  = 0;
		gridBagConstraints.gridy  = 0;

		add(_tabbedPane, gridBagConstraints);

		_exportBtn = new JButton(_i18n.getString("Export_ToText_Btn"));
		if (SysUtils.currentOS() == SysUtils.OS_MAC) {
			_exportBtn.setBackground(BG_COLOR);
		}
		_exportBtn.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exportToFile();
			}
		});

		// The same constraints object is reused, so every field that differs is reset before the
		// second add. GridBagLayout copies the constraints when a component is added, so the
		// tabbed pane keeps its values.
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.gridx   = 0;
		gridBagConstraints.gridy   = 1;
		gridBagConstraints.insets  = new Insets(3, 0, 0, 0);
		gridBagConstraints.fill    = GridBagConstraints.NONE;
		gridBagConstraints.anchor  = GridBagConstraints.EAST;

		add(_exportBtn, gridBagConstraints);
	}

	/**
	 * Picks the export by comparing the selected tab with the four panels; if none matches,
	 * nothing is written.
	 */
	protected void exportToFile() {
		Component currTab = _tabbedPane.getSelectedComponent();

		if (currTab.equals(_outlinePanel)) {
			System.out.println("EXPORT outline");
			exportOutline();
		}else if (currTab.equals(_conceptListPanel)) {
			System.out.println("EXPORT concepts");
			exportConcepts();
		}else if (currTab.equals(_lphraseListPanel)) {
			System.out.println("EXPORT linking phrases");
			exportLinkingPhrases();
		}else if (currTab.equals(_propositionPanel)) {
			System.out.println("EXPORT propositions");
			exportPropositions();
		}
	}

	/**
	 * The FileWriter is opened with append false, so an existing file is replaced. Any exception,
	 * including a failed write or a cancelled-free path that cannot be opened, is only printed,
	 * and the success dialog is then skipped.
	 */
	protected void exportOutline() {
		try{
			// Show Export Dialog
			String fileName = showExportDialog(_i18n.getString("Export_Outline_Dlg_Title"), 
											  _i18n.getString("ListViewPanel_Tab_Outline"));

			if (fileName == null) {
				return;
			}

			FileWriter writer = new FileWriter(fileName, false);
			CMapOutlineHelper.writeOutline(_conceptMap, writer);
			writer.flush();
			writer.close();

			CoreOptionPane.showMessageDialog(this, 
							  _i18n.getString("Export_Outline_Conf_Dlg_Txt_Cmap") + " \"" + _conceptMap.getResourceInfoRef().getResourceName() + "\" " + _i18n.getString("Export_Outline_Conf_Dlg_Txt_Success"), 
							  _i18n.getString("Export_Outline_Dlg_Title"),
							  1);

		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Concepts are copied into a Vector so they can be sorted by label with NODE_LABEL_COMP, then
	 * written one cleaned-up label per line. The confirmation dialog reuses the outline export
	 * strings.
	 */
	protected void exportConcepts() {
		try{
			// Show Export Dialog
			String fileName = showExportDialog(_i18n.getString("Export_Concepts_Dlg_Title"), 
											  _i18n.getString("ListViewPanel_Tab_ConceptList"));
			Node nd;
			if (fileName == null) {
				return;
			}

			Enumeration enumer;
			Vector nodes = new Vector(_conceptMap.getNumConcepts());
			for (enumer = _conceptMap.getConceptRefs(); enumer.hasMoreElements();) {
				nd = (Node) enumer.nextElement();
				nodes.add(nd);
			}

			BufferedWriter writer = new BufferedWriter(new FileWriter(fileName, false));

			Collections.sort(nodes, CMapOutlineHelper.NODE_LABEL_COMP);

			for (enumer = nodes.elements(); enumer.hasMoreElements();) {
				nd = (Node) enumer.nextElement();
				writer.write(CMapOutlineHelper.cleanupLabel(nd.getLabel()));
				writer.newLine();
			}

			writer.flush();
			writer.close();

			CoreOptionPane.showMessageDialog(this, 
							  _i18n.getString("Export_Outline_Conf_Dlg_Txt_Cmap") + " \"" + _conceptMap.getResourceInfoRef().getResourceName() + "\" " + _i18n.getString("Export_Outline_Conf_Dlg_Txt_Success"), 
							  _i18n.getString("Export_Outline_Dlg_Title"),
							  1);

		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as exportConcepts, applied to the linking phrases of the map.
	 */
	protected void exportLinkingPhrases() {
		try{
			// Show Export Dialog
			String fileName = showExportDialog(_i18n.getString("Export_LPhrases_Dlg_Title"), 
											  _i18n.getString("ListViewPanel_Tab_LPhraseList"));
			Node nd;
			if (fileName == null) {
				return;
			}

			Enumeration enumer;
			Vector nodes = new Vector(_conceptMap.getNumConcepts());
			for (enumer = _conceptMap.getLinkingPhraseRefs(); enumer.hasMoreElements();) {
				nd = (Node) enumer.nextElement();
				nodes.add(nd);
			}

			BufferedWriter writer = new BufferedWriter(new FileWriter(fileName, false));

			Collections.sort(nodes, CMapOutlineHelper.NODE_LABEL_COMP);

			for (enumer = nodes.elements(); enumer.hasMoreElements();) {
				nd = (Node) enumer.nextElement();
				writer.write(CMapOutlineHelper.cleanupLabel(nd.getLabel()));
				writer.newLine();
			}

			writer.flush();
			writer.close();

			CoreOptionPane.showMessageDialog(this, 
							  _i18n.getString("Export_Outline_Conf_Dlg_Txt_Cmap") + " \"" + _conceptMap.getResourceInfoRef().getResourceName() + "\" " + _i18n.getString("Export_Outline_Conf_Dlg_Txt_Success"), 
							  _i18n.getString("Export_Outline_Dlg_Title"),
							  1);

		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Propositions are written in the map's enumeration order, unsorted, one per line, each from
	 * Proposition.toString with a tab as its argument.
	 */
	protected void exportPropositions() {
		try{
			// Show Export Dialog
			String fileName = showExportDialog(_i18n.getString("Export_Propositions_Dlg_Title"), 
											  _i18n.getString("ListViewPanel_Tab_Propositions"));
			Proposition prop;
			if (fileName == null) {
				return;
			}

			Enumeration enumer;
			BufferedWriter writer = new BufferedWriter(new FileWriter(fileName, false));

			for (enumer = _conceptMap.getPropositionRefs(); enumer.hasMoreElements();) {
				prop = (Proposition) enumer.nextElement();
				writer.write(prop.toString("\t"));
				writer.newLine();
			}

			writer.flush();
			writer.close();

			CoreOptionPane.showMessageDialog(this, 
							  _i18n.getString("Export_Outline_Conf_Dlg_Txt_Cmap") + " \"" + _conceptMap.getResourceInfoRef().getResourceName() + "\" " + _i18n.getString("Export_Outline_Conf_Dlg_Txt_Success"), 
							  _i18n.getString("Export_Outline_Dlg_Title"),
							  1);

		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the path to write, always ending in .txt, or null when the user cancels or declines
	 * to overwrite. The folder of the last accepted choice is kept in _lastSaveDirectory for the
	 * next dialog.
	 */
	protected String showExportDialog(String dlgTitle, String fileType) {

		SysUtils.HandlePossibleJFileChooserBug();

		JFileChooser exportFileChooser = new JFileChooser();

		// Null on the first export, which makes JFileChooser open in the user's default directory.
		exportFileChooser.setCurrentDirectory(this._lastSaveDirectory);
		exportFileChooser.setDialogTitle(dlgTitle);
		exportFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		exportFileChooser.setAcceptAllFileFilterUsed(false);
		exportFileChooser.setMultiSelectionEnabled(false);
		// The suggested name joins the map's resource name and the tab name, e.g. resource Water
		// and tab Outline give "Water (Outline).txt".
		exportFileChooser.setSelectedFile(new File(_conceptMap.getResourceInfoRef().getResourceName() + " (" + fileType + ").txt"));

		// Only directories and names ending in .txt are listed; with the accept-all filter
		// disabled this is the only filter offered.
		FileFilter filter = new FileFilter(){
			public boolean accept(File f) {
				return ((f.isDirectory()) || (f.getName().endsWith(".txt")));
			}

			public String getDescription() {
				return "Text File (*.txt)";
			}
		};

		exportFileChooser.addChoosableFileFilter(filter);

		if (exportFileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			System.out.println("  Export Canceled.");
			return null;
		}

		this._lastSaveDirectory = (File) exportFileChooser.getSelectedFile().getParentFile();

		if (exportFileChooser.getSelectedFile() == null) {
			return null;
		}

		String fileName = exportFileChooser.getSelectedFile().getPath();
		I18N i18n = null; // strings used on the overwrite confirmation

		// An existing file is checked under two names: the exact choice, or, when that does not
		// exist, the same path with .txt appended, because that is the name written below. Only an
		// answer of 0 continues; any other answer returns null.
		if (exportFileChooser.getSelectedFile().exists()) {
			i18n = new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog");
			int answer= CoreOptionPane.showConfirmDialog(this, i18n.getString("OverWriteMsg")); 

			if(answer == 0) {
				// overwrite
			}else {
				return null;
			}
		}else { // else check to see if the file with ".txt" appended already exists
			String path = exportFileChooser.getSelectedFile().getAbsolutePath().toLowerCase();

			if (!path.endsWith(".txt") || !path.endsWith(".text")) 
			{
				String pathPlusStr = exportFileChooser.getSelectedFile().getAbsolutePath() + ".txt";
				File existsCheck = new File(pathPlusStr);
				if (existsCheck.exists()) {
					i18n = new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog");
					int answer = CoreOptionPane.showConfirmDialog(this, i18n.getString("OverWriteMsg"));

					if(answer == 0) {
						// overwrite
					}else {
						return null;
					}
				}
			}
		}

		// if we get to this point, we know that we will save
		if (!fileName.endsWith(".txt")) {
			// endsWith is case-sensitive: typing notes yields notes.txt, while a name already
			// ending in lowercase .txt is returned unchanged.
			fileName += ".txt";
		}

		return fileName;
	}

	/**
	 * Delivers the event synchronously on the calling thread to each listener in registration
	 * order; an exception from one listener stops delivery to the ones after it.
	 */
	private void notifyListeners(ListViewPanelEvt evt)
	{
		nlk.event.listView.ListViewPanelListener listener = null;

		Enumeration l = _listeners.elements();
		while(l.hasMoreElements())
		{
			listener = (ListViewPanelListener) l.nextElement();
			listener.eventDispatched(evt);
		}
	}

	/**
	 * The background for the panel, the tabbed pane and, on Mac, the export button. It is read in
	 * initComponents and is not final, so a change affects only panels built afterwards.
	 */
	public static Color BG_COLOR = new Color(225, 231, 237);

	// instance data
	private File _lastSaveDirectory       = null;
	/**
	 * Set once by initialize. Every export dereferences it inside its try block, so exporting
	 * before initialize only prints the exception.
	 */
	private nlk.base.ConceptMap                _conceptMap 			   = null;

	/**
	 * The gate for the incremental update methods; it turns true at the end of initialize and
	 * nothing here resets it.
	 */
	private boolean _forwardEvents        = false;
	/**
	 * Makes initialize run once per panel.
	 */
	private boolean _initialized 	      = false;

	private ConceptListPanel     _conceptListPanel;
	private NodeListPanel  	     _lphraseListPanel;
	private PropositionPanel     _propositionPanel;
	private OutlinePanel	     _outlinePanel;

	private InsertPropositionPanel _insertPropPanel;
	private InsertConceptPanel     _insertConcPanel;

	private JTabbedPane          _tabbedPane;
	private JButton              _exportBtn;

	/**
	 * Holds ListViewPanelListener instances without duplicates, in registration order.
	 */
	private Vector               _listeners = new Vector();

	/**
	 * Shared by all instances and created by initI18N.
	 */
	private static I18N          _i18n;
}
