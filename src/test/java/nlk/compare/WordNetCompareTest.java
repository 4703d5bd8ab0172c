/*
 * Starts a WordNet server on a free loopback port in a daemon thread, waits until it accepts
 * connections, and waits for WNCommSupplier to announce it online. Only then does it compare a
 * one-concept source map with a two-concept target map using only the synonym comparator. The host
 * and port travel through the system properties wordnet.server.host and wordnet.server.port.
 */
package nlk.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import edu.uwf.utils.AppSettings;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.compare.gui.CompareOptions;
import nlk.compare.textCompare.EntityEquality;
import nlk.compare.textCompare.TextCompareTool;
import nlk.util.CMapComponent;
import nlk.wordnet.comm.WNCommSupplier;

import org.junit.Test;

import stubs.wordnet.WordNetServer;
import us.quadenia.wordnet.client.WNCommListener;

/**
 * The WordNet server at wordnet.server.host/port (the stand-in, started here on loopback) comes
 * up through the ServerManager's status check, and Compare Cmaps then finds synonyms through it.
 */
public class WordNetCompareTest
{
	@Test
	public void aSynonymIsMatchedOnceTheWordNetServerIsUp() throws Exception
	{
		// Port 0 makes the OS pick a free port; the socket is closed at once so the server can
		// bind the number that is published through the property.
		ServerSocket ss = new ServerSocket(0);
		System.setProperty("wordnet.server.port", String.valueOf(ss.getLocalPort()));
		ss.close();
		System.setProperty("wordnet.server.host", "127.0.0.1");
		// The server's main runs on its own thread so the test can go on. A startup exception is
		// only printed, so a failed start shows up later as the latch timing out.
		Thread t = new Thread() {
			public void run() {
				try { WordNetServer.main(new String[0]); } catch (Exception e) { e.printStackTrace(); }
			}
		};
		// As a daemon the server thread does not keep the JVM alive after the tests end.
		t.setDaemon(true);
		t.start();
		// the server reads its dictionary before it listens
		for (int i = 0; i < 300; i++) {
			// Each attempt opens and closes a plain socket. With 300 attempts 100 ms apart the
			// wait lasts about 30 seconds, after which the test goes on regardless.
			try {
				new Socket("127.0.0.1", Integer.getInteger("wordnet.server.port").intValue()).close();
				break;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}

		// The listener is registered before init() so that an online announcement made while init
		// runs is not missed.
		final CountDownLatch online = new CountDownLatch(1);
		WNCommSupplier.getInstance().registerCommListener(new WNCommListener() {
			public void announceWnServerOnline(String info) { online.countDown(); }
			public void announceWnServerOffline(String info) { }
		});
		WNCommSupplier.getInstance().init();
		// await returns false if no announcement arrives within 30 seconds, which fails this
		// assertion.
		assertTrue("the WordNet server is announced up", online.await(30, TimeUnit.SECONDS));

		// The target holds "automobile" and "bicycle", so a correct synonym match must pick one of
		// the two and skip the other.
		ConceptMap source = new ConceptMap();
		Concept car = new Concept("car");
		source.addConceptRef(car);
		ConceptMap target = new ConceptMap();
		Concept automobile = new Concept("automobile");
		target.addConceptRef(automobile);
		target.addConceptRef(new Concept("bicycle"));
		CompareOptions options = new CompareOptions();
		// The synonym comparator is the only one enabled, so any match found must come from it.
		options._textComparatorSequenceNums.add(Integer.valueOf(TextCompareTool.SYNONYM));
		Core core = new Core();
		core.setAppSettings(new AppSettings(System.getProperty("java.io.tmpdir")));
		TwoCmapComparison c = new TwoCmapComparison(core, new CMapComponent(new GraphicalConceptMap(source)),
			new CMapComponent(new GraphicalConceptMap(target)), options, null);
		c.runComparison();

		// A null exception means the comparison finished without recording a failure.
		assertNull(c.getException());
		Vector m = c.getConceptMatches(car);
		// Exactly one match is expected: "car" to "automobile", with "bicycle" left unmatched.
		assertEquals(1, m.size());
		assertEquals(automobile, ((EntityEquality)m.firstElement()).getTargetEntity());
		assertEquals("Synonym", ((EntityEquality)m.firstElement()).getComparator().getComparatorName());
	}
}
