/*
 * Builds two small concept maps, runs a TwoCmapComparison over them with the text comparators each
 * test picks, and checks the matches of concepts, linking phrases and connections, the statistics
 * and the reported exception. The fields hold the entities made by source() and target(), so
 * assertSame can check matches by identity. They are set only once compare() has called those
 * builders. Other tests open a ComparePanel on the event thread and find its Synonym checkbox, and
 * its save chooser and replace question, by searching the showing windows. A last test uses
 * TextCompareTool alone for keyword matching.
 */
package nlk.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import edu.uwf.utils.AppSettings;

import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.LinkingPhrase;
import nlk.compare.gui.CompareOptions;
import nlk.compare.textCompare.EntityEquality;
import nlk.compare.textCompare.TextCompareTool;
import nlk.util.CMapComponent;

import org.junit.Test;

/**
 * Two small maps compared as CompareMod compares them: by the texts of their concepts and
 * linking phrases, then by their connections.
 */
public class TwoCmapComparisonTest
{
	/**
	 * Source entities are the lowercase ones (_plants, _water, _need) and target entities are
	 * capitalized or extra (_Plants, _Water, _needs, _sun). All are null until source() and
	 * target() run, and each call replaces them.
	 */
	Concept _plants, _water, _Plants, _Water, _sun;
	LinkingPhrase _need, _needs;
	/**
	 * _c1 and _c2 join the source's concept, phrase and concept; _t1 and _t2 do the same in the
	 * target.
	 */
	Connection _c1, _c2, _t1, _t2;

	/** plants - need - water */
	CMapComponent source() throws Exception
	{
		ConceptMap cm = new ConceptMap();
		_plants = new Concept("plants");
		// The text is "fresh water" and not "water", so matching it to the target's "water" needs
		// the substring comparator.
		_water = new Concept("fresh water");
		_need = new LinkingPhrase("need");
		cm.addConceptRef(_plants);
		cm.addConceptRef(_water);
		cm.addLinkingPhraseRef(_need);
		_c1 = new Connection(_plants, _need);
		_c2 = new Connection(_need, _water);
		cm.addConnectionRef(_c1);
		cm.addConnectionRef(_c2);
		// Wrapped as a graphical map in a CMapComponent, which is the form TwoCmapComparison is
		// given here.
		return new CMapComponent(new GraphicalConceptMap(cm));
	}

	/** Plants - needs - water, and a sun on its own */
	CMapComponent target() throws Exception
	{
		ConceptMap cm = new ConceptMap();
		_Plants = new Concept("Plants");
		_Water = new Concept("water");
		// "sun" has no connection and no source counterpart, so the first test expects no reverse
		// match for it.
		_sun = new Concept("sun");
		_needs = new LinkingPhrase("needs");
		cm.addConceptRef(_Plants);
		cm.addConceptRef(_Water);
		cm.addConceptRef(_sun);
		cm.addLinkingPhraseRef(_needs);
		_t1 = new Connection(_Plants, _needs);
		_t2 = new Connection(_needs, _Water);
		cm.addConnectionRef(_t1);
		cm.addConnectionRef(_t2);
		return new CMapComponent(new GraphicalConceptMap(cm));
	}

	/**
	 * The comparator numbers are added to the options in the order given. That same sequence is
	 * what getActiveTextComparators later hands to the statistics.
	 */
	TwoCmapComparison compare(int[] textComparators) throws Exception
	{
		CompareOptions options = new CompareOptions();
		for (int i = 0; i < textComparators.length; i++)
			options._textComparatorSequenceNums.add(Integer.valueOf(textComparators[i]));
		Core core = new Core();
		// Gives the Core settings rooted in the system temp directory, as the other tests in this
		// class do.
		core.setAppSettings(new AppSettings(System.getProperty("java.io.tmpdir")));
		TwoCmapComparison c = new TwoCmapComparison(core, source(), target(), options, null);
		// Results are read as soon as this returns, so the test relies on the comparison being
		// complete by then.
		c.runComparison();
		return c;
	}

