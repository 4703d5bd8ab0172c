/*
 * Builds a side panel for comparing the concept map in focus with a chosen target map, and shows
 * the results. The user picks a target, ticks item types and matching options and sets a
 * word-match percentage, and the Compare button hands these to CompareMod. Statistics given back
 * through setStatistics fill a one-column table whose cells are wrapping text areas, with row i
 * matching element i of the stored statistics vector. Selecting rows highlights the matching
 * entities in the focused map, and the results can be written to a text file. A background thread
 * registers the panel with the WordNet supplier, whose online and offline announcements switch the
 * keyword, synonym and hypernym boxes on or off on the event thread.
 */
package nlk.compare.gui;

import core.base.Core;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import nlk.base.Entity;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.compare.CompareMod;
import nlk.compare.CompareStatistic;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.ViewEntry;
import nlk.wordnet.comm.WNCommSupplier;

import us.quadenia.wordnet.client.WNClient;
import us.quadenia.wordnet.client.WNCommListener;

/**
 * Implements WNCommListener so the WordNet supplier can report server status through
 * announceWnServerOnline and announceWnServerOffline.
 */
public class ComparePanel extends JPanel implements WNCommListener {
    public static final String COMPARE_BUTTON_TYPE = "CompareButtonType";

    /**
     * Null until setParentSidePanelButton is called, so the getter returns null before then.
     */
    private CMapSidePanelButton _parentSidePanelButton = null;
    private Hashtable _panelComponents = new Hashtable();
    private Vector _componentsRequestingUnread = new Vector();
    private CompareMod _compareMod = null;
    private CMapWnd _cmapWnd = null;
    private I18N _i18n = null;
    /**
     * Background for nearly every component; the results table also uses it as its grid color, so
     * its horizontal lines take the panel's color.
     */
    private Color _backgroundColor = new Color(225, 231, 237);
    Core _core = null;
    /**
     * Null means no target is chosen. The select button and startCompare set it, and startCompare
     * clears it when the target equals the source. tfSelectedTarget shows its filename without the
     * extension.
     */
    private ResourceInfo _targetCmapResInfo = null;
    JCheckBox cbPropositions;
    JCheckBox cbConnections;
    JCheckBox cbLinkingPhrases;
    JCheckBox cbConcepts;
    JCheckBox cbExact;
    JCheckBox cbSubstring;
    JCheckBox cbSynonym;
    JCheckBox cbKeyword;
    JCheckBox cbHypernym;
    JButton btSaveResultsAsText;
    JTextField tfSelectedTarget;
    ResultsTable _jlStats;
    /**
     * Null until the first setStatistics call. Row order in _jlStats matches element order here,
     * which valueChanged relies on to map selected rows back to statistics, and saveResults writes
     * from it.
     */
    private Vector _compareStatistics = null;
    private WNClient _wnClient = null;
    /**
     * Lets the anonymous thread and Runnable below pass the panel itself, where `this` would mean
     * the anonymous instance.
     */
    private ComparePanel thisComparePanel = this;

    /**
     * core is stored unchecked, but a null compareMod or cmapWnd fails at once with a
     * NullPointerException naming the argument. initComponents then builds the whole panel and
     * starts the WordNet registration thread.
     */
    public ComparePanel(Core core, CompareMod compareMod, CMapWnd cmapWnd) {
        super();

        _core = core;

        if (compareMod == null) {
            throw new NullPointerException("compareMod");
        }
        if (cmapWnd == null) {
            throw new NullPointerException("cmapWnd");
        }

        _compareMod = compareMod;
        _cmapWnd = cmapWnd;
        // Every label, tooltip and message text in the panel is looked up by key in this bundle.
        _i18n = new I18N("nlk.compare.encodings.CompareMod");

        initComponents();

    }

    /**
     * Each element must be a CompareStatistic, or the cast throws; a null vector throws on size().
     * The table gets only the statistic strings, while the full objects are kept for row selection
     * and saving.
     */
    public void setStatistics(Vector statistics) {
        _compareStatistics = statistics;
        Vector result = new Vector();
        for (int i = 0; i < _compareStatistics.size(); i++) {
            result.add(((CompareStatistic) _compareStatistics.elementAt(i)).get_statisticString());
        }
        _jlStats.setListData(result);
        btSaveResultsAsText.setEnabled(true);
    }

    public CMapWnd getComparePanelCMapWnd() {
        return _cmapWnd;
    }

    public CMapSidePanelButton getParentCMapSidePanelButton() {
        return _parentSidePanelButton;
    }

    public void setComparePanelIconAsUnread() {
    }

    public void setComparePanelIconAsRead() {
    }

    /**
     * Rejects null with a NullPointerException, so once set the field is never null again.
     */
    public void setParentSidePanelButton(CMapSidePanelButton parentSidePanelButton) {
        if (parentSidePanelButton == null) {
            throw new NullPointerException("parentSidePanelButton");
        }
        _parentSidePanelButton = parentSidePanelButton;
    }

