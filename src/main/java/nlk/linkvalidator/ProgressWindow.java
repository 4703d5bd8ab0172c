/*
 * Shows a progress window while a link-validation run works through maps, and reports the result
 * when the run ends. The constructor builds the layout, centres the frame and starts two threads.
 * An updater thread waits for each change in the shared LinksWorkShop and copies its five current
 * values into labels on the event thread. An operator thread waits for the saver to finish, then
 * closes the window, shows a summary dialog and opens LinkValidatorWnd when broken links remain.
 * The Stop button, closing the window and the operator thread all end the run through exitForm.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.util.I18N;

import edu.uwf.utils.logger.LogAdmin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import nlk.util.GeneralUtils;

import us.quadenia.swing.SafeJFrame;

/**
 * Frame whose state is shared between the event thread and its updater and operator threads
 * through _finish and the workshop.
 */
public class ProgressWindow extends SafeJFrame {

	private JLabel _fixingLinksLbl;
	private JLabel _fixLinkTitleLbl;
	/**
	 * The five value labels (_lblMap1, _lblCpt1, _lblLnk1, _lblFixRlink1, _lblSvMap1) get their
	 * text only from the updater thread, through SwingUtilities.invokeLater.
	 */
	private JLabel _lblCpt1;
	private JLabel _lblFixRlink1;
	private JLabel _lblLnk1;
	private JLabel _lblMap1;
	private JLabel _lblSvMap1;
	private JLabel _saveMapTitleLbl;
	private JButton _stopBtn;
	private JPanel checkMapInfoPane;
	private JPanel checkingConceptinfoPane;
	private JPanel checkingRlinkInfoPane;
	private JPanel fixingLinkInfoPane;
	private JLabel jLabel1;
	private JLabel jLabel11;
	private JLabel jLabel31;
	private JLabel jLabel41;
	private JPanel jPanel5;
	private JPanel jPanel61;
	private JProgressBar jProgressBar11;
	private JSeparator jSeparator11;
	private JPanel savingMapInfoPane;
	/**
	 * Kept so that exitForm can detach the Stop button handler.
	 */
	private ActionListener _stopButtonListener;
	/**
	 * Window action adapter
	 */
	private WindowAdapter _windowAdapter;

	/**
	 * Workshop that the updater thread reads from and that exitForm tells to stop and cancel.
	 */
	private LinksWorkShop _workShop;