	@Test
	public void exactAndSubstringMatchesMakeTheConnectionsMatch() throws Exception
	{
		TwoCmapComparison c = compare(new int[] { TextCompareTool.EXACT, TextCompareTool.SUBSTRING });

		// "plants" is "Plants" whatever the case (and holds it); "fresh water" holds "water";
		// "need" is in "needs"
		Vector m = c.getConceptMatches(_plants);
		// "plants" gets two matches, one from each comparator. After sorting, the Exact one is
		// expected first.
		assertEquals(2, m.size());
		java.util.Collections.sort(m);
		assertSame(_Plants, ((EntityEquality)m.firstElement()).getTargetEntity());
		assertEquals("Exact", ((EntityEquality)m.firstElement()).getComparator().getComparatorName());
		assertSame(_Water, ((EntityEquality)c.getConceptMatches(_water).firstElement()).getTargetEntity());
		assertSame(_needs, ((EntityEquality)c.getLinkingPhraseMatches(_need).firstElement()).getTargetEntity());
		// This is 2 although plants alone has two matches, so the vector holds one entry per
		// matched source concept (plants and fresh water).
		assertEquals(2, c.getAllConceptMatches().size());
		// An unmatched target entity gives null, not an empty vector.
		assertNull(c.getReverseConceptMatches(_sun));

		// both ends of each source connection match those of a target connection
		assertSame(_t1, ((EntityEquality)c.getConnectionMatches(_c1).firstElement()).getTargetEntity());
		assertSame(_t2, ((EntityEquality)c.getConnectionMatches(_c2).firstElement()).getTargetEntity());
		// Both source connections are counted: _c1 and _c2.
		assertEquals(2, c.getTotalConnectionCount());
		assertNull(c.getException());

		// the statistics give each match under the comparator that made it first
		Vector stats = TwoCmapComparison.getTextCompareStatistics(c.getAllConceptMatches(), c.getActiveTextComparators());
		// Each comparator gets a header line with its count after five spaces, followed by its
		// matches indented ten spaces. Here plants counts under Exact and fresh water under
		// Substring, which gives one each.
		assertEquals("     1 using Exact", ((CompareStatistic)stats.elementAt(0)).get_statisticString());
		assertEquals("          plants = Plants", ((CompareStatistic)stats.elementAt(1)).get_statisticString());
		assertEquals("     1 using Substring", ((CompareStatistic)stats.elementAt(2)).get_statisticString());
	}

	@Test
	public void strictExactAloneMatchesNothingThatDiffersAndWordNetIsReportedMissing() throws Exception
	{
		// STRICT_EXACT tells "plants" from "Plants" and SYNONYM yields nothing, so no concept and
		// no connection matches. The synonym failure is kept as the comparison's exception rather
		// than thrown.
		TwoCmapComparison c = compare(new int[] { TextCompareTool.STRICT_EXACT, TextCompareTool.SYNONYM });
		assertEquals(0, c.getAllConceptMatches().size());
		assertEquals(0, c.getAllConnectionMatches().size());
		assertTrue(c.getException() != null);
	}

	@Test
	public void cmapCompareToolGivesTheChosenTextComparators() throws Exception
	{
		CompareOptions options = new CompareOptions();
		options._textComparatorSequenceNums.add(Integer.valueOf(TextCompareTool.EXACT));
		Core core = new Core();
		core.setAppSettings(new AppSettings(System.getProperty("java.io.tmpdir")));
		// The tool built from the same options gives one comparator per sequence number listed.
		Vector comparators = new nlk.compare.cmapCompare.CmapCompareTool(core, options).getTextComparators();
		assertEquals(1, comparators.size());
		assertEquals("Exact", ((nlk.compare.textCompare.TextComparator)comparators.firstElement()).getComparatorName());
	}