    /**
     * Stacks, top to bottom: target name field, select and compare buttons, item type and matching
     * options, word-match slider, a small note, results table, a hint label, and the reset and
     * save row. It wires all listeners and ends by starting the WordNet registration thread.
     */
    private void initComponents() {

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        setBackground(_backgroundColor);
        // Used as the minimum width of most rows, so the panel never asks for less than 280
        // pixels.
        int _panelWidth = 280;
        setMinimumSize(new Dimension(_panelWidth, 330));

        JPanel ic = new JPanel();
        ic.setLayout(new BoxLayout(ic, BoxLayout.Y_AXIS));
        ic.setBackground(_backgroundColor);

        // Spacer
        JPanel pSpacer = new JPanel();
        pSpacer.setMaximumSize(new Dimension(1, 10));
        pSpacer.setMinimumSize(new Dimension(1, 10));
        ic.add(pSpacer);
        // Disabled so it only displays; the select button listener and startCompare write the
        // target name into it.
        tfSelectedTarget = new JTextField(_i18n.getString("noTargetCmap"));
        tfSelectedTarget.setEnabled(false);
        tfSelectedTarget.setMaximumSize(new Dimension(500, 20));
        tfSelectedTarget.setMinimumSize(new Dimension(_panelWidth, 20));
        ic.add(tfSelectedTarget);

        // Target Cmap Button Panel 
        JPanel pButtons = new JPanel();
        pButtons.setMaximumSize(new Dimension(500, 30));
        pButtons.setMinimumSize(new Dimension(_panelWidth, 30));
        pButtons.setLayout(new BorderLayout());
        pButtons.setBackground(_backgroundColor);
        JPanel pButtonsWest = new JPanel();

        pButtons.setLayout(new BorderLayout());
        pButtonsWest.setBackground(_backgroundColor);
        // pButtonsWest keeps JPanel's default FlowLayout, so the BorderLayout positions passed
        // when the two buttons are added have no effect and they sit left to right in add order,
        // together at the row's east side.
        pButtons.add(pButtonsWest, BorderLayout.EAST);

        JButton _selectTargetCMapButton = new JButton(_i18n.getString("selectCmap"));
        _selectTargetCMapButton.setBackground(_backgroundColor);
        pButtonsWest.add(_selectTargetCMapButton, BorderLayout.CENTER);

        JButton _go = new JButton(_i18n.getString("compareCmaps"));
        _go.setBackground(_backgroundColor);
        pButtonsWest.add(_go, BorderLayout.EAST);
        ic.add(pButtons);

        // Spacer
        JPanel pSpacer0 = new JPanel();
        pSpacer0.setMaximumSize(new Dimension(1, 10));
        pSpacer0.setMinimumSize(new Dimension(1, 10));
        ic.add(pSpacer0);

        // Options Panel
        JPanel pOptions = new JPanel();
        pOptions.setBackground(_backgroundColor);
        pOptions.setBorder(BorderFactory.createTitledBorder(_i18n.getString("cmapOptions")));
        pOptions.setLayout(new BoxLayout(pOptions, BoxLayout.X_AXIS));
        pOptions.setMaximumSize(new Dimension(_panelWidth, 185));
        pOptions.setMinimumSize(new Dimension(_panelWidth, 185));
        ic.add(pOptions);

        // Cmap Items Panel
        JPanel pCheckBoxes = new JPanel();
        pCheckBoxes.setBackground(_backgroundColor);
        pCheckBoxes.setLayout(new BoxLayout(pCheckBoxes, BoxLayout.Y_AXIS));
        // Defaults: propositions and concepts are ticked, connections and linking phrases are not.
        cbPropositions = new JCheckBox(_i18n.getString("propositions"));
        cbPropositions.setBackground(_backgroundColor);
        cbPropositions.setToolTipText(_i18n.getString("propositionsTip"));
        cbPropositions.setSelected(true);
        pCheckBoxes.add(cbPropositions);

        cbConnections = new JCheckBox(_i18n.getString("connections"));
        cbConnections.setBackground(_backgroundColor);
        cbConnections.setToolTipText(_i18n.getString("connectionsTip"));
        pCheckBoxes.add(cbConnections);

        cbLinkingPhrases = new JCheckBox(_i18n.getString("linkPhrases"));
        cbLinkingPhrases.setBackground(_backgroundColor);
        cbLinkingPhrases.setToolTipText(_i18n.getString("linkPhrasesTip"));
        pCheckBoxes.add(cbLinkingPhrases);

        cbConcepts = new JCheckBox(_i18n.getString("concepts"));
        cbConcepts.setBackground(_backgroundColor);
        cbConcepts.setToolTipText(_i18n.getString("conceptsTip"));
        cbConcepts.setSelected(true);
        pCheckBoxes.add(cbConcepts);
        pOptions.add(pCheckBoxes);
        JPanel pLabels = new JPanel();
        pLabels.setBackground(_backgroundColor);

        pLabels.setLayout(new BoxLayout(pLabels, BoxLayout.Y_AXIS));
        pLabels.add(new JLabel(_i18n.getString("using")));
        JPanel pLLspacer = new JPanel();
        pLLspacer.setMinimumSize(new Dimension(1, 10));
        pLLspacer.setMaximumSize(new Dimension(1, 10));
        pLabels.add(pLLspacer);
        pOptions.add(pLabels);

        JPanel pUsingCheckboxes = new JPanel();
        pUsingCheckboxes.setBackground(_backgroundColor);

        pUsingCheckboxes.setLayout(new BoxLayout(pUsingCheckboxes, BoxLayout.Y_AXIS));

        cbExact = new JCheckBox(_i18n.getString("exact"));
        cbExact.setBackground(_backgroundColor);
        cbExact.setToolTipText(_i18n.getString("exactTip"));
        cbExact.setSelected(true);
        pUsingCheckboxes.add(cbExact);

        cbSubstring = new JCheckBox(_i18n.getString("substring"));
        cbSubstring.setBackground(_backgroundColor);
        cbSubstring.setToolTipText(_i18n.getString("substringTip"));
        cbSubstring.setSelected(true);
        pUsingCheckboxes.add(cbSubstring);

        // Keyword, synonym and hypernym start disabled until a WordNet announcement enables them;
        // keyword and synonym start ticked, hypernym does not.
        cbKeyword = new JCheckBox(_i18n.getString("keyword"));
        cbKeyword.setBackground(_backgroundColor);
        cbKeyword.setToolTipText(_i18n.getString("keywordTip"));
        cbKeyword.setSelected(true);
        cbKeyword.setEnabled(false);
        pUsingCheckboxes.add(cbKeyword);

        cbSynonym = new JCheckBox(_i18n.getString("synonym"));
        cbSynonym.setBackground(_backgroundColor);
        cbSynonym.setToolTipText(_i18n.getString("synonymTip"));
        cbSynonym.setSelected(true);
        cbSynonym.setEnabled(false);
        pUsingCheckboxes.add(cbSynonym);

        cbHypernym = new JCheckBox(_i18n.getString("hypernym"));
        cbHypernym.setBackground(_backgroundColor);
        cbHypernym.setToolTipText(_i18n.getString("hypernymTip"));
        cbHypernym.setSelected(false);
        cbHypernym.setEnabled(false);
        pUsingCheckboxes.add(cbHypernym);
        pOptions.add(pUsingCheckboxes);

        // Word Match
        JPanel pMatchLabel = new JPanel(new BorderLayout());

        JLabel wordMatchLabel = new JLabel(_i18n.getString("wordMatch"), SwingConstants.LEFT);
        pMatchLabel.setBackground(_backgroundColor);

        pMatchLabel.setMaximumSize(new Dimension(500, 20));
        pMatchLabel.setMinimumSize(new Dimension(_panelWidth, 20));
        pMatchLabel.add(wordMatchLabel, BorderLayout.WEST);
        ic.add(pMatchLabel);
        JPanel pMatchSlider = new JPanel();
        pMatchSlider.setBackground(_backgroundColor);
        pMatchSlider.setMaximumSize(new Dimension(500, 60));
        pMatchSlider.setMinimumSize(new Dimension(_panelWidth, 60));
        // Range 0 to 100, starting at 60. Snapping to the 5-point minor ticks means every reported
        // value is a multiple of 5.
        JSlider matchSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 60);
        matchSlider.setMinorTickSpacing(5);
        matchSlider.setMajorTickSpacing(25);
        matchSlider.setSnapToTicks(true);
        matchSlider.setBackground(_backgroundColor);
        matchSlider.setMaximumSize(new Dimension(500, 60));
        matchSlider.setMinimumSize(new Dimension(_panelWidth, 60));
        matchSlider.setPaintLabels(true);
        matchSlider.setPaintTicks(true);
        // Labels appear only at the 25-point major ticks.
        Hashtable labelTable = new Hashtable();
        labelTable.put(new Integer(0), new JLabel("0%"));
        labelTable.put(new Integer(25), new JLabel("25%"));
        labelTable.put(new Integer(50), new JLabel("50%"));
        labelTable.put(new Integer(75), new JLabel("75%"));
        labelTable.put(new Integer(100), new JLabel("100%"));
        matchSlider.setLabelTable(labelTable);

