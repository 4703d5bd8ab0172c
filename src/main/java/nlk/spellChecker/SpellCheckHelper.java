/*
 * Runs an interactive spell check over the texts of a ConceptMapSpellCheckable. check scans each
 * text word by word and skips words that the spelling options or the ignore-all set exclude. For
 * each word DictionaryManager rejects, it shows a modal dialog with suggestions. Corrections are
 * made on a local copy of the text and written back once per text through setText, even when the
 * user cancels partway. The ignore-all set lives as long as this helper, so it carries over
 * between checks.
 */
package nlk.spellChecker;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Goes through the texts of a map and, for each word the dictionaries don't know (within the
 * user's spelling options), asks the user to change it, ignore it (once or everywhere), add it to
 * the personal dictionary, or stop.
 */
public class SpellCheckHelper
{
	/** The answers of the word dialog. */
	public static final int CHANGE = 0, IGNORE = 1, IGNORE_ALL = 2, ADD = 3, CANCEL = 4;

	protected SpellCheckerMod _mod;
	protected ConceptMapSpellCheckable _checkable;
	protected JFrame _dialogParent = null;
	protected SpellingOptions _options;
	/**
	 * Words the user chose to ignore everywhere, matched exactly, case included.
	 */
	protected Set _ignoreAll = new HashSet();

	public SpellCheckHelper(SpellCheckerMod mod, ConceptMapSpellCheckable checkable)
	{
		_mod = mod;
		_checkable = checkable;
		_options = mod.getSpellingOptions();
	}

	public void setDialogParent(JFrame parent)
	{
		_dialogParent = parent;
	}

	/** Checks and tells the user when the check is done. */
	public void check()
	{
		check(true);
	}