	@Test
	public void theWordNetOptionsStayOffWhileTheServerCannotBeReached() throws Exception
	{
		// Port 0 gets a free port; it is recorded and then closed, so the WordNet host and port
		// point at loopback where nothing listens.
		java.net.ServerSocket ss = new java.net.ServerSocket(0);
		System.setProperty("wordnet.server.port", String.valueOf(ss.getLocalPort()));
		ss.close();
		System.setProperty("wordnet.server.host", "127.0.0.1");
		final nlk.compare.gui.ComparePanel[] panel = { openPanel() };
		// the server's status is checked, and the panel told, at once
		Thread.sleep(3000);
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { }
		});
		// FALSE means the checkbox was found and disabled; null would mean no Synonym checkbox was
		// found at all.
		assertEquals(Boolean.FALSE, synonymEnabled(panel[0]));
	}

	/** A compare panel of a new map window, made on the event thread as the module makes it. */
	static nlk.compare.gui.ComparePanel openPanel() throws Exception
	{
		final Core core = new Core();
		core.setAppSettings(new AppSettings(System.getProperty("java.io.tmpdir")));
		// A one-element array lets the Runnable on the event thread hand back the panel it builds.
		final nlk.compare.gui.ComparePanel[] panel = new nlk.compare.gui.ComparePanel[1];
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel[0] = new nlk.compare.gui.ComparePanel(core, new CompareMod(), new nlk.cmap.CMapWnd(core));
			}
		});
		return panel[0];
	}

		/**
		 * Searches depth first and returns the enabled state of the first JCheckBox labelled
		 * "Synonym", or null if the tree has none. A subtree that holds it is searched twice.
		 */
		static Boolean synonymEnabled(java.awt.Container c)
	{
		for (int i = 0; i < c.getComponentCount(); i++) {
			java.awt.Component k = c.getComponent(i);
			if (k instanceof javax.swing.JCheckBox && "Synonym".equals(((javax.swing.JCheckBox)k).getText()))
				return Boolean.valueOf(k.isEnabled());
			if (k instanceof java.awt.Container && synonymEnabled((java.awt.Container)k) != null)
				return synonymEnabled((java.awt.Container)k);
		}
		return null;
	}

	@Test
	public void savingUnderANameWithoutExtensionAsksBeforeReplacingItsTxtFile() throws Exception
	{
		System.setProperty("wordnet.server.host", "127.0.0.1");
		System.setProperty("wordnet.server.port", "47101");
		java.io.File dir = java.nio.file.Files.createTempDirectory("cmpsave").toFile();
		final java.io.File txt = new java.io.File(dir, "results.txt");
		// The existing file holds "kept"; the last assertion checks that declining the replacement
		// leaves it unchanged.
		java.nio.file.Files.write(txt.toPath(), "kept".getBytes());
		final nlk.compare.gui.ComparePanel[] panel = { openPanel() };
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Gives the panel one statistic line, so there is something for saveResults to
				// write.
				panel[0].setStatistics(new Vector(java.util.Arrays.asList(new CompareStatistic[] {
					new CompareStatistic(null, "     1 using Exact", new Vector()) })));
			}
		});
		// invokeLater, because saveResults shows the chooser modally from the event thread. The
		// test thread must stay free to find and drive it.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try { panel[0].saveResults(); } catch (java.io.IOException e) { }
			}
		});
		// The chooser is awaited for up to 10 s by polling the windows.
		final javax.swing.JFileChooser fc = (javax.swing.JFileChooser)waitShowing(javax.swing.JFileChooser.class, 10000);
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The name is chosen without an extension; the test expects the panel to take it
				// as results.txt, which already exists.
				fc.setSelectedFile(new java.io.File(txt.getParentFile(), "results"));
				fc.approveSelection();
			}
		});
		// the user says no to replacing the file, then cancels
		final javax.swing.JOptionPane question = (javax.swing.JOptionPane)waitShowing(javax.swing.JOptionPane.class, 3000);
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				if (question != null)
					question.setValue(Integer.valueOf(javax.swing.JOptionPane.NO_OPTION));
			}
		});
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// If the chooser is showing again after the No, cancelling it ends saveResults.
				if (fc.isShowing())
					fc.cancelSelection();
			}
		});
		assertTrue(question != null);
		assertEquals("kept", new String(java.nio.file.Files.readAllBytes(txt.toPath())));
	}

	/** The first showing component of that class in a window, waited for up to ms. */
	static java.awt.Component waitShowing(Class cls, long ms) throws Exception
	{
		// Polls every showing window each 100 ms until the deadline and returns null on timeout.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			java.awt.Window[] ws = java.awt.Window.getWindows();
			for (int i = 0; i < ws.length; i++) {
				java.awt.Component k = ws[i].isShowing() ? find(ws[i], cls) : null;
				if (k != null)
					return k;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Depth-first search for the first showing component of the class, or null. A subtree that
	 * holds it is searched twice.
	 */
	static java.awt.Component find(java.awt.Container c, Class cls)
	{
		for (int i = 0; i < c.getComponentCount(); i++) {
			java.awt.Component k = c.getComponent(i);
			if (cls.isInstance(k) && k.isShowing())
				return k;
			if (k instanceof java.awt.Container && find((java.awt.Container)k, cls) != null)
				return find((java.awt.Container)k, cls);
		}
		return null;
	}

	@Test
	public void keywordsMatchWhenEnoughWordsAreShared() throws Exception
	{
		// Only the KEYWORD comparator is active, so each compare returns the keyword matches
		// alone.
		TextCompareTool tool = new TextCompareTool(null, new Vector(java.util.Arrays.asList(
			new Integer[] { Integer.valueOf(TextCompareTool.KEYWORD) })), null, null, 60);
		// The first pair shares two of three words ("plants", "need") and matches; the second
		// shares only "plants" and does not.
		assertEquals(1, tool.compare("plants need water", "plants need sunlight").size());
		assertEquals(0, tool.compare("plants need water", "animals eat plants").size());
		// words without meaning of their own don't count
		assertEquals(1, tool.compare("the water of the sea", "sea water").size());
	}
}