        //Listen for when the slider value changes.
        matchSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JSlider source = (JSlider) e.getSource();
                // Only the value at release is sent, not each step of a drag. The starting 60 is
                // not sent from here; CompareMod first hears from the slider after a change.
                if (!source.getValueIsAdjusting()) {
                    _compareMod.setWordMatchPct((int) source.getValue());
                }
            }
        });
        pMatchSlider.add(matchSlider);
        ic.add(pMatchSlider);

        JPanel pLink = new JPanel();
        JLabel label7 = new JLabel(_i18n.getString("onlineOnly"), SwingConstants.LEFT);
        pLink.setBackground(_backgroundColor);
        pLink.setMaximumSize(new Dimension(500, 40));
        pLink.setMinimumSize(new Dimension(_panelWidth, 40));
        pLink.add(label7);
        label7.setFont(label7.getFont().deriveFont(Font.PLAIN, 10));
        ic.add(pLink);

        // Spacer
        JPanel statisticsSeparator1 = new JPanel();
        statisticsSeparator1.setMaximumSize(new Dimension(1, 10));
        statisticsSeparator1.setMinimumSize(new Dimension(1, 10));
        ic.add(statisticsSeparator1);

        _jlStats = (ResultsTable) new ResultsTable();
        _jlStats.setBackground(_backgroundColor);
        _jlStats.setShowVerticalLines(false);

        JPanel holder = new JPanel();
        holder.setLayout(new BoxLayout(holder, BoxLayout.Y_AXIS));
        holder.setBackground(_backgroundColor);
        ic.add(holder);

        // With no horizontal scrollbar, the table stays as wide as the viewport, and that width is
        // what ResultsRowJTextArea wraps against.
        JScrollPane outerResultsListScroll = new JScrollPane(_jlStats);
        outerResultsListScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        outerResultsListScroll.setBackground(_backgroundColor);
        holder.add(outerResultsListScroll);

        // "Select Results" Label
        JPanel pSelect = new JPanel();
        pSelect.setLayout(new BorderLayout());
        pSelect.setBackground(_backgroundColor);
        pSelect.setMaximumSize(new Dimension(500, 20));
        pSelect.setMinimumSize(new Dimension(_panelWidth, 20));
        JLabel selectResultsLabel = new JLabel(_i18n.getString("selectResults"), SwingConstants.LEFT);
        selectResultsLabel.setFont(selectResultsLabel.getFont().deriveFont(Font.PLAIN, 10));
        pSelect.add(selectResultsLabel, BorderLayout.WEST);
        ic.add(pSelect);

        JPanel statisticsSeparator3 = new JPanel();
        statisticsSeparator3.setMaximumSize(new Dimension(1, 10));
        statisticsSeparator3.setMinimumSize(new Dimension(1, 10));
        ic.add(statisticsSeparator3);
        // Compare runs startCompare, which itself asks for a target when none is chosen.
        _go.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        startCompare();
                    }
                });

        _selectTargetCMapButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                         // With no target yet, the chooser opens at the focused map's own
                         // resource, so it starts at that map's server and project.
                         ResourceInfo currentInfo = _targetCmapResInfo;
                      if (currentInfo == null) {
                          currentInfo = _cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
                      }
                        // A cancelled dialog returns null, which drops any earlier target as well.
                        _targetCmapResInfo = selectTargetCmap(currentInfo);
                        
                        if (_targetCmapResInfo != null){
                            // Shows the filename up to its last dot, e.g. "Plants.cmap" becomes
                            // "Plants"; the filename is expected to contain a dot.
                            tfSelectedTarget.setText(_targetCmapResInfo.getFilename().substring(0, _targetCmapResInfo.getFilename().lastIndexOf('.')));
                        }else{
                            tfSelectedTarget.setText(_i18n.getString("noTargetCmap"));
                        }
                    }
                });

        JPanel pBtnRow = new JPanel();
        pBtnRow.setBackground(_backgroundColor);
        pBtnRow.setLayout(new BorderLayout());
        pBtnRow.setMaximumSize(new Dimension(500, 20));
        pBtnRow.setMinimumSize(new Dimension(_panelWidth, 20));

        JButton _resetPanel = new JButton(_i18n.getString("reset"));
        _resetPanel.setBackground(_backgroundColor);
        pBtnRow.add(_resetPanel, BorderLayout.WEST);

        _resetPanel.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Reset empties the results and disables saving; see reset.
                        reset();
                    }
                });

        btSaveResultsAsText = new JButton(_i18n.getString("saveResults"));
        pBtnRow.add(btSaveResultsAsText, BorderLayout.EAST);

        btSaveResultsAsText.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // An IOException from saving is only printed; the panel gives the user no
                        // message.
                        try {
                            saveResults();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
        ic.add(pBtnRow);

        add(ic);

        validate();

        // Registration and connection run off the calling thread. The listener is registered
        // before init so that status callbacks raised during init reach this panel. The closing
        // announcement, on the event thread, then sets the keyword, synonym and hypernym boxes to
        // what the supplier knows: online when it has a server that is up.
        new Thread("ComparePanel-WordnetRegistration") {
            public void run() {
                // register for WNCommListener callbacks
                final WNCommSupplier wnSupplier = WNCommSupplier.getInstance();
                wnSupplier.registerCommListener(thisComparePanel);
                // connect to the WordNet server
                wnSupplier.init();
                // the state known now; later changes come through the callbacks
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (wnSupplier.getServerList().hasMoreElements()) {
                            thisComparePanel.announceWnServerOnline("Default online");
                        } else {
                            thisComparePanel.announceWnServerOffline(null);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The selection is cleared before the data, so valueChanged sees an empty selection and
     * returns without touching entity highlighting. CompareMod.reset then runs, and save is
     * disabled until the next setStatistics.
     */
    public void reset() {
        _jlStats.clearSelection();
        _jlStats.setListData(new Vector());
        _compareMod.reset(this);
        btSaveResultsAsText.setEnabled(false);
    }

    /**
     * Returns quietly when the chooser is cancelled or no statistics have been set. Each statistic
     * string is written on its own line ending in "\n", using FileWriter's default charset. An
     * exception while writing is not rethrown; the writer is closed and the method returns
     * normally.
     */
    public void saveResults()
            throws IOException {
        File f = getSaveDirectory();

        if (f == null || _compareStatistics == null) {
            return;
        }

        FileWriter fWriter = null;
        try {
            fWriter = new FileWriter(f);
            Enumeration e = _compareStatistics.elements();
            while (e.hasMoreElements()) {
                // Every run of five spaces is removed, not only leading ones, e.g. "
                // Concept" (ten spaces) is written as "Concept".
                fWriter.write(((CompareStatistic) e.nextElement()).get_statisticString().replaceAll("     ", ""));
                fWriter.write("\n");
            }
            fWriter.close();
        } catch (Exception e) {
            if (fWriter != null) {
                fWriter.close();
            }
        }

    }
    /**
     * Remembered across calls, so the next chooser opens in the parent folder of the last file
     * chosen; it already holds the ".txt" name when one was added.
     */
    private File lastSaveLoc = null;

    /**
     * Returns the file to write, or null when the dialog is cancelled. A name without a dot gets
     * ".txt" both here and inside approveSelection, so the name checked for overwriting matches
     * the one returned.
     */
    public File getSaveDirectory() {
        SysUtils.HandlePossibleJFileChooserBug();

        final JFileChooser fd = new JFileChooser() {
            //override the method approveSelection OK/Cancel button handling
            public void approveSelection() {

                boolean saveFile = true;


                // Asks before overwriting an existing file, under the name it is saved as (with
                // the ".txt" added below). Only a confirm result of 0 lets the chooser close with
                // that file.
                File f = getSelectedFile();
                // E.g. "notes" is checked as "notes.txt", while "notes.csv" is checked as typed.
                if (f.getName().indexOf('.') == -1) {
                    f = new File(f.getAbsolutePath() + ".txt");
                }
                if (f.exists() == true) {
                    if (CoreOptionPane.showConfirmDialog(this, _i18n.getString("Msg_Overwrite_File")) == 0) {
                        saveFile = true;
                    } else {
                        return; //leave approveSelection without doing anything
                    }
                }

                if (saveFile) {
                    super.approveSelection();
                }
            }
        };


        // Lists only folders and names ending in ".txt"; the filter affects what is shown, not
        // what may be typed.
        fd.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                if (f.getName().endsWith(".txt")) {
                    return true;
                }
                return false;
            }

            public String getDescription() {
                return ".txt";
            }
        });

        if (lastSaveLoc != null) {
            fd.setCurrentDirectory(lastSaveLoc.getParentFile());
        }

        fd.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);


        Dimension dlgSize = fd.getPreferredSize();
        Dimension frmSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Puts the chooser about a third of the way in, then 80 pixels further: a 1920x1080 screen
        // and a 600x400 chooser give 640-200+80 = 520 and 360-133+80 = 307.
        int screenX = frmSize.width / 3 - (dlgSize != null ? dlgSize.width / 3 : 0);
        int screenY = frmSize.height / 3 - (dlgSize != null ? dlgSize.height / 3 : 0);

        fd.setLocation(screenX + 80, screenY + 80);
        fd.setVisible(true);

        // Set before showSaveDialog so the dialog it builds uses this title.
        fd.setDialogTitle(_i18n.getString("Export_Folder_Window_Title"));
        fd.setName(_i18n.getString("Export_Folder_Window_Title"));

        int result = fd.showSaveDialog(fd.getParent());

        if (result == JFileChooser.APPROVE_OPTION) {

            lastSaveLoc = fd.getSelectedFile();

        } else if (result == JFileChooser.CANCEL_OPTION) {
            return null;
        }

        // Repeats the rule from approveSelection, so the confirmed file and the returned file have
        // the same name.
        if (lastSaveLoc.getName().indexOf('.') == -1) {
            lastSaveLoc = new File(lastSaveLoc.getAbsolutePath() + ".txt");
        }

        return lastSaveLoc;
    }

    /**
     * One-column, read-only table whose cell values are ResultsRowJTextArea components drawn
     * directly by ResultsCellRenderer, with each row as tall as its wrapped text. Changing the row
     * selection drives entity highlighting in the focused map.
     */
    public class ResultsTable extends JTable {

        public ResultsTable() {
            super(new ResultsTableModel());

            setShowVerticalLines(false);
            setShowHorizontalLines(true);
            setGridColor(_backgroundColor);

            // must conform to ResultsRowJTextArea 

            setFont(getFont().deriveFont(Font.PLAIN, 11));

            // Do not allow the user to drag the table columns around. This
            // would mess with our handy varaiable-height rows
            getTableHeader().setReorderingAllowed(false);
        }

        /**
         * Overridden to give us our custom renderer
         */
        public TableCellRenderer getDefaultRenderer(Class columnClass) {
            // Answers for every column class, so any cell is drawn by a fresh ResultsCellRenderer,
            // which expects a ResultsRowJTextArea value.
            return new ResultsCellRenderer();
        }

        /**
         * Each element must be a String. The model is cleared without firing, refilled at rows 0,
         * 1, 2 and so on, which appends since each index equals the current size, and then one
         * change event covers the whole refill.
         */
        public void setListData(Vector facts) {

            // Update our model's data
            ResultsTableModel m = (ResultsTableModel) getModel();
            m.clear(false);

            int i = 0;
            Enumeration nodeEnum = facts.elements();
            while (nodeEnum.hasMoreElements()) {
                m.setValueAt((String) nodeEnum.nextElement(), i++, 0);
            }

            // Notify all
            m.fireTableDataChanged();
        }

        /**
         * Overrides JTable's row selection listener. Adjusting events and empty selections are
         * ignored. Otherwise all highlighting is first cleared, then each selected row's source
         * entities are selected in the focused map, one postSelectVectorOfEntities call per row.
         */
        public void valueChanged(ListSelectionEvent e) {

            super.valueChanged(e);

            if (e.getValueIsAdjusting()) {
                return;
            }
            if (e.getSource() instanceof DefaultListSelectionModel) {
                if (((DefaultListSelectionModel) e.getSource()).isSelectionEmpty()) {
                    return;
                }
            }
            if (_compareMod == null) {
                return;
            }

            // even though it may be already de-selected, make sure
            // everything we highlighted is now de-selected
            _compareMod.postDeselectAllEntities();
            //get source cmap entities from the compare statisctic-s
            int[] indexes = _jlStats.getSelectedRows();
            for (int i = 0; i < indexes.length; i++) {
                // Uses the row index directly as the index into _compareStatistics, so the table
                // must still show the list given to setStatistics.
                Vector srcCmapEntities = ((CompareStatistic) _compareStatistics.elementAt((int) indexes[i])).get_srcCmapEntities();
                Vector graphEntities = new Vector();
                // get GraphicalReps from Entities for the cmap that is in focus
                for (int j = 0; j < srcCmapEntities.size(); j++) {
                    Entity en = (Entity) srcCmapEntities.elementAt(j);
                    try {
                        // An entity with no graphical representation in the focused map throws
                        // ItemNotFoundXcp; it is printed and left out, and the remaining entities
                        // are still selected.
                        graphEntities.add(en.getGraphicalRepRef(_cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getId()));
                    } catch (ItemNotFoundXcp ex) {
                        ex.printStackTrace();
                    }
                }
                _compareMod.postSelectVectorOfEntities(graphEntities);
            }

        }
    }

    /**
     * Wrapping text area used as a results cell; its preferred height is a whole number of
     * 18-pixel lines, estimated from the text's pixel width against the table's width.
     */
    public class ResultsRowJTextArea extends JTextArea {

        /**
         * -1 means not yet measured. Once measured it is kept, even if the text changes.
         */
        double textWidth = -1;
        double lastWordWidth = -1;
        static final int _rowHeight = 18;
        /**
         * Pixels taken off the table width to leave room for the vertical scrollbar.
         */
        static final int _vScrollerWidth = 25;

        public ResultsRowJTextArea() {
            this("");
        }

        public ResultsRowJTextArea(String text) {
            super(text);

            setLineWrap(true);
            setWrapStyleWord(true);
            setEnabled(true);
            setBackground(Color.WHITE);
            setOpaque(true);
            setFont(_jlStats.getFont());
        }

        @Override
        public Dimension getPreferredSize() {

            Dimension d = _jlStats.getSize();

            d.width -= _vScrollerWidth;
            d.height = _rowHeight;

            // cache it away if we've got it...
            String text = getText();
            if (textWidth < 0 && text.length() > 0) {
                textWidth = this.getFontMetrics(this.getFont()).stringWidth(text);
            }

            long heightModifier = Math.round(Math.ceil(textWidth / d.width));

            if (heightModifier > 0) {
                d.height = ((int) heightModifier) * _rowHeight;
            }

            return d;
        }
    }

    /**
     * Keeps one ResultsRowJTextArea per row in a vector; getValueAt hands out these components
     * rather than strings.
     */
    private class ResultsTableModel extends AbstractTableModel {

        private Vector singleColumnRowData = new Vector();

        public ResultsTableModel() {
            super();
        }

        public int getColumnCount() {
            return 1;
        }

        public int getRowCount() {
            return singleColumnRowData.size();
        }

        /**
         * Every column gets the same localized header.
         */
        public String getColumnName(int col) {
            return _i18n.getString("results");
        }

        public Object getValueAt(int row, int col) {
            return singleColumnRowData.elementAt(row);
        }

        public Class getColumnClass(int col) {
            return ResultsRowJTextArea.class;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * Null is stored as empty text. A String becomes a new text area, and each leading group
         * of five spaces adds 10 pixels to a left inset that starts at 2, e.g. "          Concept
         * *" (ten spaces) gives inset 22 and text "Concept", with the trailing " *" removed. A
         * JTextArea is stored as it is, but it must be a ResultsRowJTextArea or the cast throws.
         */
        public void setValueAt(Object oValue, int row, int col) {

            Object oRowData = null;
            ResultsRowJTextArea textArea = null;

            if (oValue == null) {
                oValue = "";
            }

            // Wrap plain strings in a text area; text areas are stored as they are
            if (!(oValue instanceof JTextArea)) {

                String sValue = (String) oValue;

                // If the string starts with spaces, use those as the left
                // inset of the JTextArea.
                int leftMargin = 2;
                while (sValue.startsWith("     ")) {
                    sValue = sValue.substring(5);
                    leftMargin += 10;
                }

                if (sValue.endsWith(" *")) {
                    sValue = sValue.substring(0, sValue.length() - 2);
                }

                textArea = new ResultsRowJTextArea(sValue);
                textArea.setMargin(new Insets(2, leftMargin, 2, 2));

            } else {
                textArea = (ResultsRowJTextArea) oValue;
            }

            // Store the row object in the vector
            if (singleColumnRowData.size() <= row) {
                singleColumnRowData.add(textArea);
            } else {
                singleColumnRowData.setElementAt(textArea, row);
            }
        }

        /**
         * setListData passes false so that only its single change event goes out after the refill.
         */
        public void clear(boolean fire) {
            singleColumnRowData.clear();
            if (fire) {
                fireTableDataChanged();
            }
        }
    }

    /**
     * Returns the stored text area itself as the cell component, after setting its colors for the
     * selection state and setting the row height to match it.
     */
    private class ResultsCellRenderer extends DefaultTableCellRenderer {

        public ResultsCellRenderer() {
            super();
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {

            // Get the JTextArea
            ResultsRowJTextArea textArea = (ResultsRowJTextArea) value;

            // Change background based on selection
            if (isSelected) {
                // set the colors
                textArea.setForeground(table.getSelectionForeground());
                textArea.setBackground(table.getSelectionBackground());

            } else {
                // set the colors
                textArea.setForeground(table.getForeground());
                textArea.setBackground(Color.WHITE);
            }

            // Did the JTextArea change size? If so, tell the table
            int rh = textArea.getHeight();
            if (rh <= 0) {
                rh = textArea.getPreferredSize().height;
            }
            // Set only when the height differs, since each setRowHeight call lays out and repaints
            // the table.
            if (table.getRowHeight(row) != rh) {
                table.setRowHeight(row, rh);
            }

            return textArea;
        }
    }

    /**
     * Opens the resource dialog at resInfo's cached server and project; a null resInfo throws at
     * those calls. Returns null when showDlg returns 0, otherwise the selected item.
     */
    private ResourceInfo selectTargetCmap(ResourceInfo resInfo) {

        ViewEntry veClient = new ViewEntry(resInfo);
        OpenDialog lwOpen = new OpenDialog(new FolderFetcher(_core, _compareMod),
                3, true, _cmapWnd);

        lwOpen.getResourceChooser().go(
                resInfo.getCachedServerId(),
                resInfo.getCachedProjectId());

        lwOpen.centerOnCoreWnd();

        // show it
        if (lwOpen.showDlg() == 0) {
            return null;
        }

        ResourceInfo targetCmapResourceInfo = lwOpen.getSelectedItem();

        lwOpen.getResourceChooser().getCurrentFolder();

        // Return the user's selected cmap
        return targetCmapResourceInfo;

    }

    /**
     * Takes the focused map as the source. If no target is set it asks for one, and stops if none
     * is chosen. A target with the source's own id is refused with a warning and cleared.
     * Otherwise it collects item type and matching codes from the check boxes and passes them to
     * CompareMod.compareMaps.
     */
    private void startCompare() {

        // check targetCmap
        ResourceInfo sourceCmapResourceInfo =
                _cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

                // If no target Cmap is selected we 
                // ask to select one
                if (_targetCmapResInfo == null) {
                    _targetCmapResInfo = selectTargetCmap(sourceCmapResourceInfo);

                    if (_targetCmapResInfo == null){
                        // There is no target cmap selected
                        System.out.println("Still no target cmap selected for compare.");
                        return;
                    }else{
                        // Same name display as in the select button listener; the filename must
                        // contain a dot.
                        tfSelectedTarget.setText(_targetCmapResInfo.getFilename().substring(0, _targetCmapResInfo.getFilename().lastIndexOf('.')));
                    }
                }
                
                // Check whether we want to compare the same cmap
                if (_targetCmapResInfo.getId().equals(sourceCmapResourceInfo.getId())){
                    CoreOptionPane.showMessage(_cmapWnd,
                _i18n.getString("noTargetCmap"),
                _i18n.getString("targetSameAsSourceCmap"),
                JOptionPane.WARNING_MESSAGE);
                    _targetCmapResInfo = null;
                    tfSelectedTarget.setText(_i18n.getString("noTargetCmap"));
                    return;
                }

        // Collect the cmap item types to compare
        Vector cmapTypesToCompare = new Vector();
        // Codes are added in a fixed order, one per ticked box; with none ticked the empty vector
        // is still passed on.
        if (cbPropositions.isSelected()) {
            cmapTypesToCompare.add(new Integer(10));
        } 
        if (cbConnections.isSelected()){
            cmapTypesToCompare.add(new Integer(20));
        } 
        if (cbLinkingPhrases.isSelected()){
            cmapTypesToCompare.add(new Integer(30));    
        }
        if (cbConcepts.isSelected()){
            cmapTypesToCompare.add(new Integer(40));
        }

        // Collect the matching options; strict exact matching is always included
        Vector matchingOptions = new Vector();
        boolean doExact = false;
        if (cbExact.isSelected()) {
            matchingOptions.add(new Integer(10));
            doExact = true;
        }
        matchingOptions.add(new Integer(15));
        boolean doKeyword = false;
        // isSelected ignores the enabled state, so keyword and synonym, ticked by default, add
        // their codes even while disabled. With the defaults the list is [10, 15, 20, 30, 50].
        if (cbKeyword.isSelected()) {
            matchingOptions.add(new Integer(20));
            doKeyword = true;
        }
        boolean doSynonymn = false;
        if (cbSynonym.isSelected()) {
            matchingOptions.add(new Integer(30));
            doSynonymn = true;
        }
        boolean doHypernym = false;
        if (cbHypernym.isSelected()) {
            matchingOptions.add(new Integer(40));
            doHypernym = true;
        }
        boolean doSubstring = false;
        if (cbSubstring.isSelected()) {
            matchingOptions.add(new Integer(50));
            doSubstring = true;
        }
       
       // If proceeding with the compare
       setComparePanelIconAsRead();
            _compareMod.compareMaps(_cmapWnd, _targetCmapResInfo, cmapTypesToCompare, matchingOptions);
    }

    /**
     * Needs setParentSidePanelButton to have been called first, or the field is still null.
     */
    private void hideCompareSidePanel() {
        // collapse the sidePanel containing this panel if not already collapsed
        _parentSidePanelButton.collapseParentSidePanel();
    }

    /**
     * the wordnet server is online
     *
     * @param controllerInfo optional information about the server, may be null
     */
    public void announceWnServerOnline(final String controllerInfo) {
        // the supplier calls from its own threads; the boxes are set on the event thread
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    announceWnServerOnline(controllerInfo);
                }
            });
            return;
        }
        // Only the enabled state and tooltips change; each box keeps its tick.
        System.out.println("ComparePanel: WORDNET SERVER ONLINE " + (controllerInfo != null ? controllerInfo : ""));

        // Puts back the usual tooltips that announceWnServerOffline replaced.
        cbKeyword.setEnabled(true);
        cbKeyword.setToolTipText(_i18n.getString("keywordTip"));
        cbSynonym.setEnabled(true);
        cbSynonym.setToolTipText(_i18n.getString("synonymTip"));
        cbHypernym.setEnabled(true);
        cbHypernym.setToolTipText(_i18n.getString("hypernymTip"));
    }

    /**
     * the wordnet server is offline
     *
     * @param nothing optional information, may be null
     */
    public void announceWnServerOffline(final String nothing) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    announceWnServerOffline(nothing);
                }
            });
            return;
        }
        System.out.println("ComparePanel: WORDNET SERVER OFFLINE " + (nothing != null ? nothing : ""));

        cbKeyword.setEnabled(false);
        cbKeyword.setToolTipText(_i18n.getString("optionNotAvailable"));
        cbSynonym.setEnabled(false);
        cbSynonym.setToolTipText(_i18n.getString("optionNotAvailable"));
        cbHypernym.setEnabled(false);
        cbHypernym.setToolTipText(_i18n.getString("optionNotAvailable"));
    }
}