	/**
	 * Checks the texts; tells the user that no error was found only when reportDone (a check
	 * before saving is silent when all is well).
	 */
	public void check(boolean reportDone)
	{
		if (_checkable == null)
			return;
		// Without a main dictionary nearly every word would be reported, so the check stops. A
		// silent check returns without a message.
		if (!DictionaryManager.hasDictionary()) {
			if (reportDone)
				message(_mod._i18n.getString("SpChk_NoDictionary"));
			return;
		}
		for (int t = 0; t < _checkable.getTextCount(); t++) {
			String text = _checkable.getText(t);
			boolean changed = false;
			int pos = 0;
			while (true) {
				// pos is where scanning resumes in the possibly edited text, so words before it
				// are not asked about again.
				int[] w = nextWrongWord(text, pos);
				if (w == null)
					break;
				String word = text.substring(w[0], w[1]);
				_checkable.showText(t);
				String[] change = new String[1];
				int answer = ask(word, text, change);
				// Cancel stops the whole check and skips the done message, but still writes back
				// corrections already made to the current text.
				if (answer == CANCEL) {
					if (changed) {
						try {
							_checkable.setText(t, text);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					return;
				}
				if (answer == CHANGE && change[0] != null) {
					// The replacement is spliced in and scanning resumes after it, so the
					// replacement itself is not rechecked. Replacing "helo" at 6..10 with "hello"
					// resumes at 11.
					text = text.substring(0, w[0]) + change[0] + text.substring(w[1]);
					pos = w[0] + change[0].length();
					changed = true;
				}
				else {
					if (answer == IGNORE_ALL)
						_ignoreAll.add(word);
					else if (answer == ADD) {
						try {
							DictionaryManager.addWord(word);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Ignore, ignore-all and add all skip past the word. An added word enters the
					// personal set at once, so later occurrences pass.
					pos = w[1];
				}
			}
			// Each text is written at most once, so a text with several corrections posts one edit
			// event.
			if (changed) {
				try {
					_checkable.setText(t, text);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (reportDone)
			message(_mod._i18n.getString("SpChk_Done"));
	}

	/** Start and end of the first misspelled word of text at or after from, or null. */
	protected int[] nextWrongWord(String text, int from)
	{
		int i = from;
		while (i < text.length()) {
			while (i < text.length() && !Character.isLetterOrDigit(text.charAt(i)))
				i++;
			int start = i;
			// Words are runs of letters and digits. An apostrophe stays inside a word only when a
			// letter follows, so "don't" is one word and the apostrophe in "dogs'" ends it.
			while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i))
				|| (text.charAt(i) == '\'' && i + 1 < text.length() && Character.isLetter(text.charAt(i + 1)))))
				i++;
			// Reached only when the run of separators reached the end of the text.
			if (start == i)
				break;
			String word = text.substring(start, i);
			if (!isToBeIgnored(word) && !DictionaryManager.isCorrect(word, _options.getIgnoreCase()))
				return new int[] { start, i };
		}
		return null;
	}

	/** Whether the options or the user's "ignore all" leave word unchecked. */
	protected boolean isToBeIgnored(String word)
	{
		if (_ignoreAll.contains(word))
			return true;
		boolean hasDigit = false, hasLower = false, hasLetter = false;
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if (Character.isDigit(c))
				hasDigit = true;
			if (Character.isLetter(c))
				hasLetter = true;
			if (Character.isLowerCase(c))
				hasLower = true;
		}
		// A word with no letters, such as 123, is never checked, whatever the options.
		if (!hasLetter)
			return true;
		if (hasDigit && _options.getIgnoreNumbers())
			return true;
		if (!hasLower && word.length() > 1 && _options.getIgnoreUppercase())
			return true;
		return false;
	}

	/** Asks the user about one word; change[0] gets the replacement for CHANGE. */
	protected int ask(final String word, final String text, final String[] change)
	{
		// CANCEL is the default, so a failed invokeAndWait ends the check instead of inventing an
		// answer.
		final int[] answer = { CANCEL };
		Runnable r = new Runnable() {
			public void run() {
				answer[0] = showDialog(word, text, change);
			}
		};
		// On the event thread the modal dialog is shown directly. From any other thread
		// invokeAndWait blocks until the user answers.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else {
			try {
				SwingUtilities.invokeAndWait(r);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return answer[0];
	}

	private int showDialog(String word, String text, String[] change)
	{
		final JDialog dlg = new JDialog(_dialogParent, _mod._i18n.getString("SpChk_Title"), true);
		// Closing the window without pressing a button keeps this CANCEL default.
		final int[] answer = { CANCEL };
		final JTextField replacement = new JTextField(word, 20);
		// At most ten suggestions are shown. The first is preselected so its text fills the
		// replacement field.
		List suggestions = DictionaryManager.suggest(word, 10);
		final JList list = new JList(new Vector(suggestions));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent e) {
				if (list.getSelectedValue() != null)
					replacement.setText(list.getSelectedValue().toString());
			}
		});
		if (!suggestions.isEmpty())
			list.setSelectedIndex(0);

		JPanel top = new JPanel(new GridLayout(0, 1, 2, 2));
		top.add(new JLabel(_mod._i18n.getString("SpChk_InText") + " " + text));
		top.add(new JLabel(_mod._i18n.getString("SpChk_NotFound") + " " + word));
		JPanel repl = new JPanel(new BorderLayout(4, 4));
		repl.add(new JLabel(_mod._i18n.getString("SpChk_ChangeTo")), BorderLayout.WEST);
		repl.add(replacement, BorderLayout.CENTER);
		top.add(repl);

		JPanel buttons = new JPanel(new GridLayout(0, 1, 4, 4));
		String[] keys = { "SpChk_Change", "SpChk_Ignore", "SpChk_IgnoreAll", "SpChk_Add", "SpChk_Cancel" };
		for (int i = 0; i < keys.length; i++) {
			// Button i sets answer i, so the order of keys must match the constants CHANGE through
			// CANCEL.
			final int a = i;
			JButton b = new JButton(_mod._i18n.getString(keys[i]));
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					answer[0] = a;
					dlg.dispose();
				}
			});
			buttons.add(b);
		}
		JPanel main = new JPanel(new BorderLayout(8, 8));
		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		main.add(top, BorderLayout.NORTH);
		main.add(new JScrollPane(list), BorderLayout.CENTER);
		main.add(buttons, BorderLayout.EAST);
		dlg.getContentPane().add(main);
		dlg.pack();
		dlg.setLocationRelativeTo(_dialogParent);
		// The dialog is modal, so this call returns only after a button disposes it or the window
		// is closed.
		dlg.setVisible(true);
		String r = replacement.getText().trim();
		if (answer[0] == CHANGE) {
			// A blank replacement, or one equal to the word, counts as Ignore, so no edit is made.
			if (r.length() == 0 || r.equals(word))
				return IGNORE;
			change[0] = r;
		}
		return answer[0];
	}

	private void message(String msg)
	{
		JOptionPane.showMessageDialog(_dialogParent, msg, _mod._i18n.getString("SpChk_Title"),
			JOptionPane.INFORMATION_MESSAGE);
	}
}