	public ProgressWindow(LinksWorkShop wshop, Core c, LinkValidatorMod m, boolean manualFix) {
		// initComponents can use _i18n and _font12 here because field initializers run before the
		// constructor body, even though they are written at the end of the class.
		initComponents();
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centring uses the size set by pack() in initComponents, so the layout must be built
		// first; e.g. on a 1920x1080 screen a 500x400 frame goes to x=(1920-500)/2=710 and
		// y=(1080-400)/2=340.
		int x = (scrSize.width - this.getWidth()) / 2;
		int y = (scrSize.height - this.getHeight()) / 2;
		this.setLocation(x, y);

		if (manualFix) {
			setManualFixLook();
		}

		try {
			// The icon is loaded relative to the LinkValidatorWnd class; if that lookup throws,
			// the stack trace is printed and the frame keeps its default icon.
			URL wndIconURL = Class.forName("nlk.linkvalidator.LinkValidatorWnd").getResource("images/en_US/cmapHead.gif");
			ImageIcon icon = new ImageIcon(wndIconURL);
			setIconImage(icon.getImage());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// These fields are assigned before updateWnd starts the threads, because the operator
		// thread reads _manualFix, _core and _mod, and exitForm uses _workShop.
		_manualFix = manualFix;
		_workShop = wshop;
		_finish = false;
		_core = c;
		_mod = m;
		updateWnd(wshop);
	}

	private void updateWnd(final LinksWorkShop wshop) {
		Runnable r = new Runnable() {

			public void run() {
				// Runs until _finish is set by the operator thread or exitForm; the flag is
				// checked only after waitForUpdate returns, so the loop ends on the first wake-up
				// after that.
				while (!_finish) {
					wshop.waitForUpdate();
					// The five values are read into finals on this thread, so the event-thread
					// task below shows one snapshot even if the workshop moves on before that task
					// runs.
					final String map = wshop.getActualMap();
					final String cpt = wshop.getActualConcept();
					final String lnk = wshop.getActualRLink();
					final String fixLnk = wshop.getActualFixingLink();
					final String svMap = wshop.getActualSavingMap();
					// Swing labels are updated on the event dispatch thread, not on this worker
					// thread.
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							_lblMap1.setText(map);
							_lblCpt1.setText(cpt);
							_lblLnk1.setText(lnk);
							_lblFixRlink1.setText(fixLnk);
							_lblSvMap1.setText(svMap);
						}
					});
				}
			}
		};

		_updater = new Thread(r) {

			@Override
			public String toString() {
				return "Link Updater Thread";
			}
		};
		_updater.setName("Link Val Updater Thread");
		_updater.start();

		r = new Runnable() {

			public void run() {
				// Blocks until the workshop reports that saving is finished, which marks the end
				// of the whole run.
				wshop.waitForSaverToFinish();
				_finish = true;
				// Counted once here; the same number goes into the message and decides whether the
				// fixing window opens.
				int remains = wshop.getNonFixedLinks().size();
				String msgFinish;
				String dialogTitle;
				// In manual-fix mode only checked maps and unfixed links are reported. Otherwise
				// the counts of fixed links and saved maps are added, each on its own line.
				if (_manualFix) {
					dialogTitle = _i18n.getString("wnd_title");
					msgFinish = _i18n.getString("The_validating_and_fixing_process_has_finished_succesfully") +
							_i18n.getString("number_maps_checked") + " " + wshop.getNumCheckedMaps() + "\n" +
							_i18n.getString("Nmber_of_not_fixed_resource_links:_") + " " + remains;
				} else {
					dialogTitle = _i18n.getString("wnd_title");
					msgFinish = _i18n.getString("The_validating_and_fixing_process_has_finished_succesfully") + " " +
							_i18n.getString("number_maps_checked") + " " + wshop.getNumCheckedMaps() + "\n" +
							_i18n.getString("fixed_rlinks") + " " + wshop.getNumFixedLinks() + "\n" +
							_i18n.getString("Number_of_saved_maps:_") + " " + wshop.getNumFixMaps() + "\n" +
							_i18n.getString("remaining_broken_rlinks") + " " + remains;
				}
				// The progress window is disposed and the workshop cancelled before the dialog
				// appears; the dialog still takes this frame as its parent.
				exitForm(null);
				LogAdmin.println("Opening the result dialog", 1);
				JOptionPane.showMessageDialog(ProgressWindow.this, msgFinish, dialogTitle, JOptionPane.INFORMATION_MESSAGE);
				// When broken links remain, e.g. remains=3, a LinkValidatorWnd is created through
				// the core and given the workshop, module and core, so the remaining links can be
				// handled there. When remains is 0, exitForm runs once more.
				if (remains > 0) {
					try {
						final LinkValidatorWnd w = (LinkValidatorWnd) _core.createWnd("LinkValidatorWnd");
						w.setLocation(300, 100);
						w.setVisible(true);
						// setParams is called after the window is made visible.
						w.setParams(wshop, _mod, _core);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					exitForm(null);
				}
			}
		};

		_operator = new Thread(r) {

			@Override
			public String toString() {
				return "Link Updater Thread";
			}
		};
		_operator.setName("Link Val operator Thread");
		_operator.start();
	}

	/**
	 * Called only when manualFix is true; it greys out the titles of the fixing and saving rows
	 * and their value labels.
	 */
	private void setManualFixLook() {
		_fixingLinksLbl.setEnabled(false);
		_fixLinkTitleLbl.setEnabled(false);
		_saveMapTitleLbl.setEnabled(false);
		_lblFixRlink1.setEnabled(false);
		_lblSvMap1.setEnabled(false);
	}

	/**
	 * Builds one GridBagLayout column in jPanel5: heading, map, concept and resource-link rows, a
	 * separator, the fixing heading, fixing and saving rows, and at row 8 a panel holding the
	 * progress bar and the Stop button.
	 */
	private void initComponents() {
		jPanel5 = new JPanel();
		jLabel1 = new JLabel();
		checkMapInfoPane = new JPanel();
		jLabel11 = new JLabel();
		_lblMap1 = new JLabel();
		checkingConceptinfoPane = new JPanel();
		jLabel41 = new JLabel();
		_lblCpt1 = new JLabel();
		checkingRlinkInfoPane = new JPanel();
		jLabel31 = new JLabel();
		_lblLnk1 = new JLabel();
		jSeparator11 = new JSeparator();
		_fixingLinksLbl = new JLabel();
		fixingLinkInfoPane = new JPanel();
		_fixLinkTitleLbl = new JLabel();
		_lblFixRlink1 = new JLabel();
		savingMapInfoPane = new JPanel();
		_saveMapTitleLbl = new JLabel();
		_lblSvMap1 = new JLabel();
		jPanel61 = new JPanel();
		jProgressBar11 = new JProgressBar();
		_stopBtn = new JButton();
		GridBagConstraints gridBagConstraints;

		getContentPane().setLayout(new GridBagLayout());

		setTitle(_i18n.getString("wnd_title"));
		// The adapter is kept in a field so that exitForm can remove it; closing the window ends
		// the run the same way as Stop.
		addWindowListener(_windowAdapter = new WindowAdapter() {

			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		jPanel5.setLayout(new GridBagLayout());

		jLabel1.setFont(new Font("Tahoma", 0, 12));
		// _font12 replaces the font set on the line before; the same pair of calls is repeated for
		// the other labels.
		jLabel1.setFont(_font12);
		jLabel1.setText(_i18n.getString("Validating_links"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		jPanel5.add(jLabel1, gridBagConstraints);

		checkMapInfoPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		checkMapInfoPane.setFont(new Font("Arial", 0, 12));
		checkMapInfoPane.setFont(_font12);
		jLabel11.setFont(new Font("Tahoma", 0, 12));
		jLabel11.setFont(_font12);
		jLabel11.setText(_i18n.getString("CheckinkMap"));
		checkMapInfoPane.add(jLabel11);

		_lblMap1.setFont(new Font("Arial", 0, 12));
		_lblMap1.setFont(_font12);
		// Value labels are held at 300x15. FlowLayout sizes them by preferred size, so long map or
		// link names do not widen the window.
		_lblMap1.setMaximumSize(new Dimension(300, 15));
		_lblMap1.setPreferredSize(new Dimension(300, 15));
		checkMapInfoPane.add(_lblMap1);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		// Each info row fills the width horizontally and is anchored to the west, so its text
		// starts at the left edge of the column.
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		jPanel5.add(checkMapInfoPane, gridBagConstraints);

		checkingConceptinfoPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		jLabel41.setFont(new Font("Tahoma", 0, 12));
		jLabel41.setFont(_font12);
		jLabel41.setText(_i18n.getString("Checking_Concept:"));
		checkingConceptinfoPane.add(jLabel41);

		_lblCpt1.setFont(new Font("Arial", 0, 12));
		_lblCpt1.setFont(_font12);
		_lblCpt1.setMaximumSize(new Dimension(300, 15));
		_lblCpt1.setPreferredSize(new Dimension(300, 15));
		checkingConceptinfoPane.add(_lblCpt1);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		jPanel5.add(checkingConceptinfoPane, gridBagConstraints);

		checkingRlinkInfoPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		jLabel31.setFont(new Font("Tahoma", 0, 12));
		jLabel31.setFont(_font12);
		jLabel31.setText(_i18n.getString("Checking_Resource_Link:"));
		checkingRlinkInfoPane.add(jLabel31);

		_lblLnk1.setFont(new Font("Arial", 0, 12));
		_lblLnk1.setFont(_font12);
		_lblLnk1.setMaximumSize(new Dimension(300, 15));
		_lblLnk1.setPreferredSize(new Dimension(300, 15));
		checkingRlinkInfoPane.add(_lblLnk1);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		jPanel5.add(checkingRlinkInfoPane, gridBagConstraints);

		jSeparator11.setForeground(new Color(1, 5, 3));
		jSeparator11.setMaximumSize(new Dimension(32767, 2));
		jSeparator11.setMinimumSize(new Dimension(0, 2));
		// The 450-pixel preferred width matches the progress bar and the bottom panel.
		jSeparator11.setPreferredSize(new Dimension(450, 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		jPanel5.add(jSeparator11, gridBagConstraints);

		_fixingLinksLbl.setFont(new Font("Tahoma", 0, 12));
		_fixingLinksLbl.setFont(_font12);
		_fixingLinksLbl.setText(_i18n.getString("fixing_links"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		jPanel5.add(_fixingLinksLbl, gridBagConstraints);

		fixingLinkInfoPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		_fixLinkTitleLbl.setFont(new Font("Tahoma", 0, 12));
		_fixLinkTitleLbl.setFont(_font12);
		_fixLinkTitleLbl.setText(_i18n.getString("Trying_to_Fix_Resource_Link:"));
		fixingLinkInfoPane.add(_fixLinkTitleLbl);

		_lblFixRlink1.setFont(new Font("Arial", 0, 12));
		_lblFixRlink1.setFont(_font12);
		_lblFixRlink1.setMaximumSize(new Dimension(300, 15));
		_lblFixRlink1.setPreferredSize(new Dimension(300, 15));
		fixingLinkInfoPane.add(_lblFixRlink1);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		jPanel5.add(fixingLinkInfoPane, gridBagConstraints);

		savingMapInfoPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		_saveMapTitleLbl.setFont(new Font("Tahoma", 0, 12));
		_saveMapTitleLbl.setFont(_font12);
		_saveMapTitleLbl.setText(_i18n.getString("Saving_map:"));
		savingMapInfoPane.add(_saveMapTitleLbl);

		_lblSvMap1.setFont(new Font("Arial", 0, 12));
		_lblSvMap1.setFont(_font12);
		_lblSvMap1.setMaximumSize(new Dimension(300, 15));
		_lblSvMap1.setPreferredSize(new Dimension(300, 15));
		savingMapInfoPane.add(_lblSvMap1);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		jPanel5.add(savingMapInfoPane, gridBagConstraints);

		jPanel61.setLayout(new GridBagLayout());

		jPanel61.setPreferredSize(new Dimension(450, 70));
		jProgressBar11.setFont(new Font("Arial", 0, 12));
		// Indeterminate, because the window never receives a total or a count of completed items;
		// only the text labels show progress.
		jProgressBar11.setIndeterminate(true);
		jProgressBar11.setMaximumSize(new Dimension(32767, 15));
		jProgressBar11.setMinimumSize(new Dimension(10, 15));
		jProgressBar11.setPreferredSize(new Dimension(450, 15));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 18, 0);
		jPanel61.add(jProgressBar11, gridBagConstraints);

		_stopBtn.setFont(new Font("Tahoma", 0, 12));
		_stopBtn.setFont(_font12);
		_stopBtn.setText(_i18n.getString("Stop"));
		// Minimum, preferred and maximum sizes are all 69x25, so the layout neither grows nor
		// shrinks the Stop button.
		_stopBtn.setMaximumSize(new Dimension(69, 25));
		_stopBtn.setMinimumSize(new Dimension(69, 25));
		_stopBtn.setPreferredSize(new Dimension(69, 25));
		_stopBtn.addActionListener(_stopButtonListener = new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				_stopBtnActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		jPanel61.add(_stopBtn, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		jPanel5.add(jPanel61, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// The whole column fills the content pane with 13 pixels above it, 20 on each side and 6
		// below.
		gridBagConstraints.insets = new Insets(13, 20, 6, 20);
		getContentPane().add(jPanel5, gridBagConstraints);

		// pack() sets the frame size that the constructor then uses to centre the window.
		pack();
	}

	private void _stopBtnActionPerformed(ActionEvent evt) {
		exitForm(null);
	}

	/**
	 * Entry point for Stop, window closing and the operator thread; the event argument is not
	 * used.
	 */
	private void exitForm(WindowEvent evt) {
		// Listeners are detached and their fields cleared, so later clicks or close events do not
		// call back into this method.
		_stopBtn.removeActionListener(_stopButtonListener);
		_stopButtonListener = null;
		this.removeWindowListener(_windowAdapter);
		_windowAdapter = null;
		// The workshop is told that no more resources to validate, resources to fix or maps will
		// be added, and then all its work is cancelled.
		_workShop.setEndPuttingResourcesToValidate();
		_workShop.setEndPuttingResourcesToFix();
		_workShop.setEndPuttingMaps();
		_workShop.cancelAll();
		// Setting _finish lets the updater loop end on its next wake-up. Clearing the thread
		// fields only drops the references; it does not stop either thread.
		_finish = true;
		_updater = null;
		_operator = null;
		dispose();
	}

	/**
	 * Variable that manages fonts    
	 */
	private Font _font12 = GeneralUtils.FONT_TAHOMA_12;
	/**
	 * _font11 and _font10 hold the shared Tahoma 11 and 10 fonts from GeneralUtils.
	 */
	private Font _font11 = GeneralUtils.FONT_TAHOMA_11;
	private Font _font10 = GeneralUtils.FONT_TAHOMA_10;
	/**
	 * Written by the operator thread and by exitForm, and read in the updater loop.
	 */
	private boolean _finish;
	/**
	 * Chooses both the dimmed fixing and saving rows and the shorter summary message.
	 */
	private boolean _manualFix;
	/**
	 * Used by the operator thread to create the LinkValidatorWnd that handles remaining broken
	 * links.
	 */
	final private Core _core;
	/**
	 * Passed unchanged to LinkValidatorWnd.setParams.
	 */
	private LinkValidatorMod _mod;
	/**
	 * Thread used to show the works status
	 */
	private Thread _updater;
	/**
	 * Thread to notify the end of the process
	 */
	private Thread _operator;
	/**
	 * Variable to be used to manage the internationalization properties of this class
	 */
	private I18N _i18n = new I18N("nlk.linkvalidator.encodings.ProgressWnd");
}
